/*
 * Shows an amount to pay, taken from the "money" int extra, and reacts to the pay button. Each tap
 * shows a loading dialog, and three seconds later a main-thread timer dismisses it and shows a
 * warning. No payment request is made in this code. The single timer is kept in a field so a new
 * tap or onDestroy can dispose it.
 */
package com.zenrorio.bank.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenrorio.bank.R;
import com.zenrorio.bank.utils.ToastSubUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class PayMoneyActivity extends BaseManagedActivity {

    private RadioGroup radioGroup;
    private TextView tvMoney;
    private Disposable timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_monty);
        tvMoney = findViewById(R.id.tv_money);

        // A missing extra gives 0. For example, money 25 is shown as "¥ 25".
        int money = getIntent().getIntExtra("money", 0);
        tvMoney.setText(String.format("¥ %s", money));

        radioGroup = findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            }
        });

        findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    public void save() {
        showLoadDialog("正在付款,请稍后");
        // Disposes any pending timer first, so repeated taps leave one timer and each tap restarts
        // the 3-second wait.
        if (timer != null) timer.dispose();
        timer = Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {
                        dismissLoadDialog();
                        ToastSubUtils.showWarning("当前地区暂时无货，非常抱歉");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Disposing here keeps a pending timer from dismissing the dialog or showing a toast after
        // the screen is gone.
        if (timer != null) timer.dispose();
        super.onDestroy();
    }

}
