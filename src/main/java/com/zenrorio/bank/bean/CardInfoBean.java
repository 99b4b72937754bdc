package com.zenrorio.bank.bean;

/**
 * A fuel card's balance as text, e.g. "1500.00".
 */
public class CardInfoBean {

    private String balance;

    public String getBalance() {
        return balance;
    }
}
