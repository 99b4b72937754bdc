package com.zenrorio.bank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.zenrorio.bank.ui.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;

/** Opens screens the way a person does: from the menu entries of MainActivity's account tab. */
public abstract class AccountTestBase extends AppTestBase {

    protected static MainActivity accountTab() {
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.radio_button_2);
        return main;
    }

    protected static <T extends Activity> T fromMenu(int entry, Class<T> screen) {
        MainActivity main = accountTab();
        tap(main, entry);
        return follow(main, screen);
    }

    /** Whether the activity has started this screen since last asked (other intents are passed over). */
    protected static boolean started(Activity from, Class<?> screen) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent().getClassName().equals(screen.getName())) return true;
        return false;
    }

    protected static void waitForStart(Activity from, Class<?> screen) {
        waitUntil(() -> started(from, screen));
    }

    /** The latest dialog of this type that was shown. */
    protected static <T extends Dialog> T shown(Class<T> type) {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d)) last = d;
        return type.cast(last);
    }
}
