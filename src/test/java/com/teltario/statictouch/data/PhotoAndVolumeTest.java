/*
 * Checks two screens. The 现场拍照 grid item starts the camera with an output file under DCIM named by
 * five digits. An OK result must then show a toast and send a media-scanner broadcast for that
 * same URI. The volume screen is started directly and must raise the music stream to its maximum.
 */
package com.teltario.statictouch.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.teltario.statictouch.AppTestCase;
import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.MainActivity;
import com.teltario.statictouch.activities.VolumeTestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 现场拍照, and the volume screen that nothing opens. */
public class PhotoAndVolumeTest extends AppTestCase {

    @Test
    public void photoOpensCameraThenScansTheSavedPicture() {
        MainActivity main = openMainAndClickGrid("现场拍照");
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The path is passed as the assertion message, so a failure shows the path that was
        // actually used.
        assertTrue(photo.getPath(), photo.getPath().matches(".*/DCIM/\\d{5}\\.jpg"));

        // The result carries null data, so the screen must find the picture through the URI it
        // sent earlier.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("相片保存成功", lastToast());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, because earlier ones may have been sent for other
        // reasons.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(photo, scan.getData());
    }

    @Test
    public void volumeButtonSetsMusicToMaximum() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Starting the music stream at 1 lets the click show a visible rise to the maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        // No screen opens this activity, so Robolectric builds it on its own.
        VolumeTestActivity screen = Robolectric.setupActivity(VolumeTestActivity.class);
        click(screen, R.id.btn_add_volume);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
