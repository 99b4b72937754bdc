/*
 * Covers the tabs that MainActivity hosts and several standalone screens, all on a test clock
 * installed before each test, so timers fire only when the test advances the clock. The host
 * helper adds fragments into the activity's content by hand, and lastStarted checks which screen a
 * click tried to open. User changes reach the tabs by saving the user and posting an
 * RxBusUserEvent, and a tab must stop following them once it is removed. The last tests capture
 * TestActivity's printed output and check StorageManager's paths under the external cache and the
 * rounding of dip2px.
 */
package com.zenrorio.bank;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tortania.kb.GlobalConfig;
import com.zenrorio.bank.bean.UserBean;
import com.zenrorio.bank.manager.StorageManager;
import com.zenrorio.bank.module.bus.RxBus;
import com.zenrorio.bank.module.bus.RxBusUserEvent;
import com.zenrorio.bank.ui.activity.AboutUSActivity;
import com.zenrorio.bank.ui.activity.GoodsInfoActivity;
import com.zenrorio.bank.ui.activity.ImageActivity;
import com.zenrorio.bank.ui.activity.JiaRechargeActivity;
import com.zenrorio.bank.ui.activity.LoginActivity;
import com.zenrorio.bank.ui.activity.MainActivity;
import com.zenrorio.bank.ui.activity.PayMoneyActivity;
import com.zenrorio.bank.ui.activity.TestActivity;
import com.zenrorio.bank.ui.fragment.HomeFragment;
import com.zenrorio.bank.ui.fragment.MainBFragment;
import com.zenrorio.bank.ui.fragment.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;


/** Job 20: the home and mine tabs hosted in MainActivity, the small screens, storage paths and dip2px. */
public class OtherScreensTest extends AppTestBase {

    @Before
    public void testClock() {
        // Installs the controllable clock, so clock.advanceTimeBy decides when the banner, the
        // loading dialog and the other timers fire.
        useTestClock();
    }

