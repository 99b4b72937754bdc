package com.zenrorio.bank;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.GsonUtils;
import com.zenrorio.bank.bean.UserBean;
import com.zenrorio.bank.manager.ActivityManager;
import com.zenrorio.bank.manager.StorageManager;
import com.zenrorio.bank.stubs.BankServer;
import com.zenrorio.bank.ui.dialog.AppDialogControl;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

/**
 * Runs the app under Robolectric against the server stand-in of stubs/, started once per test JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BankServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = BankServer.start();
            goOnline();
        }
    }

    /** Errors that no handler of the app took; on Android each one ends the app. */
    protected static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void signedOut() throws Exception {
        installProviders();
        StorageManager.getInstance().logout();
        crashes.clear();
        RxJavaPlugins.setErrorHandler(crashes::add);
    }

    /**
     * Android creates the manifest's content providers when the process starts; Robolectric creates
     * them only when they are first asked for (robolectric issue 8461), so the host step is done here.
     */
    private static void installProviders() throws Exception {
        // FileProvider keeps its roots in a static cache, which would hold an earlier test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers)
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
    }

    /** Screens opened by this test; Robolectric, unlike Android, never destroys them once finished. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * What lives once per process outlives a test here: screens, dialog tags and the test clock
     * are given back. Screens are destroyed, so their timers (the SMS countdowns) stop posting
     * into later tests.
     */
    @After
    public void closeScreens() {
        ActivityManager.getInstance().clearStack(true);
        AppDialogControl.getInstance().dismissDialog();
        for (ActivityController<?> screen : screens) screen.destroy();
        screens.clear();
        RxJavaPlugins.setComputationSchedulerHandler(null);
        RxJavaPlugins.setErrorHandler(null);
        goOnline();
    }

    protected static void goOnline() {
        System.setProperty("bank.server", server.url());
    }

    /** Points the app at a closed port of this machine: its calls fail as with no network. */
    protected static void goOffline() {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("bank.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** RxJava's computation scheduler on a test clock: timers and tap throttles advance without waiting. */
    protected final TestScheduler clock = new TestScheduler();

    protected void useTestClock() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    /** Runs the main looper until the condition holds; network answers arrive from io threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 6000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("condition not met in time");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Text of the latest toast; blankj's ToastUtils shows it in a custom view. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        View view = toast.getView();
        if (view == null) return ShadowToast.getTextOfLatestToast();
        TextView text = view.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(toast()));
    }

    /** Saves a logged-in user the way LoginActivity does. */
    protected static UserBean loginAs(String mobile) {
        UserBean user = GsonUtils.fromJson(server.addUser(mobile), UserBean.class);
        StorageManager.getInstance().saveUser(user);
        StorageManager.getInstance().saveLoginToken(user.getToken());
        return user;
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /** Opens the screen that the activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !expected.getName().equals(next.getComponent().getClassName()))
            next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("no " + expected.getSimpleName() + " started");
        return open(expected, next);
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected static void tap(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The shown TextView with this text under the view, or null. */
    protected static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
