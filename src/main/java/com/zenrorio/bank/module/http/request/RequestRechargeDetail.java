/*
 * Request body for the gasCard/rechargeQry call, carrying only the id of the recharge to look up.
 */
package com.zenrorio.bank.module.http.request;

import com.zenrorio.bank.bean.Bean;

public class RequestRechargeDetail extends Bean {

    private String rechargeId;

    public String getRechargeId() {
        return rechargeId;
    }

    public void setRechargeId(String rechargeId) {
        this.rechargeId = rechargeId;
    }
}
