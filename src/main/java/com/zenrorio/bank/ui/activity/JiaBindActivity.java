/*
 * Collects a card holder's name, ID type, ID number and a 16-character card number, then sends
 * them with the stored user's email and mobile as a bind request. The ID type comes from a dialog
 * listing `CardTypeBean.buildCardTypeList()`, and the pick is kept in `cardType`, which the save
 * handler requires. The save handler checks the fields in a fixed order, name, type, ID number and
 * then card number, and stops at the first failure with a warning toast. Only when all four pass
 * does `bind` run, and this screen closes once the server reports success.
 */
package com.zenrorio.bank.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.CardTypeBean;
import com.zenrorio.bank.bean.UserBean;
import com.zenrorio.bank.manager.ActivityManager;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.manager.StorageManager;
import com.zenrorio.bank.module.http.ApiService;
import com.zenrorio.bank.module.http.request.RequestBindInfo;
import com.zenrorio.bank.utils.IdcardValidator;
import com.zenrorio.bank.utils.ToastSubUtils;

import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class JiaBindActivity extends BaseManagedActivity {
    private EditText etName;
    private EditText etCard;
    private EditText etNumber;
    /**
     * Stays null until an item is picked in the `showSelect` dialog, and save is refused while it
     * is null.
     */
    private CardTypeBean cardType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jia_bind);
        findViewById(R.id.ll_card_type).setOnClickListener(v -> showSelect());
        etName = findViewById(R.id.et_test_name);
        etCard = findViewById(R.id.et_test_card);
        etNumber = findViewById(R.id.et_test_number);
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            String name = etName.getText().toString();
            // A name of one character is rejected; two or more characters pass, with no check on
            // what the characters are.
            if (TextUtils.isEmpty(name) || name.length() < 2) {
                ToastSubUtils.showWarning("请输入正确的姓名");
                return;
            }
            if (cardType == null) {
                ToastSubUtils.showWarning("请选择证件类型");
                return;
            }
            String card = etCard.getText().toString();
            // The same validator runs whatever ID type was chosen; the selected type is not passed
            // to it.
            boolean validated = new IdcardValidator().isValidatedAllIdcard(card);
            if (!validated) {
                ToastSubUtils.showWarning("请输入正确的证件号");
                return;
            }
            String number = etNumber.getText().toString();
            // Only the length is checked: 15 or 17 characters are rejected and any 16 characters
            // pass, digits or not.
            if (TextUtils.isEmpty(number) || number.length() != 16) {
                ToastSubUtils.showWarning("请输入正确的油卡号");
                return;
            }
            // The type's index, not its display name, is what gets sent as the ID type.
            bind(name, cardType.getIndex(), card, number);
        });
    }

    public void showSelect() {
        // The list is built fresh each time the dialog opens, and the click position below indexes
        // this same list, so the two stay aligned.
        List<CardTypeBean> cardTypeList = CardTypeBean.buildCardTypeList();
        MaterialDialog materialDialog = new MaterialDialog(this);
        materialDialog.setTitle("请选择证件类型");
        materialDialog.setCanceledOnTouchOutside(true);
        final RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        BaseQuickAdapter<CardTypeBean, BaseViewHolder> adapter = new BaseQuickAdapter<CardTypeBean, BaseViewHolder>(android.R.layout.simple_list_item_1, cardTypeList) {
            @Override
            protected void convert(BaseViewHolder holder, CardTypeBean cardTypeBean) {
                holder.setText(android.R.id.text1, cardTypeBean.getName());
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A tap stores the chosen bean, shows its name in `tv_card_type` and closes the dialog;
        // closing the dialog by tapping outside leaves `cardType` unchanged.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            cardType = cardTypeList.get(position);
            ((TextView) findViewById(R.id.tv_card_type)).setText(cardType.getName());
            materialDialog.dismiss();
        });
        materialDialog.setContentView(recyclerView);
        materialDialog.show();
    }

    private void bind(String userName, String idType, String idNo, String cardNo) {
        showLoadDialog("正在绑定");
        RequestBindInfo requestBindInfo = new RequestBindInfo();
        requestBindInfo.setUserName(userName);
        requestBindInfo.setIdType(idType);
        requestBindInfo.setIdNo(idNo);
        requestBindInfo.setCardNo(cardNo);
        // Email and phone are not typed on this screen; they come from the user record held by
        // `StorageManager`.
        UserBean userBean = StorageManager.getInstance().readUser();
        requestBindInfo.setEmail(userBean.getEmail());
        requestBindInfo.setPhone(userBean.getMobile());
        // The request runs on the IO scheduler and its results arrive on the main thread, so the
        // callbacks can show toasts and call `finish()`.
        HttpManager.getInstance().getService(ApiService.class).requestJiaBind(requestBindInfo)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(httpBase -> {
                    // The loading dialog is closed by the completion callback passed last to
                    // `subscribe`, not here.
                    if (httpBase.isSuccess()) {
                        ToastSubUtils.showSuccess("绑定成功");
                        finish();
                    } else {
                        // The failed response goes to `ActivityManager` first, then its error
                        // message is shown.
                        ActivityManager.getInstance().handleHttpBase(httpBase);
                        ToastSubUtils.showWarning(httpBase.getErrorMessage());
                    }
                }, throwable -> {
                    // In RxJava an error ends the stream without a completion call, so this path
                    // has to close the loading dialog itself.
                    dismissLoadDialog();
                    ToastSubUtils.showWarning(R.string.result_network_error);
                }, this::dismissLoadDialog);
    }
}
