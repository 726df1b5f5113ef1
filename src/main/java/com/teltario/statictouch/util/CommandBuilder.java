/*
 * Builds text commands for the device; the depth command puts the integer after the equals sign
 * and ends with CR LF.
 */
package com.teltario.statictouch.util;

/**
 * 生成设备命令的工具类.
 */
public class CommandBuilder {

    private static String commandPrefix = "FDCD";
    private static String commandCodeB = "0C";
    private static String commandCodeC = "01";

    public static String buildDepthCommand(int depth) {
        return "CPT_CMD:SET+DEPTH=" + depth + "\r\n";
    }

}
