/*
 * Base for the online tests. Before each test it saves the four server settings, starts
 * LoginServer, UploadServer and ReportServer, and points the system properties at them. After each
 * test it closes open screens, ends the upload session, stops the servers and restores the
 * properties. The helpers follow the order in which the app shows its screens:
 * singleBridgeBorehole writes a hole's files before any screen opens, openMainWithNetworkUp brings
 * up the UploadManager session, and openHoleList goes from MainActivity to the loaded hole list.
 */
package com.teltario.statictouch.online;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.teltario.statictouch.AppTestCase;
import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.DriListActivity;
import com.teltario.statictouch.activities.MainActivity;
import com.teltario.statictouch.activities.TestTypeListActivity;
import com.teltario.statictouch.stubs.LoginServer;
import com.teltario.statictouch.stubs.ReportServer;
import com.teltario.statictouch.stubs.UploadServer;
import com.teltario.statictouch.upload.NetworkState;
import com.teltario.statictouch.upload.UploadManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/** Online mode against the three stand-ins, which the app's server settings point at. */
public abstract class OnlineTestCase extends AppTestCase {

    /**
     * The system properties that name the servers; each is saved before every test and restored
     * after it.
     */
    private static final String[] SETTINGS = {"statictouch.login.url", "statictouch.upload.host",
            "statictouch.upload.port", "statictouch.report.url"};

    protected LoginServer login;
    protected UploadServer upload;
    protected ReportServer report;
    /**
     * The values from before the test, with null where a property was unset, so stopServers can
     * tell which ones to clear.
     */
    private final Map<String, String> saved = new HashMap<>();

    @Before
    public void startServers() throws Exception {
        for (String key : SETTINGS) {
            saved.put(key, System.getProperty(key));
        }
        login = new LoginServer().start();
        // The account LoginTest logs in with; its uid 42 is what savedUid reads back after a
        // successful login.
        login.addAccount("demo", "secret", 42L);
        upload = new UploadServer().start();
        report = new ReportServer().start();
        System.setProperty("statictouch.login.url", login.url());
        System.setProperty("statictouch.upload.host", "127.0.0.1");
        // The port is taken from the running UploadServer rather than being a fixed number.
        System.setProperty("statictouch.upload.port", String.valueOf(upload.port()));
        System.setProperty("statictouch.report.url", report.url());
        NetworkState.busy = true;
    }

    @After
    public void stopServers() throws Exception {
        closeOpenScreens(); // first, so that the session closing below reaches no screen
        UploadManager.getInstance().stopReconnect();
        UploadManager.getInstance().disconnect();
        upload.stop();
        login.stop();
        report.stop();
        Thread.sleep(300); // lets the closed session's own disconnect run before the next test
        for (String key : SETTINGS) {
            // System.setProperty rejects a null value, so a property that was unset before is
            // cleared instead.
            if (saved.get(key) == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, saved.get(key));
            }
        }
    }

    /** Opens MainActivity, then the network comes up: NetworkChangeReceiver connects UploadManager. */
    protected static MainActivity openMainWithNetworkUp() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A connected Wi-Fi network, delivered as a CONNECTIVITY_ACTION broadcast carrying
        // EXTRA_NETWORK_INFO.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        // The first idle delivers the broadcast before the wait for the connect attempt; idling
        // again afterwards runs any main-thread work queued meanwhile, before the check.
        idle();
        awaitConnectAttempt();
        idle();
        assertTrue("no upload session", UploadManager.getInstance().isConnected());
        return main;
    }

    /** MainActivity's 查看数据, then 单桥测试: the hole list, loaded. */
    protected static DriListActivity openHoleList(MainActivity main) throws Exception {
        clickGrid(main, "查看数据");
        TestTypeListActivity types = next(main, TestTypeListActivity.class);
        tapRow(types, R.id.list_probe_list, 0);
        DriListActivity holes = next(types, DriListActivity.class);
        // Both earlier screens are stopped, so the hole list is the only one left started.
        covered(main);
        covered(types);
        ListView list = (ListView) holes.findViewById(R.id.swipe_target);
        // The list fills asynchronously, so this waits until at least one hole appears.
        waitFor("the hole list", () -> list.getAdapter().getCount() > 0);
        return holes;
    }

    /** Stops a screen that another one now covers, as the system does (it unregisters its listeners). */
    protected static void covered(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
    }

    /** A single-bridge borehole set up as 参数设置 leaves it, with the given rows of data. */
    protected static void singleBridgeBorehole(String project, String hole, String... rows) throws Exception {
        // For example, project P and hole H1 give P---H1.txt, the name the other tests look for
        // under 试验数据/单桥 and word/.
        String name = project + "---" + hole + ".txt";
        // The zid starts at -1; EnterTestTest waits for it to become 1 after the server replies.
        String params = "zid：-1\n流水号：S-1\n工程名称：" + project + "\n测试孔号：" + hole
                + "\n孔口标高(m)：1.5\n地下水位(m)：2.0\n测试孔深(m)：30\n探头编号：T-1\n测试方法：单桥"
                + "\n仪器编号：ID=12345\n生产厂家：CPY=Maker\n探头系数ps(kpa/1)：1.2\n";
        // The same parameters are written under both 参数/单桥 and 参数/最新.
        write("参数/单桥/" + name, params);
        write("参数/最新/" + name, params);
        // Each row becomes one line of comma-separated values followed by a newline; with no rows,
        // the file holds a single newline.
        write("试验数据/单桥/" + name, String.join("\n", rows) + "\n");
    }

    protected static long savedUid() {
        // Returns -1 when no uid has been saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getLong("keyUid", -1L);
    }
}
