/*
 * Tracks the app's managed activities in creation order and reacts to their lifecycle. Each
 * BaseManagedActivity reports onCreate and onDestroy here, which add it to and remove it from the
 * list. Walks over the list first drop activities that are already finishing. The first non-load
 * activity created launches LoadActivity, once per process. Activities can share a task number,
 * taken from an intent extra or from startNewTask, and cancelTask finishes every activity with
 * that number. A session-expired response logs out through StorageManager, closes the stack and
 * opens the login screen.
 */
package com.zenrorio.bank.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.zenrorio.bank.BApplication;
import com.zenrorio.bank.bean.HttpBase;
import com.zenrorio.bank.manager.base.BaseManagerInterface;
import com.zenrorio.bank.ui.activity.BaseManagedActivity;
import com.zenrorio.bank.ui.activity.LoadActivity;
import com.zenrorio.bank.ui.activity.LoginActivity;
import com.zenrorio.bank.ui.activity.MainActivity;
import com.zenrorio.bank.ui.dialog.AppDialogControl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * activity管理类
 */
public class ActivityManager implements BaseManagerInterface {
    /**
     * 单例
     */
    static private ActivityManager instance;

    /**
     * Set the first time onCreate launches LoadActivity and never set back to false here, so the
     * load screen opens at most once per process.
     */
    static private boolean isLoadShow;

    /**
     * 获取单例对象
     *
     * @return ActivityManager
     */
    static public ActivityManager getInstance() {
        // Created lazily on the first call and reused afterwards.
        if (instance == null)
            instance = new ActivityManager();
        return instance;
    }

    /**
     * Ordered oldest to newest, so the last element is the top activity; it can briefly hold
     * finishing activities until rebuildStack runs.
     */
    private final ArrayList<Activity> activities;
    private static final String EXTRA_TASK_INDEX = "EXTRA_TASK_INDEX";
    /**
     * Weak keys let collected activities drop out without explicit removal; several activities can
     * map to the same task number.
     */
    private final WeakHashMap<Activity, Integer> taskIndexes;
    /**
     * Starts at 0 and grows by one per startNewTask call, so the first new task gets 0 and the
     * next gets 1.
     */
    private int nextTaskIndex;

    private ActivityManager() {
        activities = new ArrayList<>();
        taskIndexes = new WeakHashMap<>();
    }

