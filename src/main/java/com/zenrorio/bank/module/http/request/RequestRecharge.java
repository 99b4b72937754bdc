package com.zenrorio.bank.module.http.request;

import com.zenrorio.bank.bean.Bean;

/**
 * Body of requestJiaChong: the amount, the paying wallet, the card, the payment password
 * and the user's phone.
 */
public class RequestRecharge extends Bean {

    private String amount;

    private String walletId;

    private String cardNo;

    private String trsPassword;

    private String phone;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setTrsPassword(String trsPassword) {
        this.trsPassword = trsPassword;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
