package com.zenrorio.bank.bean;

/**
 * App update information: the newest version code, its download link, and force == 1 when the
 * update may not be skipped.
 */
public class DownInfo {

    private int verCode;

    private String downLink;

    private int force;

    public int getVerCode() {
        return verCode;
    }

    public String getDownLink() {
        return downLink;
    }

    public int getForce() {
        return force;
    }
}
