/*
 * Shows bills for one month as a paged list. getBills fetches 20 rows per page from requestBills;
 * page 1 replaces the adapter's data and later pages append to it. Pull-to-refresh, a month picked
 * in the date dialog, and the adapter's load-more trigger each set or move the page field and then
 * call getBills. Its handlers close the loading dialog and the refresh spinner and turn load-more
 * back on.
 */
package com.zenrorio.bank.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jakewharton.rxbinding4.swiperefreshlayout.RxSwipeRefreshLayout;
import com.jakewharton.rxbinding4.view.RxView;
import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.BillBean;
import com.zenrorio.bank.manager.ActivityManager;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.module.http.ApiService;
import com.zenrorio.bank.ui.adapter.BillListAdapter;
import com.zenrorio.bank.ui.dialog.AppDialogControl;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/*
    账单列表页

 */
public class BillListActivity extends BaseManagedActivity {

    /**
     * Page numbers start at 1. The page resets to 1 on refresh or a month change and goes up by
     * one on each load-more, and back down when that page fails.
     */
    private int page = 1;
    private TextView tvBillTime, tvCount;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private BillListAdapter adapter;
    /**
     * Set from the calendar at start, so 1 to 12, and later to whatever the date picker returns;
     * it shares the title text and the request key with year.
     */
    private int year;
    private int month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_list);

        initView();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BillListAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);

        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added: March gives 2 + 1 = 3.
        month = c.get(Calendar.MONTH) + 1;

        tvBillTime.setText(String.format("%s-%s", year, month));
        // The month key joins year and month as digits with no separator or padding. Month 3 adds
        // one digit after the four-digit year and month 11 adds two, so the keys are five and six
        // digits long.
        getBills(page, "" + year + month);

        // Pull-to-refresh turns load-more off while page 1 reloads. The completion and error
        // handlers in getBills turn it back on.
        RxSwipeRefreshLayout.refreshes(swipeRefreshLayout).subscribe(unit -> {
            adapter.getLoadMoreModule().setEnableLoadMore(false);
            page = 1;
            getBills(page, "" + year + month);
        });

        RxView.clicks(tvBillTime).subscribe(unit -> {
            showDatePickerDialog();
        });

        // Load-more fires automatically near the list's end, but not while the first page does not
        // fill the screen.
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        // Load-more stops the refresh spinner, moves to the next page and fetches it.
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            adapter.getLoadMoreModule().setEnableLoadMore(true);
            page++;
            getBills(page, "" + year + month);
        });
    }

    private void initView() {
        tvBillTime = findViewById(R.id.tv_bill_time);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        tvCount = findViewById(R.id.tv_bill_count);
    }


    public void getBills(int page, String month) {

        // The dialog opens before the request and is closed in the error or completion handler.
        showLoadDialog(R.string.dialog_load_bill);
        // The request runs on the io scheduler, and results are handled on the main thread because
        // they touch views. The Retrofit Observable emits one reply and then completes.
        HttpManager.getInstance()
                .getService(ApiService.class)
                .requestBills(page, 20, month)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpBase -> {
                    List<BillBean> content = httpBase.getContent();
                    // Uses the page argument rather than the field, so each reply is placed by the
                    // page it was requested for.
                    if (page == 1) {
                        adapter.setNewInstance(content);
                    } else {
                        adapter.addData(content);
                    }

                    // A page with fewer than 20 rows is treated as the last one. A full page of 20
                    // leaves load-more available, while 7 rows make the footer show the end.
                    if (content.size() < 20) {
                        adapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        adapter.getLoadMoreModule().loadMoreComplete();
                    }

                    // handleHttpBase runs after the list is updated, on every reply whatever its
                    // status.
                    ActivityManager.getInstance().handleHttpBase(httpBase);
                }, throwable -> {
                    // On failure the dialog and refresh indicator are cleared, a failed next page
                    // is asked again on retry, and the load-more footer shows its failed state.
                    dismissLoadDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    // For example, a failed page 3 sets the field to 2, and the next load-more
                    // increments it back to 3.
                    if (page > 1) this.page = page - 1;
                    adapter.getLoadMoreModule().setEnableLoadMore(true);
                    adapter.getLoadMoreModule().loadMoreFail();
                }, () -> {
                    dismissLoadDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.getLoadMoreModule().setEnableLoadMore(true);

                });
    }

    /**
     * Fills the list with sample bills from buildBillList after a two-second timer instead of
     * calling the server. The sample has 4 rows, fewer than 20, so every call ends load-more.
     */
    public void getBills2(int page, String month) {
        showLoadDialog(R.string.dialog_load_bill);

        Observable.timer(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {
                        dismissLoadDialog();
                        List<BillBean> list = buildBillList();
                        if (page == 1) {
                            adapter.setNewInstance(list);
                        } else {
                            adapter.addData(list);
                        }

                        if (list.size() < 20) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                    }
                }, throwable -> {
                    dismissLoadDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.getLoadMoreModule().loadMoreFail();
                }, () -> {
                    dismissLoadDialog();
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.getLoadMoreModule().setEnableLoadMore(true);
                });
    }

    /**
     * Builds four sample bills of -200 each, each labelled with the current year and month in
     * Chinese date form.
     */
    public List<BillBean> buildBillList() {

        List<BillBean> list = new ArrayList<>();
        String time = String.format("%s年%s月", year, month);
        list.add(new BillBean(BigDecimal.valueOf(-200), "加油卡充值", time));
        list.add(new BillBean(BigDecimal.valueOf(-200), "加油卡充值", time));
        list.add(new BillBean(BigDecimal.valueOf(-200), "加油卡充值", time));
        list.add(new BillBean(BigDecimal.valueOf(-200), "加油卡充值", time));
        return list;
    }

    public void showDatePickerDialog() {
        // Picking a month replaces year and month, updates the title, and reloads from page 1.
        AppDialogControl.getInstance().showDatePickerDialog(this, (year, month) -> {
            this.year = year;
            this.month = month;
            tvBillTime.setText(String.format("%s-%s", year, month));
            page = 1;
            getBills(page, "" + year + month);
        });
    }


}