    @Test
    public void homeShortcutsBannerAndGoods() {
        MainActivity main = open(MainActivity.class);
        View home = host(main, new HomeFragment());
        RecyclerView goods = home.findViewById(R.id.recycler_view);
        // Two goods rows are shown; tapping one while logged out must open LoginActivity rather
        // than the goods page.
        assertEquals(2, goods.getAdapter().getItemCount());
        tap(goods.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(LoginActivity.class.getName(), lastStarted(main));

        loginAs("13800200001");
        tap(goods.findViewHolderForAdapterPosition(1).itemView);
        GoodsInfoActivity info = follow(main, GoodsInfoActivity.class);
        // After a remove the count reads 0, and one add makes it 1.
        tap(info, R.id.tv_del);
        assertEquals("0", ((TextView) info.findViewById(R.id.tv_count)).getText().toString());
        tap(info, R.id.tv_add);
        assertEquals("1", ((TextView) info.findViewById(R.id.tv_count)).getText().toString());

        tap(home.findViewById(R.id.tv_btn_jykcz));
        assertEquals(JiaRechargeActivity.class.getName(), lastStarted(main));
        tap(home.findViewById(R.id.tv_scan));
        waitForToast("敬请期待");

        ViewPager2 banner = home.findViewById(R.id.view_pager_2);
        assertEquals(6, banner.getAdapter().getItemCount());
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        // Six banner pages: after 4 s the banner is still on page 0 and at 5 s it moves to page 1,
        // so each step takes 5 s; from the last page, index 5, another 5 s wraps it back to page
        // 0.
        assertEquals(0, banner.getCurrentItem());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, banner.getCurrentItem());
        banner.setCurrentItem(5, false);
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, banner.getCurrentItem());
    }

    @Test
    public void mineShowsUserAndPostsMenu() {
        MainActivity main = open(MainActivity.class);
        View mine = host(main, new MineFragment());
        // While logged out, the tab shows its default name and the not-logged-in label, and About
        // us sends the user to login.
        assertEquals("我的", text(mine, R.id.tv_user_name));
        assertEquals("未登录", text(mine, R.id.tv_wallet_account));
        tap(mine.findViewById(R.id.tv_about_us));
        assertEquals(LoginActivity.class.getName(), lastStarted(main));

        UserBean user = loginAs("13800200002");
        user.setUsername("小明");
        StorageManager.getInstance().saveUser(user);
        // The tab picks up the saved user only through this event; idling runs the delivery queued
        // on the main looper.
        RxBus.getDefault().post(new RxBusUserEvent(R.id.ll_user_info));
        shadowOf(getMainLooper()).idle();
        assertEquals("小明", text(mine, R.id.tv_user_name));
        // The mobile number is masked so that only its first three and last four digits show.
        assertEquals("138****0002", text(mine, R.id.tv_wallet_account));
        tap(mine.findViewById(R.id.tv_about_us));
        assertEquals(AboutUSActivity.class.getName(), lastStarted(main));
    }

    @Test
    public void closedTabsNoLongerFollowTheUser() {
        UserBean user = loginAs("13800200003");
        MainActivity main = open(MainActivity.class);
        // For each tab, the test keeps the name view, removes the fragment and then broadcasts a
        // new name; the old view must not show it, which proves the removed tab has stopped
        // listening.
        for (Fragment tab : new Fragment[]{new MainBFragment(), new MineFragment()}) {
            TextView name = host(main, tab).findViewById(R.id.tv_user_name);
            main.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
            // Using the tab's class name as the username gives each pass of the loop a different
            // value.
            user.setUsername(tab.getClass().getSimpleName());
            StorageManager.getInstance().saveUser(user);
            RxBus.getDefault().post(new RxBusUserEvent(R.id.ll_user_info));
            shadowOf(getMainLooper()).idle();
            assertNotEquals(user.getUsername(), name.getText().toString());
        }
    }

    @Test
    public void payMoneyImageAndTestScreens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMoneyActivity.class).putExtra("money", 88);
        // The money extra is an int and is shown with a yen sign and a space in front of it.
        PayMoneyActivity pay = open(PayMoneyActivity.class, intent);
        assertEquals("¥ 88", text(pay.getWindow().getDecorView(), R.id.tv_money));
        tap(pay, R.id.tv_pay);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        // The loading dialog closes after 3 s on the test clock, and then the out-of-stock toast
        // appears.
        assertFalse(loading.isShowing());
        assertEquals("当前地区暂时无货，非常抱歉", toast());

        ImageActivity image = open(ImageActivity.class);
        // The title view's first child works as the back button and finishes the screen.
        tap(((ViewGroup) image.findViewById(R.id.title_view)).getChildAt(0));
        assertTrue(image.isFinishing());

        // the test screen's code button asks user/reset and prints the answer, or the failure
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // stderr points at the same captured stream, so a failure printed to either stream ends up
        // in printed.
        System.setErr(System.out);
        try {
            TestActivity test = open(TestActivity.class);
            tap(test, R.id.bt_code);
            // The first tap must print an answer containing HttpBase; after goOffline, the same
            // tap must print a ConnectException.
            waitUntil(() -> printed.toString().contains("HttpBase"));
            goOffline();
            tap(test, R.id.bt_code);
            waitUntil(() -> printed.toString().contains("ConnectException"));
        } finally {
            // The streams are restored even when a wait fails, so later tests print normally.
            System.setOut(out);
            System.setErr(err);
        }
    }

    @Test
    public void storagePathsAndDip2px() throws Exception {
        StorageManager storage = StorageManager.getInstance();
        File cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
        assertEquals(new File(cache, "app"), storage.getApkCacheDir());
        assertEquals(new File(cache, "face_rec_log"), storage.getFaceLogDir());
        assertEquals(new File(cache, "config/face_config.txt"), storage.getRecSceneParamsFile());
        File[] face = {storage.getFaceLicenseFile(), storage.getFaceAuthFile(), storage.getFaceSdkFile(),
                storage.getFaceDeviceFile()};
        // isFaceFileExist stays false until all four files exist; it is checked before each file
        // is created.
        for (File file : face) {
            assertFalse(storage.isFaceFileExist());
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
        assertTrue(storage.isFaceFileExist());

        RuntimeEnvironment.setQualifiers("xhdpi");
        // xhdpi has density 2, so 10.3 gives 20.6, shown as 21, and 0.3 gives 0.6, shown as 1;
        // neither result is truncated.
        assertEquals(21, GlobalConfig.INSTANCE.dip2px(10.3f));
        assertEquals(1, GlobalConfig.INSTANCE.dip2px(0.3f));
    }

    private static View host(MainActivity main, Fragment fragment) {
        // commitNow runs the add at once, and idle runs anything the fragment posted, so
        // requireView returns the finished view.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(getMainLooper()).idle();
        return fragment.requireView();
    }

    /** The screen the activity started last (Robolectric hands the latest first); older ones are dropped. */
    private static String lastStarted(Activity activity) {
        // Taking the first intent and then draining the rest empties the queue, so the next check
        // sees only screens started after this one; the result is null when nothing was started.
        Intent last = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        return last == null ? null : last.getComponent().getClassName();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
