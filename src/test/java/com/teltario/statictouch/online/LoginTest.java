/*
 * Logs in against LoginServer, where startServers registers demo/secret with uid 42. A good
 * password stores the uid in the user preferences and opens MainActivity. A wrong password, a
 * blank user name or an unusable reply each shows a toast, starts nothing and leaves keyUid at its
 * default of -1.
 */
package com.teltario.statictouch.online;

import com.teltario.statictouch.R;
import com.teltario.statictouch.activities.LoginActivity;
import com.teltario.statictouch.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends OnlineTestCase {

    /** Opens the login screen from the welcome screen and logs in as demo with the given password. */
    private static LoginActivity logIn(String password) {
        // The welcome screen's btn_upload leads to LoginActivity.
        LoginActivity screen = openFromWelcome(R.id.btn_upload, LoginActivity.class);
        type(screen, R.id.edit_user_name, "demo");
        type(screen, R.id.edit_password, password);
        click(screen, R.id.btn_login);
        return screen;
    }

    @Test
    public void goodAccountSavesUidAndOpensMain() throws Exception {
        LoginActivity screen = logIn("secret");
        waitFor("the main screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        next(screen, MainActivity.class);
        assertEquals(42L, savedUid());
    }

    @Test
    public void refusalsToastTheReason() throws Exception {
        LoginActivity screen = logIn("wrong");
        waitFor("the refusal", () -> "密码错误".equals(lastToast()));
        // A name of one space counts as empty; no wait follows, so the 用户名为空 toast must already be
        // up right after the click.
        type(screen, R.id.edit_user_name, " ");
        click(screen, R.id.btn_login);
        assertEquals("用户名为空", lastToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(-1L, savedUid());
    }

    @Test
    public void quotedReasonIsShownAndBrokenRepliesAreRefused() throws Exception {
        // The reason arrives JSON-escaped, and the toast must show it with plain quotes.
        login.answerNext("{\"status\":0,\"errorMsg\":\"账号\\\"demo\\\"已停用\"}");
        LoginActivity screen = logIn("secret");
        waitFor("the refusal", () -> "账号\"demo\"已停用".equals(lastToast()));
        // Status 1 with no uid, an empty body and truncated JSON must each end in the generic
        // 登录失败.
        for (String reply : new String[] {"{\"status\":1}", "", "{status"}) {
            login.answerNext(reply);
            // Cleared so that the wait below cannot be met by the toast from the previous round,
            // which is the same text.
            ShadowToast.reset();
            click(screen, R.id.btn_login);
            waitFor("the refusal of " + reply, () -> "登录失败".equals(lastToast()));
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(-1L, savedUid());
    }
}
