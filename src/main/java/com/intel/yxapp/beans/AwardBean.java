/*
 * Serializable award record with public fields. toString prints every field, and awardId starts at
 * 0.
 */
package com.intel.yxapp.beans;

import java.io.Serializable;

public class AwardBean implements Serializable {

    public int awardId = 0;
    public String userName;
    public String telePhone;
    public int prizeType;
    public String awardImageUrl;

    /**
     * A boxed Long, so unlike the int fields it stays null until assigned.
     */
    public Long time;
    public int status;
    public String luckyName;
    public boolean hasSubmit;
    public String big_awardImageUrl;

    @Override
    public String toString() {
        return "AwardBean [awardId=" + awardId + ", userName=" + userName
                + ", telePhone=" + telePhone + ", prizeType=" + prizeType
                + ", awardImageUrl=" + awardImageUrl + ", time=" + time
                + ", status=" + status + ", luckyName=" + luckyName
                + ", hasSubmit=" + hasSubmit + ", big_awardImageUrl="
                + big_awardImageUrl + "]";
    }
}
