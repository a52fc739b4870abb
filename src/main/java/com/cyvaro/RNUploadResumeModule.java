/*
 * Uploads a resume file held by the GlobalData singleton and reports the server's reply to
 * JavaScript. uploadResume stops with a hint when no resume name is set. Otherwise it opens the
 * stored file and sends it through APIUtil under a progress dialog. On HTTP 200 it clears the
 * stored name and emits GotResumeEvent with the JSON body, or with an empty string if the body is
 * not JSON.
 */
package com.cyvaro;

import android.app.ProgressDialog;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.cyvaro.GlobalData.GlobalData;
import com.cyvaro.Utils.APIUtil;
import com.cyvaro.Utils.AppUtil;
import com.cyvaro.Utils.AsyncHttpClientResponse;
import com.cyvaro.Utils.AsyncResponse;
import com.cyvaro.Utils.JDAlertMessage;

import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class RNUploadResumeModule extends ReactContextBaseJavaModule {
    final ReactApplicationContext mReactContext;
    private ProgressDialog mProgressDialog = null;

    public RNUploadResumeModule(ReactApplicationContext context) {
        super(context);
        mReactContext = context;
    }

    private void sendEvent(String eventName, Object params) {
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @ReactMethod
    public void uploadResume(String url, String token, ReadableMap parameters) {
        // A null name means no resume is pending, so the user is told how to supply one and no
        // request is made.
        if (GlobalData.getInstance().getResumeName() == null) {
            AppUtil.showAlertDialog(getCurrentActivity(), "Please open the attachment in your email App. You will then be able to share it using this App.");
            return;
        }
        try {
            // The dialog is created before the file is opened so that the catch below can dismiss
            // it if opening throws.
            mProgressDialog = JDAlertMessage.createDefaultProgressDialog(getCurrentActivity());
            mProgressDialog.show();
            // A missing or unreadable file throws here, and the catch below treats it as a failed
            // upload.
            InputStream inputStream = new FileInputStream(GlobalData.getInstance().getResumeFile());
            Attachment attachment = new Attachment(GlobalData.getInstance().getResumeName(), inputStream);
            APIUtil.uploadAttachment(getCurrentActivity(), url, token, attachment, parameters, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    mProgressDialog.dismiss();
                    AsyncHttpClientResponse response = (AsyncHttpClientResponse) output;
                    if (response.getStatusCode() != 200) {
                        AppUtil.showAlertDialog(getCurrentActivity(), "Upload document fail");
                    }
                    else {
                        // The name is cleared only after a 200, so a failed upload can be retried
                        // with the same file while a successful one is not sent twice.
                        GlobalData.getInstance().setResumeName(null);
                        try {
                            // Get the JSON object
                            String jsonStr = new String(response.getResponseBody());
                            final JSONObject jsonObject = new JSONObject(jsonStr);
                            sendEvent("GotResumeEvent", jsonObject.toString());
                        } catch (Exception e) {
                            sendEvent("GotResumeEvent", "");
                        }
                    }
                }
            });
        }
        catch (Exception e) {
            System.out.println(e.toString());
            // The dialog was already shown in the try block, so it has to be dismissed here before
            // the alert appears.
            mProgressDialog.dismiss();
            AppUtil.showAlertDialog(getCurrentActivity(), "Upload document fail");
        }
    }

    @Override
    public String getName() {
        return "RNUploadResume";
    }
}
