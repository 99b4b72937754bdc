/*
 * Lets the user either start the payment-password reset flow or ask the server whether a payment
 * password exists and then open the set/change screen. queryPwd shows a loading dialog, runs the
 * query on the IO scheduler and handles the result on the main thread. Either successful path
 * starts the next screen and then finishes this one, so it is not left on the back stack.
 */
package com.zenrorio.bank.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jakewharton.rxbinding4.view.RxView;
import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.PwdQueryBean;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.module.http.ApiService;
import com.zenrorio.bank.utils.ToastSubUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class PayPwdActivity extends BaseManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pwd);

        RxView.clicks(findViewById(R.id.tv_do_not_remember))
                .subscribe(unit -> queryPwd());

        RxView.clicks(findViewById(R.id.tv_remember))
                .subscribe(unit -> {
                    startActivity(new Intent(this, PayPwdForget1Activity.class));
                    finish();
                });

    }
    /**
     * On success the isPwdSet flag is passed on as an extra so PayPwdSetActivity can hide the
     * old-password field when no password exists yet; a server-side failure only shows the
     * server's message and keeps this screen open.
     */
    public void queryPwd() {
        showLoadDialog("请稍等");
        HttpManager.getInstance()
                .getService(ApiService.class)
                .requestQueryPwd()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data.isSuccess()) {
                        PwdQueryBean pwdQueryBean = data.getContent();
                        if (!pwdQueryBean.isPwdSet()) {
                            ToastSubUtils.showWarning("您还未设置过交易密码,请先设置");
                        }
                        Intent intent = new Intent(this, PayPwdSetActivity.class);
                        intent.putExtra("isPwdSet", pwdQueryBean.isPwdSet());
                        startActivity(intent);
                        finish();
                    } else {
                        ToastSubUtils.showWarning(data.getErrorMessage());
                    }
                }, throwable -> {
                    // The error callback dismisses the dialog itself because onComplete, which
                    // closes it on success, is not called after an error.
                    dismissLoadDialog();
                    ToastSubUtils.showWarning(R.string.result_network_error);
                }, this::dismissLoadDialog);
    }
}
