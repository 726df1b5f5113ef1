/*
 * Adds a Bluetooth watchdog to the drilling upload screens. onCreate registers a receiver for ACL
 * disconnects and adapter state changes and loads an alarm sound, and onDestroy releases both.
 * device must be set, and initAnimator called with the spinner image, before the receiver or the
 * animation methods run. The receiver, the spinner and the disconnect dialog share the base
 * class's context and tag fields.
 */
package com.teltario.statictouch.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.teltario.statictouch.R;
import com.teltario.statictouch.util.Logger;

/**
 * Watches the remote Bluetooth link. An ACL disconnect of that device stops the spinner and
 * shows a dialog whose button finishes the hosting activity.
 */
public class RemoteDisconnectFragment extends BaseDrillingUploadFragment {

    /**
     * Created from the raw alarm resource in onCreate and released in onDestroy;
     * MediaPlayer.create returns null on failure, which onDestroy checks for.
     */
    protected MediaPlayer alarmPlayer;

    protected BroadcastReceiver receiver;

    /**
     * The remote device being watched; it must be non-null whenever an ACL disconnect arrives,
     * since the receiver calls equals on it.
     */
    protected BluetoothDevice device;

    protected ObjectAnimator rotationAnimator;

    /**
     * One full turn every 500 ms at constant speed, repeating without end; the field stays null
     * until this runs, so startAnimation and stopAnimation need it called first.
     */
    protected void initAnimator(ImageView image) {
        rotationAnimator = ObjectAnimator.ofFloat(image , "rotation", 0F, 360F);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setDuration(500L);
    }

    protected void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only an ACL disconnect of device acts on the UI; adapter state changes are just
                // logged by name, and unlisted states or other actions return without logging.
                String action = intent.getAction();
                String eventName = "";
                switch (action) {
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        // Another device's link going down leaves the test running.
                        if (!device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                            return;
                        }
                        stopAnimation();
                        showDisconnectDialog();
                        eventName = "ACTION_ACL_DISCONNECTED";
                        break;
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                                -1);
                        if (btState == BluetoothAdapter.STATE_OFF) {
                            eventName = "STATE_OFF";
                        } else if (btState == BluetoothAdapter.STATE_ON) {
                            eventName = "STATE_ON";
                        } else if (btState == BluetoothAdapter.STATE_TURNING_ON) {
                            eventName = "STATE_TURNING_ON";
                        } else if (btState == BluetoothAdapter.STATE_TURNING_OFF) {
                            eventName = "STATE_TURNING_OFF";
                        } else {
                            return;
                        }
                        break;
                    default:
                        return;
                }
                logMessage(eventName);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on the base class's context; onDestroy unregisters this same receiver object
        // from that context.
        context.registerReceiver(receiver, filter);
    }


    /**
     * stopAnimation leaves the repeat count at 0, so it is set back to infinite before start,
     * which restarts from 0 degrees.
     */
    protected void startAnimation() {
        logMessage("开启动画startAnima()");
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.start();
    }

    /**
     * Instead of cancelling, this restarts with repeat count 0, so the spinner makes one last 500
     * ms turn and halts at 360 degrees, that is, upright.
     */
    protected void stopAnimation() {
        rotationAnimator.setRepeatCount(0);
        rotationAnimator.start();
    }

    protected void showDisconnectDialog() {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("远程蓝牙设备已经断开连接，请检查远程蓝牙设备是否还在工作");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity().finish();

                }
            });
            // Not cancelable, so back or an outside tap cannot close it; only the button closes
            // it, and that also finishes the activity.
            builder.setCancelable(false);
            builder.show();
        }catch (Exception e){
            Logger.logError(tag,"showDialogWhenRemoteDeviceDisconnectd......e = "+e.toString());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
        alarmPlayer = MediaPlayer.create(getContext(), R.raw.alarm);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        device = null;
        if(alarmPlayer != null){
            alarmPlayer.release();
            alarmPlayer = null;
        }
        if(receiver != null){
            context.unregisterReceiver(receiver);
        }
        // rotationAnimator is null if initAnimator never ran; otherwise the spinner gets its one
        // final turn.
        if(rotationAnimator != null){
            stopAnimation();
        }
    }
}
