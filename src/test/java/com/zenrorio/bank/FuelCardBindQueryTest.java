/*
 * Binds a fuel card through JiaBindActivity's form and checks that the query screen picks it up.
 * It then pages through two cards bound beforehand in JiaQueryActivity's ViewPager2 and opens the
 * recharge list for the card shown. The form is checked one field at a time: the ID type picker,
 * the ID number's check digit, then the card number's length. Each failed save gives its own toast
 * before a valid set binds.
 */
package com.zenrorio.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager2.widget.ViewPager2;

import com.zenrorio.bank.bean.CardBean;
import com.zenrorio.bank.ui.activity.JiaBindActivity;
import com.zenrorio.bank.ui.activity.JiaQueryActivity;
import com.zenrorio.bank.ui.activity.JiaRechargeListActivity;

import org.junit.Test;

import java.util.List;

/** Jobs 9 and 10: binding a fuel card, and the bound cards in the query screen. */
public class FuelCardBindQueryTest extends FuelTestBase {

    @Test
    public void bindChecksIdNumberAndCardThenQueryShowsIt() {
        loginAs("13800090001");
        JiaQueryActivity query = fromMain(R.id.tv_btn_jykcx, JiaQueryActivity.class);
        tap(query, R.id.tv_card_detail); // no card yet
        assertEquals("暂未查询到您有相关绑卡信息", toast());

        tap(query, R.id.tv_add_card);
        JiaBindActivity bind = follow(query, JiaBindActivity.class);
        type(bind, R.id.et_test_name, "张三");
        tap(bind, R.id.ll_card_type);
        // The ID type picker is an AlertDialog holding a RecyclerView of three types; choosing row
        // 1 must put its label into tv_card_type.
        Dialog types = dialog(AlertDialog.class);
        RecyclerView list = findOf(types.getWindow().getDecorView(), RecyclerView.class);
        assertEquals(3, list.getAdapter().getItemCount());
        tapRow(list, 1);
        assertEquals("临时居民身份证", text(bind, R.id.tv_card_type));
        type(bind, R.id.et_test_card, "320102198001010017"); // wrong check digit
        type(bind, R.id.et_test_number, "9030001234567890");
        tap(bind, R.id.tv_save);
        assertEquals("请输入正确的证件号", toast());
        type(bind, R.id.et_test_card, "320102198001010016");
        // The ID number is now valid, so this save is refused by the card number check alone.
        type(bind, R.id.et_test_number, "903000123456789"); // 15 characters
        tap(bind, R.id.tv_save);
        assertEquals("请输入正确的油卡号", toast());
        type(bind, R.id.et_test_number, "9030001234567890");
        tap(bind, R.id.tv_save);
        waitForToast("绑定成功");
        assertTrue(bind.isFinishing());
        assertEquals(List.of("9030001234567890"), server.cards("13800090001"));

        // back on the query screen, which asks again while it shows no card
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(query);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(query);
        ViewPager2 pager = query.findViewById(R.id.view_pager_2);
        waitUntil(() -> find(pager, "9030001234567890") != null);
        assertNotNull(find(pager, "张三"));
    }

    @Test
    public void queryPagesTwoCardsAndOpensRecordsOfTheShownOne() {
        loginAs("13800090002");
        bindCard("李四", "9030001111111111");
        bindCard("王五", "9030002222222222");
        JiaQueryActivity query = open(JiaQueryActivity.class);
        ViewPager2 pager = query.findViewById(R.id.view_pager_2);
        waitUntil(() -> pager.getAdapter().getItemCount() == 2);
        pager.setCurrentItem(1);
        // ViewPager2 keeps its pages in an inner RecyclerView, its child 0, so the page for item 1
        // is reached as row 1 of that list.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        assertNotNull(find(row(pages, 1), "王五"));

        tap(query, R.id.tv_card_detail);
        // peekNextStartedActivity reads the pending intent without taking it off the queue, so
        // follow can still open the same screen afterwards.
        Intent next = shadowOf(query).peekNextStartedActivity();
        assertEquals("9030002222222222", ((CardBean) next.getSerializableExtra("card")).getCard_Num());
        follow(query, JiaRechargeListActivity.class);
        waitForToast("查询成功"); // the server knows the card as this user's
    }
}
