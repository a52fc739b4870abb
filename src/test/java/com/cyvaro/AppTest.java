package com.cyvaro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.cyvaro.GlobalData.GlobalData;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubserver.AppServer;

/** Starts the server stand-in and the app as React Native does: MainApplication, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String TOKEN = "session-token";

    AppServer server;
    MainActivity activity;
    ReactApplicationContext react;

    @Before
    public void startApp() throws Exception {
        server = new AppServer(GlobalData.getInstance().getPortalID(), TOKEN);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        react = ((MainApplication) activity.getApplication()).getReactNativeHost().getReactContext();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Runs the main looper, where the HTTP client posts its callbacks, until done (at most 10 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}
