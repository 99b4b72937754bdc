/*
 * Checks rules of three classes without any screen flow: IdcardValidator on 18- and 15-digit
 * numbers, RechargeAdapter's text and colour for each two-digit step code, and BankAdapter's row
 * labels and single selection. BankAdapter is attached to a RecyclerView inside a bare Activity so
 * that rows are bound and can be tapped with the inherited row() and tapRow().
 */
package com.zenrorio.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.zenrorio.bank.bean.BankBean;
import com.zenrorio.bank.ui.adapter.BankAdapter;
import com.zenrorio.bank.ui.adapter.RechargeAdapter;
import com.zenrorio.bank.utils.IdcardValidator;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The rules under binding (ID numbers), the records (step texts and colours) and the wallet choice. */
public class CardRulesTest extends FuelTestBase {

    @Test
    public void idNumbers() {
        // Each case pins one rule: a valid 18-digit number, a lower-case check letter, the
        // 15-digit form, then one failing part per case; null returns false rather than throwing.
        IdcardValidator v = new IdcardValidator();
        assertTrue(v.isValidatedAllIdcard("320102198001010016"));
        assertTrue(v.isValidatedAllIdcard("11010519491231002x")); // check digit X, either case
        assertTrue(v.isValidatedAllIdcard("110105491231002")); // 15 digits, born 1949
        assertFalse(v.isValidatedAllIdcard("320102198001010017")); // wrong check digit
        assertFalse(v.isValidatedAllIdcard("320102198002300015")); // 30 February
        assertFalse(v.isValidatedAllIdcard("110105491331002")); // month 13
        assertFalse(v.isValidatedAllIdcard("11010549123100A"));
        assertFalse(v.isValidatedAllIdcard("32010219800101001")); // 17 digits
        assertFalse(v.isValidatedAllIdcard(null));
    }

    @Test
    public void rechargeStepTextsAndColours() {
        // Steps 01 to 08 alternate between success and failure texts, so even i, steps 01, 03 and
        // so on, expects one colour and odd i another.
        RechargeAdapter adapter = new RechargeAdapter(new ArrayList<>());
        String[] texts = {"预下单成功", "预下单失败", "扣款成功", "扣款失败", "充值成功", "充值失败", "退款成功", "退款失败"};
        for (int i = 0; i < texts.length; i++) {
            String step = "0" + (i + 1);
            // The second argument is ignored for the codes 01 to 08 and returned as the text for
            // an unknown code such as 09.
            assertEquals(texts[i], adapter.getStepMsg(step, "x"));
            assertEquals(i % 2 == 0 ? 0xFFF89432 : 0xFFC75151, adapter.getStepMsgColor(step));
        }
        assertEquals("通道异常", adapter.getStepMsg("09", "通道异常"));
        // A null step gets a third colour rather than failing.
        assertEquals(0xFF252525, adapter.getStepMsgColor(null));
    }

    @Test
    public void walletsSelectOneAndShowTheNumberTail() {
        List<BankBean> wallets = new ArrayList<>();
        // Gson reads these leniently, so the unquoted names and values parse.
        for (String json : new String[]{"{bank:ICBC,walletId:'6222020012345678'}", "{bank:XYZ,walletId:'9876543'}",
                "{bank:CCB,walletId:'987'}"})
            wallets.add(GsonUtils.fromJson(json, BankBean.class));
        BankAdapter adapter = new BankAdapter(wallets);
        // A bare Activity gives the RecyclerView a window, so rows are laid out and can be found
        // by position.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);

        // Each label ends with the last four digits of walletId, or all of it when shorter:
        // 9876543 gives 6543 and 987 stays 987.
        assertEquals("工商银行钱包 (尾号5678)", label(list, 0));
        assertEquals("钱包 (尾号6543)", label(list, 1)); // bank without its own entry
        assertEquals("建设银行钱包 (尾号987)", label(list, 2)); // shorter than four
        // Before any tap the first wallet is selected.
        assertTrue(row(list, 0).findViewById(R.id.tv_select).isSelected());
        // Tapping the same row twice leaves it selected rather than toggling it off.
        tapRow(list, 2);
        tapRow(list, 2);
        assertSame(wallets.get(2), adapter.getCurrentSelect());
        assertTrue(row(list, 2).findViewById(R.id.tv_select).isSelected());
        assertFalse(row(list, 0).findViewById(R.id.tv_select).isSelected());
        // An empty list has no current selection.
        assertNull(new BankAdapter(new ArrayList<>()).getCurrentSelect());
    }

    private static String label(RecyclerView list, int position) {
        // The label text and the selected state are both on the same tv_select view.
        View row = row(list, position);
        return ((TextView) row.findViewById(R.id.tv_select)).getText().toString();
    }
}
