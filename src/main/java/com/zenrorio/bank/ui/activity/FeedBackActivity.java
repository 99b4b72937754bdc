/*
 * Collects a phone number and a message, checks both, and posts them to the feedbacks endpoint.
 * The submit click runs checkNotPhone and then checkNotMessage; each shows a warning toast and
 * returns true to stop. Only when both pass does sendMessage show the loading dialog and send. A
 * successful reply shows a toast and closes the page; any other reply goes to ActivityManager and
 * the server's error message is shown.
 */
package com.zenrorio.bank.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.jakewharton.rxbinding4.view.RxView;
import com.zenrorio.bank.R;
import com.zenrorio.bank.manager.ActivityManager;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.module.http.ApiService;
import com.zenrorio.bank.utils.ToastSubUtils;
import com.zenrorio.bank.utils.ValidateUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/*
    意见反馈
 */
public class FeedBackActivity extends BaseManagedActivity {

    private EditText etPhone;
    private EditText etMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        etPhone = findViewById(R.id.et_phone);
        etMessage = findViewById(R.id.et_message);

        RxView.clicks(findViewById(R.id.tv_submit)).subscribe(unit -> {
            String phone = etPhone.getText().toString();
            if (checkNotPhone(phone)) return;

            String message = etMessage.getText().toString();
            if (checkNotMessage(message)) return;

            sendMessage(phone, message);
        });
    }


    /**
     * Returns true when the phone is empty or fails ValidateUtils.isMobile. Emptiness is checked
     * first so that it gets its own message.
     */
    private boolean checkNotPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastSubUtils.showWarning(R.string.enter_phone);
            return true;
        }
        if (!ValidateUtils.isMobile(phone)) {
            ToastSubUtils.showWarning(R.string.enter_right_phone);
            return true;
        }

        return false;
    }

    /**
     * Only emptiness is checked, so text made only of spaces passes.
     */
    private boolean checkNotMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            ToastSubUtils.showWarning(R.string.enter_leave_message);
            return true;
        }

        return false;
    }


    public void sendMessage(String phone, String message) {
        showLoadDialog(R.string.dialog_load_feedback);

        HttpManager.getInstance()
                .getService(ApiService.class)
                .requestFeedback(phone, message)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpBase -> {
                    if (httpBase.isSuccess()) {
                        ToastSubUtils.showSuccess(R.string.result_feedback_success);
                        // finish leaves the loading dialog to the completion handler, or to the
                        // base class's onDestroy.
                        finish();
                    } else {
                        ActivityManager.getInstance().handleHttpBase(httpBase);
                        ToastSubUtils.showWarning(httpBase.getErrorMessage());
                    }
                }, throwable -> {
                    dismissLoadDialog();
                    ToastSubUtils.showWarning(R.string.result_network_error);
                }, () -> {
                    dismissLoadDialog();
                });
    }

}
