/*
 * Tracks dialogs on screen in a map from tag to Dialog, so each tag has at most one live dialog.
 * showDialog registers the dialog and attaches a dismiss listener that removes the tag again. An
 * entry therefore lives from show until dismiss or cancel. isDialogCanShow reads the same map to
 * refuse duplicates. Callers are expected to check it before showDialog, because showDialog
 * replaces any existing entry for the tag without closing that dialog.
 */
package com.zenrorio.bank.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog的基础实现类
 */
public class BaseDialogControl {
    /**
     * Maps each tag to the dialog registered under it. Entries are added by showDialog and removed
     * by OnDialogDismiss or by the no-argument dismissDialog.
     */
    protected Map<String, Dialog> buttonDialogTags;

    public BaseDialogControl() {
        this.buttonDialogTags = new HashMap<>();
    }

    /**
     * dialog对象是否存在
     *
     * @param tag 当前Dialog的tag
     * @return 该tag对应的dialog是否存在
     */
    public boolean isDialogShowing(String tag) {
        // Reports only whether the tag is registered, not whether the Dialog's window is actually
        // visible.
        return buttonDialogTags != null && buttonDialogTags.get(tag) != null;
    }

    /**
     * 判断给dialog是否能显示出来
     *
     * @param mActivity 界面管理器
     * @param tag       当前dialog的标识
     * @return 当前Dialog是否可以显示
     */
    public boolean isDialogCanShow(Activity mActivity, String tag) {
        // Requires a live, non-finishing activity and no dialog already registered under the tag.
        return mActivity != null && !mActivity.isFinishing() && buttonDialogTags != null && buttonDialogTags.get(tag) == null;
    }

    /**
     * 展示Dialog并将其进行缓存起来
     *
     * @param dialog Dialog
     * @param tag    当前Dialog的tag
     */
    public void showDialog(Dialog dialog, final String tag) {
        // The dialog is registered and given its dismiss listener before show(), so the entry is
        // already in place when the dialog appears and is removed whenever it closes.
        buttonDialogTags.put(tag, dialog);

        // A Dialog holds a single dismiss listener, so this replaces any dismiss listener set on
        // it earlier.
        dialog.setOnDismissListener(new OnDialogDismiss(tag));

        dialog.show();
    }

    /**
     * dismiss指定的dialog
     *
     * @param tag 当前Dialog的tag
     */
    public void dismissDialog(String tag) {
        if (buttonDialogTags.get(tag) != null) {
            // cancel() also dismisses the dialog, which fires OnDialogDismiss and frees the tag.
            buttonDialogTags.get(tag).cancel();
        }
    }

    /*** dismiss Dialog */
    public void dismissDialog() {

        for (Map.Entry<String, Dialog> entry : buttonDialogTags.entrySet()) {
            entry.getValue().cancel();
        }

        // Empties the map at once, so all tags are free for new dialogs. Any later onDismiss
        // removal for these tags then finds nothing.
        buttonDialogTags.clear();
    }

    /*** Dialog消失时回调 */
    public class OnDialogDismiss implements DialogInterface.OnDismissListener {
        /**
         * Each dialog gets its own listener holding the tag it was registered under.
         */
        private final String tag;

        public OnDialogDismiss(String tag) {
            this.tag = tag;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // An empty tag is never removed, so a dialog shown under an empty tag keeps its entry
            // after it closes.
            if (buttonDialogTags != null && !TextUtils.isEmpty(tag)) {
                buttonDialogTags.remove(tag);
            }
        }
    }
}
