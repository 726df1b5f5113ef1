/*
 * Turns local test records into JSON strings and queues them on UploadManager. Drilling header
 * records go out with type 0 and a caller-given commandDesc. Single-bridge, double-bridge and
 * cross-board readings go out with type 1 and testMethod 0, 1 or 2, each carrying a slim
 * DrillingUpload with only zid, serial number and user, so the server can link the reading to its
 * drilling. Every payload is tagged with the uid saved in preferences.
 */
package com.teltario.statictouch.upload;

import android.content.Context;

import com.teltario.statictouch.bean.CrossBoard;
import com.teltario.statictouch.bean.DoubleBridge;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.bean.SingleBridge;
import com.teltario.statictouch.bean.User;
import com.teltario.statictouch.bean.uploadBean.CrossBoardUpload;
import com.teltario.statictouch.bean.uploadBean.DoubleBridgeUpload;
import com.teltario.statictouch.bean.uploadBean.DrillingUpload;
import com.teltario.statictouch.bean.uploadBean.SingleBridgeUpload;
import com.teltario.statictouch.util.Logger;
import com.teltario.statictouch.util.MyApplication;
import com.teltario.statictouch.util.NumberFormatUtils;
import com.teltario.statictouch.util.ResponseParser;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class UploadHelper {

    /**
     * Reads keyUid from the private "user" preferences; with no uid stored the value is -1.
     */
    private static User currentUser() {
        long uid = MyApplication.getAppContext().getSharedPreferences("user",
                Context.MODE_PRIVATE).getLong("keyUid",-1L);
        User user = new User();
        user.setUid(uid);
        return user;
    }

    /**
     * Returns 0 for null or non-numeric input instead of throwing: "12.5" gives 12.5, while "abc"
     * and null give 0.
     */
    private static float parseFloatSafe(String s) {
        try {
            return Float.parseFloat(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0F;
    }

    /**
     * Envelope for readings: type 1, the given testMethod, commandDesc -1 and the payload as data;
     * Gson serialises a HashMap, so the key order in the JSON is not fixed.
     */
    private static <T> String buildReadingJson(int testMethod,T data) {
        Map<String,Object> result = new HashMap<>();
        result.put("type",1);
        result.put("testMethod",testMethod);
        result.put("commandDesc",-1L);
        result.put("data",data);
        return new Gson().toJson(result);
    }

    public static void fillDrillingUpload(DrillingUpload drillingUpload, Drilling drilling) {
        drillingUpload.setUser(currentUser());
        drillingUpload.setZid(drilling.getId());
        drillingUpload.setSerialNum(drilling.getmSerialNum());
        drillingUpload.setmProjectName(drilling.getMProjectName());
        drillingUpload.setmDriNumber(drilling.getMDriNumber());
        drillingUpload.setmEvelation(parseFloatSafe(drilling.getMEvelation()));
        drillingUpload.setmWaterLevel(parseFloatSafe(drilling.getMWaterLevel()));
        drillingUpload.setmHoleDeep(parseFloatSafe(drilling.getMHoleDeep()));
        drillingUpload.setmProbeNumber(drilling.getMProbeNumber());
        String deviceNum = drilling.getmDeviceNum();
        String companyName = drilling.getmCompany();
        Logger.logDebug("UploadHelper","deviceNum = "+deviceNum+"是否为空 "+(deviceNum == null));
        // A missing device number, including the literal text "null", uploads as an empty string
        // with identifier 0. Otherwise the identifier is 1 only for the colon format, and the
        // number sent is whatever ResponseParser.extractValue returns.
        if (NumberFormatUtils.isNullOrEmpty(deviceNum) || "null".equals(deviceNum)) {
            drillingUpload.setCompanyIdentifier(0);
            deviceNum = "";
        } else {
            if (ResponseParser.isColonFormat(deviceNum)) {
                drillingUpload.setCompanyIdentifier(1);
            } else {
                drillingUpload.setCompanyIdentifier(0);
            }
            deviceNum = ResponseParser.extractValue(deviceNum);
        }
        drillingUpload.setDeviceNum(deviceNum);
        Logger.logDebug("UploadHelper","company = "+companyName+".....转换后："+ResponseParser.extractValueOrEmpty(companyName));
        // Company goes through ResponseParser.extractValueOrEmpty, the same parser family used for
        // the device number.
        drillingUpload.setCompany(ResponseParser.extractValueOrEmpty(companyName));
        // These are parsed only when present; like the fields above, a non-numeric string uploads
        // as 0.
        if (drilling.getmProbePS() != null) {
            drillingUpload.setmProbePS(parseFloatSafe(drilling.getmProbePS()));
        }
        if (drilling.getMProbeQC() != null) {
            drillingUpload.setmProbeQC(parseFloatSafe(drilling.getMProbeQC()));
        }
        if (drilling.getMProbeFS() != null) {
            drillingUpload.setmProbeFS(parseFloatSafe(drilling.getMProbeFS()));
        }
        if (drilling.getMProbeShearStress() != null) {
            drillingUpload.setmProbeShearStress(parseFloatSafe(drilling.getMProbeShearStress()));
        }
        drillingUpload.setmTestMethod(drilling.getMTestMethod());
    }

    public static void sendDoubleBridge(UploadManager uploadManager, DoubleBridge bridge) {
        DoubleBridgeUpload upload = new DoubleBridgeUpload();
        DrillingUpload drillingUpload = new DrillingUpload();
        // Only zid, serial number and user are set on the nested drilling; sendDrilling sends the
        // full header.
        drillingUpload.setZid(bridge.getDrilling().getId());
        drillingUpload.setSerialNum(bridge.getDrilling().getmSerialNum());
        drillingUpload.setUser(currentUser());
        upload.setDrilling(drillingUpload);
        upload.setDeep(bridge.getDeep());
        upload.setTipPressure(bridge.getTipPressure());
        upload.setSideWallPressure(bridge.getSideWallPressure());
        upload.setFirstValue(bridge.isFirstValue());
        // testMethod 1 marks double bridge, matching the mapping in buildDrillingJson.
        uploadManager.enqueue(buildReadingJson(1, upload));
    }

    public static void sendSingleBridge(UploadManager uploadManager, SingleBridge singleBridge) {
        SingleBridgeUpload upload = new SingleBridgeUpload();
        DrillingUpload drillingUpload = new DrillingUpload();
        drillingUpload.setZid(singleBridge.getDrilling().getId());
        drillingUpload.setSerialNum(singleBridge.getDrilling().getmSerialNum());
        drillingUpload.setUser(currentUser());
        upload.setDrilling(drillingUpload);
        upload.setDeep(singleBridge.getDeep());
        upload.setTipPressure(singleBridge.getTipPressure());
        upload.setIsFirstValue(singleBridge.isFirstValue());
        // testMethod 0 marks single bridge.
        uploadManager.enqueue(buildReadingJson(0, upload));
    }

    /**
     * Built inline instead of with buildReadingJson, so this envelope has no commandDesc. testMethod 2 is
     * cross board.
     */
    public static void sendCrossBoard(UploadManager uploadManager, Gson gson, CrossBoard crossBoard) {
        CrossBoardUpload upload = new CrossBoardUpload();
        DrillingUpload drillingUpload = new DrillingUpload();
        drillingUpload.setZid(crossBoard.getDrilling().getId());
        drillingUpload.setSerialNum(crossBoard.getDrilling().getmSerialNum());
        drillingUpload.setUser(currentUser());
        upload.setDrilling(drillingUpload);
        upload.setDeep(crossBoard.getDeep());
        upload.setSoilType(crossBoard.getSoilType());
        upload.setTime(crossBoard.getTime());
        upload.setShearStress(crossBoard.getShearStress());
        Map<String, Object> result = new HashMap<>();
        result.put("type", 1);
        result.put("testMethod", 2);
        result.put("data", upload);
        uploadManager.enqueue(gson.toJson(result));
    }

    /**
     * Envelope for drilling headers: type 0 plus the caller's commandDesc. The Chinese method
     * names map to the same codes the reading senders use: 单桥 (single bridge) 0, 双桥 (double
     * bridge) 1, 十字板 (cross board) 2. Any other method leaves testMethod out of the JSON.
     */
    private static String buildDrillingJson(DrillingUpload drillingUpload, Drilling drilling, int commandDesc, Gson gson) {
        Map<String, Object> result = new HashMap<>();
        result.put("type", 0);
        result.put("commandDesc", commandDesc);
        if ("单桥".equals(drilling.getMTestMethod())) {
            result.put("testMethod", 0);
        } else if ("双桥".equals(drilling.getMTestMethod())) {
            result.put("testMethod", 1);
        } else if ("十字板".equals(drilling.getMTestMethod())) {
            result.put("testMethod", 2);
        }
        result.put("data", drillingUpload);
        String json = gson.toJson(result);
        Logger.logDebug("UploadHelper", "result = " + json);
        return json;
    }

    /**
     * Fills a fresh DrillingUpload from the full record and queues it; nothing is written here,
     * and UploadThread sends it when it polls the queue.
     */
    public static void sendDrilling(UploadManager uploadManager, Gson gson, Drilling drilling, int commandDesc) {
        DrillingUpload drillingUpload = new DrillingUpload();
        fillDrillingUpload(drillingUpload, drilling);
        uploadManager.enqueue(buildDrillingJson(drillingUpload, drilling, commandDesc, gson));
    }
}
