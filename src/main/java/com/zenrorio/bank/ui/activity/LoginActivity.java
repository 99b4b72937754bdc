/*
 * Logs a user in by phone number and six-digit SMS code. The user must tick the protocol checkbox,
 * request a code, then submit both. Clicks arrive as RxBinding streams, and the send and login
 * buttons are throttled. A successful send starts a 60-second countdown on the send button. A
 * successful login stores the user and token through StorageManager and closes the screen. The
 * countdown lives in one CompositeDisposable that onDestroy clears. A privacy dialog is shown at
 * creation, and either of its answers enables the input fields.
 */
package com.zenrorio.bank.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.RegexUtils;
import com.jakewharton.rxbinding4.view.RxView;
import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.UserBean;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.manager.StorageManager;
import com.zenrorio.bank.module.http.ApiService;
import com.zenrorio.bank.ui.dialog.AppDialogControl;
import com.zenrorio.bank.utils.ToastSubUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LoginActivity extends BaseManagedActivity {

    private EditText etPhone;
    private EditText etCode;
    private CheckBox cbProtocol;
    private TextView tvSend;

    /**
     * Holds only the resend countdown; startCountDown clears it before adding a new one, so at
     * most one countdown runs at a time.
     */
    private CompositeDisposable composite = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        etCode = findViewById(R.id.et_code);
        etPhone = findViewById(R.id.et_phone);
        cbProtocol = findViewById(R.id.cb_protocol);
        tvSend = findViewById(R.id.tv_send);

        // Both protocol links open HtmlActivity with a page URL and an mFormType extra: 2 for the
        // registration agreement, 1 for the privacy policy.
        RxView.clicks(findViewById(R.id.tv_protocol_register))
                .subscribe(unit -> {
                    Intent intent = new Intent(LoginActivity.this, HtmlActivity.class);
                    intent.putExtra("url", "https://agreements.example/s1/reg_agreement.html");
                    intent.putExtra("mFormType", 2);
                    startActivity(intent);
                });
        RxView.clicks(findViewById(R.id.tv_protocol_company))
                .subscribe(unit -> {
                    Intent intent = new Intent(LoginActivity.this, HtmlActivity.class);
                    intent.putExtra("url", "https://agreements.example/s1/privacy_policy.html");
                    intent.putExtra("mFormType", 1);
                    startActivity(intent);
                });

        // throttleFirst passes the first click and drops further clicks for the next 2 seconds, so
        // a double tap sends one request. Checks run in order, protocol and then phone, and the
        // first failing check shows its warning and stops.
        RxView.clicks(findViewById(R.id.tv_send))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    if (!cbProtocol.isChecked()) {
                        ToastSubUtils.showWarning(R.string.register_agree_protocol);
                        return;
                    }
                    String phone = etPhone.getText().toString();
                    if (checkNotPhone(phone)) return;
                    // 发送验证码请求
                    sendCode(phone);
                });
        // Runs the same protocol and phone checks as sending, then the code check, before any
        // login request is made.
        RxView.clicks(findViewById(R.id.tv_login))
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
                    // 发送登录请求
                    login(phone, code);
                });

        RxView.clicks(findViewById(R.id.tv_register))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                });

        showYinsDialog();
    }

    /**
     * Both callbacks enable the phone and code fields in the same way, so input becomes usable
     * whichever button is pressed.
     */
    public void showYinsDialog() {
        AppDialogControl.getInstance().showYinsDialog(
                this,
                () -> {
                    // 同意
                    etPhone.setEnabled(true);
                    etCode.setEnabled(true);
                },
                () -> {
                    // 不同意
                    etPhone.setEnabled(true);
                    etCode.setEnabled(true);
                }
        );
    }

    /**
     * Returns true, after showing a warning, when the phone cannot be used. Empty text gets one
     * message, text failing RegexUtils.isMobileSimple gets another, and false means the number
     * passed both checks.
     */
    private boolean checkNotPhone(@NonNull String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastSubUtils.showWarning(R.string.enter_phone);
            return true;
        } else if (!RegexUtils.isMobileSimple(phone)) {
            ToastSubUtils.showWarning(R.string.enter_right_phone);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The pattern "\\d{6}$" is applied through RegexUtils.isMatch. For example, "123456" passes
     * and returns false, while "12345" or "12a456" fail and return true with a warning.
     */
    private boolean checkNotCode(@NonNull String code) {
        if (TextUtils.isEmpty(code)) {
            ToastSubUtils.showWarning(R.string.enter_sms_code);
            return true;
        } else if (!RegexUtils.isMatch("\\d{6}$", code)) {
            ToastSubUtils.showWarning(R.string.enter_right_sms_code);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests an SMS code of type "LOGIN" on an IO thread and handles the reply on the main
     * thread. The countdown starts only when the server reports success; otherwise the server's
     * error message is shown. The load dialog is dismissed on completion or on error.
     */
    private void sendCode(@NonNull String phone) {
        showLoadDialog(R.string.dialog_load_sms);
        HttpManager.getInstance().getService(ApiService.class)
                .requestSMSCode(phone, "LOGIN")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        httpBase -> {
                            if (httpBase.isSuccess()) {
                                startCountDown();
                                ToastSubUtils.showSuccess(R.string.result_send_success);
                            } else {
                                ToastSubUtils.showWarning(httpBase.getErrorMessage());
                            }
                        },
                        throwable -> {
                            dismissLoadDialog();
                            ToastSubUtils.showWarning(R.string.result_network_error);
                        },
                        () -> {
                            dismissLoadDialog();
                        }
                );
    }

    /**
     * Runs on the same threads as sendCode. On success it saves the user before the token taken
     * from that user, then finishes the screen; on a server failure it shows the returned error
     * message.
     */
    private void login(@NonNull String phone, @NonNull String code) {
        showLoadDialog(R.string.dialog_load_login);
        HttpManager.getInstance().getService(ApiService.class)
                .requestLogin(phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        httpBase -> {
                            if (httpBase.isSuccess()) {
                                UserBean user = httpBase.getContent();
                                StorageManager.getInstance().saveUser(user);
                                StorageManager.getInstance().saveLoginToken(user.getToken());
                                ToastSubUtils.showSuccess(R.string.result_login_success);
                                finish();
                            } else {
                                ToastSubUtils.showWarning(httpBase.getErrorMessage());
                            }
                        },
                        throwable -> {
                            dismissLoadDialog();
                            ToastSubUtils.showWarning(R.string.result_network_error);
                        },
                        () -> {
                            dismissLoadDialog();
                        }
                );
    }

    private void startCountDown() {
        // Clears any countdown already running, so a new successful send restarts from 60 instead
        // of running two timers on the same button.
        composite.clear();

        // interval(0, 1s) emits 0, 1, 2… starting at once, and take(61) stops after 60, so the
        // label counts 60 down to 0 over 60 seconds. For example, count 15 shows 45. Completion or
        // error re-enables the button and restores its label.
        Disposable disposable = Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .take(61)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        count -> {
                            tvSend.setEnabled(false);
                            tvSend.setText(String.format("%s秒后重发", 60 - count));
                        },
                        throwable -> {
                            tvSend.setEnabled(true);
                            tvSend.setText("发送验证码");
                            composite.clear();
                        },
                        () -> {
                            tvSend.setEnabled(true);
                            tvSend.setText("发送验证码");
                            composite.clear();
                        }
                );

        composite.add(disposable);
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so the timer cannot touch tvSend after the screen is
        // destroyed.
        composite.clear();

        super.onDestroy();
    }
}
