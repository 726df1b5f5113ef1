/*
 * Drives the parameter-setting screen from the main grid to a saved borehole. Probe files written
 * under 探头信息 fill the probe-number spinner, and the test-method spinner chooses which file's
 * probes are listed. Saving writes the borehole twice, under its method and as the latest one. The
 * record is read back through FileHelper and flattened by describe, so one string comparison
 * checks every field.
 */
package com.teltario.statictouch.data;

import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.statictouch.AppTestCase;
import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.ParamSettingActivity;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.util.FileHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 参数设置 fills its spinners from the probe files and saves the borehole. */
public class ParamSettingTest extends AppTestCase {

    @Test
    public void savesBoreholeWithChosenProbe() throws Exception {
        write("探头信息/单桥探头.txt", "探头编号：S1\n系数ps：1.5\n");
        write("探头信息/双桥探头.txt", "探头编号：D1\n系数qc：1.1\n系数fs：0.2\n探头编号：D2\n系数qc：3\n系数fs：4\n");
        ParamSettingActivity screen = next(openMainAndClickGrid("参数设置"), ParamSettingActivity.class);
        Spinner probes = screen.findViewById(R.id.spiner_probe_number);
        idle();
        // With the default method, only the single-bridge file is listed, and it holds one probe,
        // S1.
        assertEquals(1, probes.getAdapter().getCount());

        ((Spinner) screen.findViewById(R.id.spiner_test_method)).setSelection(1);
        idle();
        // Position 1 of the method spinner switches the list to the double-bridge file, which
        // holds D1 and D2.
        assertEquals(2, probes.getAdapter().getCount());
        probes.setSelection(1);
        idle();
        // D2's qc, written as "3" in the file, is shown with four decimals.
        assertEquals("3.0000", ((TextView) screen.findViewById(R.id.text_probe_qc)).getText().toString());

        type(screen, R.id.edit_serial_num, "007");
        type(screen, R.id.edit_project_name, "P");
        type(screen, R.id.edit_drilling_number, "1");
        type(screen, R.id.edit_elevation, "10.5");
        type(screen, R.id.edit_water_level, "2");
        click(screen, R.id.btn_save);
        // Every field but the hole depth is filled, so the save is refused with this toast.
        assertEquals("测试孔深为空", lastToast());

        type(screen, R.id.edit_hole_deep, "30");
        click(screen, R.id.btn_save);
        settle();
        assertEquals("保存成功", lastToast());
        // The file is named project---hole, here P---1, in both the 双桥 folder and the 最新 folder.
        assertTrue(dataFile("参数/双桥/P---1.txt").exists());
        assertTrue(dataFile("参数/最新/P---1.txt").exists());
        Drilling saved = FileHelper.loadDoubleBridgeDrilling("P", "1");
        // The fields are in describe order; the coefficients read back as 3.0000 and 4.0000, and
        // the id is -1.
        assertEquals("007|P|1|10.5|2|30|D2|双桥|3.0000|4.0000|-1", describe(saved));
        assertEquals(describe(saved), describe(FileHelper.loadLatestDrilling()));
    }

    /**
     * Joins the fields with "|" in a fixed order, so the expected strings must list the values in
     * this same order.
     */
    static String describe(Drilling d) {
        return d.getmSerialNum() + "|" + d.getMProjectName() + "|" + d.getMDriNumber() + "|" + d.getMEvelation()
                + "|" + d.getMWaterLevel() + "|" + d.getMHoleDeep() + "|" + d.getMProbeNumber() + "|"
                + d.getMTestMethod() + "|" + d.getMProbeQC() + "|" + d.getMProbeFS() + "|" + d.getId();
    }
}
