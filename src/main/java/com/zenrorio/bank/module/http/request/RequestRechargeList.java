package com.zenrorio.bank.module.http.request;

import com.zenrorio.bank.bean.Bean;

/**
 * Body of requestJiaChongList: the card and the time range, as "yyyy/MM/dd HH:mm:ss".
 */
public class RequestRechargeList extends Bean {

    private String beginTime;

    private String endTime;

    private String cardNo;

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
