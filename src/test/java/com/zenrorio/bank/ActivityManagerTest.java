/*
 * Checks ActivityManager, a process-wide singleton, from the outside. It covers how handleHttpBase
 * reacts to two failed answers that differ only in statusCode, and how cancelTask treats
 * activities grouped by startNewTask or by an EXTRA_TASK_INDEX extra. It also checks that
 * requestPermissions starts utilcode's own activity. Screens are opened with AppTestBase.open, and
 * the assertions on getTopActivity and isFinishing show the manager tracking them. Answers are
 * parsed from JSON into HttpBase, so the test depends on the field names success and statusCode.
 */
package com.zenrorio.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.zenrorio.bank.bean.HttpBase;
import com.zenrorio.bank.manager.ActivityManager;
import com.zenrorio.bank.manager.StorageManager;
import com.zenrorio.bank.ui.activity.AboutUSActivity;
import com.zenrorio.bank.ui.activity.FeedBackActivity;
import com.zenrorio.bank.ui.activity.LoginActivity;
import com.zenrorio.bank.ui.activity.MainActivity;
import com.zenrorio.bank.ui.activity.PaySetActivity;
import com.zenrorio.bank.ui.activity.UnlockSettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The activity stack: clearStack(false), the expired-login answer, task groups. */
public class ActivityManagerTest extends AccountTestBase {

    /**
     * Shared singleton, so state such as nextTaskIndex carries over between tests in this JVM;
     * only the stack is cleared after each test, by closeScreens in AppTestBase.
     */
    private final ActivityManager manager = ActivityManager.getInstance();

    @Test
    public void expiredAnswerKeepsFirstMainOnlyAndOpensLogin() {
        // A saved user makes isUserLogin true, so the later assertions can show that status 10005
        // logs out while 10001 does not.
        loginAs("13800210001");
        // Two MainActivity instances with another screen between them: only the first, the lowest
        // on the stack, is expected to survive, which tells the first Main apart from any Main.
        MainActivity first = open(MainActivity.class);
        PaySetActivity screen = open(PaySetActivity.class);
        MainActivity second = open(MainActivity.class);

        // Status 10001 returns false and changes nothing: the user stays logged in and no screen
        // is finishing.
        assertFalse(manager.handleHttpBase(answer(10001)));
        assertTrue(StorageManager.getInstance().isUserLogin());
        assertFalse(screen.isFinishing() || second.isFinishing());

        // Status 10005 returns true, logs out, finishes everything above the first MainActivity
        // and starts LoginActivity from it; started() drains that activity's intents looking for
        // the class.
        assertTrue(manager.handleHttpBase(answer(10005)));
        assertFalse(StorageManager.getInstance().isUserLogin());
        assertTrue(screen.isFinishing() && second.isFinishing());
        assertFalse(first.isFinishing());
        // getTopActivity returning first shows the finished screens have also left the manager's
        // stack, not just been marked finishing.
        assertSame(first, manager.getTopActivity());
        assertTrue(started(first, LoginActivity.class));
    }

    @Test
    public void expiredAnswerWithNoMainOpensLoginInANewTask() {
        loginAs("13800210002");
        PaySetActivity screen = open(PaySetActivity.class);
        // With no MainActivity on the stack there is nothing to keep, so the only screen finishes
        // and the LoginActivity intent is found on that screen's shadow.
        assertTrue(manager.handleHttpBase(answer(10005)));
        assertTrue(screen.isFinishing());
        assertTrue(started(screen, LoginActivity.class));
    }

    @Test
    public void cancelTaskFinishesItsGroupOrMovesToBack() throws Exception {
        // nextTaskIndex is private; the test relies on startNewTask giving a the value read here,
        // so that b can join the same group through EXTRA_TASK_INDEX.
        Field next = ActivityManager.class.getDeclaredField("nextTaskIndex");
        next.setAccessible(true);
        UnlockSettingActivity a = open(UnlockSettingActivity.class);
        int group = next.getInt(manager);
        manager.startNewTask(a);
        // b joins a's group through the extra rather than startNewTask; other gets a group of its
        // own and loose is in none.
        Intent join = new Intent(RuntimeEnvironment.getApplication(), AboutUSActivity.class)
                .putExtra("EXTRA_TASK_INDEX", group);
        AboutUSActivity b = open(AboutUSActivity.class, join);
        PaySetActivity other = open(PaySetActivity.class);
        manager.startNewTask(other);
        FeedBackActivity loose = open(FeedBackActivity.class);

        // Cancelling b finishes every member of its group, a and b, and leaves the other group and
        // the ungrouped screen running.
        manager.cancelTask(b);
        assertTrue(a.isFinishing() && b.isFinishing());
        assertFalse(other.isFinishing() || loose.isFinishing());

        // A screen in no group is not finished; the manager moves its task to the back instead.
        manager.cancelTask(loose);
        assertTrue(shadowOf(loose).isTaskMovedToBack());
        assertFalse(loose.isFinishing() || other.isFinishing());
    }

    @Test
    public void permissionRequestStartsUtilcodesDeclaredScreen() {
        // checkActivities(true) makes Robolectric refuse to start activities the manifest does not
        // declare, so the assertion also shows UtilsTransActivity is declared.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PaySetActivity screen = open(PaySetActivity.class);
        // requestPermissions takes no activity; the intent shows up on screen, the top activity
        // here.
        manager.requestPermissions();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UtilsTransActivity.class.getName(), next.getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static HttpBase<Object> answer(int status) {
        return GsonUtils.fromJson("{\"success\":false,\"statusCode\":" + status + "}", HttpBase.class);
    }
}
