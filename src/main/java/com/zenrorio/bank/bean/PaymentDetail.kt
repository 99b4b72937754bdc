/*
 * Holds an order's subject, amount, order number and description, all strings.
 */
package com.zenrorio.bank.bean

data class PaymentDetail(
    val subject: String,
    val amount: String,
    val outOrderNo: String,
    val desc: String
)
