/*
 * Shows four tabs in a ViewPager through SlidingTabLayout, one per ticket status, each backed by
 * an EmptyFragment. On creation and on every page selection it calls test. test shows a loading
 * dialog and dismisses it on the main thread 500 milliseconds later.
 */
package com.zenrorio.bank.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrorio.bank.R;
import com.zenrorio.bank.ui.fragment.EmptyFragment;
import com.zenrorio.bank.ui.view.tab.SlidingTabLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class JiaTicketActivity extends BaseManagedActivity {

    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jia_ticket);
        viewPager = findViewById(R.id.view_pager);
        slidingTabLayout = findViewById(R.id.sliding_layout);
        String[] titles = {"未使用", "已使用", "已过期", "已转赠"};
        // Fragments are matched to titles by index, so the list and the titles array must keep the
        // same length and order.
        ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
        fragmentArrayList.add(new EmptyFragment());
        fragmentArrayList.add(new EmptyFragment());
        fragmentArrayList.add(new EmptyFragment());
        fragmentArrayList.add(new EmptyFragment());

        slidingTabLayout.setViewPager(viewPager, titles, this, fragmentArrayList);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selection starts its own 500 ms timer, independent of any timer already
                // running.
                test();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        test();

    }

    // shows the loading dialog briefly, then hides it
    private void test(){
        showLoadDialog("正在加载");
        // Observable.timer emits on a computation thread; observeOn moves the dismissal back to
        // the main thread, where dialog calls belong.
        Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {
                        dismissLoadDialog();
                    }
                });
    }
}
