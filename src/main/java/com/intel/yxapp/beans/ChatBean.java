/*
 * Holds one chat message: its text, the sender id, the id of the session it belongs to and its
 * send time, all as strings with plain getters and setters.
 */
package com.intel.yxapp.beans;

/**
 * One chat message; sendtime is a millisecond timestamp as text.
 */
public class ChatBean {

    private String content;
    private String senderId;
    private String sessionId;
    /**
     * Being text, it must be parsed to a long before it can be compared or formatted as a date.
     */
    private String sendtime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

}
