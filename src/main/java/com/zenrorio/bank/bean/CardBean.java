package com.zenrorio.bank.bean;

import java.io.Serializable;

/**
 * A bound fuel card; Serializable because it is passed as the "card" extra.
 */
public class CardBean implements Serializable {

    private String full_Name;

    private String card_Num;

    public String getFull_Name() {
        return full_Name;
    }

    public String getCard_Num() {
        return card_Num;
    }
}
