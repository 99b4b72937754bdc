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

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
