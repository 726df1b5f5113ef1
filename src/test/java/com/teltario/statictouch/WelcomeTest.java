/*
 * Checks how the welcome screen's two buttons set NetworkState: upload opens LoginActivity with
 * busy and connected set, and not-upload opens MainActivity with both cleared.
 */
package com.teltario.statictouch;

import com.teltario.statictouch.activities.LoginActivity;
import com.teltario.statictouch.activities.MainActivity;
import com.teltario.statictouch.upload.NetworkState;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WelcomeTest extends AppTestCase {

    @Test
    public void uploadOpensLoginOnline() {
        openFromWelcome(R.id.btn_upload, LoginActivity.class);
        assertTrue(NetworkState.busy);
        assertTrue(NetworkState.connected);
    }

    @Test
    public void notUploadOpensMainOffline() {
        // busy starts true, so the test proves that the not-upload path clears it.
        NetworkState.busy = true;
        openFromWelcome(R.id.btn_not_upload, MainActivity.class);
        assertFalse(NetworkState.busy);
        assertFalse(NetworkState.connected);
    }
}
