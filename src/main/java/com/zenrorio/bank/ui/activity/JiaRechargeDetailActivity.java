/*
 * Sends a recharge-detail request with a fixed recharge id as soon as the screen is created, and
 * closes the screen once the server reports success. On a server failure it shows the server's
 * message and stays open; on a network error it shows the generic error text. The loading dialog
 * opened in search is dismissed by the error handler or when the call completes.
 */
package com.zenrorio.bank.ui.activity;

import android.os.Bundle;

import com.zenrorio.bank.R;
import com.zenrorio.bank.manager.ActivityManager;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.module.http.ApiService;
import com.zenrorio.bank.module.http.request.RequestRechargeDetail;
import com.zenrorio.bank.utils.ToastSubUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class JiaRechargeDetailActivity extends BaseManagedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jia_recharge_detail);
        search();
    }

    private void search() {
        showLoadDialog("正在查询");
        RequestRechargeDetail detail = new RequestRechargeDetail();
        detail.setRechargeId("abclksdjf");
        HttpManager.getInstance().getService(ApiService.class).requestJiaChongDetail(detail)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((httpBase) -> {
                    if (httpBase.isSuccess()){
                        ToastSubUtils.showSuccess("查询成功");
                        // The screen closes right after the success toast, so the returned content
                        // is not displayed.
                        finish();
                    }else {
                        ActivityManager.getInstance().handleHttpBase(httpBase);
                        ToastSubUtils.showWarning(httpBase.getErrorMessage());
                    }
                }, (e) -> {
                    dismissLoadDialog();
                    ToastSubUtils.showWarning(R.string.result_network_error);
                }, () -> {
                    dismissLoadDialog();
                });
    }
}
