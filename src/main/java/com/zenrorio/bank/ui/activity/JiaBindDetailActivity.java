/*
 * Shows the records for one card over a month range and re-queries the server whenever that range
 * changes. The card arrives as a serializable "card" extra, and the screen closes at once without
 * it. The start month defaults to the current month and the end to the next one. Tapping either
 * label opens a month picker, with `current` recording which label was tapped. An accepted pick
 * must keep the start strictly before the end, then it updates the stored bounds, refreshes both
 * labels and calls `query()` again. On success `query()` only shows a toast; the response content
 * is not read here.
 */
package com.zenrorio.bank.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrorio.bank.R;
import com.zenrorio.bank.bean.CardBean;
import com.zenrorio.bank.manager.ActivityManager;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.module.http.ApiService;
import com.zenrorio.bank.module.http.request.RequestBindDetail;
import com.zenrorio.bank.ui.dialog.AppDialogControl;
import com.zenrorio.bank.utils.ToastSubUtils;

import java.util.Calendar;

public class JiaBindDetailActivity extends BaseManagedActivity {
    private TextView tvRechargeStartTime;
    private TextView tvRechargeEndTime;
    private RecyclerView recyclerView;
    private CardBean cardBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jia_recharge_list);
        // Every later step reads `cardBean`, so it must be present before anything else is set up.
        cardBean = (CardBean) getIntent().getSerializableExtra("card");
        if (cardBean == null) {
            finish();
            return;
        }
        tvRechargeStartTime = findViewById(R.id.tv_recharge_start_time);
        tvRechargeEndTime = findViewById(R.id.tv_recharge_end_time);
        recyclerView = findViewById(R.id.recycler_view);
        Calendar calendar = Calendar.getInstance();
        startYear = calendar.get(Calendar.YEAR);
        // `Calendar.MONTH` counts from 0, so adding 1 gives 1 to 12 and January is stored as 1.
        startMonth = calendar.get(Calendar.MONTH) + 1;
        tvRechargeStartTime.setText(String.format("%s-%s", startYear, startMonth));
        // end defaults to the following month, rolling into the next year after December
        calendar.add(Calendar.MONTH, 1);
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH) + 1;
        tvRechargeEndTime.setText(String.format("%s-%s", endYear, endMonth));
        tvRechargeStartTime.setOnClickListener(v -> {
            // The picker callback uses this reference to decide whether the start or the end bound
            // changes, so it has to be set before the dialog opens.
            current = v;
            showDatePickerDialog(startYear, startMonth);
        });

        tvRechargeEndTime.setOnClickListener(v -> {
            current = v;
            showDatePickerDialog(endYear, endMonth);
        });
        // This opens the recharge detail screen without any extras.
        recyclerView.setOnClickListener(v -> startActivity(new Intent(this, JiaRechargeDetailActivity.class)));
        query();
    }

    private void query() {
        showLoadDialog("正在查询");
        RequestBindDetail requestBindDetail = new RequestBindDetail();
        requestBindDetail.setCardNo(cardBean.getCard_Num());
        requestBindDetail.setInfoType("100");
        // The `%s-%s` format does no zero-padding, so month 3 is sent as "3", not "03".
        requestBindDetail.setStartTime(String.format("%s-%s", startYear, startMonth));
        requestBindDetail.setEndTime(String.format("%s-%s", endYear, endMonth));
        HttpManager.getInstance().getService(ApiService.class).requestJiaBindDetail(requestBindDetail)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(httpBase -> {
                    if (httpBase.isSuccess()) {
                        ToastSubUtils.showSuccess("查询成功");
                    } else {
                        ActivityManager.getInstance().handleHttpBase(httpBase);
                        ToastSubUtils.showWarning(httpBase.getErrorMessage());
                    }
                }, throwable -> {
                    // An error ends the stream without a completion call, so this path closes the
                    // loading dialog itself.
                    dismissLoadDialog();
                    ToastSubUtils.showWarning(R.string.result_network_error);
                }, this::dismissLoadDialog);
    }

    /**
     * This is compared by identity with `tvRechargeStartTime`, so any view other than the start
     * label is treated as the end label.
     */
    private View current;
    /**
     * The four range fields hold 1-based months; they are declared here but set in `onCreate`
     * before any click can read them.
     */
    private int startYear;
    private int startMonth;
    private int endYear;
    private int endMonth;

    public void showDatePickerDialog(int year, int month) {
        AppDialogControl.getInstance().showDatePickerDialog(this, year, month, (select_year, select_month) -> {
            // A start pick is rejected if its year is after the end year, or if it is in the same
            // year and its month is not earlier: with the end at month 5 of the same year, 5 is
            // refused and 4 is accepted.
            if (current == tvRechargeStartTime) {
                if (select_year > endYear) {
                    ToastSubUtils.showWarning("请选择开始时间小于结束时间");
                    return;
                } else if (select_year == endYear) {
                    if (select_month >= endMonth) {
                        ToastSubUtils.showWarning("请选择开始时间小于结束时间");
                        return;
                    }
                }
            } else {
                // This mirrors the start check, so an end pick must fall in a later year or a
                // later month of the same year.
                if (startYear > select_year) {
                    ToastSubUtils.showWarning("请选择结束时间大于开始时间");
                    return;
                } else if (startYear == select_year) {
                    if (startMonth >= select_month) {
                        ToastSubUtils.showWarning("请选择结束时间大于开始时间");
                        return;
                    }
                }
            }
            // This is reached only after validation, so a rejected pick leaves both bounds and
            // labels unchanged.
            if (current == tvRechargeStartTime) {
                startYear = select_year;
                startMonth = select_month;
            } else {
                endYear = select_year;
                endMonth = select_month;
            }
            updateTimeView();
            // Each accepted change sends a new query with the updated range.
            query();
        });
    }

    public void updateTimeView() {
        tvRechargeStartTime.setText(String.format("%s-%s", startYear, startMonth));
        tvRechargeEndTime.setText(String.format("%s-%s", endYear, endMonth));
    }
}
