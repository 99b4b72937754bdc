/*
 * Starts the app the way Android does. It checks the Application class and that the keyboard
 * library got its cache path, then resolves the launcher intent to its class and opens it. It also
 * checks that the two tabs and the pager stay in step, and that the splash LoadActivity starts
 * once per process. Other tests open the app from a link, where the back view shows and closes the
 * screen, and leave a screen early, where its loading dialog closes and later timers record no
 * crash. newProcess clears the static splash flag first.
 */
package com.zenrorio.bank;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RadioGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.tortania.kb.GlobalConfig;
import com.zenrorio.bank.manager.ActivityManager;
import com.zenrorio.bank.ui.activity.LoadActivity;
import com.zenrorio.bank.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 1: the app started the way Android starts it. Also the README's start command. */
public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensMainWithTabsAndSplashOnce() throws Exception {
        newProcess();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BApplication);
        // the keyboard library got its context before any activity
        assertEquals("/Android/data/com.zenrorio.bank/cache/", GlobalConfig.INSTANCE.getCachePath());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zenrorio.bank");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // The class comes from the manifest's launcher entry, so the cast fails if the launcher
        // screen is no longer MainActivity.
        MainActivity main = (MainActivity) open(screen, launch);

        ViewPager2 pager = main.findViewById(R.id.view_pager_2);
        RadioGroup tabs = main.findViewById(R.id.radio_group);
        assertEquals(2, pager.getAdapter().getItemCount());
        tap(main, R.id.radio_button_2);
        // The second radio button selects page index 1.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // Moving the pager back checks the first radio button again, so the binding works both
        // ways.
        waitUntil(() -> tabs.getCheckedRadioButtonId() == R.id.radio_button_1);
        // On a launcher start there is nothing to go back to, so back is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tv_back).getVisibility());

        // The splash is started from MainActivity and closes itself.
        LoadActivity load = follow(main, LoadActivity.class);
        waitUntil(load::isFinishing);

        MainActivity second = open(MainActivity.class);
        // The splash flag is already set, so a second MainActivity starts nothing.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void openedFromLinkShowsBackWhichCloses() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zenrorio://bank/home"));
        // Setting the package keeps the link inside this app.
        link.setPackage("com.zenrorio.bank");
        MainActivity main = open(MainActivity.class, link);
        View back = main.findViewById(R.id.tv_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        tap(back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void screenLeftEarlyClosesItsDialogAndStopsItsTimers() {
        useTestClock();
        ActivityController<LoadActivity> splash = Robolectric.buildActivity(LoadActivity.class).setup();
        splash.get().showLoadDialog("正在加载");
        // Idling lets the dialog actually show before it is checked.
        shadowOf(getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Driving the lifecycle through destroy must close the dialog the screen owned.
        splash.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // Anything still scheduled would run now; the crashes list must stay empty.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(), crashes);
    }

    /** The splash is shown once per process: a test that starts the app stands for a new process. */
    private static void newProcess() throws Exception {
        // The private static flag is set through reflection, so setBoolean takes null as its
        // instance.
        Field shown = ActivityManager.class.getDeclaredField("isLoadShow");
        shown.setAccessible(true);
        shown.setBoolean(null, false);
    }
}
