/*
 * Starts local login, upload and report servers and points the app at them through system
 * properties. It then launches whichever activity the manifest marks as launcher and prints the
 * visible texts of its view tree. Nothing is asserted; the test exists to show the first screen
 * from the command line, and the printed server addresses let someone log in with the demo
 * account.
 */
package com.teltario.statictouch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.statictouch.stubs.LoginServer;
import com.teltario.statictouch.stubs.ReportServer;
import com.teltario.statictouch.stubs.UploadServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric from the manifest's launcher and prints the texts of the screen it
 * shows: mvn test -Dtest=StartApp. The login, upload and report stand-ins run on this machine first
 * (account demo / demo), and the app's server settings point at them.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        LoginServer login = new LoginServer().start();
        login.addAccount("demo", "demo", 1L);
        UploadServer upload = new UploadServer().start();
        ReportServer report = new ReportServer().start();
        // The properties are set before the launcher screen is built, so any read of them during
        // its setup sees these addresses.
        System.setProperty("statictouch.login.url", login.url());
        System.setProperty("statictouch.upload.host", "127.0.0.1");
        System.setProperty("statictouch.upload.port", String.valueOf(upload.port()));
        System.setProperty("statictouch.report.url", report.url());
        System.out.println("Servers: login " + login.url() + " (demo/demo), upload 127.0.0.1:" + upload.port()
                + ", report " + report.url());
        // The intent is limited to this app's package, so resolveActivity finds the app's own
        // launcher activity. The same intent is then handed to that screen, as if the system had
        // started it.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, main).setup().get();
        System.out.println("Screen: " + screen.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first and skips a view that is not VISIBLE together with all its
     * children. A non-empty TextView prints on its own line, and a Button is wrapped in brackets,
     * e.g. a Button showing OK prints [OK].
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof android.widget.Button ? "[" : "") + ((TextView) view).getText()
                    + (view instanceof android.widget.Button ? "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
