/*
 * Settings menu whose two rows open the payment-password flow and the unlock settings screen; it
 * does not finish itself, so it stays beneath them on the back stack.
 */
package com.zenrorio.bank.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jakewharton.rxbinding4.view.RxView;
import com.zenrorio.bank.R;

public class PaySetActivity extends BaseManagedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_set);

        RxView.clicks(findViewById(R.id.ll_pay_pwd))
                .subscribe(unit -> {
                    startActivity(new Intent(this, PayPwdActivity.class));
                });

        RxView.clicks(findViewById(R.id.ll_pay_unlock))
                .subscribe(unit -> {
                    startActivity(new Intent(this, UnlockSettingActivity.class));
                });

    }
}
