/*
 * Covers a fuel card's recharge list over a month range, and the card's records screen opening a
 * recharge detail. The first test binds a card, makes two recharges from a wallet, and checks that
 * the newest row comes first with its step text. It then drives the year and month pickers: a
 * start after the end is refused and the old value kept, a past range empties the list, and an
 * offline query toasts an error. The second test checks that an unknown recharge detail toasts and
 * stays open.
 */
package com.zenrorio.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrorio.bank.bean.CardBean;
import com.zenrorio.bank.ui.activity.JiaBindDetailActivity;
import com.zenrorio.bank.ui.activity.JiaRechargeDetailActivity;
import com.zenrorio.bank.ui.activity.JiaRechargeListActivity;
import com.zenrorio.bank.ui.dialog.widget.NormalPickerDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Jobs 11 and 12: a card's recharges over a month range, the card's records and a recharge's detail. */
public class RechargeRecordsTest extends FuelTestBase {

    @Test
    public void monthRangeListsRechargesWithStepTexts() {
        String mobile = "13800091001";
        loginAs(mobile);
        server.addWallet(mobile, "ICBC", "W91001", "tk", "u91001", "1000");
        server.setPayPassword(mobile, "246810");
        CardBean card = bindCard("赵六", "9030003333333333").get(0);
        // Recharged 120 first and 80 second, so with the newest first, row 0 shows 80.00 and row 1
        // shows 120.00.
        recharge(mobile, card.getCard_Num(), "W91001", "120");
        recharge(mobile, card.getCard_Num(), "W91001", "80");

        JiaRechargeListActivity records = open(JiaRechargeListActivity.class, withCard(JiaRechargeListActivity.class, card));
        RecyclerView list = records.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        View newest = row(list, 0);
        assertEquals("80.00", ((TextView) newest.findViewById(R.id.changeAmount)).getText().toString());
        TextView step = newest.findViewById(R.id.msg);
        assertEquals("充值成功", step.getText().toString());
        // The step text's colour is checked along with its wording.
        assertEquals(0xFFF89432, step.getCurrentTextColor());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.ll_recharge_options).getVisibility());
        assertEquals("120.00", ((TextView) row(list, 1).findViewById(R.id.changeAmount)).getText().toString());

        // For the current year Y and month M, the start field shows Y-M. After the add, now holds
        // the end month the screen shows first, for example Y-(M+1).
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
        now.add(Calendar.MONTH, 1); // the end month shown first
        // Year now.YEAR + 1 with month M always lies after that end month, even when M is December
        // and the end has rolled into the next year.
        pick(records, R.id.tv_recharge_start_time, now.get(Calendar.YEAR) + 1, month); // start after end
        assertEquals("请选择开始时间小于结束时间", toast());
        // The refused pick leaves the start text unchanged.
        assertEquals(year + "-" + month, text(records, R.id.tv_recharge_start_time));

        pick(records, R.id.tv_recharge_start_time, year - 1, month);
        pick(records, R.id.tv_recharge_end_time, year, month); // up to the 1st of this month
        assertEquals((year - 1) + "-" + month, text(records, R.id.tv_recharge_start_time));
        assertEquals(year + "-" + month, text(records, R.id.tv_recharge_end_time));
        // Both recharges were made this month, after the 1st, so the range Y−1-M to Y-M returns no
        // rows.
        waitUntil(() -> list.getAdapter().getItemCount() == 0);

        goOffline(); // a query that fails says so
        pick(records, R.id.tv_recharge_start_time, year - 2, month);
        waitForToast("网络异常，请稍后重试");
    }

    @Test
    public void cardRecordsOpenADetailTheServerDoesNotKnow() {
        loginAs("13800091002");
        CardBean card = bindCard("钱七", "9030004444444444").get(0);
        JiaBindDetailActivity records = open(JiaBindDetailActivity.class, withCard(JiaBindDetailActivity.class, card));
        // The records screen has finished its query before the list is tapped.
        waitForToast("查询成功");

        // Tapping the list opens the detail screen for a card with no recharges.
        tap(records, R.id.recycler_view);
        JiaRechargeDetailActivity detail = follow(records, JiaRechargeDetailActivity.class);
        waitForToast("未找到该充值记录");
        assertFalse(detail.isFinishing());
    }

    /**
     * The card travels as the "card" extra that both screens read.
     */
    private static Intent withCard(Class<?> screen, CardBean card) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("card", card);
    }

    /**
     * Tapping the field opens the picker; the values are set directly on its NumberPickers, which
     * clamp them to their ranges, and then confirmed.
     */
    private static void pick(JiaRechargeListActivity records, int field, int year, int month) {
        tap(records, field);
        NormalPickerDialog picker = dialog(NormalPickerDialog.class);
        ((NumberPicker) picker.findViewById(R.id.year_picker)).setValue(year);
        ((NumberPicker) picker.findViewById(R.id.month_picker)).setValue(month);
        tap(picker.findViewById(R.id.dialog_view_positive));
    }
}
