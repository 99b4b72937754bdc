package com.zenrorio.bank.module.http.request;

import com.zenrorio.bank.bean.Bean;

/**
 * Body of requestJiaBind: the card holder, the ID type index and number, the card and the
 * user's contact details.
 */
public class RequestBindInfo extends Bean {

    private String userName;

    private String idType;

    private String idNo;

    private String cardNo;

    private String email;

    private String phone;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
