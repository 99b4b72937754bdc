/*
 * Shows the personal screen. Six entries post an RxBusMainEvent carrying their view id to the
 * shared RxBus, and the header shows the stored user's name and the output of
 * FormatUtils.hidePhoneNo on their mobile number. The header is refreshed in onResume and on every
 * RxBusUserEvent, handled on the main thread, through a subscription that exists only from
 * onViewCreated to onDestroyView.
 */
package com.zenrorio.bank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jakewharton.rxbinding4.view.RxView;
import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.UserBean;
import com.zenrorio.bank.manager.StorageManager;
import com.zenrorio.bank.module.bus.RxBus;
import com.zenrorio.bank.module.bus.RxBusMainEvent;
import com.zenrorio.bank.module.bus.RxBusUserEvent;
import com.zenrorio.bank.utils.FormatUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

public class MineFragment extends Fragment {

    /**
     * Bound in onViewCreated; updateUserInfo writes to both, so it must not run before the view
     * exists.
     */
    private TextView tvUserName;
    private TextView tvWalletAccount;
    /**
     * The bus subscription of the current view; disposed with it.
     */
    private Disposable userEvents;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        tvUserName = view.findViewById(R.id.tv_user_name);
        tvWalletAccount = view.findViewById(R.id.tv_wallet_account);

        RxView.clicks(view.findViewById(R.id.ll_user_info))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.ll_user_info)));

        RxView.clicks(view.findViewById(R.id.tv_bill_detail))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.tv_bill_detail)));

        RxView.clicks(view.findViewById(R.id.tv_pay_setting))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.tv_pay_setting)));

        RxView.clicks(view.findViewById(R.id.tv_feed_back))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.tv_feed_back)));

        RxView.clicks(view.findViewById(R.id.tv_about_us))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.tv_about_us)));

        RxView.clicks(view.findViewById(R.id.tv_tui_chu))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.tv_tui_chu)));

        // Each new view gets its own subscription, which replaces this reference; the previous one
        // was already disposed in onDestroyView.
        userEvents = RxBus.getDefault().toObservable(RxBusUserEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    updateUserInfo();
                });

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Stops later bus events from updating the TextViews of a view that is being destroyed.
        userEvents.dispose();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateUserInfo();
    }

    /**
     * Depends only on whether readUser returns null, not on isUserLogin; with no user the header
     * falls back to fixed text and the login_un_login string resource.
     */
    public void updateUserInfo() {
        UserBean userBean = StorageManager.getInstance().readUser();
        if (userBean != null) {
            // The account line shows the output of hidePhoneNo rather than the raw mobile number.
            String mobile = FormatUtils.hidePhoneNo(userBean.getMobile());

            tvUserName.setText(userBean.getUsername());
            tvWalletAccount.setText(mobile);
        } else {
            tvUserName.setText("我的");
            tvWalletAccount.setText(R.string.login_un_login);
        }
    }
}
