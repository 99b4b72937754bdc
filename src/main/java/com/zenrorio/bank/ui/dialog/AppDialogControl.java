/*
 * Builds and shows the app's standard dialogs through one shared instance: permission rationale,
 * explanation and settings prompts, a logout confirmation, the service agreement and privacy
 * consent, and a year/month picker. Each method first asks isDialogCanShow with its own tag. A
 * second request for a tag that is still registered is silently ignored. Otherwise the method
 * configures a NormalPubDialog or NormalPickerDialog and hands it to showDialog, which keeps it
 * registered until it is dismissed. Results reach the caller only through the listeners passed in,
 * given to setOnButtonClickListener in cancel-then-confirm order, as the privacy dialog's
 * parameter docs describe.
 */
package com.zenrorio.bank.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.zenrorio.bank.R;
import com.zenrorio.bank.ui.activity.HtmlActivity;
import com.zenrorio.bank.ui.dialog.listener.OnButtonClickListener;
import com.zenrorio.bank.ui.dialog.listener.OnPickerClickListener;
import com.zenrorio.bank.ui.dialog.widget.NormalPickerDialog;
import com.zenrorio.bank.ui.dialog.widget.NormalPubDialog;

/**
 * 全局的Dialog管理类
 */
public class AppDialogControl extends BaseDialogControl {

    /**
     * Private so the class can only be obtained through getInstance.
     */
    private AppDialogControl() {

    }

    /**
     * Each dialog kind has its own key in the base class map, so one dialog of each kind can be up
     * at a time. Both date picker overloads share TAG_DATE_PICKER, so only one picker can be open
     * at once.
     */
    private static final String TAG_PERM_RATIONALE = "perm_rationale";
    private static final String TAG_PERM_EXPLAIN = "perm_explain";
    private static final String TAG_PERM_SETTING = "perm_setting";
    private static final String TAG_LOGOUT = "logout";
    private static final String TAG_YIN_S = "yins";
    private static final String TAG_DATE_PICKER = "time_picker";
    private static final String TAG_CONTACT_US = "contact_us";
    /**
     * Created lazily by getInstance and never cleared in this class.
     */
    private static AppDialogControl instance;

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static AppDialogControl getInstance() {
        if (instance == null) {
            synchronized (AppDialogControl.class) {
                if (instance == null) {
                    instance = new AppDialogControl();
                }
            }
        }
        return instance;
    }

    /**
     * 显示权限被拒后的再次申请弹框
     *
     * @param mActivity 界面管理器
     * @param request   再次申请回调
     */
    public void showRationaleDialog(Activity mActivity, PermissionUtils.OnRationaleListener.ShouldRequest request) {
        // Does nothing if the activity is null or finishing, or if a rationale dialog is already
        // registered.
        if (isDialogCanShow(mActivity, TAG_PERM_RATIONALE)) {
            NormalPubDialog dialog = new NormalPubDialog(mActivity);
            dialog.setTitleText(StringUtils.getString(android.R.string.dialog_alert_title));
            dialog.setContentText(StringUtils.getString(R.string.permission_rationale_message));
            dialog.setCancelText(StringUtils.getString(android.R.string.cancel));
            dialog.setPositiveText(StringUtils.getString(android.R.string.ok));
            // Cancel calls again(false), which tells PermissionUtils to drop the request. OK calls
            // again(true), which asks for the permission again.
            dialog.setOnButtonClickListener(() -> request.again(false), () -> request.again(true));
            showDialog(dialog, TAG_PERM_RATIONALE);
        }
    }

    /**
     * 展示权限的说明
     *
     * @param mActivity                界面管理器
     * @param mOnButtonClickListener   确认回调
     */
    public void showExplainDialog(Activity mActivity, OnButtonClickListener mOnButtonClickListener) {
        if (isDialogCanShow(mActivity, TAG_PERM_EXPLAIN)) {
            NormalPubDialog dialog = new NormalPubDialog(mActivity);
            dialog.setTitleText(StringUtils.getString(android.R.string.dialog_alert_title));
            dialog.setContentText(StringUtils.getString(R.string.permission_explain_message));
            dialog.setCancelText(StringUtils.getString(android.R.string.cancel));
            dialog.setPositiveText(StringUtils.getString(android.R.string.ok));
            // No cancel callback is given, so only confirmation reaches the caller.
            dialog.setOnButtonClickListener(null, mOnButtonClickListener);
            showDialog(dialog, TAG_PERM_EXPLAIN);
        }
    }

    /**
     * 显示打开APP设置的dialog
     *
     * @param mActivity 界面管理器
     */
    public void showOpenAppSettingDialog(Activity mActivity) {
        if (isDialogCanShow(mActivity, TAG_PERM_SETTING)) {
            NormalPubDialog dialog = new NormalPubDialog(mActivity);
            dialog.setTitleText(StringUtils.getString(android.R.string.dialog_alert_title));
            dialog.setContentText(StringUtils.getString(R.string.permission_denied_forever_message));
            dialog.setCancelText(StringUtils.getString(android.R.string.cancel));
            dialog.setPositiveText(StringUtils.getString(android.R.string.ok));
            // Cancel gets an empty action. OK opens the system's details page for this app, where
            // a permission denied for good can still be granted.
            dialog.setOnButtonClickListener(() -> {}, () -> PermissionUtils.launchAppDetailsSettings());
            showDialog(dialog, TAG_PERM_SETTING);
        }
    }

