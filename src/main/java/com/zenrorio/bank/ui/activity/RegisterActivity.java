/*
 * Registration screen: the user ticks the protocol checkbox, enters a mobile number, requests a
 * REGISTER SMS code and submits number and code to the signup endpoint. Input is validated locally
 * before each request. After a successful send, the send button is locked by a 61-tick countdown
 * kept in composite so that onDestroy can stop it. The dialog from showYinsDialog opens with the
 * screen and again on a tv_yins tap.
 */
package com.zenrorio.bank.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.RegexUtils;
import com.jakewharton.rxbinding4.view.RxView;
import com.zenrorio.bank.R;
import com.zenrorio.bank.manager.ActivityManager;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.module.http.ApiService;
import com.zenrorio.bank.ui.dialog.AppDialogControl;
import com.zenrorio.bank.utils.ToastSubUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RegisterActivity extends BaseManagedActivity {
    private EditText etPhone;
    private EditText etCode;
    private TextView tvSend;
    /**
     * Holds at most one countdown subscription; startCountDown clears it before adding a new one.
     */
    private CompositeDisposable composite = new CompositeDisposable();
    private CheckBox cbProtocol;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        etCode = findViewById(R.id.et_code);
        etPhone = findViewById(R.id.et_phone);
        cbProtocol = findViewById(R.id.cb_protocol);
        tvSend = findViewById(R.id.tv_send);


        RxView.clicks(findViewById(R.id.tv_send))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    // Both the send and the register taps check the checkbox first, so nothing
                    // reaches validation or the network until it is ticked.
                    if (!cbProtocol.isChecked()) {
                        ToastSubUtils.showWarning(R.string.register_agree_protocol);
                        return;
                    }
                    String phone = etPhone.getText().toString();
                    if (checkNotPhone(phone)) return;
                    sendCode(phone);
                });

        // As with the send button, only the first tap per two seconds passes, so a double tap
        // issues one signup request.
        RxView.clicks(findViewById(R.id.tv_register))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    if (!cbProtocol.isChecked()) {
                        ToastSubUtils.showWarning(R.string.register_agree_protocol);
                        return;
                    }
                    String phone = etPhone.getText().toString();
                    if (checkNotPhone(phone)) return;
                    String code = etCode.getText().toString();
                    if (checkNotCode(code)) return;
                    register(phone, code);
                });

        RxView.clicks(findViewById(R.id.tv_login))
                .subscribe(unit -> finish());

        RxView.clicks(findViewById(R.id.tv_protocol_register))
                .subscribe(unit -> {
                    Intent intent = new Intent(this, HtmlActivity.class);
                    intent.putExtra("url", "https://portal.example/s1/reg_agreement.html");
                    // HtmlActivity gets the page address plus an mFormType value, 2 here and 1 for
                    // the next row.
                    intent.putExtra("mFormType", 2);
                    startActivity(intent);
                });

        RxView.clicks(findViewById(R.id.tv_protocol_company))
                .subscribe(unit -> {
                    Intent intent = new Intent(this, HtmlActivity.class);
                    intent.putExtra("url", "https://portal.example/s1/privacy_policy.html");
                    intent.putExtra("mFormType", 1);
                    startActivity(intent);
                });

        RxView.clicks(findViewById(R.id.tv_yins))
                .subscribe(unit -> showYinsDialog());
        showYinsDialog();
    }

    /**
     * The first callback clears the activity stack through ActivityManager with false as its
     * argument. The second calls setEnabled(true) on the phone and code fields.
     */
    public void showYinsDialog() {
        AppDialogControl.getInstance().showYinsDialog(this, () -> {
            ActivityManager.getInstance().clearStack(false);
        }, () -> {
            etPhone.setEnabled(true);
            etCode.setEnabled(true);
        });
    }

    /**
     * Returns true when the phone is unusable, after already showing the matching warning, so
     * callers just return. An empty value and one failing isMobileSimple get different messages.
     */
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
        // RegexUtils.isMatch must match the whole input, so the code must be exactly six digits:
        // "123456" passes, while "12345" and "12345a" fail.
        if (!RegexUtils.isMatch("\\d{6}$", code)) {
            ToastSubUtils.showWarning(R.string.enter_right_sms_code);
            return true;
        }
        return false;
    }

    private void sendCode(String phone) {
        showLoadDialog(R.string.dialog_load_sms);
        HttpManager.getInstance()
                .getService(ApiService.class)
                .requestSMSCode(phone, "REGISTER")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // The countdown starts only once the server accepts the send, so a rejected
                    // request leaves the button enabled.
                    if (data.isSuccess()) {
                        startCountDown();
                        ToastSubUtils.showSuccess(R.string.result_send_success);
                    } else {
                        ToastSubUtils.showWarning(data.getErrorMessage());
                    }
                }, throwable -> {
                    // The error callback closes the loading dialog itself, since onComplete, which
                    // closes it on success, does not run after an error.
                    dismissLoadDialog();
                    ToastSubUtils.showWarning(R.string.result_network_error);
                }, this::dismissLoadDialog);
    }

    private void register(String phone, String code) {
        showLoadDialog(R.string.dialog_load_register);
        HttpManager.getInstance()
                .getService(ApiService.class)
                .requestSignup(phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data.isSuccess()) {
                        ToastSubUtils.showSuccess(R.string.result_register_success);
                        finish();
                    } else {
                        // Status code 10003 shows the result_register_duplicated message and
                        // closes the screen just as success does; any other failure keeps the
                        // screen open with the server's message.
                        if (10003 == data.getStatusCode()) {
                            ToastSubUtils.showWarning(R.string.result_register_duplicated);
                            finish();
                        } else {
                            ToastSubUtils.showWarning(data.getErrorMessage());
                        }
                    }
                }, throwable -> {
                    dismissLoadDialog();
                    ToastSubUtils.showWarning(R.string.result_network_error);
                }, this::dismissLoadDialog);
    }


    private void startCountDown() {
        composite.clear();
        // take(61) keeps ticks 0 through 60, one per second starting at once, so the label reads
        // 60 down to 0. onComplete then re-enables tvSend; the button stays disabled throughout,
        // so it cannot restart the timer.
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
        // Clearing the composite stops a running countdown from updating tvSend after the screen
        // is destroyed.
        composite.clear();
        super.onDestroy();
    }
}
