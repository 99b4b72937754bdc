/*
 * Drives a card top-up screen. On resume it loads the user's bound cards from the server, shows
 * the first one and, after a two-second delay, its balance. The top-up button checks the chosen
 * amount and both check boxes. It then runs a chain of steps: fetch the wallet list, let the user
 * pick a wallet, collect a transaction password, confirm on the server that a password has been
 * set, and only then send the recharge request. The selected card is held in cardBean, which every
 * later step reads. While it is null, onResume keeps re-querying and the button opens the
 * bind-card prompt instead.
 */
package com.zenrorio.bank.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.RegexUtils;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.jakewharton.rxbinding4.view.RxView;
import com.jakewharton.rxbinding4.widget.RxRadioGroup;
import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.BankBean;
import com.zenrorio.bank.bean.CardBean;
import com.zenrorio.bank.bean.CardInfoBean;
import com.zenrorio.bank.bean.UserBean;
import com.zenrorio.bank.manager.ActivityManager;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.manager.StorageManager;
import com.zenrorio.bank.module.http.ApiService;
import com.zenrorio.bank.module.http.request.RequestBindDetail;
import com.zenrorio.bank.module.http.request.RequestRecharge;
import com.zenrorio.bank.ui.dialog.widget.BankPayPwdDialog;
import com.zenrorio.bank.ui.dialog.widget.BankSelectDialog;
import com.zenrorio.bank.ui.dialog.widget.NormalInputDialog;
import com.zenrorio.bank.ui.dialog.widget.NormalPubDialog;
import com.zenrorio.bank.utils.FormatUtils;
import com.zenrorio.bank.utils.ToastSubUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class JiaRechargeActivity extends BaseManagedActivity {

    private RadioGroup rgRadioGroup;
    private TextView tvRadioOther;
    private TextView tvUserName;
    private TextView tvCardNo;
    private TextView tvCardAmount;

    /**
     * First card from the bound-card query; null until that query succeeds with a non-empty list.
     * The recharge and balance requests take its card number, and the top-up button refuses to go
     * on while it is null.
     */
    private CardBean cardBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jia_recharge);

        tvUserName = findViewById(R.id.tv_user_name);
        tvCardNo = findViewById(R.id.tv_card_no);
        tvCardAmount = findViewById(R.id.tv_card_amount);
        rgRadioGroup = findViewById(R.id.radio_group);
        tvRadioOther = findViewById(R.id.radio_button_4);
        // The stored user's name is shown at once; query later replaces it with the name on the
        // bound card.
        UserBean userBean = StorageManager.getInstance().readUser();
        if (userBean != null) {
            tvUserName.setText(userBean.getUsername());
        }

        RxView.clicks(findViewById(R.id.tv_protocol_recharge)).subscribe(unit -> {
            Intent intent = new Intent(this, HtmlActivity.class);
            intent.putExtra("url", "https://pay.example/s1/recharge_agreement.html");
            intent.putExtra("mFormType", 3);
            startActivity(intent);
        });

        RxView.clicks(findViewById(R.id.tv_chong)).subscribe(unit -> {
            if (cardBean == null) {
                ToastSubUtils.showWarning("暂未查询到您的相关绑卡信息");
                showBindCardDialog();
                return;
            }
            // The amount in whole units comes from a preset button (500, 1000 or 1500) or, when
            // none is checked, from the custom-amount label. Text that does not parse as an int
            // leaves amount at 0, which the check below rejects. For example, "99999999999" passes
            // the input dialog's regex but overflows parseInt, so the user sees the amount
            // warning.
            int amount = 0;
            int id = rgRadioGroup.getCheckedRadioButtonId();
            if (R.id.radio_button_1 == id) {
                amount = 500;
            } else if (R.id.radio_button_2 == id) {
                amount = 1000;
            } else if (R.id.radio_button_3 == id) {
                amount = 1500;
            } else {
                String msg = tvRadioOther.getText().toString();
                try {
                    amount = Integer.parseInt(msg);
                } catch (Exception e) {
                }
            }
            if (amount <= 0) {
                ToastSubUtils.showWarning("金额异常");
                return;
            }
            // Both boxes must be ticked, payment method first and then the agreement. The first
            // unticked box stops the flow with its own warning.
            MaterialCheckBox checkbox_shuzi = findViewById(R.id.checkbox_shuzi);
            if (!checkbox_shuzi.isChecked()) {
                ToastSubUtils.showWarning("请选择支付方式");
                return;
            }
            MaterialCheckBox checkbox = findViewById(R.id.checkbox_protocol);
            if (!checkbox.isChecked()) {
                ToastSubUtils.showWarning("请先看过并接受《中国石油昆仑加油卡客户网上充值协议》");
                return;
            }
            // The amount goes on as a string and is carried unchanged through the wallet, password
            // and recharge steps.
            getWalletList(String.valueOf(amount));
        });

        // Checking any preset clears the custom label's selected look, so only one of the two
        // appears chosen.
        RxRadioGroup.checkedChanges(rgRadioGroup).subscribe(id -> tvRadioOther.setSelected(false));
        RxView.clicks(tvRadioOther).subscribe(unit -> {
            // clearCheck fires the group listener above, which deselects the label, so
            // setSelected(true) must run after it.
            rgRadioGroup.clearCheck();
            tvRadioOther.setSelected(true);
            showInputDialog();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume while no card is known, returning from the bind screen
        // reloads the card list.
        if (cardBean == null) {
            query();
        }
    }

    public void showInputDialog() {
        NormalInputDialog inputDialog = new NormalInputDialog(this);
        inputDialog.setTitleText("其他金额");
        inputDialog.setButtonCount(NormalInputDialog.BTN_COUNT_ONE);
        inputDialog.setOnButtonClickListener(null, (money)->{
            // Only a positive integer without a leading zero is accepted. For example, "200" is
            // stored, while "0", "012" or "1.5" only warn and leave the label's previous text.
            if(!RegexUtils.isMatch("^[1-9]\\d*$", money)){
                ToastSubUtils.showWarning("请输入大于0的正整数");
                return;
            }
            tvRadioOther.setText(money);
        });
        inputDialog.show();
    }

    /**
     * Success with a non-empty list selects the first card and chains queryCard for its balance.
     * An empty list, a server failure or a network error each open the bind-card prompt. The
     * loading dialog is dismissed on completion or on error.
     */
    private void query() {
        showLoadDialog("正在查询绑定卡片");
        HttpManager.getInstance().getService(ApiService.class).requestJiaBindList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((httpBase) -> {
                    if (httpBase.isSuccess()) {
                        List<CardBean> list = httpBase.getContent();
                        if (list != null && list.size() > 0) {
                            cardBean = list.get(0);
                            tvUserName.setText(cardBean.getFull_Name());
                            tvCardNo.setText(FormatUtils.hideIdCardNo(cardBean.getCard_Num()));
                            queryCard(cardBean);
                        } else {
                            showBindCardDialog();
                        }
                    } else {
                        ActivityManager.getInstance().handleHttpBase(httpBase);
                        showBindCardDialog();
                        String msg = httpBase.getErrorMessage();
                        ToastSubUtils.showWarning(TextUtils.isEmpty(msg) ? "未查询到绑定卡片" : msg);
                    }
                }, (e) -> {
                    dismissLoadDialog();
                    showBindCardDialog();
                    ToastSubUtils.showWarning(R.string.result_network_error);
                }, () -> {
                    dismissLoadDialog();
                });
    }

    private void queryCard(CardBean cardBean) {
        // Waits two seconds on the calling thread's looper, the main thread here since callers run
        // on it, before requesting details for the card's number with info type "100".
        new Handler(Looper.myLooper()).postDelayed(() -> {
            RequestBindDetail requestBindDetail = new RequestBindDetail();
            requestBindDetail.setCardNo(cardBean.getCard_Num());
            requestBindDetail.setInfoType("100");
            HttpManager.getInstance().getService(ApiService.class).requestJiaBindDetail(requestBindDetail)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((httpBase) -> {
                        if (httpBase.isSuccess()) {
                            CardInfoBean infoBean = httpBase.getContent();
                            // On success the balance is shown as "余额：￥" followed by the returned
                            // value. Errors are ignored, so the label keeps its previous text.
                            tvCardAmount.setText(String.format("余额：￥%s", infoBean.getBalance()));
                        }
                        ActivityManager.getInstance().handleHttpBase(httpBase);
                    }, (e) -> {

                    }, () -> {
                        dismissLoadDialog();
                    });
        }, 2000);
    }

    /**
     * Final step of the chain. It is reached only through the top-up button, which has already
     * required cardBean to be set. It sends the amount, wallet id, card number, password and the
     * stored user's mobile number.
     */
    private void recharge(String amount, String pwd, String walletId) {
        showLoadDialog("正在充值");
        RequestRecharge requestRecharge = new RequestRecharge();
        requestRecharge.setAmount(amount);
        requestRecharge.setWalletId(walletId);
        requestRecharge.setCardNo(cardBean.getCard_Num());
        requestRecharge.setTrsPassword(pwd);
        requestRecharge.setPhone(StorageManager.getInstance().readUser().getMobile());
        HttpManager.getInstance().getService(ApiService.class).requestJiaChong(requestRecharge)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((httpBase) -> {
                    if (httpBase.isSuccess()) {
                        ToastSubUtils.showWarning("充值成功");
                        // The balance is refreshed after a success, with queryCard's two-second
                        // delay.
                        queryCard(cardBean);
                    } else {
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

    public void showBindCardDialog() {
        NormalPubDialog dialog = new NormalPubDialog(this);
        dialog.setTitleText("温馨提示");
        dialog.setContentText("暂未查询到你有相关绑卡信息,点击确定前往绑卡");
        // One button closes the screen and the other opens the bind screen. Returning from the
        // bind screen triggers onResume, which re-runs query because cardBean is still null.
        dialog.setOnButtonClickListener(() -> {
            finish();
        }, () -> {
            Intent intent = new Intent(this, JiaBindActivity.class);
            startActivity(intent);
        });
        dialog.show();
    }

    public void getWalletList(final String amount) {
        showLoadDialog("正在获取信息");
        HttpManager.getInstance().getService(ApiService.class).requestWalletList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((httpBase) -> {
                    if (httpBase.isSuccess()) {
                        List<BankBean> bankBeanList = httpBase.getContent();
                        // A null or empty wallet list stops the flow with a message, so the
                        // selection dialog always receives at least one wallet.
                        if (bankBeanList == null || bankBeanList.size() == 0) {
                            ToastSubUtils.showSuccess("您还未绑定钱包");
                            return;
                        }
                        showBankSelectDialog(amount, httpBase.getContent());
                    } else {
                        ActivityManager.getInstance().handleHttpBase(httpBase);
                        String msg = httpBase.getErrorMessage();
                        ToastSubUtils.showWarning(TextUtils.isEmpty(msg) ? "获取钱包列表失败" : msg);
                    }
                }, (e) -> {
                    dismissLoadDialog();
                    ToastSubUtils.showWarning(R.string.result_network_error);
                }, () -> {
                    dismissLoadDialog();
                });
    }

    public void showBankSelectDialog(String amount, List<BankBean> bankList) {
        BankSelectDialog dialog = new BankSelectDialog(this);
        dialog.setAmount(amount);
        dialog.setBankBeanList(bankList);
        // A null selection only warns. Otherwise just the wallet id moves on to the password step.
        dialog.setListener((bankBean) -> {
            if (bankBean == null) {
                ToastSubUtils.showWarning("请选择支付钱包");
                return;
            }
            showPayPwdDialog(amount, bankBean.getWalletId());
        });
        dialog.show();
    }

    public void showPayPwdDialog(String amount, final String walletId) {
        BankPayPwdDialog dialog = new BankPayPwdDialog(this);
        dialog.setAmount(amount);
        // The entered password is not sent yet; queryPwd first checks that one has been set on the
        // server.
        dialog.setListener((pwd) -> {
            queryPwd(amount, pwd, walletId);
        });
        dialog.show();
    }

    public void showPwdNotSet() {
        NormalPubDialog dialog = new NormalPubDialog(this);
        dialog.setTitleText("温馨提示");
        dialog.setContentText("您还未设置过交易密码,请前往设置");
        dialog.setButtonCount(NormalPubDialog.BTN_COUNT_ONE);
        dialog.setOnButtonClickListener(null, () -> {
            Intent intent = new Intent(this, PayPwdSetActivity.class);
            // Opens the password-setup screen with isPwdSet set to false.
            intent.putExtra("isPwdSet", false);
            startActivity(intent);
        });
        dialog.show();
    }

    public void queryPwd(String amount, String pwd, String walletId) {
        showLoadDialog("请稍等");
        HttpManager.getInstance().getService(ApiService.class).requestQueryPwd()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((httpBase) -> {
                    if (httpBase.isSuccess()) {
                        // If the server reports that no password is set, the entered password is
                        // dropped and the user is sent to set one. Otherwise the recharge goes
                        // ahead with it.
                        if (!httpBase.getContent().isPwdSet()) {
                            showPwdNotSet();
                            return;
                        }
                        recharge(amount, pwd, walletId);
                    } else {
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
