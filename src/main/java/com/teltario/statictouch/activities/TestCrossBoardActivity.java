/*
 * Hosts a cross-board test. It keeps the screen on, reads a Bluetooth device and a Drilling record
 * from the launching intent, and adds a CrossBoardTestFragment to the container on first creation.
 * The fragment gets both values through the public getters, which return whatever onCreate read.
 * Pressing back asks for confirmation, and the screen finishes only on the confirm button.
 */
package com.teltario.statictouch.activities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.teltario.statictouch.R;
import com.teltario.statictouch.bean.Drilling;
import com.teltario.statictouch.fragment.CrossBoardTestFragment;

/**
 * desc：十字板测试界面
 */
public class TestCrossBoardActivity extends BaseActivity {

    private LinearLayout container;
    // 传递过来的蓝牙的对象
    private BluetoothDevice device;
    // 传递过来的Drilling对象
    private Drilling drilling;

    /**
     * Returns the "blueDevice" extra, or null if the intent did not carry one.
     */
    public BluetoothDevice getDevice() {
        return device;
    }

    public Drilling getDrilling() {
        return drilling;
    }

    /**
     * Overrides the default back behaviour, so back alone never closes the screen. Only the
     * confirm button calls finish; cancel just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("提示");
        builder.setMessage("您点击了返回按钮，您确定需要退出试验吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is shown, so the screen does not turn off
        // during a test.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_test);

        container = (LinearLayout) findViewById(R.id.ll_container);
        // The keys "blueDevice" and "dringlling" must match the ones the launching screen uses. A
        // missing extra leaves the field null.
        device = getIntent().getParcelableExtra("blueDevice");
        drilling = getIntent().getParcelableExtra("dringlling");
        // The fragment gets no arguments. Device and drilling are reachable only through this
        // activity's getters. A recreated activity keeps the fragment the system restores.
        if (savedInstanceState == null) {
            CrossBoardTestFragment fragment = new CrossBoardTestFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.ll_container, fragment);
            transaction.commit();
        }


    }
}
