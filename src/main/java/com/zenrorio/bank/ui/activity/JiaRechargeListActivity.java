/*
 * Lists recharge records for the card passed in the "card" extra, filtered by a month range. The
 * range starts at the current month and ends at the next one. Each end is edited through a month
 * picker, and the field current remembers which label opened the picker. A valid pick updates the
 * fields and labels and re-runs query. query turns the two months into begin and end timestamps on
 * the first day of each month and replaces the adapter's data with the result.
 */
package com.zenrorio.bank.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.CardBean;
import com.zenrorio.bank.bean.RechargeBean;
import com.zenrorio.bank.manager.ActivityManager;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.module.http.ApiService;
import com.zenrorio.bank.module.http.request.RequestRechargeList;
import com.zenrorio.bank.ui.adapter.RechargeAdapter;
import com.zenrorio.bank.ui.dialog.AppDialogControl;
import com.zenrorio.bank.ui.view.decoration.LinearItemDecoration;
import com.zenrorio.bank.ui.view.decoration.divider.ColorDivider;
import com.zenrorio.bank.utils.ToastSubUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class JiaRechargeListActivity extends BaseManagedActivity {

    private RecyclerView recyclerView;
    private RechargeAdapter adapter;
    private int currentPosition = -1;

    private TextView tvRechargeStartTime,tvRechargeEndTime;

    /**
     * The label that opened the picker; the picker callback compares it with tvRechargeStartTime
     * to decide which end of the range to change.
     */
    private View current;
    /**
     * Months are stored as 1 to 12, unlike Calendar.MONTH, which starts at 0.
     */
    private int startYear;
    private int startMonth;
    private int endYear;
    private int endMonth;

    private CardBean cardBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jia_recharge_list);
        cardBean = (CardBean) getIntent().getSerializableExtra("card");
        // Without a card there is nothing to query, so the screen closes before any view is set
        // up.
        if(cardBean == null){
            finish();
            return;
        }

        tvRechargeStartTime = findViewById(R.id.tv_recharge_start_time);
        tvRechargeEndTime = findViewById(R.id.tv_recharge_end_time);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.ItemDecoration itemDecoration = new LinearItemDecoration
                .Builder(this).divider(
                new ColorDivider(Color.parseColor("#eeeeee")))
                .build();
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new RechargeAdapter(new ArrayList<RechargeBean>());
        recyclerView.setAdapter(adapter);

        Calendar calendar =  Calendar.getInstance();
        startYear = calendar.get(Calendar.YEAR);
        // Adding 1 turns Calendar's 0-based month into 1 to 12, and adding 2 below gives the
        // following month.
        startMonth = calendar.get(Calendar.MONTH) + 1;
        tvRechargeStartTime.setText(String.format("%s-%s",startYear,startMonth));
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH) + 2;
        // the end month rolls over into the next year after December
        if(endMonth > 12){
            // In December, Calendar.MONTH is 11, so endMonth first becomes 13 and then 1 of the
            // following year.
            endMonth -= 12;
            endYear++;
        }
        tvRechargeEndTime.setText(String.format("%s-%s",endYear,endMonth));

        tvRechargeStartTime.setOnClickListener((view -> {
            current = view;
            showDatePickerDialog(startYear, startMonth);
        }));
        tvRechargeEndTime.setOnClickListener((view -> {
            current = view;
            showDatePickerDialog(endYear, endMonth);
        }));

        query();
    }

    private void query(){
        showLoadDialog("正在查询");
        RequestRechargeList request = new RequestRechargeList();
        // Both bounds are midnight on the first of their month. A month below 10 gets a leading
        // zero, so month 3 becomes "03" while month 11 stays "11".
        request.setBeginTime(String.format("%s/%s/01 00:00:00",startYear,startMonth < 10?("0"+startMonth):startMonth));
        request.setEndTime(String.format("%s/%s/01 00:00:00",endYear,endMonth < 10?("0"+endMonth):endMonth));
        request.setCardNo(cardBean.getCard_Num());
        HttpManager.getInstance().getService(ApiService.class).requestJiaChongList(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((httpBase) -> {
                    if (httpBase.isSuccess()){
                        List<RechargeBean> list = httpBase.getContent();
                        // The server's list replaces the adapter's data instead of being appended.
                        adapter.setNewInstance(list);
                        ToastSubUtils.showSuccess("查询成功");
                    }else {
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

    public void showDatePickerDialog(int year, int month){
        AppDialogControl.getInstance().showDatePickerDialog(this, year, month,
                (selectYear, selectMonth) -> {
                    // The start must stay strictly before the end, compared by year and then by
                    // month. Equal months are rejected too, for example start month 5 and end
                    // month 5 in the same year. A rejected pick leaves the fields, the labels and
                    // the list unchanged.
                    if(current == tvRechargeStartTime){
                        if(selectYear > endYear){
                            ToastSubUtils.showWarning("请选择开始时间小于结束时间");
                            return;
                        }
                        if(selectYear == endYear && selectMonth >= endMonth){
                            ToastSubUtils.showWarning("请选择开始时间小于结束时间");
                            return;
                        }
                    }else {
                        if(startYear > selectYear){
                            ToastSubUtils.showWarning("请选择结束时间大于开始时间");
                            return;
                        }
                        if(startYear == selectYear && startMonth >= selectMonth){
                            ToastSubUtils.showWarning("请选择结束时间大于开始时间");
                            return;
                        }
                    }

                    // Only a pick that passed the check is stored; the labels are then refreshed
                    // and the list is queried again for the new range.
                    if(current == tvRechargeStartTime){
                        startYear = selectYear;
                        startMonth = selectMonth;
                    }else {
                        endYear = selectYear;
                        endMonth = selectMonth;
                    }
                    updateTimeView();
                    query();
                });
    }

    public void updateTimeView(){
        tvRechargeStartTime.setText(String.format("%s-%s",startYear,startMonth));
        tvRechargeEndTime.setText(String.format("%s-%s",endYear,endMonth));
    }
}
