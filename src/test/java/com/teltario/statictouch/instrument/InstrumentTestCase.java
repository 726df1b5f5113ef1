package com.teltario.statictouch.instrument;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.statictouch.AppTestCase;
import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.BlueListActivity;
import com.teltario.statictouch.bean.Alarm;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.storage.AppConfig;
import com.teltario.statictouch.stubs.Instrument;
import com.teltario.statictouch.upload.NetworkState;
import com.teltario.statictouch.upload.UploadManager;
import com.teltario.statictouch.util.FileHelper;
import com.teltario.statictouch.util.TaskExecutor;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the instrument tests: storage, sounds, the Bluetooth list and the dialogs. */
public abstract class InstrumentTestCase extends AppTestCase {

    protected static final String MAC = "00:11:22:33:44:55";

    @Before
    public void prepare() throws Exception {
        // Animations off, as on a test device: the test screens' endless spinner would otherwise move
        // the clock, and so the timed polls, on every idle().
        ValueAnimator.setDurationScale(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        NetworkState.busy = false;
        NetworkState.connected = false;
        clean();
    }

    /** Closes every screen still open, so no Bluetooth link or upload listener outlives the test. */
    @After
    public void finish() throws Exception {
        for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED}) {
            for (Activity screen : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))) {
                close(screen);
            }
        }
        ValueAnimator.setDurationScale(1);
        clean();
    }

    private static void clean() throws Exception {
        TaskExecutor.executor.submit(() -> { }).get();
        FileHelper.deleteRecursively(AppConfig.storagePath);
        UploadManager.getInstance().clearQueue();
    }

    /** Saves a borehole as ParamSettingActivity does: under its method and as the latest one. */
    protected static Drilling borehole(String method, String hole) throws Exception {
        Drilling d = new Drilling();
        d.setId(-1L);
        d.setmSerialNum("S" + hole);
        d.setMProjectName("P");
        d.setMDriNumber(hole);
        d.setMEvelation("10");
        d.setMWaterLevel("2");
        d.setMHoleDeep("30");
        d.setMProbeNumber("T1");
        d.setMTestMethod(method);
        d.setmProbePS("1.0");
        d.setMProbeQC("1.0");
        d.setMProbeFS("1.0");
        d.setMProbeShearStress("0.5");
        Handler handler = new Handler(Looper.getMainLooper());
        FileHelper.exportDrillingInfoAsync(d, new File(AppConfig.storagePath, "参数/" + method), handler, 0, 0);
        FileHelper.exportDrillingInfoAsync(d, FileHelper.getLatestParamDir(), handler, 0, 0);
        TaskExecutor.executor.submit(() -> { }).get();
        return d;
    }

    /** Writes 报警参数/报警数据.txt as AlarmActivity does. */
    protected static void alarms(String ps, String qc, String fs, String shear, String deep) {
        FileHelper.saveAlarmParams(new Alarm(null, ps, qc, fs, shear, deep));
    }

    protected static void gridItem(Activity main, String label) {
        RecyclerView grid = main.findViewById(R.id.recyler_list);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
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

    protected static BluetoothDevice device() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName("CPT");
        return device;
    }

    /** Answers the enable request of the Bluetooth list and taps the paired instrument. */
    protected static BlueListActivity pickPaired(Activity from) {
        BluetoothDevice device = device();
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        BlueListActivity list = next(from, BlueListActivity.class);
        enable(list);
        tapItem(list, R.id.list_blutooth_bound, 0);
        return list;
    }

    protected static void enable(BlueListActivity list) {
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, null);
        idle();
    }

    protected static void tapItem(Activity activity, int listId, int position) {
        ListView listView = activity.findViewById(listId);
        listView.performItemClick(null, position, position);
        idle();
    }

    /** Attaches the instrument once the screen's own loading (of saved rows) is done, as a person would wait for it. */
    protected static void attachInstrument(Activity screen) throws Exception {
        TaskExecutor.executor.submit(() -> { }).get();
        Instrument.attach(screen);
    }

    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return message != null ? message.getText().toString() : "";
    }

    /** Presses a button of the dialog shown last: android.R.id.button1 is yes, button2 no. */
    protected static void answer(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** Lets time pass on the main looper, so the screens' timed polls go out, until the condition holds. */
    protected static void run(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** Lets two seconds pass on the main looper, with the instrument answering. */
    protected static void letTimePass() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        TaskExecutor.executor.submit(() -> { }).get();
    }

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

    protected static List<String> rows(String path) throws Exception {
        TaskExecutor.executor.submit(() -> { }).get();
        File file = dataFile(path);
        return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Collections.emptyList();
    }
}
