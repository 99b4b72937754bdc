/*
 * Hosts the main screen: two fragments in a ViewPager2 kept in step with a radio group, an update
 * check at start, and handling of RxBusMainEvent posts. The update path runs from checkApk to
 * goUpdate, through the optional-only requestPermission, into downAPK, which launches the
 * installer. Bus events are subscribed in onResume and cleared in onPause, so only a resumed
 * screen reacts. Every event first requires a stored login and otherwise opens LoginActivity.
 * Renaming the user saves the new name locally and posts RxBusUserEvent so other views can
 * refresh.
 */
package com.zenrorio.bank.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.jakewharton.rxbinding4.viewpager2.RxViewPager2;
import com.jakewharton.rxbinding4.widget.RxRadioGroup;
import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.UserBean;
import com.zenrorio.bank.manager.ActivityManager;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.manager.StorageManager;
import com.zenrorio.bank.module.bus.RxBus;
import com.zenrorio.bank.module.bus.RxBusMainEvent;
import com.zenrorio.bank.module.bus.RxBusUserEvent;
import com.zenrorio.bank.module.http.ApiService;
import com.zenrorio.bank.module.http.request.RequestSetUser;
import com.zenrorio.bank.ui.adapter.MainViewPager2Adapter;
import com.zenrorio.bank.ui.dialog.AppDialogControl;
import com.zenrorio.bank.ui.dialog.widget.NormalInputDialog;
import com.zenrorio.bank.ui.fragment.MainAFragment;
import com.zenrorio.bank.ui.fragment.MainBFragment;
import com.zenrorio.bank.utils.DownloadUtil;
import com.zenrorio.bank.utils.ToastSubUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseManagedActivity {

    private ViewPager2 viewPager2;
    private RadioGroup radioGroup;
    private Fragment homeFragment;
    private Fragment mineFragment;
    private TextView tvBack;

    /**
     * Holds only the bus subscription made in onResume; onPause clears it.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        viewPager2 = findViewById(R.id.view_pager_2);
        radioGroup = findViewById(R.id.radio_group);
        tvBack = findViewById(R.id.tv_back);

        homeFragment = new MainAFragment();
        mineFragment = new MainBFragment();

        // List order defines page indexes, 0 for the home fragment and 1 for the mine fragment,
        // and the radio mapping below depends on that order.
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(homeFragment);
        fragmentList.add(mineFragment);

        // 创建ViewPager2适配器
        MainViewPager2Adapter pagerAdapter = new MainViewPager2Adapter(this, fragmentList);
        viewPager2.setAdapter(pagerAdapter);

        // Keeps the pager and radio group in step: page 0 checks radio_button_1 and page 1 checks
        // radio_button_2, and the reverse mapping below sets the page from the checked button.
        // Other positions and ids are ignored.
        RxViewPager2.pageSelections(viewPager2)
                .subscribe(position -> {
                    if (position == 0) {
                        radioGroup.check(R.id.radio_button_1);
                    } else if (position == 1) {
                        radioGroup.check(R.id.radio_button_2);
                    }
                });
        RxRadioGroup.checkedChanges(radioGroup)
                .subscribe(selectedId -> {
                    if (R.id.radio_button_1 == selectedId) {
                        viewPager2.setCurrentItem(0);
                    } else if (R.id.radio_button_2 == selectedId) {
                        viewPager2.setCurrentItem(1);
                    }
                });

        // 通过链接打开时显示返回按钮
        Uri uri = getIntent().getData();
        // Intent data is present only when the screen was opened through a link, and only then
        // does the back button appear, which finishes this screen.
        if (uri != null) {
            tvBack.setVisibility(View.VISIBLE);
            tvBack.setOnClickListener(v -> finish());
        }

        checkApk(); // 检查更新
    }

    /**
     * Requests update info for the package on an IO thread. A prompt appears only when the request
     * succeeds and the server's verCode is greater than 1009, and a force value of 1 makes the
     * upgrade forced. For example, verCode 1010 with force 1 shows the non-cancelable dialog,
     * while verCode 1009 shows nothing. The load dialog is dismissed on completion or on error.
     */
    private void checkApk() {
        showLoadDialog("检查更新");
        HttpManager.getInstance().getService(ApiService.class)
                .checkUpdate("com.zenrorio.bank")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpBase -> {
                            if (httpBase.isSuccess()
                                    && httpBase.getContent().getVerCode() > 1009) {
                                // 规定版本号大于该值， 则提示升级
                                goUpdate(httpBase.getContent().getDownLink(), httpBase.getContent().getForce()==1);
                            }
                        },
                        throwable -> {
                            dismissLoadDialog();
                        },
                        () -> {
                            dismissLoadDialog();
                        }
                );

    }


    /**
     * The forced dialog cannot be dismissed and has only the upgrade button, which downloads
     * directly. The optional dialog can be cancelled, and its upgrade button goes through the
     * storage permission request first.
     */
    private void goUpdate(String url, boolean force) {
        if (force) {
            new AlertDialog.Builder(this)
                    .setTitle("版本升级")
                    .setMessage("检测到新版本,请升级后使用")
                    .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downAPK(url);
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("版本升级")
                    .setMessage("检测到新版本,是否升级")
                    .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 动态申请 WRITE_EXTERNAL_STORAGE，获取了权限才下载更新
                            requestPermission(url);
                        }
                    })
                    .setNeutralButton("取消", null)
                    .setCancelable(true)
                    .create()
                    .show();
        }
    }

    /**
     * Uses RxPermissions to ask for WRITE_EXTERNAL_STORAGE. A grant starts the download; a denial
     * shows a warning asking the user to enable the permission by hand.
     */
    private void requestPermission(String url) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(isGranted -> {
                    if (isGranted) {     //用户同意了该权限
                        downAPK(url);
                    } else {    //用户拒绝了该权限,提醒用户手动打开
                        ToastSubUtils.showWarning("文件下载需要存储权限,请手动打开");
                    }
                });
    }

    /**
     * Shows a non-cancelable horizontal progress dialog on a 0–100 scale, then downloads the file
     * as bank_update.apk into the app-specific external Downloads directory. DownloadUtil reports
     * progress, success or failure through the listener below.
     */
    private void downAPK(String url) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("请稍后...");
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();
        progressDialog.setCancelable(false);
        DownloadUtil.get().download(url, getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), "bank_update.apk", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File apk) {
                // Closes the progress dialog, then opens the package installer with ACTION_VIEW
                // and the APK MIME type. From Android N on, the file is passed as a FileProvider
                // content URI under the "com.zenrorio.bank.fileprovider" authority with read
                // permission granted. Earlier versions receive a plain file URI.
                if(progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);

                //判断是否是AndroidN以及更高的版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(MainActivity.this, "com.zenrorio.bank.fileprovider", apk);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                }
                startActivity(intent);
            }

            @Override
            public void onDownloading(int progress) {
                progressDialog.setProgress(progress);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                // On failure the dialog is dismissed and a retry warning shown; the flow goes no
                // further unless the user starts a new update check.
                progressDialog.dismiss();
                ToastSubUtils.showWarning("下载失败,请稍后重试");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Subscribing here rather than in onCreate means events posted while this screen is paused
        // are not handled by it.
        Disposable rxBus = RxBus.getDefault()
                .toObservable(RxBusMainEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleMainEvent);

        composite.add(rxBus);
    }

    @Override
    protected void onPause() {
        // clear disposes the bus subscription but keeps the container usable, so the next onResume
        // can add a fresh one.
        composite.clear();

        super.onPause();
    }

    /**
     * 主页事件
     */
    public void handleMainEvent(@NonNull RxBusMainEvent event) {
        // The login check comes before the id dispatch, so every action, logout included, sends a
        // logged-out user to LoginActivity. The scan, receive-code, help-plan and wallet ids all
        // show the same placeholder warning, other known ids open their screens or dialogs, and
        // unknown ids do nothing.
        boolean isLogin = StorageManager.getInstance().isUserLogin(); // 是否登录
        if (!isLogin) { // 未登录跳转到登录页面
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            return;
        }

        int id = event.getId();
        if (id == R.id.tv_scan || id == R.id.ll_scan) { // 扫描
            ToastSubUtils.showWarning("敬请期待");
        } else if (id == R.id.tv_code) { // 收款码
            ToastSubUtils.showWarning("敬请期待");
        } else if (id == R.id.tv_bang) { // 帮扶计划
            ToastSubUtils.showWarning("敬请期待");
        } else if (id == R.id.tv_wallet) { // 钱包商户
            ToastSubUtils.showWarning("敬请期待");
        } else if (id == R.id.tv_btn_jykcz) { // 加油卡充值
            startActivity(new Intent(this, JiaRechargeActivity.class));
        } else if (id == R.id.tv_btn_jykcx) { // 加油卡查询
            startActivity(new Intent(this, JiaQueryActivity.class));
        } else if (id == R.id.tv_btn_ticket) { // 发票
            startActivity(new Intent(this, JiaTicketActivity.class));
        } else if (id == R.id.tv_bill_detail) { // 账单详情
            startActivity(new Intent(this, BillListActivity.class));
        } else if (id == R.id.tv_pay_setting) { // 支付设置
            startActivity(new Intent(this, PaySetActivity.class));
        } else if (id == R.id.tv_feed_back) { // 意见反馈
            startActivity(new Intent(this, FeedBackActivity.class));
        } else if (id == R.id.tv_tui_chu) { // 退出账号
            showLogoutDialog();
        } else if (id == R.id.tv_about_us) {
            // 关于我们
            startActivity(new Intent(this, AboutUSActivity.class));
        } else if (id == R.id.ll_user_info) {
            showInputNameDialog();
        }
    }

    public void showLogoutDialog() {
            // After the user confirms, local login data is cleared first. A load dialog is then
            // shown for 2 seconds before LoginActivity opens.
            AppDialogControl.getInstance().showLogoutDialog(
                    this,
                    () -> {
                        // 退出登录
                        StorageManager.getInstance().logout();

                        showLoadDialog(R.string.dialog_load_logout);
                        Observable.timer(2, TimeUnit.SECONDS)
                                .subscribe(aLong -> {
                                    dismissLoadDialog();
                                    startActivity(new Intent(this, LoginActivity.class));
                                });
                    }
            );
    }

    public void showInputNameDialog() {
        // Skips showing the dialog when the activity is finishing or destroyed, since a dialog
        // cannot attach to a window that is going away.
        if (isFinishing() || isDestroyed()) return;

        NormalInputDialog dialog = new NormalInputDialog(this);
        dialog.setTitleText("请输入昵称");

        // Pre-fills the input with the stored username when a user is saved; otherwise the field
        // starts empty.
        UserBean user = StorageManager.getInstance().readUser();
        if (user != null) {
            dialog.setContentText(user.getUsername());
        }
        dialog.setOnButtonClickListener(null, this::changeUserName);
        dialog.show();
    }

    /**
     * Lengths over 20 characters are rejected before any request: 21 characters are refused, while
     * 20 are sent. On success the stored user's name is updated and saved, then RxBusUserEvent
     * with the ll_user_info id is posted so subscribers can refresh. On a server failure
     * ActivityManager.handleHttpBase runs first, then the server's error message is shown.
     */
    public void changeUserName(String string) {
        if (string.length() > 20) {
            ToastSubUtils.showWarning("昵称长度最大输入20字符！");
            return;
        }

        showLoadDialog("正在修改");

        RequestSetUser user = new RequestSetUser();
        user.setUserName(string);
        HttpManager.getInstance().getService(ApiService.class)
                .requestSetUser(user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpBase -> {
                        if (httpBase.isSuccess()) {
                            UserBean userBean = StorageManager.getInstance().readUser();
                            userBean.setUsername(string);
                            StorageManager.getInstance().saveUser(userBean);

                            RxBus.getDefault().post(new RxBusUserEvent(R.id.ll_user_info));

                            ToastSubUtils.showSuccess("修改成功");
                        } else {
                            ActivityManager.getInstance().handleHttpBase(httpBase);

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


}
