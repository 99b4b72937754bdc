package com.zenrorio.bank.bean;

/**
 * A fuel card recharge record. step is a code "01" to "08"; errmsg is shown for other codes.
 */
public class RechargeBean {

    private String transtime;

    private String step;

    private String errmsg;

    private String amount;

    public String getTranstime() {
        return transtime;
    }

    public String getStep() {
        return step;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getAmount() {
        return amount;
    }
}
