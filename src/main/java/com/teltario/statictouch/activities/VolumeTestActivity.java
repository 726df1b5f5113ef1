/*
 * Provides a single button that sets the media stream volume to its maximum. The class is marked
 * deprecated.
 */
package com.teltario.statictouch.activities;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.teltario.statictouch.R;

/**
 * desc：测试音量的Activity
 */
@Deprecated
public class VolumeTestActivity extends BaseActivity {

    private Button addVolumeButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_volume_test);
        addVolumeButton = (Button) findViewById(R.id.btn_add_volume);
        addVolumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets STREAM_MUSIC straight to the maximum the device reports. Flag 0 means no
                // volume UI appears and no sound plays.
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            }
        });
    }
}
