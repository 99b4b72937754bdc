/*
 * Carries the recharge id for a refund request; it has the same single field as
 * RequestRechargeDetail but is a distinct type.
 */
package com.zenrorio.bank.module.http.request;

import com.zenrorio.bank.bean.Bean;

/*
    退款请求参数
 */
public class RequestRefund extends Bean {

    private String rechargeId;

    public String getRechargeId() {
        return rechargeId;
    }

    public void setRechargeId(String rechargeId) {
        this.rechargeId = rechargeId;
    }
}
