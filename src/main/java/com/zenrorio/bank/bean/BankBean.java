package com.zenrorio.bank.bean;

/**
 * A wallet the user can pay with. bank is a code such as "ICBC"; a null token means the wallet
 * cannot pay.
 */
public class BankBean {

    private String bank;

    private String walletId;

    private String token;

    private String userNo;

    public String getBank() {
        return bank;
    }

    public String getWalletId() {
        return walletId;
    }

    public String getToken() {
        return token;
    }

    public String getUserNo() {
        return userNo;
    }
}
