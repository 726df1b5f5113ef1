package com.teltario.statictouch;

import android.widget.TextView;

import com.teltario.statictouch.activities.AboutUsActivity;
import com.teltario.statictouch.activities.AlarmActivity;
import com.teltario.statictouch.activities.MainActivity;
import com.teltario.statictouch.activities.WelComeActivity;
import com.teltario.statictouch.bean.Alarm;
import com.teltario.statictouch.util.FileHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MainScreenTest extends AppTestCase {

    private MainActivity offlineMain() {
        WelComeActivity welcome = Robolectric.setupActivity(WelComeActivity.class);
        click(welcome, R.id.btn_not_upload);
        return next(welcome, MainActivity.class);
    }

    @Test
    public void alarmLimitsAreSavedForTheTestScreens() throws Exception {
        dataFile("报警参数/报警数据.txt").delete();
        MainActivity main = offlineMain();
        clickGrid(main, "报警参数");
        AlarmActivity alarm = next(main, AlarmActivity.class);
        type(alarm, R.id.edit_alarm_ps, "12.5");
        type(alarm, R.id.edit_alarm_max_deep, "30");
        click(alarm, R.id.btn_save);
        waitFor("保存成功", () -> "保存成功".equals(lastToast()));
        Alarm saved = FileHelper.loadAlarmParams();
        assertEquals("12.5", saved.getPs());
        assertEquals("500", saved.getQc());
        assertEquals("30", saved.getDeep());
    }

    @Test
    public void emptyAlarmFieldSavesNothing() throws Exception {
        dataFile("报警参数/报警数据.txt").delete();
        MainActivity main = offlineMain();
        clickGrid(main, "报警参数");
        AlarmActivity alarm = next(main, AlarmActivity.class);
        type(alarm, R.id.edit_alarm_fs, "");
        click(alarm, R.id.btn_save);
        assertEquals("fs报警值为空", lastToast());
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
