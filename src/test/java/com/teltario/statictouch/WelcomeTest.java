package com.teltario.statictouch;

import com.teltario.statictouch.activities.LoginActivity;
import com.teltario.statictouch.activities.MainActivity;
import com.teltario.statictouch.activities.WelComeActivity;
import com.teltario.statictouch.upload.NetworkState;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WelcomeTest extends AppTestCase {

    @Test
    public void uploadOpensLoginOnline() {
        WelComeActivity welcome = Robolectric.setupActivity(WelComeActivity.class);
        click(welcome, R.id.btn_upload);
        next(welcome, LoginActivity.class);
        assertTrue(NetworkState.busy);
        assertTrue(NetworkState.connected);
    }

    @Test
    public void notUploadOpensMainOffline() {
        NetworkState.busy = true;
        WelComeActivity welcome = Robolectric.setupActivity(WelComeActivity.class);
        click(welcome, R.id.btn_not_upload);
        next(welcome, MainActivity.class);
        assertFalse(NetworkState.busy);
        assertFalse(NetworkState.connected);
    }
}
