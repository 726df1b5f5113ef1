/*
 * Stores and reads drilling parameters, probe lists, alarm thresholds and single-bridge,
 * double-bridge and cross-board test rows as plain text files under AppConfig.storagePath, and
 * every method is static. Parameter, probe and alarm files hold one "key：value" pair per line,
 * split on the full-width colon. Test rows are comma-separated fields in a fixed column order that
 * each save method writes and the matching load method reads back. Files are found by exact name
 * through findDrillingFile or the same "---"-joined naming, and the three test-data save methods
 * only overwrite a file that already exists. Every reader and writer is closed through
 * closeQuietly, and most failures are caught and end in a null, partial or unchanged result rather
 * than an exception.
 */
package com.teltario.statictouch.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.teltario.statictouch.R;
import com.teltario.statictouch.bean.Alarm;
import com.teltario.statictouch.bean.CrossBoard;
import com.teltario.statictouch.bean.DoubleBridge;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.bean.ProbeCrossBoard;
import com.teltario.statictouch.bean.ProbeDoubleBridge;
import com.teltario.statictouch.bean.ProbeSingleBridge;
import com.teltario.statictouch.bean.SingleBridge;
import com.teltario.statictouch.storage.AppConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that map drillings to text files under AppConfig.storagePath. Parameters live
 * under "参数", test data under "试验数据", and probe and alarm settings in their own folders. Names
 * follow "project---drill", and lookups match that exact name.
 */
public class FileHelper {

    /**
     * Captured once when the class is loaded. Only writeDrillingInfo uses it, to look up the label
     * strings it writes before each value.
     */
    private static Context appContext = MyApplication.getAppContext();

    /**
     * 读取指定钻孔的钻孔参数
     */
    private static Drilling loadDrilling(File rootFile, String projectName, String drillNumber) {
        // dri only carries project name and drill number for the file lookup, and the result is
        // read into a new Drilling. Null means no file matched or reading failed.
        Drilling dri = new Drilling();
        dri.setMProjectName(projectName);
        dri.setMDriNumber(drillNumber);
        File drillFile = findDrillingFile(rootFile, dri);
        if (drillFile == null) {
            return null;
        }

        // A second, empty Drilling is filled from the file, so the result carries only the keys
        // the file contains. The lookup object's names are not copied over.
        return readDrillingFile(new Drilling(), drillFile);
    }

    /**
     * 逐行解析“键：值”格式的钻孔参数文件，读取失败时返回null
     */
    private static Drilling readDrillingFile(Drilling drilling, File drillFile) {
        BufferedReader reader = null;
        try {
            FileInputStream fis = new FileInputStream(drillFile);
            reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!NumberFormatUtils.isNullOrEmpty(line)) {
                    // Splitting on the full-width colon means a line that uses an ASCII colon
                    // never matches a key. Only details[1] is kept, which cuts a value at any
                    // second full-width colon: "测试孔号：A：1" stores "A".
                    String[] details = line.split("：");
                    // String.split drops trailing empty strings, so a key with an empty value such
                    // as "流水号：" gives one element and is skipped. That field keeps the value the
                    // new Drilling started with.
                    if (details.length <= 1) {
                        continue;
                    }
                    // Keys must match exactly, with no surrounding spaces, and unknown keys are
                    // ignored.
                    switch (details[0]) {
                        case "zid":
                            // A non-numeric zid throws NumberFormatException, and the catch turns
                            // that into a null result for the whole file, not just this field.
                            drilling.setId(Long.parseLong(details[1]));
                            break;
                        case "流水号":
                            drilling.setmSerialNum(details[1]);
                            break;
                        case "工程名称":
                            drilling.setMProjectName(details[1]);
                            break;
                        case "测试孔号":
                            drilling.setMDriNumber(details[1]);
                            break;
                        case "孔口标高(m)":
                            drilling.setMEvelation(details[1]);
                            break;
                        case "地下水位(m)":
                            drilling.setMWaterLevel(details[1]);
                            break;
                        case "测试孔深(m)":
                            drilling.setMHoleDeep(details[1]);
                            break;
                        case "探头编号":
                            drilling.setMProbeNumber(details[1]);
                            break;
                        case "探头系数ps(kpa/1)":
                            drilling.setmProbePS(details[1]);
                            break;
                        case "探头系数qc(kpa/1)":
                            drilling.setMProbeQC(details[1]);
                            break;
                        case "探头系数fs(kpa/1)":
                            drilling.setMProbeFS(details[1]);
                            break;
                        case "板头系数(kpa/1)":
                            drilling.setMProbeShearStress(details[1]);
                            break;
                        case "测试方法":
                            Logger.logDebug("FileHelper", "读取出来的测试方法是：" + details[1]);
                            drilling.setMTestMethod(details[1]);
                            break;
                        case "仪器编号":
                            drilling.setmDeviceNum(details[1]);
                            Logger.logDebug("FileHelper", "仪器编号 = " + details[1]);
                            break;
                        case "生产厂家":
                            drilling.setmCompany(details[1]);
                            Logger.logDebug("FileHelper", "生产厂家 = " + details[1]);
                            break;
                    }
                }
            }

