/*
 * Mutable record for a conversation entry: sender and receiver ids, names and avatars, a second
 * set of stranger fields, message counts, a time, and session and user ids. Everything except
 * isHistory is a string, and setters store values unchanged, so any parsing of counts or time is
 * left to callers. Getter names follow the field spellings exactly, including getReciverName and
 * getStringer_name, so renaming a field also renames the accessor anyone calls.
 */
package com.intel.yxapp.beans;

public class UnReadBean {

    private String SenderId;
    private String SenderAvatar;
    private String SenderName;
    private String ReceiverAvatar;
    private String ReciverName;
    /**
     * Defaults to false until setHistory(true) is called.
     */
    private boolean isHistory;
    private String receiverId;
    /**
     * Kept as a string, separate from count; the class does not tie the two together or convert
     * either to a number.
     */
    private String messageCount;
    /**
     * Unlike the other strings, time starts with a fixed non-null value, so getTime never returns
     * null unless setTime(null) is called.
     */
    private String time = "1422929623000";
    private String stranger_pic_link;
    /**
     * Its accessors keep this spelling, getStringer_name and setStringer_name, so callers must use
     * those names.
     */
    private String stringer_name;
    private String stranger_message_one;
    private String count;
    private String sessionId;
    private String userId;

    public String getSenderName() {
        return SenderName;
    }

    public void setSenderName(String senderName) {
        SenderName = senderName;
    }

    public String getSenderAvatar() {
        return SenderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        SenderAvatar = senderAvatar;
    }

    public String getReceiverAvatar() {
        return ReceiverAvatar;
    }

    public void setReceiverAvatar(String receiverAvatar) {
        ReceiverAvatar = receiverAvatar;
    }

    public String getReciverName() {
        return ReciverName;
    }

    public void setReciverName(String reciverName) {
        ReciverName = reciverName;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    public String getSenderId() {
        return SenderId;
    }

    public void setSenderId(String senderId) {
        SenderId = senderId;
    }

    public String getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(String messageCount) {
        this.messageCount = messageCount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStranger_pic_link() {
        return stranger_pic_link;
    }

    public void setStranger_pic_link(String stranger_pic_link) {
        this.stranger_pic_link = stranger_pic_link;
    }

    public String getStringer_name() {
        return stringer_name;
    }

    public void setStringer_name(String stringer_name) {
        this.stringer_name = stringer_name;
    }

    public String getStranger_message_one() {
        return stranger_message_one;
    }

    public void setStranger_message_one(String stranger_message_one) {
        this.stranger_message_one = stranger_message_one;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Lists every field, so any field added later needs adding here to appear in log output.
        return "UnReadBean [SenderId=" + SenderId + ", SenderAvatar="
                + SenderAvatar + ", SenderName=" + SenderName
                + ", ReceiverAvatar=" + ReceiverAvatar + ", isHistory="
                + isHistory + ", receiverId=" + receiverId + ", ReciverName="
                + ReciverName + ", messageCount=" + messageCount + ", time="
                + time + ", stranger_pic_link=" + stranger_pic_link
                + ", stringer_name=" + stringer_name
                + ", stranger_message_one=" + stranger_message_one + ", count="
                + count + ", sessionId=" + sessionId + ", userId=" + userId
                + "]";
    }

}
