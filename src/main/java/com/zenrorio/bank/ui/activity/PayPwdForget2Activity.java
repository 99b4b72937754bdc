/*
 * Second step of the payment password reset: two new-password fields are validated on the client
 * and, if they pass, sent to the set-password endpoint as password and confirmation. On success
 * the screen shows a toast and closes. On a server or network failure it stays open with a
 * warning.
 */
package com.zenrorio.bank.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.jakewharton.rxbinding4.view.RxView;
import com.zenrorio.bank.R;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.module.http.ApiService;
import com.zenrorio.bank.module.http.request.RequestSetPwd;
import com.zenrorio.bank.utils.ToastSubUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class PayPwdForget2Activity extends BaseManagedActivity {

    private EditText etNewPwd;
    private EditText etNewPwdAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_forget2);

        etNewPwd = findViewById(R.id.et_new_pwd);
        etNewPwdAgain = findViewById(R.id.et_new_pwd_again);

        RxView.clicks(findViewById(R.id.tv_save))
                .subscribe(unit -> {
                    // Checks run in order: first field empty, second field empty, length,
                    // equality. The first failure warns and stops. The length rule requires
                    // exactly six characters in each field, so "12345" and "1234567" are both
                    // rejected before the fields are compared.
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
                    if(newPwdAgain.length()!=6||newPwd.length()!=6){
                        ToastSubUtils.showWarning("密码长度最大输入6字符！");
                        return;
                    }

                    if (!newPwd.equals(newPwdAgain)) {
                        ToastSubUtils.showWarning("密码输入不一致,请核对");
                        return;
                    }
                    changePwd(newPwd, newPwdAgain);
                });

    }

    /**
     * newPwdAgain is forwarded as confirmPassword, so the server receives the confirmation as
     * well. The dialog is dismissed at the start of the success handler and again by onComplete.
     * The error path dismisses it itself because onComplete does not run after an error.
     */
    public void changePwd(String newPwd, String newPwdAgain) {
        showLoadDialog(R.string.dialog_load_change);
        ApiService apiService = HttpManager.getInstance().getService(ApiService.class);
        RequestSetPwd requestSetPwd = new RequestSetPwd();
        requestSetPwd.setPassword(newPwd);
        requestSetPwd.setConfirmPassword(newPwdAgain);
        apiService.requestSetPwd(requestSetPwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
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
