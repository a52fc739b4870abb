/*
 * Shows a document for review and, when a signature is required, collects one either as a drawing
 * or as a typed name. onCreate reads its arguments from a nested bundle, and initViews wires the
 * views and, if signing is needed, fetches the terms text that becomes the checkbox label. The
 * user must first open the file through an app chooser, which sets viewedDoc. submit then
 * validates the input and hands it to signPreview, which assembles a PNG-as-Base64 drawing, a
 * timestamp and the Wi-Fi IP. That payload is either returned to the caller as a result map
 * (fromType 3) or posted to the server, with showProgress swapping form and spinner around each
 * request.
 */
package com.cyvaro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.simplify.ink.InkView;
import com.cyvaro.Utils.APIUtil;
import com.cyvaro.Utils.AppUtil;
import com.cyvaro.Utils.AsyncHttpClientResponse;
import com.cyvaro.Utils.AsyncResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Submission is gated by two flags, viewedDoc and drawnSignature, that listeners update as the
 * user interacts.
 */
public class SignPreviewActivity extends AppCompatActivity {

    /**
     * Callers put every other ARG_ key into a Bundle stored under this key, not as direct intent
     * extras.
     */
    public static final String ARG_BUNDLE = "ARG_BUNDLE";
    public static final String ARG_PREVIEWTEXTURL = "ARG_PREVIEWTEXTURL";
    public static final String ARG_SIGNPREVIEWURL = "ARG_SIGNPREVIEWURL";
    public static final String ARG_DOCID = "ARG_DOCID";
    public static final String ARG_TOKEN = "ARG_TOKEN";
    public static final String ARG_FILENAME = "ARG_FILENAME";
    public static final String ARG_MIMETYPE = "ARG_MIMETYPE";
    public static final String ARG_NEEDSIGN = "ARG_NEEDSIGN";
    public static final String ARG_FROMTYPE = "ARG_FROMTYPE";
    /**
     * These four values are passed unchanged to APIUtil.signPreview and used nowhere else.
     */
    public static final String ARG_WITFIRST = "ARG_WITFIRST";
    public static final String ARG_WITLAST = "ARG_WITLAST";
    public static final String ARG_WITEMAIL = "ARG_WITEMAIL";
    public static final String ARG_WITPHONE = "ARG_WITPHONE";

    private String previewTextUrl;
    private String signPreviewUrl;
    /**
     * Sent as an int to the server, but as a string in the fromType 3 result map.
     */
    private int docid;
    private String token;
    private String fileName;
    private String mimeType;
    private boolean needSign;
    /**
     * A value of 3 returns the signature data to the caller via setResult; any other value posts
     * it to signPreviewUrl.
     */
    private int fromType;

