package com.zenrorio.bank.bean;

/**
 * Answer of user/passwordQry: whether a payment password has been set.
 */
public class PwdQueryBean {

    private boolean pwdSet;

    public boolean isPwdSet() {
        return pwdSet;
    }
}
