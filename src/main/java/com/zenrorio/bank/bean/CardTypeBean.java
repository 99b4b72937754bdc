package com.zenrorio.bank.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * An ID type offered when binding a card: the name shown and the index sent as idType.
 */
public class CardTypeBean {

    private String name;

    private String index;

    public CardTypeBean(String name, String index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public String getIndex() {
        return index;
    }

    /**
     * The documents that carry a resident ID number, the only kind IdcardValidator accepts.
     */
    public static List<CardTypeBean> buildCardTypeList() {
        List<CardTypeBean> list = new ArrayList<>();
        list.add(new CardTypeBean("居民身份证", "01"));
        list.add(new CardTypeBean("临时居民身份证", "02"));
        list.add(new CardTypeBean("户口簿", "03"));
        return list;
    }
}
