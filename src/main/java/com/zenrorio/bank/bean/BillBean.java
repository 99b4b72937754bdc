package com.zenrorio.bank.bean;

import java.math.BigDecimal;

/**
 * One bill line: a signed amount (negative for payments), the merchant and the payment time.
 */
public class BillBean {

    private BigDecimal amount;

    private String merchantName;

    private String payedAt;

    public BillBean(BigDecimal amount, String merchantName, String payedAt) {
        this.amount = amount;
        this.merchantName = merchantName;
        this.payedAt = payedAt;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getPayedAt() {
        return payedAt;
    }
}
