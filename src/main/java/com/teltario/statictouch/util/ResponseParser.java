/*
 * Pulls the value out of device responses shaped as key:value or key=value; the format is chosen
 * by whether the third character is a colon.
 */
package com.teltario.statictouch.util;

/**
 * 解析response的工具类.
 */
public class ResponseParser {

    public static boolean isColonFormat(String result) {
        return result.charAt(2) == ':';
    }

    public static String extractValue(String response) {
        if (isColonFormat(response)) {
            return response.split(":")[1];
        }
        return response.split("=")[1];
    }

    public static String extractValueOrEmpty(String response) {
        if (NumberFormatUtils.isNullOrEmpty(response) || "null".equals(response)) {
            return "";
        }
        return response.split("=")[1];
    }

    public static int[] parseIntArray(String response) {
        // Fixed at five slots: a response like "X=1|2|3" yields {1,2,3,0,0}, and more than five
        // parts overflow the array.
        int[] values = new int[5];
        response = response.replace(" ", "");
        String[] results = response.split("=")[1].split("\\|");
        for (int i = 0; i < results.length; i++) {
            values[i] = Integer.parseInt(results[i]);
        }
        return values;
    }
}
