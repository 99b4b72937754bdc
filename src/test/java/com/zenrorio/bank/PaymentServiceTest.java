/*
 * Tests the payment path another app uses. A client Messenger sends an order to MSPService,
 * PayBusinessActivity shows the order and takes a wallet and password, and the result returns to
 * the client as a message. Every message sent to the client is copied into replies, and request()
 * sets that messenger as replyTo, so both the reply checks and the forwarding checks depend on it.
 * The third test shows the service hands the stored request to the screen's registered messenger
 * whichever message arrives first. Each test runs on the test clock.
 */
package com.zenrorio.bank;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonParser;
import com.zenrorio.bank.bean.Payment;
import com.zenrorio.bank.bean.PaymentDetail;
import com.zenrorio.bank.service.MSPService;
import com.zenrorio.bank.ui.activity.PayBusinessActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;


/** Job 19: another app pays through MSPService and PayBusinessActivity; the service's message order. */
public class PaymentServiceTest extends AppTestBase {
    /**
     * Filled on the main looper by the client's recorder; it holds copies, so later assertions can
     * still read what and data.
     */
    private final List<Message> replies = new ArrayList<>();
    /**
     * Field initializers run in order, so replies already exists when the recorder captures it.
     */
    private final Messenger client = recorder(replies);

    @Before
    public void testClock() {
        // Runs before each test so clock.advanceTimeBy can move the time the app sees.
        useTestClock();
    }

    @Test
    public void otherAppPaysWithWalletAndPassword() throws Exception {
        String mobile = "13800190001";
        loginAs(mobile);
        server.setPayPassword(mobile, "246810");
        // This wallet is added first and has an empty token, so it is the one selected when the
        // bank dialog opens.
        server.addWallet(mobile, "CCB", "6217000000190002", "", "U2", "500.00");
        // Only 20.00 here, less than the order's 25.00, which sets up the balance failure below.
        server.addWallet(mobile, "ICBC", "6222000000190001", "T1", "U1", "20.00");

        PayBusinessActivity pay = openPayment("ORD190001");
        // The price appearing and the loading dialog closing together show that both the order and
        // the wallets have loaded.
        waitUntil(() -> "25.00".equals(text(pay, R.id.business_pay_price)) && !pay.getLoadDialog().isShowing());
        assertEquals("ORD190001", text(pay, R.id.business_pay_id_number));
        assertEquals("会员月卡", text(pay, R.id.business_pay_name));
        assertEquals("138****0001", text(pay, R.id.business_pay_accout));

        // the first wallet, selected at first, has no token
        tap(pay, R.id.bt_confirm);
        // Confirming the bank dialog without a change keeps the first wallet, which has no token.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_view_positive));
        waitForToast("当前支付方式不可用!");
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        tap(pay, R.id.bt_confirm);
        Dialog banks = ShadowDialog.getLatestDialog();
        RecyclerView list = banks.findViewById(R.id.recycler_view);
        // Position 1 is the second wallet added, the one with a token.
        tap(list.findViewHolderForAdapterPosition(1).itemView);
        tap(banks.findViewById(R.id.dialog_view_positive));

        Dialog pwd = ShadowDialog.getLatestDialog();
        // A wrong password keeps the dialog open and shows its error text inside it.
        enter(pwd, "135790");
        waitUntil(() -> find(pwd.getWindow().getDecorView(), "支付密码错误") != null);
        enter(pwd, "246810");
        // The right password is accepted, but the balance of 20.00 cannot cover 25.00.
        waitUntil(() -> find(pwd.getWindow().getDecorView(), "余额不足") != null);
        // Adding the same card number again resets its balance, as the 75.00 checked below shows:
        // 100.00 − 25.00.
        server.addWallet(mobile, "ICBC", "6222000000190001", "T1", "U1", "100.00"); // topped up elsewhere
        enter(pwd, "246810");
        waitUntil(() -> !pwd.isShowing() && !pay.getLoadDialog().isShowing());

        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("支付成功", ((TextView) result.findViewById(R.id.dialog_pay_title)).getText().toString());
        assertEquals("25.00", ((TextView) result.findViewById(R.id.dialog_pay_price)).getText().toString());
        tap(result.findViewById(R.id.dialog_pay_bt));
        assertTrue(pay.isFinishing());
        // Exactly one reply reaches the client, using the same message code the request used.
        assertEquals(1, replies.size());
        assertEquals(65537, replies.get(0).what);
        String json = replies.get(0).getData().getString("result");
        assertEquals("10000", JsonParser.parseString(json).getAsJsonObject().get("code").getAsString());
        // BigDecimal.equals compares scale too, so the balance must come back as 75.00, not 75;
        // the other wallet stays at 500.00.
        assertEquals(new BigDecimal("75.00"), server.walletBalance("6222000000190001"));
        assertEquals(new BigDecimal("500.00"), server.walletBalance("6217000000190002"));
        assertEquals(1, server.bills(mobile).size());
        // compareTo ignores scale, so -25 matches -25.00 as well.
        assertEquals(0, new BigDecimal("-25").compareTo(server.bills(mobile).get(0).amount()));
        assertEquals("会员月卡", server.bills(mobile).get(0).merchantName());
    }

