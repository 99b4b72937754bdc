/*
 * Exercises the update check that runs when MainActivity opens. The server starts at version 1009,
 * the app's own, so no upgrade dialog appears. Publishing 1010 with third argument 0 shows an
 * optional dialog; its positive button asks for the storage permission and, once granted,
 * downloads the package and starts the installer. Publishing 1011 with 1 shows a forced dialog
 * without the neutral button that downloads without a permission request, and a download that
 * fails offline closes its progress and toasts. installed checks the install intent and reads back
 * the file.
 */
package com.zenrorio.bank;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrorio.bank.stubs.BankServer;
import com.zenrorio.bank.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

/** Job 2: appUpdate/check, the upgrade dialog (optional or forced), download and install. */
public class UpdateTest extends AppTestBase {

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        open(MainActivity.class); // the published 1009 is this app's own version: no dialog
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The only dialog left is not an AlertDialog, so no upgrade was offered.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        try {
            // Seed 1 gives 150001 random bytes, compared byte for byte with the downloaded file.
            byte[] apk = bytes(1);
            server.publishVersion(BankServer.APP_PKG, 1010, 0, apk);
            MainActivity main = open(MainActivity.class);
            AlertDialog ask = upgradeDialog("检测到新版本,是否升级");
            assertEquals(View.VISIBLE, ask.getButton(BUTTON_NEUTRAL).getVisibility());
            tap(ask.getButton(BUTTON_POSITIVE));
            PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
            // The grant is delivered directly with the recorded request code, as the system would.
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertArrayEquals(apk, installed(main));
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            // The progress reached 100 and then closed.
            assertEquals(100, progress.getProgress());
            assertFalse(progress.isShowing());

            byte[] forcedApk = bytes(2);
            server.publishVersion(BankServer.APP_PKG, 1011, 1, forcedApk);
            open(MainActivity.class); // a failed download closes its progress and says so
            AlertDialog failing = upgradeDialog("检测到新版本,请升级后使用");
            // Going offline after the dialog shows means the check succeeded and only the download
            // fails.
            goOffline();
            tap(failing.getButton(BUTTON_POSITIVE));
            waitForToast("下载失败,请稍后重试");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            goOnline();
            MainActivity forced = open(MainActivity.class);
            AlertDialog must = upgradeDialog("检测到新版本,请升级后使用");
            assertEquals(View.GONE, must.getButton(BUTTON_NEUTRAL).getVisibility());
            tap(must.getButton(BUTTON_POSITIVE));
            // No permission request is recorded for this screen before the forced download.
            assertNull(shadowOf(forced).getLastRequestedPermission());
            assertArrayEquals(forcedApk, installed(forced));
        } finally {
            // Republishing 1009 in finally keeps later tests from seeing an upgrade dialog, even
            // if an assertion above fails.
            server.publishVersion(BankServer.APP_PKG, 1009, 0,
                    "stand-in package com.zenrorio.bank 1009\n".repeat(3000).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Waits until the latest dialog is a showing AlertDialog, then checks its message text.
     */
    private static AlertDialog upgradeDialog(String message) {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return (AlertDialog) dialog;
    }

    /** Waits for the install intent and returns the bytes of the file it hands to the installer. */
    private static byte[] installed(MainActivity main) throws Exception {
        // A one-element array lets the lambda store the intent it finds.
        Intent[] install = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so started screens other than
            // the view intent are skipped.
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) install[0] = next;
            return install[0] != null;
        });
        // The installer gets a content URI from the app's file provider, a package MIME type and
        // read permission on that URI.
        assertEquals("content://com.zenrorio.bank.fileprovider/download/bank_update.apk",
                install[0].getData().toString());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The same file name as in the URI, read from the app's external downloads folder.
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "bank_update.apk");
        return Files.readAllBytes(apk.toPath());
    }

    /**
     * Seeded, so the bytes repeat from run to run; the length 150000 + seed makes the two packages
     * differ in size as well.
     */
    private static byte[] bytes(int seed) {
        byte[] b = new byte[150_000 + seed];
        new Random(seed).nextBytes(b);
        return b;
    }
}
