/*
 * Writes files under the data root in the formats FileHelper uses and checks what it reads back,
 * and saves through FileHelper and checks the exact text written. It covers borehole parameter
 * files, readings for each test method, matching of hole numbers, probe files and alarm
 * parameters. Parameter and data files are named project---hole under a folder for each method;
 * cross-board readings get one more folder per hole and one file per soil type and depth.
 */
package com.teltario.statictouch.data;

import android.os.Handler;
import android.os.Looper;

import com.teltario.statictouch.AppTestCase;
import com.teltario.statictouch.bean.Alarm;
import com.teltario.statictouch.bean.CrossBoard;
import com.teltario.statictouch.bean.DoubleBridge;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.bean.SingleBridge;
import com.teltario.statictouch.util.FileHelper;

import org.junit.Test;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The data file formats as FileHelper writes and reads them. */
public class FileRulesTest extends AppTestCase {

    /**
     * Builds a borehole with only project, hole number and method set; every other field stays
     * null and is written as null in parameter files.
     */
    private static Drilling hole(String project, String number, String method) {
        Drilling d = new Drilling();
        d.setMProjectName(project);
        d.setMDriNumber(number);
        d.setMTestMethod(method);
        return d;
    }

    @Test
    public void boreholeParamsAreKeyLinesReadBackByKey() throws Exception {
        Drilling single = hole("P", "1", "单桥");
        single.setId(42L);
        single.setmSerialNum("7");
        single.setmProbePS("1.5000");
        single.setmDeviceNum("ID=9");
        single.setmCompany("CPY=M");
        Handler handler = new Handler(Looper.getMainLooper());
        // The target file is created empty and passed in; writeDrillingInfo writes into it and
        // posts message 7 on the handler when the write succeeds.
        File file = write("参数/单桥/P---1.txt", "");
        FileHelper.writeDrillingInfo(single, file, handler, 7);
        // hasMessages finds the success message still queued on the main looper, because the
        // looper has not been run yet.
        assertTrue(handler.hasMessages(7));
        // Each line is a Chinese key, a full-width colon and the value, with unset fields written
        // as null. Reading back goes by key, so the fields set here come back even though the null
        // lines sit between them.
        assertEquals("zid：42\n流水号：7\n工程名称：P\n测试孔号：1\n孔口标高(m)：null\n地下水位(m)：null\n测试孔深(m)：null\n"
                + "探头编号：null\n测试方法：单桥\n仪器编号：ID=9\n生产厂家：CPY=M\n探头系数ps(kpa/1)：1.5000\n", read("参数/单桥/P---1.txt"));
        Drilling back = FileHelper.loadSingleBridgeDrilling("P", "1");
        assertEquals("42 7 1.5000 ID=9 CPY=M", back.getId() + " " + back.getmSerialNum() + " " + back.getmProbePS()
                + " " + back.getmDeviceNum() + " " + back.getmCompany());

        Drilling cross = hole("P", "2", "十字板");
        cross.setMProbeShearStress("7.5000");
        FileHelper.writeDrillingInfo(cross, write("参数/十字板/P---2.txt", ""), handler, 7);
        assertEquals("7.5000", FileHelper.loadCrossBoardDrilling("P", "2").getMProbeShearStress());
    }

    @Test
    public void failedWriteIsNotReportedAsSaved() {
        Handler handler = new Handler(Looper.getMainLooper());
        File directory = dataFile("参数/单桥/P---1.txt");
        directory.mkdirs();
        // A directory sits at the file's path, so the write cannot succeed and no success message
        // may be posted.
        FileHelper.writeDrillingInfo(hole("P", "1", "单桥"), directory, handler, 7);
        assertFalse(handler.hasMessages(7));
    }

