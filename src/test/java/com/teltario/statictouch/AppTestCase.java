package com.teltario.statictouch;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.statictouch.activities.MainActivity;
import com.teltario.statictouch.activities.WelComeActivity;
import com.teltario.statictouch.storage.AppConfig;
import com.teltario.statictouch.upload.NetworkState;
import com.teltario.statictouch.upload.UploadManager;
import com.teltario.statictouch.util.TaskExecutor;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the app's tests: screens are opened from the intents the app itself starts. Each test
 * starts offline on mounted, empty storage and ends with every screen closed and the app's shared state cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void offlineWithEmptyStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkState.busy = false;
        NetworkState.connected = false;
        awaitBackgroundTasks();
        forgetUploadListeners();
        deleteRecursively(new File(AppConfig.storagePath));
    }

    /** Screens left open would go on hearing upload replies, data posts and the instrument in later tests. */
    @After
    public void closeScreensAndClearState() throws Exception {
        closeOpenScreens();
        awaitBackgroundTasks();
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
        forgetUploadListeners();
        deleteRecursively(new File(AppConfig.storagePath));
    }

    /** Screens of earlier tests stay registered with the shared UploadManager: drop them, and the queued messages. */
    private static void forgetUploadListeners() {
        ((List<?>) ReflectionHelpers.getField(UploadManager.getInstance(), "listeners")).clear();
        ((List<?>) ReflectionHelpers.getField(UploadManager.getInstance(), "handlers")).clear();
        UploadManager.getInstance().clearQueue();
    }

    /** The screens still open, the one in front first. */
    protected static List<Activity> openScreens() {
        List<Activity> screens = new ArrayList<>();
        for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED}) {
            screens.addAll(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage));
        }
        return screens;
    }

    /** Closes every screen still open, so no Bluetooth link or upload listener outlives the test. */
    protected static void closeOpenScreens() {
        for (Activity screen : openScreens()) {
            close(screen);
        }
    }

    /** Takes a screen through the rest of its lifecycle to destroyed, as the system does when it goes away. */
    protected static void close(Activity screen) {
        Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(screen);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        if (stage == Stage.RESUMED) {
            instrumentation.callActivityOnPause(screen);
        }
        if (stage != Stage.STOPPED && stage != Stage.CREATED) {
            instrumentation.callActivityOnStop(screen);
        }
        instrumentation.callActivityOnDestroy(screen);
        idle();
    }

    /** Opens the screen the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Opens WelComeActivity, presses the given button and opens the screen that starts. */
    protected static <T extends Activity> T openFromWelcome(int button, Class<T> expected) {
        WelComeActivity welcome = Robolectric.setupActivity(WelComeActivity.class);
        click(welcome, button);
        return next(welcome, expected);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }

    /** Opens MainActivity and clicks the item of its grid that shows the given label. */
    protected static MainActivity openMainAndClickGrid(String label) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        clickGrid(main, label);
        return main;
    }

    /** Clicks the item of MainActivity's grid that shows the given label, with every item laid out. */
    protected static void clickGrid(Activity main, String label) {
        idle();
        RecyclerView grid = main.findViewById(R.id.recyler_list);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (label.equals(((TextView) item.findViewById(R.id.text_item_list)).getText().toString())) {
                item.findViewById(R.id.re_item_list).performClick();
                idle();
                return;
            }
        }
        fail("no grid item " + label);
    }

    /** Taps row `position` of a ListView, as a finger would. */
    protected static void tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Presses a button of the dialog shown last, e.g. R.id.btn_confirm, or android.R.id.button1 for yes and button2 for no. */
    protected static void answer(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** Taps a table row and types into its dialog's first two fields. */
    protected static Dialog editRow(Activity screen, int row, String first, String second) {
        tapRow(screen, R.id.list_test_data, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_deep)).setText(first);
        ((TextView) dialog.findViewById(R.id.edit_qc)).setText(second);
        return dialog;
    }

    protected static void save(Dialog dialog, int button) throws Exception {
        dialog.findViewById(button).performClick();
        settle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's background queue has run what was queued on it so far. */
    protected static void awaitBackgroundTasks() throws Exception {
        TaskExecutor.executor.submit(() -> { }).get(15, TimeUnit.SECONDS);
    }

    /** Lets the app's background queue run dry, delivering what it posts to the main thread. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            awaitBackgroundTasks();
            idle();
        }
    }

    /** Waits until UploadManager's last connect attempt has reported. */
    protected static void awaitConnectAttempt() throws Exception {
        TaskExecutor.connectExecutor.submit(() -> { }).get(15, TimeUnit.SECONDS);
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what + ", last toast: " + lastToast());
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static File dataFile(String path) {
        return new File(AppConfig.storagePath, path);
    }

    /** Writes a file under the data root, creating its folders, as UTF-8. */
    protected static File write(String path, String text) throws IOException {
        File file = dataFile(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected static String read(String path) throws IOException {
        return new String(Files.readAllBytes(dataFile(path).toPath()), StandardCharsets.UTF_8);
    }

    /** Deletes a file, or a folder with all it holds, folders included. */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
