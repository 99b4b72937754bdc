/*
 * Holds a payment reply's codes, messages, data and order numbers as strings.
 */
package com.zenrorio.bank.bean

data class PayBase(
    val code: String,
    val data: String,
    val msg: String,
    val kp_order_no: String,
    val out_order_no: String,
    val sub_msg: String,
    val sub_code: String
)