    /**
     * 展示退出登录
     *
     * @param mActivity                界面管理器
     * @param mOnButtonClickListener   确认退出回调
     */
    public void showLogoutDialog(Activity mActivity, OnButtonClickListener mOnButtonClickListener) {
        if (isDialogCanShow(mActivity, TAG_LOGOUT)) {
            NormalPubDialog dialog = new NormalPubDialog(mActivity);
            dialog.setTitleText(StringUtils.getString(R.string.dialog_hint));
            dialog.setContentText(StringUtils.getString(R.string.dialog_hint_logout));
            dialog.setCancelText(StringUtils.getString(android.R.string.cancel));
            dialog.setPositiveText(StringUtils.getString(R.string.logout));
            // Only the confirm button, labelled with the logout string, reports back to the
            // caller.
            dialog.setOnButtonClickListener(null, mOnButtonClickListener);
            showDialog(dialog, TAG_LOGOUT);
        }
    }

    /**
     * 展示隐私政策
     *
     * @param mActivity                界面管理器
     * @param mOnButtonClickListener   取消回调
     * @param mOnButtonClickListener2  同意回调
     */
    public void showYinsDialog(Activity mActivity, OnButtonClickListener mOnButtonClickListener, OnButtonClickListener mOnButtonClickListener2) {
        if (isDialogCanShow(mActivity, TAG_YIN_S)) {
            NormalPubDialog dialog = new NormalPubDialog(mActivity);
            dialog.setTitleText("服务协议和隐私政策");
            // The span ranges set below (111–123 and 124–130) are fixed char offsets into this
            // exact string. Any edit to the text shifts what they cover, so the offsets must be
            // recounted.
            String contentText = "请你务必审慎阅读，充分理解“服务协议”和“隐私政策”各条款，包括但不限于：" +
                    "为了向你提供加油卡充值、查询等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在“设置”中查看、变更、删除个人信息并管理你的授权。" +
                    "你可阅读《示例钱包用户服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”并开始接受我们的服务。";
            // The text is wrapped in a builder so ClickableSpans can be attached to character
            // ranges of it.
            SpannableStringBuilder contentSpan = new SpannableStringBuilder(contentText);
            // The first link opens HtmlActivity with the agreement page url and mFormType 2. The
            // second link passes 1 instead.
            contentSpan.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Intent intent = new Intent(mActivity, HtmlActivity.class);
                    intent.putExtra("url","https://app.example/s1/reg_agreement.html");
                    intent.putExtra("mFormType",2);
                    mActivity.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super applies the default link styling first, so the fixed blue colour and
                    // the removed underline set next take effect over it.
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#1775FB"));
                    ds.setUnderlineText(false);
                }
            }, 111, 123, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE); //需要点击的位置

            // The second link, over chars 124–130, opens the privacy policy page with mFormType 1.
            // It uses the same styling as the first link.
            contentSpan.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Intent intent = new Intent(mActivity, HtmlActivity.class);
                    intent.putExtra("url","https://app.example/s1/privacy_policy.html");
                    intent.putExtra("mFormType",1);
                    mActivity.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#1775FB"));
                    ds.setUnderlineText(false);
                }
            }, 124, 130, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE); //需要点击的位置

            // The spanned builder is passed instead of plain text, so the clickable ranges are
            // kept.
            dialog.setContentSpan(contentSpan);
            dialog.setCancelText(StringUtils.getString(android.R.string.cancel));
            dialog.setPositiveText("同意");
            // Cancel runs the first listener and 同意 runs the second.
            dialog.setOnButtonClickListener(mOnButtonClickListener, mOnButtonClickListener2);
            showDialog(dialog, TAG_YIN_S);
        }
    }

    /**
     * 展示日期选择框
     *
     * @param mActivity               界面管理器
     * @param mOnPickerClickListener   回调
     */
    public void showDatePickerDialog(Activity mActivity, OnPickerClickListener mOnPickerClickListener) {
        if (isDialogCanShow(mActivity, TAG_DATE_PICKER)) {
            NormalPickerDialog pickerDialog = new NormalPickerDialog(mActivity);
            // No cancel listener is given. The picker reports the chosen year and month through
            // OnPickerClickListener.
            pickerDialog.setOnButtonClickListener(null, mOnPickerClickListener);
            showDialog(pickerDialog, TAG_DATE_PICKER);
        }
    }

    /**
     * 展示日期选择框
     *
     * @param mActivity               界面管理器
     * @param mLastYear               上次选的年
     * @param mLastMonth              上次选的月
     * @param mOnPickerClickListener   回调
     */
    public void showDatePickerDialog(Activity mActivity, int mLastYear, int mLastMonth, OnPickerClickListener mOnPickerClickListener) {
        // Same as the overload above, but the picker starts at the given year and month.
        if (isDialogCanShow(mActivity, TAG_DATE_PICKER)) {
            NormalPickerDialog pickerDialog = new NormalPickerDialog(mActivity);
            // Both values are set before showDialog, so the picker opens on them. No range check
            // is done here; the ints go to the picker as given.
            pickerDialog.setYear(mLastYear);
            pickerDialog.setMonth(mLastMonth);
            pickerDialog.setOnButtonClickListener(null, mOnPickerClickListener);
            showDialog(pickerDialog, TAG_DATE_PICKER);
        }
    }
}
