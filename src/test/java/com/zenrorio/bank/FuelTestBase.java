/*
 * Shared helpers for the fuel card tests. The setup helpers call the app's own ApiService from
 * HttpManager and block on calls run on the io scheduler, so cards and recharges exist before any
 * screen opens. The lookup helpers walk view trees, shown dialogs and RecyclerView rows, waiting
 * until each one appears.
 */
package com.zenrorio.bank;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrorio.bank.bean.CardBean;
import com.zenrorio.bank.manager.HttpManager;
import com.zenrorio.bank.module.http.ApiService;
import com.zenrorio.bank.module.http.request.RequestBindInfo;
import com.zenrorio.bank.module.http.request.RequestRecharge;
import com.zenrorio.bank.ui.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import io.reactivex.rxjava3.schedulers.Schedulers;

/** Helpers of the fuel card tests: the app's own calls for setting up, and finding what is shown. */
abstract class FuelTestBase extends AppTestBase {

    private static ApiService api() {
        return HttpManager.getInstance().getService(ApiService.class);
    }

    /** Binds a card for the logged-in user as JiaBindActivity would; returns the user's cards. */
    static List<CardBean> bindCard(String name, String cardNo) {
        RequestBindInfo bind = new RequestBindInfo();
        bind.setUserName(name);
        // Every card bound here uses this ID type and ID number; only the holder's name and the
        // card number change.
        bind.setIdType("01");
        bind.setIdNo("11010519491231002X");
        bind.setCardNo(cardNo);
        // subscribeOn(io) runs the call on an io thread, and blockingFirst holds the test until
        // the bind answer arrives, so the list call that follows sees the new card.
        api().requestJiaBind(bind).subscribeOn(Schedulers.io()).blockingFirst();
        return api().requestJiaBindList().subscribeOn(Schedulers.io()).blockingFirst().getContent();
    }

    /**
     * Recharges a card directly through the API, with none of JiaRechargeActivity's dialogs.
     */
    static void recharge(String mobile, String cardNo, String walletId, String amount) {
        RequestRecharge r = new RequestRecharge();
        r.setAmount(amount);
        r.setWalletId(walletId);
        r.setCardNo(cardNo);
        // The password comes from the server's record for this mobile, so the request carries
        // whatever password the server holds for the user.
        r.setTrsPassword(server.payPassword(mobile));
        r.setPhone(mobile);
        api().requestJiaChong(r).subscribeOn(Schedulers.io()).blockingFirst();
    }

    /** Taps a button of the card tab (MainAFragment) and opens the screen MainActivity starts. */
    static <T extends Activity> T fromMain(int button, Class<T> screen) {
        MainActivity main = open(MainActivity.class);
        tap(main, button);
        return follow(main, screen);
    }

    /** The latest shown dialog of this class, once it shows. */
    static <T extends Dialog> T dialog(Class<T> type) {
        // The lookup runs again after the wait, so the dialog returned is the newest one showing
        // at the time of return.
        waitUntil(() -> showing(type) != null);
        return showing(type);
    }

    private static <T extends Dialog> T showing(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searching from the end returns the newest match, and the isShowing check skips dialogs
        // in the list that have been dismissed.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) return type.cast(shown.get(i));
        return null;
    }

    static void tapRow(RecyclerView list, int position) {
        // A row has no view holder until the RecyclerView lays it out, so the wait covers lists
        // that are still filling from an asynchronous answer.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    static View row(RecyclerView list, int position) {
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the view showing this text (a key, a tab). */
    static void tapText(View root, String text) {
        View view = find(root, text);
        if (view == null) fail("no view shows " + text);
        tap(view);
    }


    /**
     * Searches depth first and checks the root before its children, in index order, so it returns
     * the first match in layout order, or null if there is none.
     */
    static <T extends View> T findOf(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findOf(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
