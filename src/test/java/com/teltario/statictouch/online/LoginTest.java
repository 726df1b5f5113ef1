package com.teltario.statictouch.online;

import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.LoginActivity;
import com.teltario.statictouch.activities.MainActivity;
import com.teltario.statictouch.activities.WelComeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends OnlineTestCase {

    private LoginActivity loginScreen() {
        WelComeActivity welcome = Robolectric.setupActivity(WelComeActivity.class);
        click(welcome, R.id.btn_upload);
        return next(welcome, LoginActivity.class);
    }

    @Test
    public void goodAccountSavesUidAndOpensMain() throws Exception {
        LoginActivity screen = loginScreen();
        type(screen, R.id.edit_user_name, "demo");
        type(screen, R.id.edit_password, "secret");
        click(screen, R.id.btn_login);
        waitFor("the main screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        next(screen, MainActivity.class);
        assertEquals(42L, savedUid());
    }

    @Test
    public void refusalsToastTheReason() throws Exception {
        LoginActivity screen = loginScreen();
        type(screen, R.id.edit_user_name, "demo");
        type(screen, R.id.edit_password, "wrong");
        click(screen, R.id.btn_login);
        waitFor("the refusal", () -> "密码错误".equals(lastToast()));
        type(screen, R.id.edit_user_name, " ");
        click(screen, R.id.btn_login);
        assertEquals("用户名为空", lastToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(-1L, savedUid());
    }
}
