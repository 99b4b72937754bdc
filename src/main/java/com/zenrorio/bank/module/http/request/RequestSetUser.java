package com.zenrorio.bank.module.http.request;

import com.zenrorio.bank.bean.Bean;

/**
 * Body of requestSetUser, carrying only the new user name.
 */
public class RequestSetUser extends Bean {

    private String userName;

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
