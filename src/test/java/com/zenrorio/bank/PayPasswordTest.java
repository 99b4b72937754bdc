/*
 * Drives the payment-password screens for one account against the test server: setting a password
 * when none exists, changing it after a wrong old password is rejected, and resetting it through
 * the SMS-code forget screens. A second test checks that the code check reports a network error
 * offline and leaves step one open. passwordScreen walks from the pay settings screen through
 * PayPwdActivity to PayPwdSetActivity, and save fills the fields and taps save. Each server change
 * is confirmed by polling the server's stored password rather than the UI.
 */
package com.zenrorio.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenrorio.bank.ui.activity.PayPwdActivity;
import com.zenrorio.bank.ui.activity.PayPwdForget1Activity;
import com.zenrorio.bank.ui.activity.PayPwdForget2Activity;
import com.zenrorio.bank.ui.activity.PayPwdSetActivity;
import com.zenrorio.bank.ui.activity.PaySetActivity;
import com.zenrorio.bank.ui.activity.UnlockSettingActivity;

import org.junit.Test;

/** Job 16: set, change and reset the payment password; the unlock settings open. */
public class PayPasswordTest extends AccountTestBase {

    private static final String MOBILE = "13800160001";

    @Test
    public void setChangeAndResetByCode() {
        loginAs(MOBILE);
        PaySetActivity paySet = fromMenu(R.id.tv_pay_setting, PaySetActivity.class);
        // The unlock settings screen opens on top while paySet stays underneath, so later taps on
        // paySet still reach the pay settings screen.
        tap(paySet, R.id.ll_pay_unlock);
        follow(paySet, UnlockSettingActivity.class);

        PayPwdSetActivity set = passwordScreen(paySet);
        waitForToast("您还未设置过交易密码,请先设置");
        // With no password set, the old-password row is hidden, which is why save is passed null
        // and types nothing into it.
        assertEquals(View.GONE, set.findViewById(R.id.ll_old_pwd).getVisibility());
        save(set, null, "123456");
        waitUntil(() -> "123456".equals(server.payPassword(MOBILE)));
        waitUntil(set::isFinishing); // the server stores the password before its answer arrives

        PayPwdSetActivity change = passwordScreen(paySet);
        assertEquals(View.VISIBLE, change.findViewById(R.id.ll_old_pwd).getVisibility());
        save(change, "654321", "222222"); // wrong old password
        waitForToast("原支付密码错误");
        // The change screen stays open after the rejection, so the same screen is retried with the
        // right old password.
        save(change, "123456", "222222");
        waitUntil(() -> "222222".equals(server.payPassword(MOBILE)));
        waitForToast("修改成功");

        tap(paySet, R.id.ll_pay_pwd);
        PayPwdActivity pwd = follow(paySet, PayPwdActivity.class);
        tap(pwd, R.id.tv_remember);
        PayPwdForget1Activity forget1 = follow(pwd, PayPwdForget1Activity.class);
        // The phone is masked to its first three and last four digits of MOBILE.
        assertEquals("当前手机号: 138****0001", ((TextView) forget1.findViewById(R.id.tv_phone)).getText().toString());
        tap(forget1, R.id.tv_send);
        // The code exists on the server only after the send tap, so it is read once it appears.
        waitUntil(() -> server.smsCode(MOBILE) != null);
        type(forget1, R.id.et_code, server.smsCode(MOBILE));
        tap(forget1, R.id.tv_save);
        // The first forget step must finish before the second screen is followed from it.
        waitUntil(forget1::isFinishing);
        PayPwdForget2Activity forget2 = follow(forget1, PayPwdForget2Activity.class);
        // No old password is typed on the reset step; the new one is typed twice.
        save(forget2, null, "333333");
        waitUntil(() -> "333333".equals(server.payPassword(MOBILE)));
    }

    /** With the network down the code check says so, and step one stays open. */
    @Test
    public void resetCheckOffline() throws Exception {
        loginAs("13800160002");
        PayPwdForget1Activity forget1 = open(PayPwdForget1Activity.class);
        type(forget1, R.id.et_code, "123456");
        // Going offline after typing the code means only the check call fails.
        goOffline();
        tap(forget1, R.id.tv_save);
        waitForToast(forget1.getString(R.string.result_network_error));
        assertFalse(forget1.isFinishing());
    }

    /** PaySetActivity's password row, then "change" on PayPwdActivity, which asks the server if one is set. */
    private static PayPwdSetActivity passwordScreen(PaySetActivity paySet) {
        tap(paySet, R.id.ll_pay_pwd);
        PayPwdActivity pwd = follow(paySet, PayPwdActivity.class);
        tap(pwd, R.id.tv_do_not_remember);
        // PayPwdActivity finishes once the server has answered, so waiting here makes sure the
        // next screen was started before it is followed.
        waitUntil(pwd::isFinishing);
        return follow(pwd, PayPwdSetActivity.class);
    }

    /**
     * Types the old password only when old is non-null, then the new one into both new fields so
     * they always match, then taps save.
     */
    private static void save(Activity screen, String old, String pwd) {
        if (old != null) type(screen, R.id.et_old_pwd, old);
        type(screen, R.id.et_new_pwd, pwd);
        type(screen, R.id.et_new_pwd_again, pwd);
        tap(screen, R.id.tv_save);
    }
}