    /**
     * 移除正在结束的Activity
     */
    private void rebuildStack() {
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // list.
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.isFinishing()) iterator.remove();
        }
    }

    /**
     * With finishAll false, the oldest MainActivity is kept and every other activity is finished,
     * including later MainActivity instances; for [Main, A, Main2] only Main survives.
     */
    public void clearStack(boolean finishAll) {
        // Pruning first keeps an already-finishing MainActivity from being chosen as the one to
        // keep.
        rebuildStack();
        MainActivity mainActivity = null;
        for (Activity activity : activities) {
            if (!finishAll && mainActivity == null && activity instanceof MainActivity)
                mainActivity = (MainActivity) activity;
            else activity.finish();
        }
        // The finish() calls above mark those activities as finishing, so this pass leaves only
        // the kept MainActivity, or an empty list.
        rebuildStack();
    }

    /**
     * 获取顶部ACTIVITY
     *
     * @return Activity
     */
    public Activity getTopActivity() {
        // Returns null for an empty list; the list is not pruned here, so a finishing activity can
        // be returned.
        int size = activities.size();
        return size > 0 ? activities.get(size - 1) : null;
    }

    /**
     * Matches the exact class only, so subclasses are left running.
     */
    public <T extends Activity> void finishActivity(Class<T> cls) {
        rebuildStack();
        for (Activity activity : activities) {
            if (activity.getClass() == cls) activity.finish();
        }
    }

    /**
     * Adds before pruning, so the new activity is part of the stack. If a LoadActivity is created
     * first, the flag stays false and the next other activity still launches it.
     */
    public void onCreate(BaseManagedActivity activity) {
        activities.add(activity);
        rebuildStack();
        fetchTaskIndex(activity, activity.getIntent());
        if (isLoadShow) return;
        if (activity instanceof LoadActivity) return;
        isLoadShow = true;
        Intent intent = new Intent(activity, LoadActivity.class);
        activity.startActivity(intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public void onStart(BaseManagedActivity activity) {

    }

    public void onStop(BaseManagedActivity activity) {

    }

    public void onResume(BaseManagedActivity activity) {

    }

    public void onPause(BaseManagedActivity activity) {

    }

    public void onNewIntent(Activity activity, Intent intent) {

    }

    /**
     * Also covers activities destroyed without a finish() call; removing an activity that is
     * already gone does nothing.
     */
    public void onDestroy(BaseManagedActivity activity) {
        activities.remove(activity);
    }

    public void startNewTask(Activity activity) {
        taskIndexes.put(activity, nextTaskIndex);
        nextTaskIndex++;
    }

    /**
     * An activity with no task number moves its whole task to the back. Otherwise every activity
     * sharing its number is finished, itself included.
     */
    public void cancelTask(Activity activity) {
        Integer taskNum = taskIndexes.get(activity);
        if (taskNum == null) {
            activity.moveTaskToBack(true);
        } else {
            for (Map.Entry<Activity, Integer> entry : taskIndexes.entrySet()) {
                if (entry.getValue().equals(taskNum))
                    entry.getKey().finish();
            }
        }
    }

    /**
     * -1 means the extra is absent, and the activity stays without a task number; an extra of 2
     * joins group 2.
     */
    private void fetchTaskIndex(Activity activity, Intent intent) {
        int taskIndex = intent.getIntExtra(EXTRA_TASK_INDEX, -1);
        if (taskIndex == -1) return;
        taskIndexes.put(activity, taskIndex);
    }

    /**
     * Returns true only when the status is 10005 and has been handled; false tells the caller to
     * process the response itself.
     */
    public <T> boolean handleHttpBase(HttpBase<T> httpBase) {
        // 登录失效
        if (10005 == httpBase.getStatusCode()) {
            StorageManager.getInstance().logout();
            // Runs after logout; the top activity afterwards is the kept MainActivity when one was
            // open, and it opens the login screen. With none kept, the app opens it in a new task.
            clearStack(false);
            Activity activity = getTopActivity();
            // Falls back to the application context when no activity remains.
            Context context = activity != null ? activity : BApplication.getInstance();
            Intent intent = new Intent(context, LoginActivity.class);
            if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 判断权限是否授权
     *
     * @return 是否授权
     */
    public boolean hasPermissions() {
        String[] permissions = {"CAMERA", "STORAGE", "PHONE"};
        return PermissionUtils.isGranted(permissions);
    }

    /**
     * 申请权限拿到权限
     */
    public void requestPermissions() {
        String[] permissions = {"CAMERA", "STORAGE", "PHONE"};
        PermissionUtils.OnRationaleListener rationaleListener = (activity, shouldRequest) -> AppDialogControl.getInstance().showRationaleDialog(getTopActivity(), shouldRequest);
        PermissionUtils.SingleCallback resultListener = (isAllGranted, grantedList, deniedForeverList, deniedList) -> {
            // Nothing happens when everything is granted; any denial, temporary or permanent,
            // shows the dialog that leads to app settings.
            if (deniedForeverList.isEmpty() && deniedList.isEmpty()) return;
            AppDialogControl.getInstance().showOpenAppSettingDialog(getTopActivity());
        };
        // The rationale listener shows its dialog on the current top activity, not on the activity
        // passed to it.
        PermissionUtils.permissionGroup(permissions)
                .rationale(rationaleListener)
                .callback(resultListener)
                .theme(ScreenUtils::setFullScreen)
                .request();
    }
}
