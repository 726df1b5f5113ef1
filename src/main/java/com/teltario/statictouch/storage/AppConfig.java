/*
 * Shared constants: the storage root on external storage, the default zoom as a percentage, and
 * per-axis maxima.
 */
package com.teltario.statictouch.storage;

import android.os.Environment;

public interface AppConfig {
    /** 保存文件的根路径 */
    String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/exampleco/静力触探";

    /** 默认缩放比  百分比数字*/
    Float defaultScale = 100.00f;

    /** x方向上的最大值 */
    Float maxX = 500.00f;

    /** y方向上的最大值 */
    Float maxY = 500.00f;

    /** z方向上的最大值 */
    Float maxZ = 500.00f;
}
