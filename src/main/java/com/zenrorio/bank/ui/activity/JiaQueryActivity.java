/*
 * Lists the user's bound cards as pages of a `ViewPager2` through `CardAdapter`, using the card
 * item layout as the placeholder while the list is empty. `onResume` calls `query()` when the
 * current page has no card or the card has an empty number, so the list loads on first display but
 * not again once a card is shown. The add button opens the bind screen, and the detail button
 * passes the current page's card to the recharge list screen. A failed query changes the
 * placeholder text and shows a dialog that either leaves this screen or goes to binding.
 */
package com.zenrorio.bank.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.jakewharton.rxbinding4.view.RxView;
import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.CardBean;
import com.zenrorio.bank.manager.ActivityManager;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.module.http.ApiService;
import com.zenrorio.bank.ui.adapter.CardAdapter;
import com.zenrorio.bank.ui.dialog.widget.NormalPubDialog;
import com.zenrorio.bank.utils.ToastSubUtils;

import java.util.ArrayList;

public class JiaQueryActivity extends BaseManagedActivity {
    private ViewPager2 viewPager2;
    private CardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jia_query);
        viewPager2 = findViewById(R.id.view_pager_2);
        adapter = new CardAdapter(new ArrayList<>());
        viewPager2.setAdapter(adapter);
        // While the data list is empty, the adapter shows this layout in place of cards, so the
        // pager is never blank.
        adapter.setEmptyView(R.layout.item_card);
        RxView.clicks(findViewById(R.id.tv_add_card)).subscribe(unit -> startActivity(new Intent(this, JiaBindActivity.class)));
        RxView.clicks(findViewById(R.id.tv_card_detail)).subscribe(unit -> {
            // With no cards, `getItem` would have no item to return, so the click stops here with
            // a warning.
            if (adapter.getData().size() == 0) {
                ToastSubUtils.showWarning("暂未查询到您有相关绑卡信息");
                return;
            }
            int currentItem = viewPager2.getCurrentItem();
            // The pager's page index matches the adapter position directly.
            CardBean cardBean = adapter.getItem(currentItem);
            Intent intent = new Intent(this, JiaRechargeListActivity.class);
            intent.putExtra("card", cardBean);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        int currentItem = viewPager2.getCurrentItem();
        // `getItemOrNull` gives null for a position with no item instead of throwing, which covers
        // the empty list.
        CardBean itemOrNull = adapter.getItemOrNull(currentItem);
        // On the first resume the list is empty and page 0 gives null, so a query runs; on
        // returning with a numbered card shown, no query runs.
        if (itemOrNull == null || TextUtils.isEmpty(itemOrNull.getCard_Num())) {
            query();
        }
    }

    private void query() {
        showLoadDialog("正在查询");
        HttpManager.getInstance().getService(ApiService.class)
                .requestJiaBindList()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(httpBase -> {
                    if (httpBase.isSuccess()) {
                        // `setNewInstance` replaces the whole list with the response content.
                        adapter.setNewInstance(httpBase.getContent());
                    } else {
                        // The empty layout and its text view are each null-checked before the
                        // placeholder text is changed.
                        FrameLayout emptyLayout = adapter.getEmptyLayout();
                        if (emptyLayout != null) {
                            TextView tv_card_no = emptyLayout.findViewById(R.id.tv_card_no);
                            if (tv_card_no != null) {
                                tv_card_no.setText("暂未查询到您有相关绑卡信息");
                            }
                        }
                        // The dialog below can't be dismissed by back or an outside tap, so the
                        // user must choose one of its two actions.
                        showBindCardDialog();
                        ActivityManager.getInstance().handleHttpBase(httpBase);
                        ToastSubUtils.showWarning(httpBase.getErrorMessage());
                    }
                }, throwable -> {
                    // An error ends the stream without a completion call, so the loading dialog is
                    // closed here as well.
                    dismissLoadDialog();
                    ToastSubUtils.showWarning(R.string.result_network_error);
                }, this::dismissLoadDialog);
    }

    public void showBindCardDialog() {
        NormalPubDialog normalPubDialog = new NormalPubDialog(this);
        normalPubDialog.setTitleText("温馨提示");
        normalPubDialog.setContentText("暂未查询到你有相关绑卡信息,点击确定前往绑卡");
        normalPubDialog.setCancelable(false);
        normalPubDialog.setCanceledOnTouchOutside(false);
        // The first callback closes this screen and the second opens the bind screen.
        normalPubDialog.setOnButtonClickListener(this::finish, () -> startActivity(new Intent(JiaQueryActivity.this, JiaBindActivity.class)));
        normalPubDialog.show();
    }
}
