/*
 * Checks the login and register screens end to end against the test server. Each screen first
 * shows the privacy dialog, which must be accepted. The phone number, the protocol box and the SMS
 * code are checked on the device before any request, and the server accepts only a code it sent. A
 * successful login saves the user and the token in StorageManager, and a second registration for
 * the same phone is refused as a duplicate.
 */
package com.zenrorio.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.zenrorio.bank.manager.StorageManager;
import com.zenrorio.bank.ui.activity.LoginActivity;
import com.zenrorio.bank.ui.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 4 (login) and job 5 (register): privacy dialog, protocol box, phone and code checks, SMS code. */
public class LoginTest extends AppTestBase {

    @Test
    public void loginWithSmsCodeSavesUserAndToken() throws Exception {
        String phone = "13911010001";
        server.addUser(phone);
        LoginActivity login = open(LoginActivity.class);
        // The privacy dialog shows as soon as LoginActivity opens, so it is the latest dialog
        // before anything is tapped.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertEquals("服务协议和隐私政策", text(privacy.findViewById(R.id.dialog_view_title)));
        tap(privacy.findViewById(R.id.dialog_view_positive));
        assertFalse(privacy.isShowing());

        type(login, R.id.et_phone, phone);
        tap(login, R.id.tv_send); // protocol box not ticked
        assertEquals(login.getString(R.string.register_agree_protocol), toast());
        // No code was issued, which shows the protocol check runs before the send request.
        assertNull(server.smsCode(phone));
        tap(login, R.id.cb_protocol);
        // A five-digit code is refused with the SMS code toast before any login request.
        type(login, R.id.et_code, "12345");
        tap(login, R.id.tv_login);
        assertEquals(login.getString(R.string.enter_right_sms_code), toast());

        Thread.sleep(2100); // a second tap on tv_send within 2 s would be dropped
        tap(login, R.id.tv_send);
        waitForToast(login.getString(R.string.result_send_success));
        TextView send = login.findViewById(R.id.tv_send);
        // After a successful send, the button counts down from 60 and stays disabled.
        waitUntil(() -> "60秒后重发".equals(text(send)));
        assertFalse(send.isEnabled());
        type(login, R.id.et_code, server.smsCode(phone));
        tap(login, R.id.tv_login);
        waitForToast(login.getString(R.string.result_login_success));
        assertTrue(login.isFinishing());
        // The saved user and token must match what the server issued for this phone.
        assertEquals(phone, StorageManager.getInstance().readUser().getMobile());
        assertEquals(server.token(phone), StorageManager.getInstance().readLoginToken());
    }

    @Test
    public void registerFromLoginThenAgainIsDuplicated() {
        String phone = "13911010002";
        LoginActivity login = open(LoginActivity.class);
        agree();
        tap(login, R.id.tv_register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        agree();
        tap(register, R.id.cb_protocol);
        type(register, R.id.et_phone, phone);
        tap(register, R.id.tv_send);
        waitForToast(register.getString(R.string.result_send_success));
        waitUntil(() -> !register.findViewById(R.id.tv_send).isEnabled());
        type(register, R.id.et_code, server.smsCode(phone)); // signup takes only a REGISTER code
        tap(register, R.id.tv_register);
        waitForToast(register.getString(R.string.result_register_success));
        assertTrue(register.isFinishing());
        assertNotNull(server.userName(phone));

        RegisterActivity again = open(RegisterActivity.class);
        agree();
        tap(again, R.id.cb_protocol);
        // A ten-digit number fails the phone check before any code is sent.
        type(again, R.id.et_phone, "1391101000"); // 10 digits
        tap(again, R.id.tv_send);
        assertEquals(again.getString(R.string.enter_right_phone), toast());
        type(again, R.id.et_phone, phone);
        // The phone is already registered, so the register answer is the duplicate toast, and the
        // screen finishes on that answer as well.
        type(again, R.id.et_code, "123456");
        tap(again, R.id.tv_register);
        waitForToast(again.getString(R.string.result_register_duplicated));
        assertTrue(again.isFinishing());
    }

    private static void agree() {
        // Accepts whichever dialog showed last; right after a screen opens, that is its privacy
        // dialog.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_view_positive));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
