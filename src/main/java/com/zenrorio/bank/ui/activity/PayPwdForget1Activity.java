/*
 * First step of resetting the payment password: the stored user's mobile is shown masked, a RESET
 * SMS code can be requested for it, and the typed code is verified before moving on to
 * PayPwdForget2Activity. After a successful send, the send button is locked by a 61-tick countdown
 * held in composite. onDestroy clears composite so the timer stops touching the views of a
 * destroyed screen.
 */
package com.zenrorio.bank.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.RegexUtils;
import com.jakewharton.rxbinding4.view.RxView;
import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.UserBean;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.manager.StorageManager;
import com.zenrorio.bank.module.http.ApiService;
import com.zenrorio.bank.utils.ToastSubUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class PayPwdForget1Activity extends BaseManagedActivity {

    /**
     * Holds at most one running countdown, because startCountDown clears it before adding a new
     * subscription.
     */
    private CompositeDisposable composite = new CompositeDisposable();
    private TextView tvPhone;
    private EditText etCode;
    private TextView tvSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_forget1);
        etCode = findViewById(R.id.et_code);
        tvPhone = findViewById(R.id.tv_phone);
        tvSend = findViewById(R.id.tv_send);
        // The stored user's mobile is read once and reused for display, sending and verifying, so
        // no number is typed on this screen.
        UserBean userBean = StorageManager.getInstance().readUser();
        // Mask the middle digits of the phone number
        StringBuilder phoneSb = new StringBuilder(userBean.getMobile());
        // Characters 3 to 6 become stars, e.g. 12345678901 becomes 123****8901; a value shorter
        // than three characters would make replace throw.
        phoneSb.replace(3, 7, "****");
        tvPhone.setText("当前手机号: "+phoneSb);

        // throttleFirst passes the first tap and drops further taps for two seconds, so a double
        // tap does not send two SMS requests.
        RxView.clicks(tvSend)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(unit -> sendCode(userBean.getMobile()));

        RxView.clicks(findViewById(R.id.tv_save))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    // Only emptiness is checked after trimming; the format of the code is left to
                    // the server.
                    String verifyCode = etCode.getText().toString().trim();
                    if (TextUtils.isEmpty(verifyCode)) {
                        ToastSubUtils.showWarning("验证码不能为空");
                        return;
                    }

                    HttpManager.getInstance()
                            .getService(ApiService.class)
                            .requestVerify(userBean.getMobile(), verifyCode)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(data -> {
                                // Both isSuccess and a status code of 0 are required before
                                // advancing; anything else shows the server's message. This
                                // request shows no loading dialog, and a network failure only
                                // shows a toast.
                                if (data.isSuccess() && data.getStatusCode() == 0) {
                                    startActivity(new Intent(this, PayPwdForget2Activity.class));
                                    finish();
                                } else {
                                    ToastSubUtils.showWarning(data.getErrorMessage());
                                }
                            }, throwable -> ToastSubUtils.showWarning(R.string.result_network_error));
                });

    }

    private boolean checkNotPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastSubUtils.showWarning(R.string.enter_phone);
            return true;
        }
        if (!RegexUtils.isMobileSimple(phone)) {
            ToastSubUtils.showWarning(R.string.enter_right_phone);
            return true;
        }
        return false;
    }

    private boolean checkNotCode(String code) {
        if (TextUtils.isEmpty(code)) {
            ToastSubUtils.showWarning(R.string.enter_sms_code);
            return true;
        }
        if (!RegexUtils.isMatch("\\d{6}$", code)) {
            ToastSubUtils.showWarning(R.string.enter_right_sms_code);
            return true;
        }
        return false;
    }

    private void sendCode(String phone) {
        // The loading dialog is closed by onComplete on success or by the error callback on
        // failure, since only one of the two runs.
        showLoadDialog(R.string.dialog_load_sms);
        HttpManager.getInstance()
                .getService(ApiService.class)
                .requestSMSCode(phone, "RESET")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data.isSuccess()) {
                        ToastSubUtils.showSuccess(R.string.result_send_success);
                        // The countdown starts only after the server accepted the send, so a
                        // rejected request leaves the button enabled.
                        startCountDown();
                    } else {
                        ToastSubUtils.showWarning(data.getErrorMessage());
                    }
                }, throwable -> {
                    dismissLoadDialog();
                    ToastSubUtils.showWarning(R.string.result_network_error);
                }, this::dismissLoadDialog);
    }

    private void startCountDown() {
        composite.clear();
        // interval emits 0, 1, 2, … once a second starting immediately, and take(61) keeps 0
        // through 60, so the label counts 60 down to 0 over a minute. onComplete then re-enables
        // the button; every tick keeps it disabled, so taps in between do nothing.
        Disposable disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(61)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    tvSend.setEnabled(false);
                    tvSend.setText(String.format("%s秒后重发", 60 - count));
                }, throwable -> {
                    tvSend.setEnabled(true);
                    tvSend.setText("发送验证码");
                    composite.clear();
                }, () -> {
                    tvSend.setEnabled(true);
                    tvSend.setText("发送验证码");
                    composite.clear();
                });
        composite.add(disposable);
    }

    @Override
    protected void onDestroy() {
        // Clearing here stops a pending countdown from updating tvSend after the activity is gone.
        composite.clear();
        super.onDestroy();
    }
}
