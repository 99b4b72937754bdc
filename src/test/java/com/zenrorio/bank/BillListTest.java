/*
 * Drives BillListActivity, reached through the account tab's menu, against bills added with
 * server.addBill. It checks pages of 20, the load-more footer, pull to refresh and the month
 * picker. loginWithBillsThisMonth adds 25 bills in the current month, so the first page holds 20
 * and one load more adds the other 5 and ends the list. Rows are read from the RecyclerView's
 * laid-out children with text(). pull() calls the SwipeRefreshLayout's listener directly instead
 * of performing the gesture.
 */
package com.zenrorio.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.zenrorio.bank.ui.activity.BillListActivity;
import com.zenrorio.bank.ui.adapter.BillListAdapter;
import com.zenrorio.bank.ui.dialog.widget.NormalPickerDialog;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.YearMonth;

/** Job 15: the bills of a month in pages of 20, load more, pull to refresh and the month picker. */
public class BillListTest extends AccountTestBase {

    @Test
    public void monthsPagesLoadMoreAndRefresh() throws Exception {
        // YearMonth's text is year-month with a two-digit month, the same prefix the bill dates
        // are built with.
        String mobile = "13800150001", month = YearMonth.now().toString();
        loginWithBillsThisMonth(mobile);
        // Two bills in February 2024, outside the current month, so they only show once the picker
        // selects that month.
        server.addBill(mobile, "88.50", "退款", "2024-02-10 12:00:00");
        server.addBill(mobile, "-3", "便利店", "2024-02-11 12:00:00");

        BillListActivity bills = fromMenu(R.id.tv_bill_detail, BillListActivity.class);
        RecyclerView list = bills.findViewById(R.id.recycler_view);
        BillListAdapter adapter = (BillListAdapter) list.getAdapter();
        // The first page holds 20 of the 25 bills, newest first: row 0 is day 25 with amount -25.
        waitUntil(() -> adapter.getData().size() == 20);
        assertEquals("商户25", text(list, 0, R.id.name));
        assertEquals("-25", text(list, 0, R.id.changeAmount));

        // loadMoreToLoading fires the load-more request as reaching the footer would; the second
        // page brings the remaining 5, ending with day 1, and the footer then reports End.
        adapter.getLoadMoreModule().loadMoreToLoading();
        waitUntil(() -> adapter.getData().size() == 25);
        assertEquals("商户1", adapter.getData().get(24).getMerchantName());
        assertEquals(LoadMoreStatus.End, adapter.getLoadMoreModule().getLoadMoreStatus());

        // A new bill on the 26th must appear at the top after a refresh, and the refresh drops the
        // second page, so the count is back to 20.
        server.addBill(mobile, "-26", "商户26", month + "-26 09:00:00");
        pull(bills);
        waitUntil(() -> adapter.getData().size() == 20 && "商户26".equals(text(list, 0, R.id.name)));

        tap(bills, R.id.tv_bill_time);
        // The latest NormalPickerDialog is the one opened by the tap on the month label.
        NormalPickerDialog picker = shown(NormalPickerDialog.class);
        ((NumberPicker) picker.findViewById(R.id.year_picker)).setValue(2024);
        ((NumberPicker) picker.findViewById(R.id.month_picker)).setValue(2);
        // Confirming reloads February 2024: only its two bills come back, and the label shows the
        // month without a leading zero.
        tap(picker.findViewById(R.id.dialog_view_positive));
        waitUntil(() -> adapter.getData().size() == 2);
        assertEquals("2024-2", ((TextView) bills.findViewById(R.id.tv_bill_time)).getText().toString());
        assertEquals("便利店", text(list, 0, R.id.name));
        // Row 1 is the earlier bill of the 10th; its 88.50 is shown as +88.5.
        assertEquals("+88.5", text(list, 1, R.id.changeAmount));
    }

    @Test
    public void failedRefreshAndNextPageAreAskedAgain() throws Exception {
        loginWithBillsThisMonth("13800150002");
        BillListActivity bills = fromMenu(R.id.tv_bill_detail, BillListActivity.class);
        BillListAdapter adapter = (BillListAdapter) ((RecyclerView) bills.findViewById(R.id.recycler_view)).getAdapter();
        BaseLoadMoreModule more = adapter.getLoadMoreModule();
        waitUntil(() -> adapter.getData().size() == 20);

        // With the server address pointing at a closed port, the refresh fails, yet the footer
        // stays enabled so load more can be retried, failing again while offline.
        goOffline();
        pull(bills);
        waitUntil(() -> more.getLoadMoreStatus() == LoadMoreStatus.Fail);
        assertTrue(more.isEnableLoadMore());
        more.loadMoreToLoading();
        waitUntil(() -> more.getLoadMoreStatus() == LoadMoreStatus.Fail);

        // Back online, the retry loads page 2: the 20 rows from before the failed refresh remain
        // and 5 more are appended, so index 20 is day 25 minus 20, day 5.
        goOnline();
        more.loadMoreToLoading(); // the failed footer's retry
        waitUntil(() -> adapter.getData().size() == 25);
        assertEquals("商户5", adapter.getData().get(20).getMerchantName());
    }

    /** Logs in a user with 25 bills this month: 商户1 on the 1st to 商户25 on the 25th. */
    private static void loginWithBillsThisMonth(String mobile) {
        loginAs(mobile);
        // Amounts run from -1 to -25, each bill at 09:00; %02d pads day 1 to 01 so the date
        // matches the month prefix format.
        for (int day = 1; day <= 25; day++)
            server.addBill(mobile, "-" + day, "商户" + day, String.format("%s-%02d 09:00:00", YearMonth.now(), day));
    }

    private static void pull(BillListActivity bills) throws Exception {
        SwipeRefreshLayout swipe = bills.findViewById(R.id.swipe_refresh_layout);
        // mListener is private in SwipeRefreshLayout; calling it directly runs the same refresh
        // the pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static String text(RecyclerView list, int row, int id) {
        // findViewByPosition returns null for a row that is not laid out, and text() then returns
        // null, which the waitUntil conditions treat as not yet met.
        View item = list.getLayoutManager().findViewByPosition(row);
        return item == null ? null : ((TextView) item.findViewById(id)).getText().toString();
    }
}
