/*
 * Holds integer flags and request codes for payment, authorization, login and pay-password steps;
 * every value is distinct.
 */
package com.zenrorio.bank

/**
 * 支付相关常量
 */
object ConfigConstant {
    /**
     * sdk支付flag
     */
    const val SDK_PAY_FLAG = 0x00010001

    /**
     * sdk授权flag
     */
    const val SDK_AUTH_FLAG = 0x00010002

    const val FLAG_PAY = 0x00020001

    const val FLAG_PAY_REQ = 0x00020002

    const val REQUEST_LOGIN = 0x00030001

    const val REQUEST_PAY_PWD = 0x00030002

}
