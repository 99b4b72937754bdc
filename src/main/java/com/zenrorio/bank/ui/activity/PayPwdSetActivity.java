/*
 * Sets a first payment password or changes an existing one, depending on the isPwdSet intent
 * extra. In first-time mode the title changes and the old-password row is hidden, validation skips
 * the old password, and changePwd calls the set endpoint. Otherwise the old password is required
 * and the update endpoint is called. Both paths share the same result handling, which closes the
 * screen on success.
 */
package com.zenrorio.bank.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jakewharton.rxbinding4.view.RxView;
import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.HttpBase;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.module.http.ApiService;
import com.zenrorio.bank.module.http.request.RequestSetPwd;
import com.zenrorio.bank.module.http.request.RequestUpdatePwd;
import com.zenrorio.bank.ui.view.TitleView;
import com.zenrorio.bank.utils.ToastSubUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class PayPwdSetActivity extends BaseManagedActivity {

    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etNewPwdAgain;
    /**
     * Defaults to true, so an intent without the extra is treated as a change of an existing
     * password and the old password is required.
     */
    private boolean isPwdSet = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pwd_set);
        etOldPwd = findViewById(R.id.et_old_pwd);
        etNewPwd = findViewById(R.id.et_new_pwd);
        etNewPwdAgain = findViewById(R.id.et_new_pwd_again);
        isPwdSet = getIntent().getBooleanExtra("isPwdSet", true);
        if (!isPwdSet) {
            TitleView titleView = findViewById(R.id.title_view);
            titleView.setTitleText("设置支付密码");
            findViewById(R.id.ll_old_pwd).setVisibility(View.GONE);
        }
        RxView.clicks(findViewById(R.id.tv_save))
                .subscribe(unit -> {
                    // The old password is read even in first-time mode, where its row is hidden;
                    // it is only checked and sent when isPwdSet is true.
                    String oldPwd = etOldPwd.getText().toString();
                    if (isPwdSet && TextUtils.isEmpty(oldPwd)) {
                        ToastSubUtils.showWarning("请输入原密码");
                        return;
                    }
                    String newPwd = etNewPwd.getText().toString();
                    if (TextUtils.isEmpty(newPwd)) {
                        ToastSubUtils.showWarning("请输入新密码");
                        return;
                    }
                    String newPwdAgain = etNewPwdAgain.getText().toString();
                    if (TextUtils.isEmpty(newPwdAgain)) {
                        ToastSubUtils.showWarning("请再次输入新密码");
                        return;
                    }
                    if (!newPwd.equals(newPwdAgain)) {
                        ToastSubUtils.showWarning("密码输入不一致,请核对");
                        return;
                    }
                    // Length is checked after equality, and each checked field must be exactly six
                    // characters. In change mode the old password is included, so a five-character
                    // old password fails here even when the new ones match.
                    if(!isPwdSet){
                        if(newPwd.length()!=6||newPwdAgain.length()!=6){
                            ToastSubUtils.showWarning("密码长度为6位数值");
                            return;
                        }
                    }else {
                        if(oldPwd.length()!=6||newPwd.length()!=6||newPwdAgain.length()!=6){
                            ToastSubUtils.showWarning("密码长度为6位数值");
                            return;
                        }
                    }
                    changePwd(oldPwd, newPwd, newPwdAgain);
                });

    }

    public void changePwd(String oldPwd, String newPwd, String newPwdAgain) {
        showLoadDialog(R.string.dialog_load_change);
        ApiService apiService = HttpManager.getInstance().getService(ApiService.class);
        // Both branches yield the same Observable type, so one subscription below handles either
        // request.
        Observable<HttpBase<Object>> requestWithdrawPwd;
        if (isPwdSet) {
            // The update request carries only the old and new passwords; newPwdAgain served only
            // the local comparison.
            RequestUpdatePwd requestUpdatePwd = new RequestUpdatePwd();
            requestUpdatePwd.setOldPassword(oldPwd);
            requestUpdatePwd.setNewPassword(newPwd);
            requestWithdrawPwd = apiService.requestUpdatePwd(requestUpdatePwd);
        } else {
            RequestSetPwd requestSetPwd = new RequestSetPwd();
            requestSetPwd.setPassword(newPwd);
            requestSetPwd.setConfirmPassword(newPwdAgain);
            requestWithdrawPwd = apiService.requestSetPwd(requestSetPwd);
        }

        requestWithdrawPwd.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Dismissed here and again by onComplete; the error callback must dismiss it
                    // itself because onComplete does not follow an error.
                    dismissLoadDialog();
                    if (data.isSuccess()) {
                        ToastSubUtils.showSuccess(R.string.result_change_success);
                        finish();
                    } else {
                        ToastSubUtils.showWarning(data.getErrorMessage());
                    }
                }, throwable -> {
                    dismissLoadDialog();
                    ToastSubUtils.showWarning(R.string.result_network_error);
                }, this::dismissLoadDialog);
    }
}