    @Test
    public void readingsOfEachMethodAreRewrittenAndReadBack() throws Exception {
        Drilling single = hole("P", "1", "单桥");
        write("试验数据/单桥/P---1.txt", "0.10,1.5000\n0.20,2.5000\n");
        List<SingleBridge> singles = FileHelper.loadSingleBridges(single);
        singles.get(0).setTipPressure(3f);
        FileHelper.saveSingleBridges(single, singles);
        // Tip pressure is written with four decimals, so 3f becomes 3.0000, while the depths keep
        // the text they were read with.
        assertEquals("0.10,3.0000\n0.20,2.5000\n", read("试验数据/单桥/P---1.txt"));

        Drilling pair = hole("P", "1", "双桥");
        write("试验数据/双桥/P---1.txt", "0.10,1.5000,0.2500\n");
        List<DoubleBridge> pairs = FileHelper.loadDoubleBridges(pair);
        pairs.get(0).setSideWallPressure(0.5f);
        FileHelper.saveDoubleBridges(pair, pairs);
        assertEquals("0.10,1.5000,0.5000\n", read("试验数据/双桥/P---1.txt"));

        Drilling cross = hole("P", "1", "十字板");
        write("试验数据/十字板/P---1/P---1---重塑土---2.0.txt", "重塑土,2.00,10,4.0000\n");
        write("试验数据/十字板/P---1/P---1---重塑土---2.05.txt", "重塑土,2.05,10,6.0000\n");
        // Asking for depth 2.0 and 重塑土 returns only the 2.0 file's row, not the one from the 2.05
        // file.
        List<CrossBoard> boards = FileHelper.loadCrossBoards(cross, 2.0f, "重塑土");
        assertEquals(1, boards.size());
        boards.get(0).setShearStress(5f);
        FileHelper.saveCrossBoards(cross, 2.0f, "重塑土", boards);
        assertEquals("重塑土,2.00,10,5.0000\n", read("试验数据/十字板/P---1/P---1---重塑土---2.0.txt"));
        assertEquals("重塑土,2.05,10,6.0000\n", read("试验数据/十字板/P---1/P---1---重塑土---2.05.txt"));
        // Every file in the hole's folder is read, one row each here, so two rows in all.
        assertEquals(2, FileHelper.loadAllCrossBoards(cross).size());
        Drilling listed = FileHelper.listCrossBoardDrillings().get(0);
        assertEquals("P 1", listed.getMProjectName() + " " + listed.getMDriNumber());
    }

    @Test
    public void holeOneNeverReachesHoleTwelve() throws Exception {
        Drilling one = hole("P", "1", "单桥");
        // Hole 12's file names begin with P---1, so this checks that hole 1 is matched by its full
        // name: nothing loads for it, and deleting hole 1's data leaves hole 12's file.
        write("参数/单桥/P---12.txt", "zid：5\n测试孔号：12\n");
        write("试验数据/单桥/P---12.txt", "0.10,9.0000\n");
        assertNull(FileHelper.loadSingleBridgeDrilling("P", "1"));
        assertNull(FileHelper.loadSingleBridges(one));
        FileHelper.deleteSingleBridgeData(one);
        assertTrue(dataFile("试验数据/单桥/P---12.txt").exists());

        write("试验数据/单桥/P---1.txt", "0.10,1.0000\n");
        assertEquals(1f, FileHelper.loadSingleBridges(one).get(0).getTipPressure(), 0f);
        // Once hole 1 has its own file, both holes are listed.
        assertEquals(2, FileHelper.listSingleBridgeDrillings().size());
    }

    @Test
    public void probeFilesGroupLinesAndAlarmRoundTrips() throws Exception {
        // Lines are grouped under each 探头编号 line; this file, with S1 twice and S2 without a
        // coefficient, loads as one probe.
        write("探头信息/单桥探头.txt", "探头编号：S1\n系数ps：1.5\n探头编号：S1\n系数ps：9\n探头编号：S2\n");
        assertEquals(1, FileHelper.loadProbeSingleBridges().size());
        write("探头信息/双桥探头.txt", "探头编号：D1\n系数qc：1.1\n系数fs：0.2\n探头编号：D2\n系数qc：3\n系数fs：4\n");
        // The second probe, D2, carries fs as the text 4, exactly as it was written.
        assertEquals("4", FileHelper.loadProbeDoubleBridges().get(1).getFs());
        write("探头信息/十字板探头.txt", "探头编号：C1\n板头系数：7.5\n");
        assertEquals("7.5", FileHelper.loadProbeCrossBoards().get(0).getShearStress());

        // The constructor's first argument is null; the five limits are written one per line as
        // key：value.
        assertTrue(FileHelper.saveAlarmParams(new Alarm(null, "1", "2", "3", "4", "25")));
        assertEquals("ps：1\nqc：2\nfs：3\nshearStress：4\nmaxDeep：25\n", read("报警参数/报警数据.txt"));
        Alarm alarm = FileHelper.loadAlarmParams();
        assertEquals("1 2 3 4 25", alarm.getPs() + " " + alarm.getQc() + " " + alarm.getFs() + " "
                + alarm.getShearStress() + " " + alarm.getDeep());
    }
}
