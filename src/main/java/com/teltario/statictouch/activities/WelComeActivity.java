/*
 * Welcome screen with two choices that set the shared NetworkState flags before moving on. The
 * upload button sets busy and connected to true and opens LoginActivity; the other button sets
 * both to false and opens MainActivity. The flags are written before openActivity, so the next
 * screen starts with the chosen mode.
 */
package com.teltario.statictouch.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teltario.statictouch.R;
import com.teltario.statictouch.upload.NetworkState;

/**
 * desc：欢迎界面
 */
public class WelComeActivity extends BaseActivity implements
        View.OnClickListener {
    private Button uploadButton;
    private Button notUploadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBackButton();
        setTitleText(getString(R.string.app_name));
        setContentLayout(R.layout.activity_welcome);
        bindViews();
    }

    private void bindViews() {
        uploadButton = (Button) findViewById(R.id.btn_upload);
        notUploadButton = (Button) findViewById(R.id.btn_not_upload);
        uploadButton.setOnClickListener(this);
        notUploadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Class clz;
        switch (view.getId()) {
            case R.id.btn_upload:
                // The static flags are changed before the next screen opens.
                NetworkState.busy = true;
                NetworkState.connected = true;
                clz = LoginActivity.class;
                break;
            case R.id.btn_not_upload:
                NetworkState.busy = false;
                NetworkState.connected = false;
                clz = MainActivity.class;
                break;
            // Any other view id returns without changing the flags or opening a screen.
            default:
                return;
        }
        openActivity(clz);
    }
}