    private LinearLayout drawSignatureLayout;
    private TextView tvSignHint;
    private Button btnViewDoc;
    private CheckBox cbVerify;
    private ScrollView contentView;
    private LinearLayout progressView;
    private LinearLayout layout_needsign;
    private EditText etSignedName;
    private MenuItem menuSubmit;
    private InkView inkView;
    private TextView tvClearSignature;
    /**
     * Set only once the chooser has been launched, and never reset.
     */
    private boolean viewedDoc;
    /**
     * Kept in step with the ink by the InkView listener below; submit and signPreview read it.
     */
    private boolean drawnSignature;
    private String wit_first;
    private String wit_last;
    private String wit_email;
    private String wit_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_preview);

        Bundle bundle = getIntent().getBundleExtra(ARG_BUNDLE);
        // Without the bundle every field keeps its default, so needSign is false and the signing
        // section is hidden.
        if (bundle != null) {
            this.previewTextUrl = bundle.getString(ARG_PREVIEWTEXTURL);
            this.signPreviewUrl = bundle.getString(ARG_SIGNPREVIEWURL);
            this.docid = bundle.getInt(ARG_DOCID);
            this.token = bundle.getString(ARG_TOKEN);
            this.fileName = bundle.getString(ARG_FILENAME);
            this.mimeType = bundle.getString(ARG_MIMETYPE);
            this.needSign = bundle.getBoolean(ARG_NEEDSIGN);
            this.fromType = bundle.getInt(ARG_FROMTYPE);
            this.wit_first = bundle.getString(ARG_WITFIRST);
            this.wit_last = bundle.getString(ARG_WITLAST);
            this.wit_email = bundle.getString(ARG_WITEMAIL);
            this.wit_phone = bundle.getString(ARG_WITPHONE);
            Log.d("wit", this.wit_first+"|"+this.wit_last);
        }

        initViews();
    }

    private void initViews() {
        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText("Preview & Sign");

        // preview & sign layout
        drawSignatureLayout = findViewById(R.id.drawSignatureLayout);
        tvSignHint = findViewById(R.id.tvSignHint);
        // View Doc button
        btnViewDoc = findViewById(R.id.btnViewDoc);
        // The button label is the document's file name, and tapping it opens the file.
        btnViewDoc.setText(fileName);
        btnViewDoc.setOnClickListener(new BtnViewDocListener());
        // Verify CheckBox
        cbVerify = findViewById(R.id.cbVerify);

        etSignedName = findViewById(R.id.etSignedName);

        contentView = findViewById(R.id.contentView);
        layout_needsign = findViewById(R.id.layout_needsign);
        progressView = findViewById(R.id.progressView);

        // ink view
        inkView = findViewById(R.id.inkView);
        inkView.setFlags(InkView.FLAG_INTERPOLATION | InkView.FLAG_RESPONSIVE_WIDTH);
        inkView.addListener(new InkView.InkListener() {
            @Override
            public void onInkClear() {
                drawnSignature = false;
            }

            @Override
            public void onInkDraw() {
                drawnSignature = true;

                // Stops the enclosing scrolling parents from taking over the gesture, so a
                // vertical stroke draws instead of scrolling the form.
                inkView.getParent().requestDisallowInterceptTouchEvent(true);
            }
        });

        tvClearSignature = findViewById(R.id.tvClearSignature);
        tvClearSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // drawnSignature changes only through the onInkClear callback, not here.
                inkView.clear();
            }
        });

        // Signing needs the terms text first; the form stays hidden behind the spinner until the
        // request answers.
        if (needSign) {
            showProgress(true);

            APIUtil.getPreviewText(SignPreviewActivity.this,
                    previewTextUrl, token, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    showProgress(false);

                    AsyncHttpClientResponse chRes = (AsyncHttpClientResponse) output;
                    if (chRes.getStatusCode() == 200) {
                        String previewText = new String(chRes.getResponseBody());
                        // Replaces the literal escaped sequence backslash-r backslash-n, not real
                        // line breaks, with <br> so Html.fromHtml renders line breaks.
                        previewText = previewText.replace("\\r\\n", "<br>");
                        Spanned previewTextSpanned = Html.fromHtml(previewText);
                        cbVerify.setText(previewTextSpanned);
                    } else if (chRes.getStatusCode() == 401) {
                        AppUtil.showAlertDialog(SignPreviewActivity.this,
                                "Your session has expired.");
                    } else {
                        AppUtil.showAlertDialog(SignPreviewActivity.this,
                                "Internal server error, try again later.");
                    }
                }
            });
        } else {
            // INVISIBLE hides the signing controls but keeps their space in the layout.
            layout_needsign.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sign_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                AppUtil.dismissKeyboard(this);
                onBackPressed();
                return true;
            case R.id.action_submit:
                // Kept so signPreview can disable the submit action while a request is in flight.
                menuSubmit = item;
                AppUtil.dismissKeyboard(this);
                submit();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order and the first failing one shows an alert and returns without submitting;
     * without signing, only viewing the document is required and the typed name is empty.
     */
    private void submit() {
        String signedName;

        if (!needSign) {
            if (!viewedDoc) {
                AppUtil.showAlertDialog(this,
                        "Please review this document before submitting.");
                return;
            } else {
                signedName = "";
            }
        } else {
            signedName = etSignedName.getText().toString().trim();

            if (!viewedDoc) {
                AppUtil.showAlertDialog(this,
                        "Please review this document before submitting.");
                return;
            } else if (!cbVerify.isChecked()) {
                AppUtil.showAlertDialog(this, "Please indicate you have " +
                        "accepted the terms by sliding " +
                        "the checkbox.");
                return;
            } else if (!drawnSignature && signedName.equals("")) {
                AppUtil.showAlertDialog(this,
                        "Please sign electronically before submitting.");
                return;
            } else if (!signedName.equals("") &&
                    (!signedName.startsWith("/") ||
                            !signedName.endsWith("/"))) {
                AppUtil.showAlertDialog(this,
                        "Please enter your name in '/Your Full Name/' format.");
                return;
            } else if (drawnSignature && !signedName.equals("")) {
                AppUtil.showAlertDialog(this,
                        "Please choose one signature method.");
                return;
            }
        }

        signPreview(signedName);
    }

    private void signPreview(String signedName) {
        // signature image
        String remark = "";

        // The drawing is sent only when signing is required and something was drawn; remark stays
        // empty for a typed name. Base64.DEFAULT wraps the output with line breaks.
        if (needSign && drawnSignature) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            inkView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            remark = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }

        // sign date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String signedDate = sdf.format(new Date());
        // ip
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        String signedIP = Formatter.formatIpAddress(ip);

        // The HashMap is serializable, so it travels as a single extra; the caller reads the same
        // five keys the server call would receive.
        if (fromType == 3) {
            HashMap<String, Object> resultParams = new HashMap<>();
            resultParams.put("docid", docid+"");
            resultParams.put("signedIP", signedIP);
            resultParams.put("signedName", signedName);
            resultParams.put("remark", remark);
            resultParams.put("signedDate", signedDate);

            Intent result = new Intent();
            result.putExtra("params", resultParams);
            setResult(RESULT_OK, result);
            finish();
        } else {
            // Disabled to block double submission; it is re-enabled only on failure, since success
            // finishes the activity.
            menuSubmit.setEnabled(false);
            showProgress(true);
            APIUtil.signPreview(SignPreviewActivity.this,
                    signPreviewUrl, token, docid, signedIP,
                    signedName, remark, signedDate,
                    wit_first, wit_last, wit_email, wit_phone, new AsyncResponse() {
                        @Override
                        public void processFinish(Object output) {
                            showProgress(false);

                            AsyncHttpClientResponse chRes = (AsyncHttpClientResponse) output;
                            if (chRes.getStatusCode() == 200) {
                                setResult(RESULT_OK);
                                finish();
                            } else if (chRes.getStatusCode() == 401) {
                                AppUtil.showAlertDialog(SignPreviewActivity.this,
                                        "Your session has expired.");
                                menuSubmit.setEnabled(true);
                            } else {
                                AppUtil.showAlertDialog(SignPreviewActivity.this,
                                        "Internal server error, try again later.");
                                menuSubmit.setEnabled(true);
                            }
                        }
                    });
        }
    }

    /**
     * Shows the progress UI and hides the form.
     */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both views are made visible before fading, so the view fading in can be seen; each
            // onAnimationEnd then sets the final visibility, using GONE so the hidden view takes
            // no space.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            progressView.setVisibility(View.VISIBLE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            contentView.setVisibility(View.VISIBLE);
            contentView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    contentView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            contentView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Builds one explicit ACTION_VIEW intent per capable app and offers them in a chooser.
     */
    class BtnViewDocListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The document is expected at the root of external storage under fileName.
            File file = new File(Environment.getExternalStorageDirectory(),
                    fileName);

            Intent intent = new Intent(Intent.ACTION_VIEW);

            // This file Uri intent only discovers which apps can handle the MIME type; the intents
            // actually launched are built in the loop.
            intent.setDataAndType(Uri.fromFile(file), mimeType);
            PackageManager pm = getPackageManager();
            // find out which apps can handle this file
            List<ResolveInfo> lri = pm.queryIntentActivities(intent, 0);
            String ourPackageName = getApplicationContext().getPackageName();
            ArrayList<Intent> archivedIntentList = new ArrayList<Intent>();

            for (ResolveInfo ri : lri) {
                // Skips this app itself so it is not offered as a viewer.
                if (ourPackageName.equals(ri.activityInfo.packageName)) {
                    continue;
                }

                Intent viewIntent = new Intent(Intent.ACTION_VIEW);

                Uri path = null;

                // From API 24 on, share the file through a content provider instead of a file Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From API 24 the file is shared through FileProvider with the authority
                    // package name plus ".fileprovider", which must equal the provider's declared
                    // authority.
                    path = FileProvider.getUriForFile(getApplicationContext(),
                            getApplicationContext().getPackageName() + ".fileprovider", file);
                } else {
                    path = Uri.fromFile(file);
                }

                viewIntent.setDataAndType(path, mimeType);
                // Gives the chosen app read access to the content Uri; without it that app cannot
                // open the file.
                viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                viewIntent.setPackage(ri.activityInfo.packageName);
                archivedIntentList.add(viewIntent);
            }

            if (archivedIntentList.size() > 0) {
                // The first intent becomes the chooser's main target and the rest are added as
                // EXTRA_INITIAL_INTENTS, so every collected app is listed.
                Intent targetIntent = archivedIntentList.remove(0);

                Intent chooserIntent = Intent.createChooser(targetIntent, "Open file with");

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        archivedIntentList.toArray(new Parcelable[]{}));

                startActivity(chooserIntent);
                // Counts as viewed as soon as the chooser opens, even if the user backs out
                // without picking an app.
                viewedDoc = true;
            } else {
                AppUtil.showAlertDialog(SignPreviewActivity.this,
                        "No Application available to view this file");
            }
        }
    }
}
