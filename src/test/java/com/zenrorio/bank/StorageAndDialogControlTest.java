/*
 * Checks that StorageManager keeps login data and that AppDialogControl tracks dialogs by tag.
 * newProcess clears StorageManager's static singleton, so the next getInstance builds a new object
 * that can only read the saved preferences. The login test uses this to show that the user and
 * token survive a restart, and that logout clears them both in memory and in storage. The dialog
 * test shows that a tag allows one dialog at a time, dismissing frees the tag, and a finished
 * activity gets no dialog.
 */
package com.zenrorio.bank;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zenrorio.bank.bean.UserBean;
import com.zenrorio.bank.manager.StorageManager;
import com.zenrorio.bank.ui.activity.UnlockSettingActivity;
import com.zenrorio.bank.ui.dialog.AppDialogControl;
import com.zenrorio.bank.ui.dialog.widget.NormalPubDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** StorageManager keeps the login across a restart and drops it on logout; one dialog per tag. */
public class StorageAndDialogControlTest extends AccountTestBase {

    @Test
    public void loginKeptInPreferencesAndClearedOnLogout() throws Exception {
        // Starting from a fresh instance keeps state from earlier tests out of the check.
        newProcess();
        UserBean user = loginAs("13800220001");
        newProcess();
        assertTrue(StorageManager.getInstance().isUserLogin());
        // The token read back is the one returned when logging in.
        assertEquals(user.getToken(), StorageManager.getInstance().readLoginToken());
        assertEquals("13800220001", StorageManager.getInstance().readUser().getMobile());

        StorageManager.getInstance().logout();
        assertFalse(StorageManager.getInstance().isUserLogin());
        assertNull(StorageManager.getInstance().readUser());
        newProcess();
        // Still logged out after a restart, so logout also cleared the preferences.
        assertFalse(StorageManager.getInstance().isUserLogin());
        assertNull(StorageManager.getInstance().readUser());
    }

    @Test
    public void oneDialogPerTagAndTagFreedOnDismiss() {
        UnlockSettingActivity screen = open(UnlockSettingActivity.class);
        AppDialogControl control = AppDialogControl.getInstance();
        // The second call with the "logout" tag still showing adds no dialog.
        control.showLogoutDialog(screen, null);
        control.showLogoutDialog(screen, null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // A different tag, "time_picker", shows alongside the first dialog.
        control.showDatePickerDialog(screen, null);
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // Cancelling the logout dialog frees its tag, so the next logout call shows again.
        tap(shown(NormalPubDialog.class).findViewById(R.id.dialog_view_cancel));
        assertFalse(control.isDialogShowing("logout"));
        control.showLogoutDialog(screen, null);
        // getShownDialogs counts every dialog shown, dismissed or not: the first logout, the date
        // picker and the second logout.
        assertEquals(3, ShadowDialog.getShownDialogs().size());

        // dismissDialog frees both tags; idling lets the dismissal run first.
        control.dismissDialog();
        shadowOf(getMainLooper()).idle();
        assertFalse(control.isDialogShowing("logout") || control.isDialogShowing("time_picker"));
        // Once the screen is finishing, no new dialog is shown, so the count stays at 3.
        screen.finish();
        control.showLogoutDialog(screen, null);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    /** A restart: the next StorageManager has only the preferences to read. */
    private static void newProcess() throws Exception {
        // Setting the static field to null makes the next getInstance build a new one.
        Field instance = StorageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
