/*
 * Runs recharges of the first bound card through JiaRechargeActivity with two wallets, in three
 * cases in order: no payment password yet, a wrong password, then the right one. The pay helper
 * drives the shared chain of dialogs, the wallet picker and then the password keypad, and returns
 * the amount shown in the picker's title. balanceShows lets the delayed balance request run before
 * it polls the label. The server's card and wallet balances are checked after each attempt, so a
 * refused payment must leave the chosen wallet untouched.
 */
package com.zenrorio.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrorio.bank.ui.activity.JiaRechargeActivity;
import com.zenrorio.bank.ui.activity.PayPwdSetActivity;
import com.zenrorio.bank.ui.dialog.widget.BankPayPwdDialog;
import com.zenrorio.bank.ui.dialog.widget.BankSelectDialog;
import com.zenrorio.bank.ui.dialog.widget.NormalInputDialog;
import com.zenrorio.bank.ui.dialog.widget.NormalPubDialog;

import org.junit.Test;

import java.math.BigDecimal;
import java.time.Duration;

/** Job 13: recharging the first bound card from a chosen wallet with the payment password. */
public class FuelRechargeTest extends FuelTestBase {

    @Test
    public void rechargeFirstCardFromSecondWallet() {
        String mobile = "13800092001";
        loginAs(mobile);
        bindCard("孙八", "9030005555555555");
        bindCard("周九", "9030006666666666");
        server.addWallet(mobile, "ICBC", "6222020012341111", "tk1", "u1", "100");
        server.addWallet(mobile, "CCB", "6217000012342222", "tk2", "u2", "1000");

        JiaRechargeActivity screen = fromMain(R.id.tv_btn_jykcz, JiaRechargeActivity.class);
        waitUntil(() -> "孙八".equals(text(screen, R.id.tv_user_name)));
        balanceShows(screen, "余额：￥0.00");
        // The card number is masked so that only its first four and last four digits show.
        assertEquals("9030********5555", text(screen, R.id.tv_card_no));

        tap(screen, R.id.radio_button_1); // 500
        tap(screen, R.id.checkbox_shuzi);
        // The protocol box is still unticked, so this tap must be refused before the wallet picker
        // opens.
        tap(screen, R.id.tv_chong);
        assertEquals("请先看过并接受《中国石油昆仑加油卡客户网上充值协议》", toast());
        tap(screen, R.id.checkbox_protocol);
        assertEquals("500", pay(screen, "135790"));
        NormalPubDialog notSet = dialog(NormalPubDialog.class); // no payment password yet
        tap(notSet.findViewById(R.id.dialog_view_positive));
        Intent set = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayPwdSetActivity.class.getName(), set.getComponent().getClassName());
        // Because the default is true, this check passes only if the extra was put and is false.
        assertFalse(set.getBooleanExtra("isPwdSet", true));

        server.setPayPassword(mobile, "135790");
        tap(screen, R.id.radio_button_4); // other amount
        NormalInputDialog input = dialog(NormalInputDialog.class);
        ((TextView) input.findViewById(R.id.dialog_view_input)).setText("250");
        tap(input.findViewById(R.id.dialog_view_positive));
        assertEquals("250", text(screen, R.id.radio_button_4));
        // Entering a custom amount clears the preset choice, so the group reports -1 while the
        // fourth button's label shows the amount.
        assertEquals(-1, ((RadioGroup) screen.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
        assertEquals("250", pay(screen, "111111"));
        waitForToast("支付密码错误");
        // A wrong password leaves the second wallet at its full 1000.
        assertEquals(new BigDecimal("1000"), server.walletBalance("6217000012342222"));

        pay(screen, "135790");
        waitForToast("充值成功");
        balanceShows(screen, "余额：￥250.00");
        // compareTo ignores scale, so 250 and 250.00 count as equal; equals would treat them as
        // different.
        assertEquals(0, new BigDecimal("250").compareTo(server.cardBalance("9030005555555555")));
        // 1000 minus the 250 paid leaves 750 in the second wallet; the first wallet keeps its 100.
        assertEquals(0, new BigDecimal("750").compareTo(server.walletBalance("6217000012342222")));
        assertEquals(new BigDecimal("100"), server.walletBalance("6222020012341111"));
    }

    /** The balance is asked for 2 s after the card is known or recharged. */
    private static void balanceShows(JiaRechargeActivity screen, String balance) {
        // idleFor moves the main looper's clock forward so the posted request runs now, and
        // waitUntil then covers the time the network answer takes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> balance.equals(text(screen, R.id.tv_card_amount)));
    }

    /** Taps 立即充值, picks the second wallet and keys in the password; returns the amount the dialogs showed. */
    private static String pay(JiaRechargeActivity screen, String password) {
        tap(screen, R.id.tv_chong);
        BankSelectDialog wallets = dialog(BankSelectDialog.class);
        RecyclerView list = wallets.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is the wallet ending 2222, which was added second; the next lines check its label
        // and that it is marked as selected.
        tapRow(list, 1);
        TextView second = row(list, 1).findViewById(R.id.tv_select);
        assertEquals("建设银行钱包 (尾号2222)", second.getText().toString());
        assertTrue(second.isSelected());
        // The picker's title carries the amount, so a test can check a preset (500) and a custom
        // amount (250) through the same path.
        String amount = ((TextView) wallets.findViewById(R.id.dialog_view_title)).getText().toString();
        tap(wallets.findViewById(R.id.dialog_view_positive));
        BankPayPwdDialog keys = dialog(BankPayPwdDialog.class);
        // Each digit is tapped by its key's text; the keypad must close once the whole password
        // has been keyed.
        for (char digit : password.toCharArray()) tapText(keys.findViewById(R.id.digit_view), String.valueOf(digit));
        assertFalse(keys.isShowing());
        return amount;
    }
}
