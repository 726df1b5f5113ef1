package com.teltario.statictouch.util;

public class DensityUtils {

    public static float dpToPx(float value) {
        // density is a scale factor: 50dp at density 2.0 gives 100px.
        float density = MyApplication.getAppContext().getResources().getDisplayMetrics().density;
        return value * density;
    }
}
