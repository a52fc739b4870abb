/*
 * Builds modal dialogs: alerts are shown at once with a single "Got it" button, and progress
 * dialogs are returned unshown for the caller to show and dismiss. When no title is passed, the
 * company name from the GlobalData singleton is used as the title. Every dialog is non-cancelable,
 * so an alert closes only through its button and a progress dialog only when the caller dismisses
 * it.
 */
package com.cyvaro.Utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cyvaro.GlobalData.GlobalData;

public class JDAlertMessage {

    /**
     * The title is read from GlobalData at call time, so it shows whatever company name is set at
     * that moment.
     */
    public static void showAlertMessage(Context context, final String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(GlobalData.getInstance().getCompanyName());
        alertDialog.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Do nothing. Just dismiss
                    }
                });

        alertDialog.create().show();
    }
    public static void showAlertMessage(Context context, final String title,final String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Do nothing. Just dismiss
                    }
                });

        alertDialog.create().show();
    }

    public static ProgressDialog createProgressDialog(Context context, String title, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
        return progressDialog;
    }

    /**
     * Same as createProgressDialog with the company name as the title and a fixed "loading..."
     * message.
     */
    public static ProgressDialog createDefaultProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(GlobalData.getInstance().getCompanyName());
        progressDialog.setMessage("loading...");
        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
        return progressDialog;
    }
}