    /** A failed call closes the loading dialog and says so; confirm does nothing until the order and wallets are in. */
    @Test
    public void failedCallsAreShown() throws Exception {
        String mobile = "13800190002";
        loginAs(mobile);
        server.setPayPassword(mobile, "246810");
        server.addWallet(mobile, "ICBC", "6222000000190003", "T3", "U3", "100.00");
        // The resource text is read up front so the toasts below can be compared with it.
        String networkError = RuntimeEnvironment.getApplication().getString(R.string.result_network_error);
        goOffline();
        PayBusinessActivity offline = openPayment("ORD190002");
        waitUntil(() -> !offline.getLoadDialog().isShowing());
        assertEquals(networkError, toast());
        // With no order or wallets loaded, confirm must do nothing, and no crash is recorded.
        tap(offline, R.id.bt_confirm);
        assertEquals(List.of(), crashes);

        goOnline();
        PayBusinessActivity pay = openPayment("ORD190003");
        waitUntil(() -> "25.00".equals(text(pay, R.id.business_pay_price)) && !pay.getLoadDialog().isShowing());
        tap(pay, R.id.bt_confirm);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_view_positive));
        Dialog pwd = ShadowDialog.getLatestDialog();
        // The same network-error text was toasted above; clearing recorded toasts makes the wait
        // below depend on the payment call alone.
        ShadowToast.reset();
        goOffline();
        enter(pwd, "246810");
        waitForToast(networkError);
        // The password dialog stays up so the payment can be retried, and the loading dialog is
        // closed.
        assertTrue(pwd.isShowing() && !pay.getLoadDialog().isShowing());
    }

    /** Binds the client to MSPService, sends its order, then starts the payment screen, as the client does. */
    private PayBusinessActivity openPayment(String orderNo) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(MSPService.class).create().get().onBind(null);
        // Without this, Robolectric would not connect the screen's bind to this service instance,
        // and the request sent below would never reach it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MSPService.class), binder);
        new Messenger(binder).send(request(order(orderNo)));
        return open(PayBusinessActivity.class);
    }

    /** The client's request is kept until the screen registers, or forwarded at once after it did. */
    @Test
    public void serviceForwardsRequestWhicheverComesFirst() throws Exception {
        List<Message> screen = new ArrayList<>();
        Messenger screenMessenger = recorder(screen);

        // Each part builds its own service, so a request stored in one cannot be forwarded by the
        // other.
        Messenger early = new Messenger(Robolectric.buildService(MSPService.class).create().get().onBind(null));
        early.send(request(order("A1")));
        // Idling the main looper lets the service and the recorders handle the queued messages.
        shadowOf(getMainLooper()).idle();
        // Before the screen registers, the service holds the request and forwards nothing.
        assertTrue(screen.isEmpty());
        early.send(register(screenMessenger));
        shadowOf(getMainLooper()).idle();
        assertForwarded(screen, "A1");

        Messenger late = new Messenger(Robolectric.buildService(MSPService.class).create().get().onBind(null));
        late.send(register(screenMessenger));
        shadowOf(getMainLooper()).idle();
        // Registering alone adds nothing: the list still holds only the forwarded A1.
        assertEquals(1, screen.size());
        late.send(request(order("B2")));
        shadowOf(getMainLooper()).idle();
        assertForwarded(screen, "B2");
    }

    /**
     * The last forwarded message carries the client's original request as obj, with its data and
     * its replyTo client, so the screen can answer the client directly.
     */
    private void assertForwarded(List<Message> screen, String orderNo) {
        Message last = screen.get(screen.size() - 1);
        assertEquals(131073, last.what);
        Message request = (Message) last.obj;
        assertEquals(order(orderNo), request.getData().getString("data"));
        assertEquals(client, request.replyTo);
    }

    /**
     * The detail's price "25" is what the screen shows as 25.00.
     */
    private static String order(String orderNo) {
        return GsonUtils.toJson(new Payment("UTF-8", "{}", "trade.pay", "JSON", "c2lnbg==", "app190", "RSA2", "1.0",
                "2026-01-05 10:00:00", new PaymentDetail("会员月卡", "25", orderNo, "一个月")));
    }

    /**
     * The order JSON goes under the "data" key, and replyTo tells the service where the result
     * must go.
     */
    private Message request(String data) {
        Message msg = Message.obtain(null, 65537);
        msg.getData().putString("data", data);
        msg.replyTo = client;
        return msg;
    }

    /**
     * The screen's messenger travels as obj of the register message.
     */
    private static Message register(Messenger screen) {
        return Message.obtain(null, 131074, screen);
    }

    private static Messenger recorder(List<Message> into) {
        return new Messenger(new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles msg once handleMessage returns.
                into.add(Message.obtain(msg));
            }
        });
    }

    /** Taps the digits on the keyboard library's password dialog. */
    private static void enter(Dialog dialog, String digits) {
        // Each digit is found by its text among the dialog's views and tapped, one key per
        // character.
        for (char c : digits.toCharArray()) tap(find(dialog.getWindow().getDecorView(), String.valueOf(c)));
    }


    private static String text(PayBusinessActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
