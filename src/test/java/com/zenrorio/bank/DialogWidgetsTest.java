/*
 * Opens each dialog widget on a TestActivity, presses one button and records in calls which
 * listener ran, so the listeners that ran and their order are checked in one assertion. The
 * dialogs from DialogManagerKt are tied to an ActivityController, so the test can check that
 * destroying the screen dismisses them. AppDialogControl's rationale and settings dialogs are
 * checked for the value passed to their callback and the intent they start. press() taps and also
 * asserts the dialog closed, so every button pressed through it must dismiss its dialog.
 */
package com.zenrorio.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrorio.bank.ui.DialogManagerKt;
import com.zenrorio.bank.ui.activity.TestActivity;
import com.zenrorio.bank.ui.dialog.AppDialogControl;
import com.zenrorio.bank.ui.dialog.widget.LoadingDialog;
import com.zenrorio.bank.ui.dialog.widget.NormalImgDialog;
import com.zenrorio.bank.ui.dialog.widget.NormalInputDialog;
import com.zenrorio.bank.ui.dialog.widget.NormalPickerDialog;
import com.zenrorio.bank.ui.dialog.widget.NormalPub3Dialog;
import com.zenrorio.bank.ui.dialog.widget.NormalPubDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 20: the dialog widgets, DialogManager.kt and the permission dialogs of AppDialogControl. */
public class DialogWidgetsTest extends AppTestBase {

    /**
     * JUnit makes a fresh test instance for each test method, so each test starts with an empty
     * list; every listener appends a label.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void widgetButtonsCallListenersAndClose() {
        TestActivity host = open(TestActivity.class);

        NormalPubDialog pub = new NormalPubDialog(host);
        // With one button the cancel button is gone and the positive button carries its default
        // text.
        pub.setButtonCount(NormalPubDialog.BTN_COUNT_ONE);
        pub.setOnButtonClickListener(() -> calls.add("pub cancel"), () -> calls.add("pub ok"));
        pub.show();
        assertEquals(View.GONE, pub.findViewById(R.id.dialog_view_cancel).getVisibility());
        assertEquals("确定", text(pub, R.id.dialog_view_positive));
        press(pub, R.id.dialog_view_positive);

        NormalPub3Dialog three = new NormalPub3Dialog(host);
        three.setPositiveMText("稍后");
        // Left, middle and right listeners: pressing the middle button must add only M.
        three.setOnButtonClickListener(() -> calls.add("L"), () -> calls.add("M"), () -> calls.add("R"));
        three.show();
        assertEquals("稍后", text(three, R.id.dialog_view_positive_m));
        press(three, R.id.dialog_view_positive_m);

        NormalImgDialog img = new NormalImgDialog(host);
        img.setResId(R.mipmap.jpg_sp);
        // A null positive listener is accepted; only cancel is pressed.
        img.setOnButtonClickListener(() -> calls.add("img cancel"), null);
        img.show();
        assertTrue(((ImageView) img.findViewById(R.id.dialog_view_image)).getDrawable() != null);
        press(img, R.id.dialog_view_cancel);

        NormalInputDialog input = new NormalInputDialog(host);
        input.setContentText("旧名");
        // The positive listener receives the field's text at the moment of the press, so typing 新名
        // over 旧名 is what arrives.
        input.setOnButtonClickListener(null, text -> calls.add("input " + text));
        input.show();
        TextView field = input.findViewById(R.id.dialog_view_input);
        assertEquals("旧名", field.getText().toString());
        field.setText("新名");
        press(input, R.id.dialog_view_positive);

        NormalPickerDialog picker = new NormalPickerDialog(host);
        // With nothing scrolled, the listener gets back the year and month set here: 2025 and 3
        // give the entry 2025-3.
        picker.setYear(2025);
        picker.setMonth(3);
        picker.setOnButtonClickListener(null, (year, month) -> calls.add(year + "-" + month));
        picker.show();
        press(picker, R.id.dialog_view_positive);

        // pub cancel, L and R never appear, so each button called only its own listener.
        assertEquals(List.of("pub ok", "M", "img cancel", "input 新名", "2025-3"), calls);

        LoadingDialog loading = new LoadingDialog(host);
        loading.setContent("正在加载");
        loading.show();
        assertTrue(find(loading.getWindow().getDecorView(), "正在加载") != null);
        // Back does not close the loading dialog.
        loading.onBackPressed();
        assertTrue(loading.isShowing());
    }

    @Test
    public void dialogManagerDialogsFollowTheScreen() {
        // The controller is kept so the test can destroy the screen itself rather than leave it to
        // closeScreens.
        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();
        Dialog loading = DialogManagerKt.loadingDialog(screen.get());
        assertTrue(loading.isShowing());
        // The map supplies the title and price texts; the two View listeners belong to the close
        // button and the confirm button.
        Dialog pay = DialogManagerKt.bottomPayConfirmDialog(screen.get(), Map.of("title", "支付失败", "price", "9.90"),
                v -> calls.add("close"), v -> calls.add("done"));
        assertEquals("支付失败", text(pay, R.id.dialog_pay_title));
        assertEquals("9.90", text(pay, R.id.dialog_pay_price));
        // tap rather than press, since these buttons are not required to close the dialog.
        tap(pay.findViewById(R.id.dialog_pay_close));
        tap(pay.findViewById(R.id.dialog_pay_bt));
        assertEquals(List.of("close", "done"), calls);
        // Destroying the activity dismisses both dialogs that DialogManagerKt opened on it.
        screen.destroy();
        assertFalse(loading.isShowing());
        assertFalse(pay.isShowing());
    }

    @Test
    public void permissionDialogs() {
        TestActivity host = open(TestActivity.class);
        List<Boolean> again = new ArrayList<>();
        // The callback gets true for the positive button and false for cancel, in the order
        // pressed.
        AppDialogControl.getInstance().showRationaleDialog(host, again::add);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals("该功能需要相应权限，是否再次申请？", text(rationale, R.id.dialog_view_content));
        press(rationale, R.id.dialog_view_positive);
        AppDialogControl.getInstance().showRationaleDialog(host, again::add);
        press(ShadowDialog.getLatestDialog(), R.id.dialog_view_cancel);
        assertEquals(List.of(true, false), again);

        // the device's settings app, which opens an app's details page
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.zenrorio.bank"));
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "com.android.settings.AppDetails";
        // Registers a settings activity for the details intent so the intent resolves on the test
        // package manager.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(details, settingsApp);
        AppDialogControl.getInstance().showOpenAppSettingDialog(host);
        Dialog setting = ShadowDialog.getLatestDialog();
        assertEquals("权限已被拒绝且不再询问，请在应用设置中手动开启", text(setting, R.id.dialog_view_content));
        press(setting, R.id.dialog_view_positive);
        // The intent is found on the application's shadow, not on host's, so it was started from
        // the application context.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // filterEquals compares action, data, type, component and categories and ignores extras;
        // here that means the details action and the package URI.
        assertTrue(details.filterEquals(settings));
    }

    /** Taps a dialog button; the dialog closes afterwards. */
    private static void press(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
        // Every button pressed through here must also dismiss its dialog.
        assertFalse(dialog.isShowing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
