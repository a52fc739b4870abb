/*
 * Downloads documents for JavaScript and opens them in one of two ways. previewFile hands the
 * saved file to other installed apps that can view it, while previewGeneratedFile sends a
 * parameters map with the request, saves the result and launches SignPreviewActivity. Both paths
 * share one progress dialog and read the file name and MIME type from the "filename" and
 * "MIME-TYPE" response headers. Both then write the body into external storage through
 * resolveInDirectory, which rejects names that land outside that directory. The listener
 * registered in the constructor waits for SignPreviewActivity to return under
 * REQUESTCODE_SIGNPREVIEW and forwards its result to JavaScript as RNPreviewFileEvent.
 */
package com.cyvaro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.cyvaro.Utils.APIUtil;
import com.cyvaro.Utils.AppUtil;
import com.cyvaro.Utils.AsyncHttpClientResponse;
import com.cyvaro.Utils.AsyncResponse;
import com.cyvaro.Utils.JDAlertMessage;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RNPreviewFileModule extends ReactContextBaseJavaModule {
    /**
     * Request code used to launch SignPreviewActivity; onActivityResult ignores results that carry
     * any other code.
     */
    public static final int REQUESTCODE_SIGNPREVIEW = 1111;
    final ReactApplicationContext mReactContext;
    /**
     * Created on the first previewFile or previewGeneratedFile call, then reused by both download
     * paths for the life of the module.
     */
    private ProgressDialog mProgressDialog = null;

    public RNPreviewFileModule(ReactApplicationContext context) {
        super(context);
        mReactContext = context;
        context.addActivityEventListener(mActivityEventListener);
    }

    private void sendEvent(String eventName, Object params) {
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @ReactMethod
    public void previewFile(String url, String token) {
        // The dialog must exist before getAttachment calls show() on it; it is built only once,
        // with the activity that was current at that time.
        if (mProgressDialog == null) {
            mProgressDialog = JDAlertMessage.createDefaultProgressDialog(getCurrentActivity());
        }
        getAttachment(url, token);
    }

    @ReactMethod
    public void previewGeneratedFile(String url, String previewTextURL, String signPreviewURL, String token, ReadableMap parameters, Boolean needSign, int fromType) {
        System.out.println("previewGeneratedFile fromType:" + fromType);
        if (mProgressDialog == null) {
            mProgressDialog = JDAlertMessage.createDefaultProgressDialog(getCurrentActivity());
        }

        getGeneratedAttachment(url, previewTextURL, signPreviewURL, token, parameters, needSign, fromType);
    }

    /**
     * Joins fileName onto baseDir and canonicalises the result, which resolves ".." segments and
     * symlinks; the canonical path must start with baseDir's canonical path plus a separator. For
     * a base of /storage/emulated/0, "doc.pdf" gives /storage/emulated/0/doc.pdf and passes, while
     * "../x.pdf" becomes /storage/emulated/x.pdf and throws IOException, which the callers' catch
     * turns into an alert.
     */
    private static File resolveInDirectory(File baseDir, String fileName) throws IOException {
        File file = new File(baseDir, fileName);
        // The trailing separator keeps a sibling such as /storage/emulated/0data from passing the
        // prefix test.
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }

    private void getAttachment(String url, String token) {
        // Shown before the request and dismissed first thing in the callback, on success and on
        // failure alike.
        mProgressDialog.show();
        APIUtil.getAttachment(getCurrentActivity(), url, token, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                mProgressDialog.dismiss();
                AsyncHttpClientResponse response = (AsyncHttpClientResponse) output;
                // Any status other than 200 shows an alert, and nothing is written to storage.
                if (response.getStatusCode() != 200) {
                    AppUtil.showAlertDialog(getCurrentActivity(), "Get document fail");
                } else {
                    // Header names are matched exactly and case-sensitively; if a header repeats,
                    // its last value wins.
                    String fileName = "", mimeType = "";
                    Header[] headers = response.getHeaders();
                    for (Header header: headers) {
                        if (header.getName().equals("filename")) {
                            fileName = header.getValue();
                        } else if (header.getName().equals("MIME-TYPE")) {
                            mimeType = header.getValue();
                        }
                    }
                    try {
                        File savedFile =  resolveInDirectory(Environment.getExternalStorageDirectory(), fileName);
                        // try-with-resources closes the stream even if write throws; an existing
                        // file with the same name is overwritten.
                        try (FileOutputStream savedFileOutputStream = new FileOutputStream(savedFile)) {
                            savedFileOutputStream.write(response.getResponseBody());
                        }

                        Intent finalIntent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.fromFile(savedFile);
                        finalIntent.setDataAndType(uri, mimeType);
                        List<ResolveInfo> resInfos = getCurrentActivity().getPackageManager().queryIntentActivities(finalIntent, 0);
                        String applicationPackage = getCurrentActivity().getApplicationContext().getPackageName();
                        List<Intent> targetedShareIntents = new ArrayList<Intent>();
                        for (ResolveInfo info : resInfos) {
                            String packageName = info.activityInfo.packageName;
                            // The app's own package is skipped, so it is never offered as a viewer
                            // of its own download.
                            if (!applicationPackage.equals(packageName)) {
                                Intent targetedIntent = new Intent(Intent.ACTION_VIEW);
                                Uri fileUri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    fileUri = FileProvider.getUriForFile(
                                            getCurrentActivity().getApplicationContext(),
                                            getCurrentActivity().getApplicationContext().getPackageName() + ".fileprovider", savedFile);
                                }
                                else {
                                    fileUri = Uri.fromFile(savedFile);
                                }
                                targetedIntent.setDataAndType(fileUri, mimeType);
                                targetedIntent.setPackage(packageName);
                                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the
                                // content URI without holding storage permission itself.
                                targetedIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                targetedShareIntents.add(targetedIntent);
                            }
                        }
                        //Then show list
                        if (targetedShareIntents.size() > 0) {
                            // The first intent becomes the chooser's main target and the rest go
                            // into EXTRA_INITIAL_INTENTS; removing it first keeps it from being
                            // listed twice. With three viewers, one is the target and two are
                            // extras.
                            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Open file with");
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
                            getCurrentActivity().startActivity(chooserIntent);
                        } else {
                            AppUtil.showAlertDialog(getCurrentActivity(), "No Application available to view this file");
                        }
                    }
                    catch (Exception e) {
                        // Errors from the path check, the file write or the launch all reach the
                        // user as an alert showing the exception message.
                        AppUtil.showAlertDialog(getCurrentActivity(), e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getGeneratedAttachment(String url, String previewTextURL, String signPreviewURL, String token, ReadableMap parameters, Boolean needSign, int fromType) {
        mProgressDialog.show();
        // Follows the same download, header and save steps as getAttachment, but passes the
        // parameters map along with the request.
        APIUtil.getAttachmentWithJSONRequest(getCurrentActivity(), url, token, parameters, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                mProgressDialog.dismiss();
                AsyncHttpClientResponse response = (AsyncHttpClientResponse) output;
                if (response.getStatusCode() != 200) {
                    AppUtil.showAlertDialog(getCurrentActivity(), "Get document fail");
                } else {
                    String fileName = "", mimeType = "";
                    Header[] headers = response.getHeaders();
                    for (Header header: headers) {
                        if (header.getName().equals("filename")) {
                            fileName = header.getValue();
                        } else if (header.getName().equals("MIME-TYPE")) {
                            mimeType = header.getValue();
                        }
                    }
                    try {
                        File savedFile =  resolveInDirectory(Environment.getExternalStorageDirectory(), fileName);
                        try (FileOutputStream savedFileOutputStream = new FileOutputStream(savedFile)) {
                            savedFileOutputStream.write(response.getResponseBody());
                        }

                        // With no current activity the file stays saved, but nothing is launched
                        // and JavaScript receives no event.
                        if (getCurrentActivity() == null)
                            Log.e("CP", "activity empty");
                        else {
                            Bundle bundle = new Bundle();
                            bundle.putString(SignPreviewActivity.ARG_PREVIEWTEXTURL, previewTextURL);
                            bundle.putString(SignPreviewActivity.ARG_SIGNPREVIEWURL, signPreviewURL);
                            bundle.putString(SignPreviewActivity.ARG_FILENAME, fileName);
                            bundle.putString(SignPreviewActivity.ARG_MIMETYPE, mimeType);

                            // docid is read unconditionally, so parameters must carry it as a
                            // number; if it is missing, getInt throws and the catch below shows
                            // the alert. The wit_ keys are optional and are copied only when
                            // present.
                            bundle.putInt(SignPreviewActivity.ARG_DOCID, parameters.getInt("docid"));
                            if (parameters.hasKey("wit_first"))
                                bundle.putString(SignPreviewActivity.ARG_WITFIRST, parameters.getString("wit_first"));
                            if (parameters.hasKey("wit_last"))
                                bundle.putString(SignPreviewActivity.ARG_WITLAST, parameters.getString("wit_last"));
                            if (parameters.hasKey("wit_phone"))
                                bundle.putString(SignPreviewActivity.ARG_WITPHONE, parameters.getString("wit_phone"));
                            if (parameters.hasKey("wit_email"))
                                bundle.putString(SignPreviewActivity.ARG_WITEMAIL, parameters.getString("wit_email"));

                            bundle.putString(SignPreviewActivity.ARG_TOKEN, token);
                            bundle.putBoolean(SignPreviewActivity.ARG_NEEDSIGN, needSign);
                            bundle.putInt(SignPreviewActivity.ARG_FROMTYPE, fromType);
                            // All arguments travel in one Bundle under ARG_BUNDLE; starting for a
                            // result lets the listener below receive what SignPreviewActivity
                            // returns.
                            Intent signInfoIntent = new Intent(getCurrentActivity(), SignPreviewActivity.class);
                            signInfoIntent.putExtra(SignPreviewActivity.ARG_BUNDLE, bundle);
                            getCurrentActivity().startActivityForResult(signInfoIntent, REQUESTCODE_SIGNPREVIEW);
                        }
                    }
                    catch (Exception e) {
                        AppUtil.showAlertDialog(getCurrentActivity(), e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private final ActivityEventListener mActivityEventListener = new ActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Only a RESULT_OK return produces an event; a cancelled sign preview stays silent.
            if (requestCode == REQUESTCODE_SIGNPREVIEW) {

                if (resultCode == Activity.RESULT_OK) {
                    // The "params" extra is read as a serialized HashMap of strings, and its
                    // entries are copied into a WritableMap so that JavaScript receives an object.
                    HashMap<String, String> nativeMap = (data != null) ? (HashMap<String, String>) data.getSerializableExtra("params") : null;
                    if (nativeMap != null) {
                        WritableMap params = new WritableNativeMap ();
                        for (Map.Entry<String, String> pair : nativeMap.entrySet()) {
                            params.putString(pair.getKey(), pair.getValue());
                        }
                        sendEvent("RNPreviewFileEvent", params);
                    }
                    else {
                        // Without params the fixed string "signpreviewdown" is sent, so listeners
                        // must handle either an object or this string.
                        sendEvent("RNPreviewFileEvent", "signpreviewdown");
                    }
                }
            }
        }

        @Override
        public void onNewIntent(Intent intent) {

        }
    };

    @Override
    public String getName() {
        // Name under which JavaScript reaches this module.
        return "RNPreviewFile";
    }
}
