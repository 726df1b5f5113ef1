package com.teltario.statictouch.util;

import java.text.DecimalFormat;

/**
 * 格式化数值工具类.
 */
public class NumberFormatUtils {

    /**
     * 根据最大值计算间距.
     * @param maxVal 最大值
     * @param maximumIntervals 最多可以分多少个间隔
     */
    public static float computeNiceInterval(float maxVal, int maximumIntervals) {
        double maxIntervalsRaw = (double) maxVal / maximumIntervals;
        // For a negative log the cast rounds toward zero, and for a positive non-integer log the
        // increment below rounds up. Either way the exponent is the ceiling of log10, so mantissa
        // falls in (0.1, 1].
        int exponent = (int) (Math.log10(maxIntervalsRaw));
        if (exponent != Math.log10(maxIntervalsRaw) && Math.log10(maxIntervalsRaw) > 0) {
            exponent++;
        }
        // e.g. maxVal 470 with 5 intervals gives raw 94, exponent 2 and mantissa 0.94, which
        // rounds to 1 for an interval of 100. maxVal 23 gives 4.6 and becomes 5.
        double mantissa = maxIntervalsRaw / Math.pow(10, exponent);
        mantissa = roundUpToNiceStep(mantissa);
        return (float) (mantissa * Math.pow(10, exponent));
    }

    /**
     * Rounds up to the next tenth. Inputs in (0.1, 1] give a result from 0.1 to 1.
     */
    private static double roundUpToNiceStep(double mantissa) {
        if (mantissa <= 0.1) {
            return 0.1;
        } else if (mantissa <= 0.2) {
            return 0.2;
        } else if (mantissa <= 0.3) {
            return 0.3;
        } else if (mantissa <= 0.4) {
            return 0.4;
        } else if (mantissa <= 0.5) {
            return 0.5;
        } else if (mantissa <= 0.6) {
            return 0.6;
        } else if (mantissa <= 0.7) {
            return 0.7;
        } else if (mantissa <= 0.8) {
            return 0.8;
        } else if (mantissa <= 0.9) {
            return 0.9;
        } else {
            return 1;
        }
    }

    /**
     * 格式化成整数.
     * @param value 输入值
     * @return 输出值
     */
    public static String formatInteger(float value) {
        // DecimalFormat rounds HALF_EVEN, so 2.5f gives "2" and 3.5f gives "4". Separators follow
        // the default locale.
        DecimalFormat df = new DecimalFormat("0");
        return df.format(value);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * 格式化成保留1位小数的浮点数.
     * @param value 输入值
     * @return 输出值
     */
    public static String formatOneDecimal(float value) {
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(value);
    }

    /**
     * 格式化成保留2位小数的浮点数.
     * @param value 输入值
     * @return 输出值
     */
    public static String formatTwoDecimals(float value) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(value);
    }

    /**
     * 格式化成保留4位小数的浮点数.
     * @param value 输入值
     * @return 输出值
     */
    public static String formatFourDecimals(float value) {
        DecimalFormat df = new DecimalFormat("0.0000");
        return df.format(value);
    }
}
