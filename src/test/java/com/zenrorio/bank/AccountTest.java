/*
 * Drives the account tab end to end against a test server. The first test checks the logged-out
 * state, where each entry opens login and no nickname dialog appears. It then checks the nickname
 * dialog after login: a too-long name is rejected without reaching the server, and a valid one
 * updates the label, the server, the stored user and the registration time. The second test covers
 * logout after confirmation, and a login that expires during a feedback submit.
 */
package com.zenrorio.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrorio.bank.bean.UserBean;
import com.zenrorio.bank.manager.StorageManager;
import com.zenrorio.bank.ui.activity.FeedBackActivity;
import com.zenrorio.bank.ui.activity.LoginActivity;
import com.zenrorio.bank.ui.activity.MainActivity;
import com.zenrorio.bank.ui.dialog.widget.NormalInputDialog;
import com.zenrorio.bank.ui.dialog.widget.NormalPubDialog;

import org.junit.Test;

/** Jobs 7 and 8: the account tab, the nickname, logout and an expired login. */
public class AccountTest extends AccountTestBase {

    @Test
    public void tabAsksLoginThenShowsUserAndSavesNickname() {
        MainActivity main = accountTab();
        TextView name = main.findViewById(R.id.tv_user_name), regTime = main.findViewById(R.id.tv_reg_time);
        assertEquals("请登录", name.getText().toString());
        assertEquals(View.GONE, regTime.getVisibility());
        // Each of these entries, tapped while logged out, must open the login screen.
        for (int entry : new int[]{R.id.ll_user_info, R.id.tv_bill_detail, R.id.tv_pay_setting,
                R.id.tv_feed_back, R.id.tv_about_us, R.id.tv_tui_chu}) {
            tap(main, entry);
            waitForStart(main, LoginActivity.class);
        }
        // No nickname dialog opened from the user-info tap while logged out.
        assertNull(shown(NormalInputDialog.class));

        UserBean user = loginAs("13800070001");
        tap(main, R.id.ll_user_info);
        EditText input = shown(NormalInputDialog.class).findViewById(R.id.dialog_view_input);
        assertEquals(user.getUsername(), input.getText().toString());
        // 21 characters, one over the limit named in the expected toast.
        input.setText("一二三四五六七八九十一二三四五六七八九十一");
        tap(shown(NormalInputDialog.class).findViewById(R.id.dialog_view_positive));
        waitForToast("昵称长度最大输入20字符！");
        // The server still has the old name, so the rejection happens before any request.
        assertEquals(user.getUsername(), server.userName("13800070001"));

        tap(main, R.id.ll_user_info);
        NormalInputDialog dialog = shown(NormalInputDialog.class);
        ((EditText) dialog.findViewById(R.id.dialog_view_input)).setText("小明的钱包");
        tap(dialog.findViewById(R.id.dialog_view_positive));
        // Polled rather than asserted, as the label does not change at once.
        waitUntil(() -> "小明的钱包".equals(name.getText().toString()));
        assertEquals("小明的钱包", server.userName("13800070001"));
        assertEquals("小明的钱包", StorageManager.getInstance().readUser().getUsername());
        assertEquals("注册时间 " + user.getCreatedAt(), regTime.getText().toString());
        assertEquals(View.VISIBLE, regTime.getVisibility());
        waitForToast("修改成功");
    }

    @Test
    public void logoutAndExpiredLoginOpenLogin() {
        loginAs("13800070002");
        MainActivity main = accountTab();
        tap(main, R.id.tv_tui_chu);
        tap(shown(NormalPubDialog.class).findViewById(R.id.dialog_view_positive));
        assertFalse(StorageManager.getInstance().isUserLogin());
        assertFalse(started(main, LoginActivity.class)); // it opens after 2 s
        waitForStart(main, LoginActivity.class);

        loginAs("13800070002");
        tap(main, R.id.tv_feed_back);
        FeedBackActivity feedback = follow(main, FeedBackActivity.class);
        // Expired after the feedback screen opened, so the submit is the first request to meet the
        // expired login.
        server.expireLogin("13800070002");
        type(feedback, R.id.et_phone, "13800070002");
        type(feedback, R.id.et_message, "还能用吗");
        tap(feedback, R.id.tv_submit);
        waitForStart(main, LoginActivity.class);
        assertFalse(StorageManager.getInstance().isUserLogin());
        assertNull(StorageManager.getInstance().readUser());
        // Only the feedback screen finishes; the main activity is kept.
        assertTrue(feedback.isFinishing());
        assertFalse(main.isFinishing());
        waitForToast("登录已过期,请重新登录");
    }
}
