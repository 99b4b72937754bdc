/*
 * Base for the app's activities. It reports each lifecycle step to ActivityManager, wires any
 * title_view back button to finish, and pins the font scale at 1 so text ignores the system
 * setting. It also owns one LoadingDialog that subclasses show and hide through showLoadDialog and
 * dismissLoadDialog. Both dialog methods post through runOnUi, so they can be called from any
 * thread.
 */
package com.zenrorio.bank.ui.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.zenrorio.bank.R;
import com.zenrorio.bank.manager.ActivityManager;
import com.zenrorio.bank.ui.dialog.widget.LoadingDialog;
import com.zenrorio.bank.ui.view.TitleView;
import com.zenrorio.bank.utils.DensityUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

/**
 * <p> @Desc : 所有Activity的基类</p>
 */
public abstract class BaseManagedActivity extends FragmentActivity {

    /**
     * Created lazily on the first showLoadDialog and set back to null on dismiss or destroy, so a
     * later show builds a fresh dialog.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().onCreate(this);
        DensityUtils.setDefaultDisplay(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityManager.getInstance().onResume(this);

        //初始化标题
        TitleView titleView = findViewById(R.id.title_view);
        if (titleView != null)
            titleView.setListener(v -> {
                finish();
            });
    }

    @Override
    protected void onPause() {
        ActivityManager.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The dialog's window belongs to this activity, so it is closed now; a posted dismissal
        // would run after the activity is gone.
        if (dialog != null && dialog.isShowing()) dialog.cancel();
        dialog = null;
        ActivityManager.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here re-applies the font scale of 1 before the superclass handles
        // the new configuration.
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        //字体缩放固定为默认值，不随系统设置变化
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();// 设置默认
            newConfig.fontScale = 1;
            // Replaces the configuration with a default one whose fontScale is 1. For example, a
            // system scale of 1.3 is read here as 1, so text sizes match the default setting.
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * 展示对话框
     *
     * @param resId
     */
    public void showLoadDialog(@StringRes int resId) {
        showLoadDialog(getString(resId));
    }

    /**
     * 展示对话框
     *
     * @param message
     */
    public void showLoadDialog(String message) {
        runOnUi(() -> {
            // A null or empty message shows nothing and leaves any open dialog as it is.
            if (TextUtils.isEmpty(message))
                return;
            if (this.dialog == null)
                this.dialog = new LoadingDialog(this);
            this.dialog.setContent(message);
            // The isShowing check avoids a second show of the same dialog, and the isFinishing
            // check avoids opening a window on an activity that is closing.
            if (!this.dialog.isShowing() && !BaseManagedActivity.this.isFinishing())
                this.dialog.show();
        });
    }

    /**
     * 关闭对话框
     */
    public void dismissLoadDialog() {
        runOnUi(() -> {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.cancel();
                this.dialog = null;
            }
        });
    }

    /**
     * 在UI线程执行
     *
     * @param runnable
     */
    public void runOnUi(Runnable runnable) {
        // Subscribing on the main-thread scheduler posts the runnable to the main looper. It
        // therefore runs later, even when this is called from the main thread.
        Observable.fromRunnable(runnable)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

}
