/*
 * Shows the account screen. Six entries post an RxBusMainEvent with their view id to the shared
 * RxBus, and the user name, registration time and exit button are refreshed from StorageManager.
 * Refreshes happen in onResume and whenever an RxBusUserEvent arrives on the bus, handled on the
 * main thread. That bus subscription is created in onViewCreated and disposed in onDestroyView, so
 * it lives only as long as the view whose TextViews it updates.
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

public class MainBFragment extends Fragment {

    /**
     * Bound in onViewCreated; updateUserInfo writes to all three, so it needs the view to exist.
     */
    private TextView tvUserName;
    private TextView tvRegTime;
    private TextView tvExit;
    /**
     * The bus subscription of the current view; disposed with it.
     */
    private Disposable userEvents;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_b, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        tvUserName = view.findViewById(R.id.tv_user_name);
        tvRegTime = view.findViewById(R.id.tv_reg_time);
        // tvExit is the view whose click posts the tv_tui_chu event below; updateUserInfo hides it
        // when no user is logged in.
        tvExit = view.findViewById(R.id.tv_tui_chu);

        RxView.clicks(view.findViewById(R.id.tv_tui_chu))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.tv_tui_chu)));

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

        // Each onViewCreated replaces this reference with a new subscription; the old view's
        // onDestroyView runs first and disposes the previous one.
        userEvents = RxBus.getDefault().toObservable(RxBusUserEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    updateUserInfo();
                });

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops later bus events from calling updateUserInfo against TextViews of a
        // destroyed view.
        userEvents.dispose();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateUserInfo();
    }

    /**
     * Visibility follows isUserLogin while the texts follow whether readUser returned a user; the
     * checks are separate, so a stored user with isUserLogin false still shows a name, but the
     * registration time and exit button stay hidden.
     */
    public void updateUserInfo() {
        UserBean userBean = StorageManager.getInstance().readUser();

        if (!StorageManager.getInstance().isUserLogin()) {
            tvExit.setVisibility(View.GONE);
            tvRegTime.setVisibility(View.GONE);
        } else {
            tvExit.setVisibility(View.VISIBLE);
            tvRegTime.setVisibility(View.VISIBLE);
        }

        if (userBean != null) {
            FormatUtils.hidePhoneNo(userBean.getMobile());
            tvUserName.setText(userBean.getUsername());
            // getCreatedAt is inserted as it is through %s, with no date formatting here.
            tvRegTime.setText(String.format("注册时间 %s", userBean.getCreatedAt()));
        } else {
            tvUserName.setText("请登录");
            tvRegTime.setText(R.string.login_un_login);
        }
    }
}
