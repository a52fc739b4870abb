/*
 * Checks the app's dialogs on a running MainActivity: alerts from AppUtil and JDAlertMessage, and
 * progress dialogs from JDAlertMessage's factory methods. Each dialog is read back through
 * Robolectric shadows, which expose its title, message and cancelability.
 */
package com.cyvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.cyvaro.Utils.AppUtil;
import com.cyvaro.Utils.JDAlertMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DialogsTest extends AppTest {

    @Test
    public void alertsAreTitledWithTheCompanyOrTheCallersTitleAndCloseOnlyWithGotIt() {
        AppUtil.showAlertDialog(activity, "Saved");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // With no title passed, the alert carries the company's title.
        assertEquals("Cyvaro", shadowOf(alert).getTitle().toString());
        assertEquals("Saved", shadowOf(alert).getMessage().toString());
        // Not cancelable: back or a tap outside leaves it open, so only the Got it button closes
        // it.
        assertFalse(shadowOf(alert).isCancelable());
        assertEquals("Got it", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's dismiss goes through the main looper, so it must be idled before isShowing
        // turns false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());

        JDAlertMessage.showAlertMessage(activity, "Notice", "Done");
        AlertDialog titled = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(titled).getTitle().toString());
        assertEquals("Done", shadowOf(titled).getMessage().toString());
        assertFalse(shadowOf(titled).isCancelable());
    }

    @Test
    public void progressDialogsAreBuiltTheSameWayAndLeftToTheCallerToShow() {
        ProgressDialog progress = JDAlertMessage.createDefaultProgressDialog(activity);
        // The factory only builds the dialog; nothing appears until the caller shows it, which is
        // why title and message are read only after that.
        assertFalse(progress.isShowing());
        progress.show();
        assertEquals("Cyvaro", shadowOf(progress).getTitle().toString());
        assertEquals("loading...", shadowOf(progress).getMessage().toString());
        assertFalse(shadowOf(progress).isCancelable());

        ProgressDialog titled = JDAlertMessage.createProgressDialog(activity, "Please wait", "Uploading");
        titled.show();
        assertEquals("Please wait", shadowOf(titled).getTitle().toString());
        assertEquals("Uploading", shadowOf(titled).getMessage().toString());
        assertFalse(shadowOf(titled).isCancelable());
    }
}
