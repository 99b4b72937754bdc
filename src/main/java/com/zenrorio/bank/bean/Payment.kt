/*
 * Holds a signed payment request's string fields plus a nested PaymentDetail of order details.
 */
package com.zenrorio.bank.bean

data class Payment(
    val charset: String,
    val biz_content: String,
    val method: String,
    val format: String,
    val sign: String,
    val app_id: String,
    val sign_type: String,
    val version: String,
    val timestamp: String,
    val detail: PaymentDetail
)
