/*
 * Builds the home screen. Seven shortcut buttons each post an RxBusMainEvent carrying their own
 * view id to the shared RxBus, so whoever subscribes decides what a tap does. A banner ViewPager2
 * gets a fixed list of image resources and is advanced by a five-second timer that runs only
 * between onResume and onPause. A two-column grid lists fixed goods; a tap opens LoginActivity
 * when StorageManager reports no logged-in user, otherwise GoodsInfoActivity with the tapped
 * GoodsBean under the "goods" extra.
 */
package com.zenrorio.bank.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.jakewharton.rxbinding4.view.RxView;
import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.GoodsBean;
import com.zenrorio.bank.manager.StorageManager;
import com.zenrorio.bank.module.bus.RxBus;
import com.zenrorio.bank.module.bus.RxBusMainEvent;
import com.zenrorio.bank.ui.activity.GoodsInfoActivity;
import com.zenrorio.bank.ui.activity.LoginActivity;
import com.zenrorio.bank.ui.adapter.MainBannerAdapter;
import com.zenrorio.bank.ui.adapter.MainGoodsAdapter;
import com.zenrorio.bank.ui.view.decoration.GridItemDecoration2;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends Fragment {

    /**
     * Kept as a field because the timer in startLooper reads and advances it long after
     * onViewCreated has set it.
     */
    private ViewPager2 viewPager2;

    /**
     * Holds only the banner timer; clear() in onPause disposes it but keeps the container usable,
     * so the next onResume can add a fresh timer.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // The event carries the clicked view's id, so a receiver can switch on the same R.id
        // constants used here.
        RxView.clicks(view.findViewById(R.id.tv_scan))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.tv_scan)));

        RxView.clicks(view.findViewById(R.id.tv_code))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.tv_code)));

        RxView.clicks(view.findViewById(R.id.tv_bang))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.tv_bang)));

        RxView.clicks(view.findViewById(R.id.tv_wallet))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.tv_wallet)));

        RxView.clicks(view.findViewById(R.id.tv_btn_jykcz))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.tv_btn_jykcz)));

        RxView.clicks(view.findViewById(R.id.tv_btn_jykcx))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.tv_btn_jykcx)));

        RxView.clicks(view.findViewById(R.id.tv_btn_ticket))
                .subscribe(unit -> RxBus.getDefault().post(new RxBusMainEvent(R.id.tv_btn_ticket)));

        viewPager2 =  view.findViewById(R.id.view_pager_2);
        // With swiping off, the page changes only through the timer in startLooper.
        viewPager2.setUserInputEnabled(false);
        // Two banner images alternate across six entries.
        List<Integer> banners = new ArrayList<>();
        banners.add(R.mipmap.ipg_banner_1);
        banners.add(R.mipmap.ipg_banner_2);
        banners.add(R.mipmap.ipg_banner_1);
        banners.add(R.mipmap.ipg_banner_2);
        banners.add(R.mipmap.ipg_banner_1);
        banners.add(R.mipmap.ipg_banner_2);
        viewPager2.setAdapter(new MainBannerAdapter(banners));

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // final so the click listener can index into the same list the adapter shows; the position
        // passed to the listener maps directly onto it.
        final List<GoodsBean> goods = new ArrayList<>();
        goods.add(new GoodsBean(R.mipmap.jpg_sp, "WD40防锈剂润滑剂家门锁防锈剂松动清洗剂...", 1, false, "100"));
        goods.add(new GoodsBean(R.mipmap.jpg_sp_1, "润滑油机械家用轴承导轨齿轮油链条油缝纫机...", 0, true, "900"));
        // getDimension returns pixels as a float, and the cast drops the fraction; the same value
        // is used for both spacing arguments.
        int decorationSpaceSize = (int) getResources().getDimension(R.dimen.size_16);
        recyclerView.addItemDecoration(new GridItemDecoration2(decorationSpaceSize, decorationSpaceSize, false));
        MainGoodsAdapter mainGoodsAdapter = new MainGoodsAdapter(goods);
        mainGoodsAdapter.setOnItemClickListener((adapter, itemView, position) -> {

            // Login is checked on each tap, so a login made after the list was built takes effect
            // on the next tap.
            if (!StorageManager.getInstance().isUserLogin()) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                return;
            }

            GoodsBean goodsBean = goods.get(position);

            Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
            intent.putExtra("goods", goodsBean);
            startActivity(intent);
        });
        recyclerView.setAdapter(mainGoodsAdapter);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the clear() in onPause, so the banner moves only while the fragment is in
        // the foreground and each resume starts one new timer.
        startLooper();
    }

    @Override
    public void onPause() {
        super.onPause();
        compositeDisposable.clear();
    }

    private void startLooper() {

        // The first tick comes after 5 seconds and then every 5 seconds; ticks are moved to the
        // main thread because the ViewPager2 may only be touched there.
        Disposable subscribe = Flowable.interval(5, 5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    int itemCount = viewPager2.getAdapter().getItemCount();
                    // Wraps to the first page after the last: if the adapter reports 6 items and
                    // the current page is 5, (5 + 1) % 6 = 0.
                    int currentItem = (viewPager2.getCurrentItem() + 1) % itemCount;
                    viewPager2.setCurrentItem(currentItem, true);
                }, throwable -> {
                    // On an error the timer is disposed and a new one started, so a failure in one
                    // tick does not stop the rotation.
                    compositeDisposable.clear();
                    startLooper();
                });

        compositeDisposable.add(subscribe);
    }
}
