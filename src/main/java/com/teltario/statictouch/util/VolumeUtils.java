/*
 * Sets the music stream volume through AudioManager, either to its maximum or to a fraction of
 * that maximum, passing no UI flags.
 */
package com.teltario.statictouch.util;

import android.content.Context;
import android.media.AudioManager;

public class VolumeUtils {

    public static void setMaxVolume() {
        AudioManager audioManager = (AudioManager) MyApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                0);
    }

    public static void setVolumeFraction(float fraction) {
        AudioManager audioManager = (AudioManager) MyApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // The cast truncates toward zero: a fraction of 0.5 with a maximum of 15 gives 7.
        int volume = (int) (fraction * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

}
