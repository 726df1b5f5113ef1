package com.teltario.statictouch.instrument;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.teltario.statictouch.AppTestCase;
import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.BlueListActivity;
import com.teltario.statictouch.bean.Alarm;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.fragment.SingleAndDoubleTestFragment;
import com.teltario.statictouch.stubs.Instrument;
import com.teltario.statictouch.util.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the instrument tests: sounds, the Bluetooth list, the instrument and the dialogs. */
public abstract class InstrumentTestCase extends AppTestCase {

    protected static final String MAC = "00:11:22:33:44:55";

    @Before
    public void prepare() throws Exception {
        // Animations off, as on a test device: the test screens' endless spinner would otherwise move
        // the clock, and so the timed polls, on every idle().
        ValueAnimator.setDurationScale(0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Closes the screens, once their last readings are in, while animations are still off; then turns them back on. */
    @After
    public void finish() throws Exception {
        for (Activity screen : openScreens()) {
            awaitLastReading(screen);
        }
        closeOpenScreens();
        ValueAnimator.setDurationScale(1);
    }

    /**
     * Waits until the reading a running bridge test asked the instrument for last is in and shown, so that the
     * next poll is queued and no reply is on its way: one arriving once the screen is closed would reach its
     * released views.
     */
    protected static void awaitLastReading(Activity screen) throws Exception {
        if (screen instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SingleAndDoubleTestFragment) {
                    Handler polls = ReflectionHelpers.getField(fragment, "testHandler");
                    waitFor("the last reading", () -> !(Boolean) ReflectionHelpers.getField(fragment, "testRunning")
                            || polls.hasMessages(1));
                    idle();
                }
            }
        }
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
        FileHelper.exportDrillingInfoAsync(d, dataFile("参数/" + method), handler, 0, 0);
        FileHelper.exportDrillingInfoAsync(d, FileHelper.getLatestParamDir(), handler, 0, 0);
        awaitBackgroundTasks();
        return d;
    }

    /** Writes 报警参数/报警数据.txt as AlarmActivity does. */
    protected static void alarms(String ps, String qc, String fs, String shear, String deep) {
        FileHelper.saveAlarmParams(new Alarm(null, ps, qc, fs, shear, deep));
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
        tapRow(list, R.id.list_blutooth_bound, 0);
        return list;
    }

    protected static void enable(BlueListActivity list) {
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, null);
        idle();
    }

    /** Attaches the instrument once the screen's own loading (of saved rows) is done, as a person would wait for it. */
    protected static void attachInstrument(Activity screen) throws Exception {
        awaitBackgroundTasks();
        Instrument.attach(screen);
    }

    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return message != null ? message.getText().toString() : "";
    }

    /** The system's broadcast that the Bluetooth link to the given device went down. */
    protected static void linkLost(BluetoothDevice device) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
    }

    /** Reads the instrument's initial value and accepts it. */
    protected static void readInitialValue(Activity test) throws Exception {
        click(test, R.id.btn_read_init_value);
        waitFor("the initial value", () -> dialogText().startsWith("读取初值成功"));
        answer(android.R.id.button1);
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
        awaitBackgroundTasks();
    }

    protected static List<String> rows(String path) throws Exception {
        awaitBackgroundTasks();
        File file = dataFile(path);
        return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Collections.emptyList();
    }
}
