/*
 * Holds one comment's author name, avatar, content and time, plus three rating counts. All values
 * are Strings behind plain getters and setters, and toString prints all seven fields.
 */
package com.intel.yxapp.beans;

public class CommentBean {

    private String commentator_name;
    private String content;
    /**
     * time is a free String; no format is enforced here.
     */
    private String time;
    private String commentator_avatar;
    // 好评，差评，中评
    private String positiveCommentCount;
    private String modeRateCommentCount;
    private String nagetiveCommentCount;

    public String getPositiveCommentCount() {
        return positiveCommentCount;
    }

    public void setPositiveCommentCount(String positiveCommentCount) {
        this.positiveCommentCount = positiveCommentCount;
    }

    public String getModeRateCommentCount() {
        return modeRateCommentCount;
    }

    public void setModeRateCommentCount(String modeRateCommentCount) {
        this.modeRateCommentCount = modeRateCommentCount;
    }

    public String getNagetiveCommentCount() {
        return nagetiveCommentCount;
    }

    public void setNagetiveCommentCount(String nagetiveCommentCount) {
        this.nagetiveCommentCount = nagetiveCommentCount;
    }

    public String getCommentator_avatar() {
        return commentator_avatar;
    }

    public void setCommentator_avatar(String commentator_avatar) {
        this.commentator_avatar = commentator_avatar;
    }

    public String getCommentator_name() {
        return commentator_name;
    }

    public void setCommentator_name(String commentator_name) {
        this.commentator_name = commentator_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Prints every field, including null values, in declaration order of the counts.
        return "CommentBean [commentator_name=" + commentator_name
                + ", content=" + content + ", time=" + time
                + ", commentator_avatar=" + commentator_avatar
                + ", positiveCommentCount=" + positiveCommentCount
                + ", modeRateCommentCount=" + modeRateCommentCount
                + ", nagetiveCommentCount=" + nagetiveCommentCount + "]";
    }

}
