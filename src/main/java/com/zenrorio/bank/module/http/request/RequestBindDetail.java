package com.zenrorio.bank.module.http.request;

import com.zenrorio.bank.bean.Bean;

/**
 * Body of requestJiaBindDetail: the card, the kind of information asked for ("100") and,
 * for the card's records, the month range as "yyyy-M".
 */
public class RequestBindDetail extends Bean {

    private String cardNo;

    private String infoType;

    private String startTime;

    private String endTime;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
