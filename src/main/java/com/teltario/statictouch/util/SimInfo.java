/*
 * Eager singleton that wraps the telephony service to read the SIM subscriber ID.
 */
package com.teltario.statictouch.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 获取设备Sim卡信息的工具类.
 * 主要用来获取IMSI
 */
public class SimInfo {

    /**
     * Created when the class loads, so the app context must already be set in
     * MyApplication.onCreate.
     */
    private static SimInfo instance = new SimInfo();
    private Context context;
    private TelephonyManager telephonyManager;

    public static SimInfo getInstance() {
        return instance;
    }

    private SimInfo() {
        context = MyApplication.getAppContext();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getSubscriberId() {
        return telephonyManager.getSubscriberId();
    }

}
