/*
 * Static activity helpers: an alert that delegates to JDAlertMessage with its default title, and
 * hiding the soft keyboard.
 */
package com.cyvaro.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AppUtil {
    public static void showAlertDialog(Context context, String message) {
        JDAlertMessage.showAlertMessage(context, message);
    }

    public static void dismissKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so the call is
        // skipped.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
