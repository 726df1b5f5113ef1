/*
 * Shows the app's label and its version name, both read from the package manager; the version line
 * reads 版本号： followed by that name.
 */
package com.teltario.statictouch.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.teltario.statictouch.R;

/**
 * desc：关于我们, the app name and its version name.
 */
public class AboutUsActivity extends BaseActivity {

    private TextView appNameText;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_about_us);
        setTitleById(R.string.about_us);
        appNameText = (TextView) findViewById(R.id.text_app_name);
        versionText = (TextView) findViewById(R.id.text_version);

        appNameText.setText(getApplicationInfo().loadLabel(getPackageManager()));
        versionText.setText("版本号：" + getVersionName());
    }

    /**
     * Looks up this app's own package; if that throws NameNotFoundException the error is logged
     * and an empty string is returned, so the screen shows 版本号： with nothing after it.
     */
    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logInfo(e.toString());
            return "";
        }
    }
}
