package com.teltario.statictouch.data;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.statictouch.AppTestCase;
import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.MainActivity;
import com.teltario.statictouch.storage.AppConfig;
import com.teltario.statictouch.upload.NetworkState;
import com.teltario.statictouch.upload.UploadManager;
import com.teltario.statictouch.util.TaskExecutor;

import org.junit.After;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;

/** Offline app with mounted storage and an empty data root; steps for the grid, lists and files. */
public abstract class DataTestCase extends AppTestCase {

    @Before
    public void offlineWithStorage() {
        NetworkState.busy = false;
        NetworkState.connected = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        wipe(new File(AppConfig.storagePath));
    }

    @After
    public void cleanStorage() throws Exception {
        settle();
        // Screens left open would go on hearing upload replies and data posts in later tests.
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
        ((List<?>) ReflectionHelpers.getField(UploadManager.getInstance(), "listeners")).clear();
        ((List<?>) ReflectionHelpers.getField(UploadManager.getInstance(), "handlers")).clear();
        wipe(new File(AppConfig.storagePath));
    }

    /** Lets the app's background queue run dry, delivering what it posts to the main thread. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            TaskExecutor.executor.submit(() -> { }).get(15, TimeUnit.SECONDS);
            idle();
        }
    }

    /** Opens MainActivity and taps the grid item with this label. */
    protected static MainActivity grid(String label) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView grid = main.findViewById(R.id.recyler_list);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (label.equals(((TextView) item.findViewById(R.id.text_item_list)).getText().toString())) {
                item.performClick();
                idle();
                return main;
            }
        }
        fail("no grid item " + label);
        return null;
    }

    /** Taps row `position` of a ListView, as a finger would. */
    protected static void tapRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    protected static File write(String path, String text) throws IOException {
        File file = dataFile(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    protected static String read(String path) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(dataFile(path).toPath()), StandardCharsets.UTF_8);
    }

    private static void wipe(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                wipe(child);
            }
        }
        file.delete();
    }
}