            // The drilling passed in is filled in place and returned.
            return drilling;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("FileHelper", e.toString());
        } finally {
            // Closing the BufferedReader also closes the FileInputStream it wraps.
            closeQuietly(reader);
        }

        // Reached only after an exception, so a partly filled drilling is never returned.
        return null;
    }

    /**
     * Looks the parameter file up in 参数/单桥 and returns null when it is absent or cannot be read.
     */
    public static Drilling loadSingleBridgeDrilling(String projectName,
                                                    String drillNumber) {
        return loadDrilling(getSingleBridgeParamDir(), projectName, drillNumber);
    }

    /**
     * Same lookup, in 参数/双桥.
     */
    public static Drilling loadDoubleBridgeDrilling(String projectName,
                                                    String drillNumber) {
        return loadDrilling(getDoubleBridgeParamDir(), projectName, drillNumber);
    }

    /**
     * Same lookup, in 参数/十字板.
     */
    public static Drilling loadCrossBoardDrilling(String projectName,
                                                  String drillNumber) {
        return loadDrilling(getCrossBoardParamDir(), projectName, drillNumber);
    }

    /**
     * 寻找指定的钻孔参数文件
     *
     * @param dataDir  存放数据的根目录
     * @param drilling 钻孔
     * @return 如果找到，返回钻孔参数文件；否则，返回null。
     */
    public static File findDrillingFile(File dataDir, Drilling drilling) {
        // A missing folder gives null. So does a path that is not a directory, for which listFiles
        // gives null, and an empty folder.
        if (!dataDir.exists()) {
            return null;
        }

        File[] paramFiles = dataDir.listFiles();
        if (paramFiles == null) {
            return null;
        }

        if (paramFiles.length == 0) {
            return null;
        }

        // Linear scan with a case-sensitive exact match: project "A" and drill "7" match only
        // "A---7.txt". A null name part becomes the text "null" in the expected name.
        for (int i = 0; i < paramFiles.length; i++) {
            File drillingFile = paramFiles[i];

            // 文件名称为：“工程名称---钻孔号.txt”
            if (drillingFile.getName().equals(drilling.getMProjectName() + "---" + drilling.getMDriNumber() + ".txt")) {
                // Names are unique within a folder, so at most one file can match.
                return drillingFile;
            }
        }

        return null;
    }

    /**
     * 读取某个深度下的某次测试的十字板
     *
     * @param drilling   钻孔
     * @param deep 深度
     * @param testNumber 测试编号
     */
    public static List<CrossBoard> loadCrossBoards(Drilling drilling, float deep,
                                                   String testNumber) {
        // The list is built before the checks, but every early exit returns null rather than the
        // empty list, so callers must handle null.
        List<CrossBoard> crossBoards = new ArrayList<>();
        File dataDir = getCrossBoardDir(drilling);
        if (!dataDir.exists()) {
            return null;
        }

        File[] dataFiles = dataDir.listFiles();
        if (dataFiles == null) {
            return null;
        }

        if (dataFiles.length == 0) {
            return null;
        }

        File readFile = null;
        for (int i = 0; i < dataFiles.length; i++) {
            File drillingFile = dataFiles[i];
            // The depth is appended through Float.toString, so 2f becomes "2.0" and 1.5f becomes
            // "1.5". For project "P", drill "3", test "1" and deep 2f, the file name must be
            // "P---3---1---2.0.txt".
            if (drillingFile.getName().equals(drilling.getMProjectName()
                    + "---"
                    + drilling.getMDriNumber()
                    + "---" + testNumber + "---" + deep + ".txt")) {
                readFile = drillingFile;
                break;
            }
        }
        if (readFile == null) {
            return null;
        }

        // readCrossBoards swallows parse errors, so a damaged file yields the rows read before the
        // bad line, possibly none.
        readCrossBoards(crossBoards, readFile);
        return crossBoards;
    }

    /**
     * 保存单桥数据到文件中
     */
    public static void saveSingleBridges(Drilling drilling,
                                         List<SingleBridge> singleBridges) {
        // A null list writes nothing. An empty list still truncates the matched file to zero
        // length.
        if (singleBridges == null) {
            return;
        }

        // Only a file that findDrillingFile already finds is rewritten. This method never creates
        // one, so when no "project---drill.txt" exists the data is dropped with no signal.
        File dataFile = findDrillingFile(getSingleBridgeDir(), drilling);
        if (dataFile == null) {
            return;
        }

        BufferedWriter writer = null;
        try {
            // Opening with append false truncates at once, so an exception while writing leaves
            // the file holding only the rows written so far.
            FileOutputStream fos = new FileOutputStream(dataFile, false);
            writer = new BufferedWriter(new OutputStreamWriter(fos));
            for (int i = 0; i < singleBridges.size(); i++) {
                SingleBridge bridge = singleBridges.get(i);
                // Each row is "deep,tip" in list order, the layout loadSingleBridges reads back
                // with Float.parseFloat. Both formatted values must therefore be text
                // Float.parseFloat accepts.
                writer.write(NumberFormatUtils.formatTwoDecimals(bridge.getDeep()));
                writer.write(",");
                writer.write(NumberFormatUtils.formatFourDecimals(bridge.getTipPressure()));
                writer.write("\n");
            }

            writer.flush();
        } catch (Exception e) {
            // Failures are only printed, and the caller gets no result to check.
            e.printStackTrace();
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * 保存双桥数据
     */
    public static void saveDoubleBridges(Drilling drilling,
                                         List<DoubleBridge> doubleBridges) {
        if (doubleBridges == null) {
            return;
        }

        // As in saveSingleBridges, only an existing file in 试验数据/双桥 is overwritten.
        File dataFile = findDrillingFile(getDoubleBridgeDir(), drilling);
        if (dataFile == null) {
            return;
        }

        BufferedWriter writer = null;
        try {
            // The one-argument constructor also truncates, the same as append false.
            FileOutputStream fos = new FileOutputStream(dataFile);
            writer = new BufferedWriter(new OutputStreamWriter(fos));
            for (int i = 0; i < doubleBridges.size(); i++) {
                DoubleBridge bridge = doubleBridges.get(i);
                // The row layout "deep,tip,sideWall" must stay in the order loadDoubleBridges
                // parses, indexes 0, 1 and 2.
                writer.write(NumberFormatUtils.formatTwoDecimals(bridge.getDeep()));
                writer.write(",");
                writer.write(NumberFormatUtils.formatFourDecimals(bridge.getTipPressure()));
                writer.write(",");
                writer.write(NumberFormatUtils.formatFourDecimals(bridge.getSideWallPressure()));
                writer.write("\n");
            }
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(writer);
        }
    }

    /*
     * 保存十字板数据. 文件名格式：工程名称---钻孔号---测试编号---深度
     */
    public static void saveCrossBoards(Drilling currentDrilling,
                                       float deep, String testNumber,
                                       List<CrossBoard> crossBoards) {
        if (crossBoards == null) {
            return;
        }

        // A drilling's test data lives in its own folder, and the per-test file must already exist
        // there. A missing folder, an empty folder or an unmatched name writes nothing.
        File dataDir = getCrossBoardDir(currentDrilling);
        if (!dataDir.exists()) {
            return;
        }

        File[] dataFiles = dataDir.listFiles();
        if (dataFiles == null) {
            return;
        }

        if (dataFiles.length == 0) {
            return;
        }

        File dataFile = null;
        for (int i = 0; i < dataFiles.length; i++) {
            File drillingFile = dataFiles[i];
            // Same exact-name rule as loadCrossBoards, so the depth text in the file name must be
            // Float.toString of deep, e.g. "2.0" for 2f.
            if (drillingFile.getName().equals(currentDrilling.getMProjectName()
                    + "---"
                    + currentDrilling.getMDriNumber()
                    + "---" + testNumber + "---" + deep + ".txt")) {
                dataFile = drillingFile;
                break;
            }
        }
        if (dataFile == null) {
            return;
        }

        BufferedWriter writer = null;
        try {
            FileOutputStream fos = new FileOutputStream(dataFile);
            writer = new BufferedWriter(new OutputStreamWriter(fos));
            for (int i = 0; i < crossBoards.size(); i++) {
                CrossBoard crossBoard = crossBoards.get(i);
                // The column order is soil type, depth, time, shear stress, matching
                // readCrossBoards. Soil type and time are written through string concatenation, so
                // a null soil type is stored as "null". A soil type containing a comma would shift
                // every later column when read back.
                writer.write(crossBoard.getSoilType() + "");
                writer.write(",");
                writer.write(NumberFormatUtils.formatTwoDecimals(crossBoard.getDeep()));
                writer.write(",");
                writer.write(crossBoard.getTime() + "");
                writer.write(",");
                writer.write(NumberFormatUtils.formatFourDecimals(crossBoard.getShearStress()));
                writer.write("\n");
            }
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Writes each label string from resources directly followed by its value, one per line, then
     * only the coefficient lines that fit the test method. The given file is overwritten, and
     * exportDrillingInfoAsync creates it first.
     */
    public static void writeDrillingInfo(Drilling drilling, File dataFile, Handler handler, int exportSuccessMsg) {
        BufferedWriter writer = null;
        try {
            FileOutputStream fos = new FileOutputStream(dataFile);
            writer = new BufferedWriter(new OutputStreamWriter(fos));
            // A null getter value is written as the text "null".
            writer.write(appContext.getResources().getString(R.string.zid) + drilling.getId());
            writer.write("\n");
            writer.write(appContext.getResources().getString(R.string.serial_num) + drilling.getmSerialNum());
            writer.write("\n");
            writer.write(appContext.getResources().getString(R.string.project_name) + drilling.getMProjectName());
            writer.write("\n");
            writer.write(appContext.getResources().getString(R.string.drilling_number) + drilling.getMDriNumber());
            writer.write("\n");
            writer.write(appContext.getResources().getString(R.string.elevation) + drilling.getMEvelation());
            writer.write("\n");
            writer.write(appContext.getResources().getString(R.string.water_level) + drilling.getMWaterLevel());
            writer.write("\n");
            writer.write(appContext.getResources().getString(R.string.hole_deep) + drilling.getMHoleDeep());
            writer.write("\n");
            writer.write(appContext.getResources().getString(R.string.probe_number) + drilling.getMProbeNumber());
            writer.write("\n");
            writer.write(appContext.getResources().getString(R.string.test_method) + drilling.getMTestMethod());
            writer.write("\n");
            writer.write(appContext.getResources().getString(R.string.device_num) + drilling.getmDeviceNum());
            writer.write("\n");
            writer.write(appContext.getResources().getString(R.string.company) + drilling.getmCompany());
            writer.write("\n");
            // The method text is compared exactly. 双桥 writes qc then fs, and any value other than
            // 单桥, 双桥 or 十字板 writes no coefficient line.
            if ("单桥".equals(drilling.getMTestMethod())) {
                writer.write(appContext.getResources().getString(R.string.probe_ps) + drilling.getmProbePS());
                writer.write("\n");
            } else if ("双桥".equals(drilling.getMTestMethod())) {
                writer.write(appContext.getResources().getString(R.string.probe_qc) + drilling.getMProbeQC());
                writer.write("\n");
                writer.write(appContext.getResources().getString(R.string.probe_fs) + drilling.getMProbeFS());
                writer.write("\n");
            } else if ("十字板".equals(drilling.getMTestMethod())) {
                writer.write(appContext.getResources().getString(R.string.probe_cross_board) + drilling.getMProbeShearStress());
                writer.write("\n");
            }
            writer.flush();
            // Sent only when every line was written; a failed write sends no message.
            handler.sendEmptyMessage(exportSuccessMsg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * 导出某个钻孔的详细信息到文件中
     */
    public static void exportDrillingInfoAsync(final Drilling drilling, final File dir, final Handler handler, final int notExistMsg, final int exportSuccessMsg) {
        // The work runs on TaskExecutor.executor. The handler messages are the only result seen by
        // the caller: notExistMsg when storage is not mounted or the file cannot be created,
        // exportSuccessMsg after a successful write.
        TaskExecutor.executor.execute(new Runnable() {
            // Runs on an executor thread, so the Handler is what carries the outcome back to the
            // thread that owns it.
            @Override
            public void run() {
                if (!isExternalStorageMounted()) {
                    handler.sendEmptyMessage(notExistMsg);
                    return;
                }

                // A failure to create the folder is not detected here. It surfaces as the
                // IOException from createNewFile below.
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // This is the same "project---drill.txt" name that findDrillingFile looks for.
                File file = new File(dir, drilling.getMProjectName() + "---"
                        + drilling.getMDriNumber() + ".txt");
                if (file.exists()) {
                    // Deleting and then creating gives a fresh empty file. If createNewFile
                    // throws, writeDrillingInfo never runs and notExistMsg reports the failure.
                    file.delete();
                }

                try {
                    file.createNewFile();
                    writeDrillingInfo(drilling, file, handler, exportSuccessMsg);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(notExistMsg);
                }
            }
        });
    }

    /**
     * Null is ignored, so callers can pass a reader or writer that was never assigned because
     * opening failed. A close error is printed and not rethrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Single-bridge data files sit flat in one folder, one per drilling, named as findDrillingFile
     * expects. This getter and the ones below, except getWordDir, only build a path and create
     * nothing.
     */
    public static File getSingleBridgeDir() {
        return new File(AppConfig.storagePath, "试验数据/单桥");
    }

    public static File getDoubleBridgeDir() {
        return new File(AppConfig.storagePath, "试验数据/双桥");
    }

    /**
     * Cross-board data gets one folder per drilling, holding one file per test number and depth.
     * Project "P" with drill "3" uses 试验数据/十字板/P---3.
     */
    public static File getCrossBoardDir(Drilling drilling) {
        return new File(AppConfig.storagePath, "试验数据/十字板/" + drilling.getMProjectName() + "---" + drilling.getMDriNumber());
    }

    public static File getSingleBridgeParamDir() {
        return new File(AppConfig.storagePath, "参数/单桥");
    }

    public static File getDoubleBridgeParamDir() {
        return new File(AppConfig.storagePath, "参数/双桥");
    }

    public static File getCrossBoardParamDir() {
        return new File(AppConfig.storagePath, "参数/十字板");
    }

    /**
     * loadLatestDrilling reads the first file listed in this folder.
     */
    public static File getLatestParamDir() {
        return new File(AppConfig.storagePath, "参数/最新");
    }

    /**
     * Unlike the other getters, this one creates the folder when it is missing, and the mkdirs
     * result is not checked.
     */
    public static File getWordDir() {
        File wordDir = new File(AppConfig.storagePath, "word");
        if (!wordDir.exists()) {
            wordDir.mkdirs();
        }

        return wordDir;
    }

    /**
     * Null, empty, missing or non-directory paths do nothing. It deletes every plain file beneath
     * the path but leaves all directories in place, the top one and each emptied subfolder
     * included, and ignores File.delete results.
     */
    public static void deleteFilesRecursively(String directoryPath) {
        if (directoryPath == null || "".equals(directoryPath)) {
            return;
        }

        File f = new File(directoryPath);
        if (!f.isDirectory()) {
            return;
        }

        File[] files = f.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                deleteFilesRecursively(file.getAbsolutePath());
            } else {
                file.delete();
            }
        }
    }

    /**
     * 读取十字板文件中的数据
     *
     * @param crossBoards 返回读取的数据
     * @param readFile    读取的源文件
     */
    private static void readCrossBoards(List<CrossBoard> crossBoards,
                                        File readFile) {
        BufferedReader reader = null;
        try {
            FileInputStream fis = new FileInputStream(readFile);
            reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            // Reading stops at the first line that fails. Fewer than four comma fields, a blank
            // line or an unparsable number throws, and the catch ends the loop with the earlier
            // rows kept in the list.
            while ((line = reader.readLine()) != null) {
                String[] detail = line.split(",");
                CrossBoard crossBoard = new CrossBoard();
                // "clay,2.00,30,1.2500" gives soil type "clay", depth 2.0, time 30 and shear
                // stress 1.25. Fields past the fourth are ignored.
                crossBoard.setSoilType(detail[0]);
                crossBoard.setDeep(Float.parseFloat(detail[1]));
                crossBoard.setTime(Long.parseLong(detail[2]));
                crossBoard.setShearStress(Float.parseFloat(detail[3]));
                crossBoards.add(crossBoard);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
    }

    /*
     * keys : ps qc fs shearStress maxDeep
     */
    public static Alarm loadAlarmParams() {
        // A missing folder or file, or any line that throws, returns null instead of a partial
        // Alarm.
        Alarm alarm = new Alarm();
        File dir = new File(AppConfig.storagePath, "报警参数");
        if (!dir.exists()) {
            // Null here cannot be told apart from a read error by the caller.
            return null;
        }

        File file = new File(dir, "报警数据.txt");
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        String line;
        try {
            FileInputStream fis = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fis));
            while ((line = reader.readLine()) != null) {
                // A known key with nothing after the colon, such as "ps：", splits to one element,
                // so detail[1] throws and the whole load returns null. A blank line or an unknown
                // key is skipped.
                String[] detail = line.split("：");
                String key = detail[0];
                switch (key) {
                    case "ps":
                        alarm.setPs(detail[1]);
                        break;
                    case "qc":
                        alarm.setQc(detail[1]);
                        break;
                    case "fs":
                        alarm.setFs(detail[1]);
                        break;
                    case "shearStress":
                        alarm.setShearStress(detail[1]);
                        break;
                    case "maxDeep":
                        alarm.setDeep(detail[1]);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(reader);
        }

        return alarm;
    }

    /**
     * 保存报警参数, one "key：value" line for each of the keys loadAlarmParams reads. Returns false
     * when storage is not mounted or the write fails.
     */
    public static boolean saveAlarmParams(Alarm alarm) {
        // Only a writable mount counts, as isExternalStorageMounted checks for MEDIA_MOUNTED.
        if (!isExternalStorageMounted()) {
            return false;
        }
        File dir = new File(AppConfig.storagePath, "报警参数");
        if (!dir.exists()) {
            // If mkdirs fails, the FileOutputStream below throws and the method returns false.
            dir.mkdirs();
        }

        BufferedWriter writer = null;
        try {
            FileOutputStream fos = new FileOutputStream(new File(dir, "报警数据.txt"));
            writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
            // An empty value is written as "ps：", which loadAlarmParams cannot read back and
            // answers with null. A null value is written and read back as the text "null".
            writer.write("ps：" + alarm.getPs());
            writer.write("\n");
            writer.write("qc：" + alarm.getQc());
            writer.write("\n");
            writer.write("fs：" + alarm.getFs());
            writer.write("\n");
            writer.write("shearStress：" + alarm.getShearStress());
            writer.write("\n");
            writer.write("maxDeep：" + alarm.getDeep());
            writer.write("\n");
            writer.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    public static List<SingleBridge> loadSingleBridges(Drilling drilling) {
        // Returns null only when no data file matches. Once the file is found, a read or parse
        // error yields the rows parsed before it, possibly an empty list.
        List<SingleBridge> bridges = new ArrayList<>();
        File dataDir = getSingleBridgeDir();
        File dataFile = findDrillingFile(dataDir, drilling);
        if (dataFile == null) {
            return null;
        }

        BufferedReader reader = null;
        String line;
        try {
            FileInputStream fis = new FileInputStream(dataFile);
            reader = new BufferedReader(new InputStreamReader(fis));
            while ((line = reader.readLine()) != null) {
                // Fields past the second are ignored, so a three-field row still loads its depth
                // and tip.
                String[] details = line.split(",");
                SingleBridge singleBridge = new SingleBridge();
                singleBridge.setDeep(Float.parseFloat(details[0]));
                singleBridge.setTipPressure(Float.parseFloat(details[1]));
                bridges.add(singleBridge);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }

        return bridges;
    }

    public static List<DoubleBridge> loadDoubleBridges(Drilling drilling) {
        List<DoubleBridge> bridges = new ArrayList<>();
        File dataDir = getDoubleBridgeDir();
        File dataFile = findDrillingFile(dataDir, drilling);
        if (dataFile == null) {
            return null;
        }

        BufferedReader reader = null;
        String line;
        try {
            FileInputStream fis = new FileInputStream(dataFile);
            reader = new BufferedReader(new InputStreamReader(fis));
            while ((line = reader.readLine()) != null) {
                // Needs three comma fields. A row with two throws and ends the read, keeping the
                // earlier rows.
                String[] details = line.split(",");
                DoubleBridge doubleBridge = new DoubleBridge();
                doubleBridge.setDeep(Float.parseFloat(details[0]));
                doubleBridge.setTipPressure(Float.parseFloat(details[1]));
                doubleBridge.setSideWallPressure(Float.parseFloat(details[2]));
                bridges.add(doubleBridge);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }

        return bridges;
    }

    public static void deleteSingleBridgeData(Drilling drilling) {
        File dataDir = getSingleBridgeDir();
        if (!dataDir.exists()) {
            return;
        }

        File file = findDrillingFile(dataDir, drilling);
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        // The delete result is ignored, and the method reports nothing either way.
        file.delete();
    }

    public static void deleteDoubleBridgeData(Drilling drilling) {
        File dataDir = getDoubleBridgeDir();
        if (!dataDir.exists()) {
            return;
        }

        File file = findDrillingFile(dataDir, drilling);
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        file.delete();
    }

    public static void deleteCrossBoardData(Drilling drilling) {
        File dataDir = getCrossBoardDir(drilling);
        if (!dataDir.exists()) {
            return;
        }

        deleteFilesRecursively(dataDir.getAbsolutePath());
        // File.delete removes only an empty directory. This takes effect only when the drilling's
        // folder had no subfolders, since deleteFilesRecursively leaves those behind.
        dataDir.delete();
    }

    public static List<ProbeCrossBoard> loadProbeCrossBoards() {
        List<ProbeCrossBoard> crossBoards = new ArrayList<>();
        // All three probe loaders read from the 探头信息 folder, one file per probe type.
        File dir = new File(AppConfig.storagePath, "探头信息");
        if (!dir.exists()) {
            return null;
        }

        File file = new File(dir, "十字板探头.txt");
        if (!file.exists()) {
            return null;
        }

        BufferedReader reader = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fis));
            // Only the text after the first full-width colon on each line is kept. Key names are
            // ignored and meaning comes from position. A line without that colon, blank lines
            // included, throws, and the whole load returns null.
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                String detail = line.split("：")[1];
                lines.add(detail);
            }

            int index = 0;
            // Values pair up as number, then shear stress. Integer division drops an unpaired last
            // value, so five lines give two probes.
            for (int i = 0; i < lines.size() / 2; i++) {
                ProbeCrossBoard crossBoard = new ProbeCrossBoard();
                crossBoard.setNumber(lines.get(index++));
                crossBoard.setShearStress(lines.get(index++));
                // Duplicates are skipped as judged by ProbeCrossBoard's equals method, keeping the
                // first occurrence.
                if (!crossBoards.contains(crossBoard)) {
                    crossBoards.add(crossBoard);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(reader);
        }

        return crossBoards;
    }

    public static List<ProbeSingleBridge> loadProbeSingleBridges() {
        List<ProbeSingleBridge> bridges = new ArrayList<>();
        File dir = new File(AppConfig.storagePath, "探头信息");
        if (!dir.exists()) {
            return null;
        }

        File file = new File(dir, "单桥探头.txt");
        if (!file.exists()) {
            return null;
        }

        BufferedReader reader = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fis));
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                String detail = line.split("：")[1];
                lines.add(detail);
            }

            int index = 0;
            // Pairs are number, then ps, read by position as in loadProbeCrossBoards.
            for (int i = 0; i < lines.size() / 2; i++) {
                ProbeSingleBridge bridge = new ProbeSingleBridge();
                bridge.setNumber(lines.get(index++));
                bridge.setPs(lines.get(index++));
                if (!bridges.contains(bridge)) {
                    bridges.add(bridge);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(reader);
        }

        return bridges;
    }

    public static List<ProbeDoubleBridge> loadProbeDoubleBridges() {
        List<ProbeDoubleBridge> bridges = new ArrayList<>();
        File dir = new File(AppConfig.storagePath, "探头信息");
        if (!dir.exists()) {
            return null;
        }

        File file = new File(dir, "双桥探头.txt");
        if (!file.exists()) {
            return null;
        }

        BufferedReader reader = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fis));
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                String detail = line.split("：")[1];
                lines.add(detail);
            }

            int index = 0;
            // Groups of three: number, qc, fs. Seven lines give two probes, and the seventh value
            // is dropped.
            for (int i = 0; i < lines.size() / 3; i++) {
                ProbeDoubleBridge bridge = new ProbeDoubleBridge();
                bridge.setNumber(lines.get(index++));
                bridge.setQc(lines.get(index++));
                bridge.setFs(lines.get(index++));
                if (!bridges.contains(bridge)) {
                    bridges.add(bridge);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(reader);
        }

        return bridges;
    }

    public static List<Drilling> listSingleBridgeDrillings() {
        List<Drilling> drillings = new ArrayList<>();
        // Returns null for a missing or empty folder rather than an empty list.
        File dir = getSingleBridgeDir();
        if (!dir.exists()) {
            return null;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }

        if (files.length == 0) {
            return null;
        }

        // Every entry in the folder is parsed as a name. One without "---" makes details[1] throw
        // ArrayIndexOutOfBoundsException, which is not caught and leaves this method.
        for (int i = 0; i < files.length; i++) {
            // 存储的文件名称为：“工程名称---钻孔号.txt”
            String[] details = files[i].getName().split("---");
            Drilling drilling = new Drilling();
            drilling.setMProjectName(details[0]);
            // The drill number is the text before the first dot: "P---3.txt" gives project "P" and
            // drill "3", and "P---3.1.txt" gives drill "3". A second part made only of dots splits
            // to nothing and adds no entry.
            String[] splits = details[1].split("\\.");
            if (splits.length > 0) {
                drilling.setMDriNumber(splits[0]);
                drillings.add(drilling);
            }
        }
        return drillings;
    }

    public static List<Drilling> listDoubleBridgeDrillings() {
        List<Drilling> drillings = new ArrayList<>();
        File dir = getDoubleBridgeDir();
        if (!dir.exists()) {
            return null;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }

        if (files.length == 0) {
            return null;
        }

        // Same parsing as listSingleBridgeDrillings, over 试验数据/双桥.
        for (int i = 0; i < files.length; i++) {
            // 存储的文件名称为：“工程名称---钻孔号.txt”
            String[] details = files[i].getName().split("---");
            Drilling drilling = new Drilling();
            drilling.setMProjectName(details[0]);
            String[] splits = details[1].split("\\.");
            if (splits.length > 0) {
                drilling.setMDriNumber(splits[0]);
                drillings.add(drilling);
            }
        }
        return drillings;
    }

    public static List<Drilling> listCrossBoardDrillings() {
        List<Drilling> drillings = new ArrayList<>();
        // Every entry of the cross-board folder, files included, is read as one drilling.
        File dir = new File(AppConfig.storagePath, "试验数据/十字板");
        if (!dir.exists()) {
            return null;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }

        if (files.length == 0) {
            return null;
        }

        for (int i = 0; i < files.length; i++) {
            // 存储的文件夹名称为：“工程名称---钻孔号”
            String[] details = files[i].getName().split("---");
            Drilling drilling = new Drilling();
            drilling.setMProjectName(details[0]);
            drilling.setMDriNumber(details[1]);
            drillings.add(drilling);
        }
        return drillings;
    }

    public static List<CrossBoard> loadAllCrossBoards(Drilling currentDrilling) {
        List<CrossBoard> crossBoards = new ArrayList<>();
        File dataDir = getCrossBoardDir(currentDrilling);
        if (!dataDir.exists()) {
            return null;
        }

        File[] dataFiles = dataDir.listFiles();
        if (dataFiles == null) {
            return null;
        }

        if (dataFiles.length == 0) {
            return null;
        }

        // Rows from all files go into one list, file after file in listFiles order, which the File
        // API leaves unspecified. A bad line ends only its own file, because each readCrossBoards
        // call catches its own errors.
        for (int i = 0; i < dataFiles.length; i++) {
            File crossBoardFile = dataFiles[i];
            readCrossBoards(crossBoards, crossBoardFile);
        }

        return crossBoards;
    }

    public static List<String> listCrossBoardTestNumbers(Drilling drilling) {
        List<String> testNumbers = new ArrayList<>();
        // Like the other cross-board methods, this one works on the single folder named after the
        // drilling's project and drill number.
        File dataDir = getCrossBoardDir(drilling);
        if (!dataDir.exists()) {
            return null;
        }

        File[] dataFiles = dataDir.listFiles();
        if (dataFiles == null) {
            return null;
        }

        if (dataFiles.length == 0) {
            return null;
        }

        for (int i = 0; i < dataFiles.length; i++) {
            String[] details = dataFiles[i].getName().split("---");
            // Each file name needs at least four "---" fields. The fourth field, less its ".txt",
            // is collected once, in first-seen order, so 2.5 stays "2.5".
            String[] splits = details[3].split("\\.txt$");
            if (splits.length > 0 && !testNumbers.contains(splits[0])) {
                testNumbers.add(splits[0]);
            }

        }
        // Order follows listFiles, and duplicates are already excluded.
        return testNumbers;
    }

    /**
     * 加载最近使用的钻孔参数
     */
    public static Drilling loadLatestDrilling() {
        File dir = getLatestParamDir();
        if (!dir.exists()) {
            return null;
        }

        File[] files = dir.listFiles();
        // Only files[0] is read. With several files, which one comes first depends on listFiles,
        // which gives no order.
        if (files.length <= 0) {
            return null;
        }

        // Returns null if the file cannot be read or its zid value is not a number.
        return readDrillingFile(new Drilling(), files[0]);
    }

    public static File[] listCrossBoardFiles(Drilling drilling) {
        File dataDir = getCrossBoardDir(drilling);
        if (!dataDir.exists()) {
            return null;
        }

        // Unlike the loaders, an empty folder gives an empty array here, not null.
        return dataDir.listFiles();
    }

    /**
     * Null when no "project---drill.txt" exists in 试验数据/单桥.
     */
    public static File getSingleBridgeFile(Drilling drilling) {
        return findDrillingFile(getSingleBridgeDir(), drilling);
    }

    public static File getDoubleBridgeFile(Drilling drilling) {
        return findDrillingFile(getDoubleBridgeDir(), drilling);
    }

    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount reports false and saveAlarmParams and
        // exportDrillingInfoAsync refuse to write.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
