/*
 * Tests screens reached from the offline main screen: saving alarm limits and the about screen.
 * Every screen is opened from the intent the app itself starts, beginning with the welcome
 * screen's not-upload button.
 */
package com.teltario.statictouch;

import android.widget.TextView;

import com.teltario.statictouch.activities.AboutUsActivity;
import com.teltario.statictouch.activities.AlarmActivity;
import com.teltario.statictouch.activities.MainActivity;
import com.teltario.statictouch.bean.Alarm;
import com.teltario.statictouch.util.FileHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MainScreenTest extends AppTestCase {

    private static MainActivity offlineMain() {
        return openFromWelcome(R.id.btn_not_upload, MainActivity.class);
    }

    /** 报警参数 of the offline main screen. */
    private static AlarmActivity alarmScreen() {
        MainActivity main = offlineMain();
        clickGrid(main, "报警参数");
        return next(main, AlarmActivity.class);
    }

    @Test
    public void alarmLimitsAreSavedForTheTestScreens() throws Exception {
        AlarmActivity alarm = alarmScreen();
        type(alarm, R.id.edit_alarm_ps, "12.5");
        type(alarm, R.id.edit_alarm_max_deep, "30");
        click(alarm, R.id.btn_save);
        // The save runs on the background worker, so the test polls the main looper until the
        // success toast appears before it reads the file.
        waitFor("保存成功", () -> "保存成功".equals(lastToast()));
        Alarm saved = FileHelper.loadAlarmParams();
        assertEquals("12.5", saved.getPs());
        // qc was never typed into, so the value shown from its AppConfig.maxX default is what was
        // saved.
        assertEquals("500", saved.getQc());
        assertEquals("30", saved.getDeep());
    }

    @Test
    public void emptyAlarmFieldSavesNothing() throws Exception {
        AlarmActivity alarm = alarmScreen();
        type(alarm, R.id.edit_alarm_fs, "");
        click(alarm, R.id.btn_save);
        assertEquals("fs报警值为空", lastToast());
        // The sleep and idle give any queued save time to run and post its toast; the file must
        // still be absent.
        Thread.sleep(200);
        idle();
        assertFalse(dataFile("报警参数/报警数据.txt").exists());
    }

    @Test
    public void aboutUsShowsNameAndVersion() {
        MainActivity main = offlineMain();
        clickGrid(main, "关于我们");
        AboutUsActivity about = next(main, AboutUsActivity.class);
        assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());
    }
}
