/*
 * Shows two card images and three buttons. Each click is turned into an RxBusMainEvent carrying
 * the clicked view's id and posted to the shared RxBus, leaving the response to whichever
 * component subscribes. It keeps no state and reads nothing back from the bus.
 */
package com.zenrorio.bank.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jakewharton.rxbinding4.view.RxView;
import com.zenrorio.bank.R;
import com.zenrorio.bank.module.bus.RxBus;
import com.zenrorio.bank.module.bus.RxBusMainEvent;

public class MainAFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_a, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        RxView.clicks(view.findViewById(R.id.iv_card1))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.iv_card1)));

        RxView.clicks(view.findViewById(R.id.iv_card2))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.iv_card2)));

        // These three button ids are also posted by HomeFragment, so a subscriber receives the
        // same event for them from either screen.
        RxView.clicks(view.findViewById(R.id.tv_btn_jykcz))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.tv_btn_jykcz)));

        RxView.clicks(view.findViewById(R.id.tv_btn_jykcx))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.tv_btn_jykcx)));

        RxView.clicks(view.findViewById(R.id.tv_btn_ticket))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.tv_btn_ticket)));

        super.onViewCreated(view, savedInstanceState);
    }
}
