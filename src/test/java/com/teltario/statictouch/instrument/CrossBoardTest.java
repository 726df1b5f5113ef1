package com.teltario.statictouch.instrument;

import android.app.Dialog;
import android.widget.EditText;

import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.MainActivity;
import com.teltario.statictouch.activities.TestCrossBoardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CrossBoardTest extends InstrumentTestCase {

    private static final String FILE = "试验数据/十字板/P---3/P---3---原状土---2.5.txt";

    /** 十字板: the setting, the initial value, and every 10th sample saved relative to it. */
    @Test
    public void crossBoardSavesEveryTenthSample() throws Exception {
        TestCrossBoardActivity test = openCrossBoard();
        click(test, R.id.btn_start);
        assertEquals("开始试验成功", lastToast());
        run("the 10th sample", () -> rows(FILE).size() == 2);
        click(test, R.id.btn_start);
        assertEquals("暂停试验成功", lastToast());
        // vane 100 + 3 per poll, times 0.5, less the initial 50
        assertEquals(Arrays.asList("原状土,2.50,0,1.50", "原状土,2.50,10,16.50"), rows(FILE));
    }

    /** The setting refuses an empty depth; the shear-stress alarm pauses; the same depth and soil again are warned of. */
    @Test
    public void settingAlarmAndRepeatedDepth() throws Exception {
        alarms("500", "500", "500", "5", "100");
        TestCrossBoardActivity test = openCrossBoard();
        click(test, R.id.btn_start);
        run("the alarm", () -> dialogText().startsWith("板应力达到报警值"));
        assertTrue(dialogText(), dialogText().contains("当前板应力为:6.0"));
        assertEquals("暂停试验成功", lastToast());
        answer(android.R.id.button2);
        setting(test, "2.5");
        waitFor("the warning", () -> dialogText().startsWith("当前深度，当前土类型已经有测试数据了"));
    }

    /** From the main grid's 进入试验 to the cross-board screen, set to 2.5 m, with its initial value read. */
    private static TestCrossBoardActivity openCrossBoard() throws Exception {
        borehole("十字板", "3");
        MainActivity main = openMainAndClickGrid("进入试验");
        answer(R.id.btn_confirm);
        TestCrossBoardActivity test = next(pickPaired(main), TestCrossBoardActivity.class);
        attachInstrument(test);
        setting(test, "");
        assertEquals("请输入当前深度", lastToast());
        setting(test, "2.5");
        readInitialValue(test);
        return test;
    }

    private static void setting(TestCrossBoardActivity test, String depth) {
        if (!(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edit_current_deep) != null)) {
            click(test, R.id.btn_setting);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_current_deep)).setText(depth);
        dialog.findViewById(R.id.btn_confirm).performClick();
        idle();
    }
}
