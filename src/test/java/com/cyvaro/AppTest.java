package com.cyvaro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.cyvaro.GlobalData.GlobalData;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
        GlobalData.getInstance().setResumeName(null); // a new app process has received no resume yet
        // One external storage for all tests, as a phone has: FileProvider keeps its roots for the process.
        File externalStorage = new File("target/external-storage").getAbsoluteFile();
        externalStorage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(externalStorage.toPath());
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

    /** The messages of the alerts shown so far, in order. */
    static List<String> alertMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
            }
        }
        return messages;
    }

    static String alertMessage() {
        List<String> messages = alertMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Installs another app's activity that takes the action, for the MIME type if one is given. */
    static void installApp(String packageName, String className, String action, String mimeType) throws Exception {
        ComponentName component = new ComponentName(packageName, className);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (mimeType != null) {
            filter.addDataType(mimeType);
        }
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    static final byte[] RESUME = "Ann Lee, engineer".getBytes(StandardCharsets.UTF_8);

    private static ActivityManager.RunningTaskInfo task(int activities, Class<?> top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = activities;
        task.topActivity = new ComponentName("com.cyvaro", top.getName());
        return task;
    }

    /**
     * Another app hands the app a file: ResumeReader opens in a task of its own, over the app's task if the
     * running-task list shows it (newer Android lists only the caller's own task).
     */
    ResumeReader receiveResume(Intent intent, String name, Class<?>... screensBelow) {
        Uri attachment = Uri.parse("content://com.example.mail.attachments/1");
        shadowOf(activity.getContentResolver()).setCursor(attachment, row(OpenableColumns.DISPLAY_NAME, name));
        shadowOf(activity.getContentResolver()).registerInputStream(attachment, new ByteArrayInputStream(RESUME));
        if (intent.getAction().equals(Intent.ACTION_VIEW)) {
            intent.setDataAndType(attachment, "application/pdf");
        } else {
            intent.setType("application/pdf").putExtra(Intent.EXTRA_STREAM, attachment);
        }
        ActivityManager activityManager = activity.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>(Arrays.asList(task(1, ResumeReader.class)));
        for (Class<?> screen : screensBelow) {
            tasks.add(task(1, screen));
        }
        shadowOf(activityManager).setTasks(tasks);
        return Robolectric.buildActivity(ResumeReader.class, intent).create().get();
    }

    /** A provider's one-row answer, as the media store or a mail app gives it. */
    static BaseCursor row(String column, String value) {
        return new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String name) {
                return name.equals(column) ? 0 : -1;
            }

            @Override
            public int getColumnIndexOrThrow(String name) {
                return getColumnIndex(name);
            }

            @Override
            public String getString(int index) {
                return value;
            }

            @Override
            public void close() {
            }
        };
    }
}
