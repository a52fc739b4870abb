/*
 * Opens SignPreviewActivity with the argument bundle MainActivity would pass, pointing at a
 * document on the test server. Each test then checks the alert that a submit gives, or where the
 * signature goes. Normally it goes to the server's signatures list; with fromType 3 it goes back
 * to JS as an emitted event. returnToMainActivity passes the screen's result to MainActivity's
 * onActivityResult under RNPreviewFileModule's request code, which is what makes those events
 * appear. open reads the docid and previewText fields on every call, so a test that changes
 * previewText must do so before opening.
 */
package com.cyvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SignPreviewActivityTest extends AppTest {
    /**
     * Set by each open to the document it added. Tests compare it with the docid that the server
     * or JS receives.
     */
    private int docid;
    /**
     * The source escapes mean the text holds a literal backslash-r backslash-n, not a line break.
     * thePreviewTextFillsTheCheckbox expects the checkbox to show a real line break there. Setting
     * this to null before open makes the preview text request fail with a server error.
     */
    private String previewText = "I have read the contract.\\r\\nI accept it.";

    /** The screen as previewGeneratedFile opens it from MainActivity, for a document on the server. */
    private SignPreviewActivity open(boolean needSign, int fromType, String token, String... witness) {
        // Every call adds a new document, so a second open in the same test gets a new docid.
        docid = server.addDocument("contract.txt", "Contract".getBytes(StandardCharsets.UTF_8), null);
        server.documents.get(docid).previewText = previewText;
        Bundle arguments = new Bundle();
        arguments.putString(SignPreviewActivity.ARG_PREVIEWTEXTURL, server.url("/documents/" + docid + "/previewtext"));
        arguments.putString(SignPreviewActivity.ARG_SIGNPREVIEWURL, server.url("/sign"));
        arguments.putString(SignPreviewActivity.ARG_FILENAME, "contract.txt");
        arguments.putString(SignPreviewActivity.ARG_MIMETYPE, "text/plain");
        arguments.putInt(SignPreviewActivity.ARG_DOCID, docid);
        arguments.putString(SignPreviewActivity.ARG_TOKEN, token);
        arguments.putBoolean(SignPreviewActivity.ARG_NEEDSIGN, needSign);
        arguments.putInt(SignPreviewActivity.ARG_FROMTYPE, fromType);
        String[] keys = {SignPreviewActivity.ARG_WITFIRST, SignPreviewActivity.ARG_WITLAST,
                SignPreviewActivity.ARG_WITEMAIL, SignPreviewActivity.ARG_WITPHONE};
        for (int i = 0; i < witness.length; i++) {
            arguments.putString(keys[i], witness[i]);
        }
        // The arguments travel nested in one Bundle under ARG_BUNDLE, not as separate extras.
        Intent intent = new Intent(activity, SignPreviewActivity.class).putExtra(SignPreviewActivity.ARG_BUNDLE, arguments);
        return Robolectric.buildActivity(SignPreviewActivity.class, intent).setup().get();
    }

    private static MenuItem submit(SignPreviewActivity screen) {
        // A RoboMenuItem is built and passed straight to onOptionsItemSelected so the caller can
        // read its enabled state afterwards. aRefusedSignatureSaysWhyAndSubmitIsEnabledAgain
        // relies on this.
        MenuItem item = new RoboMenuItem(R.id.action_submit);
        screen.onOptionsItemSelected(item);
        return item;
    }

    private static void draw(SignPreviewActivity screen) {
        View ink = screen.findViewById(R.id.inkView);
        // One stroke: down at (10,10), move to (60,40), up at (90,60), 50 ms apart. All three
        // events share the down time as the gesture's start.
        long now = SystemClock.uptimeMillis();
        ink.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 90, 60, 0));
    }

    /** Opens the document in another app's editor. */
    private static void viewDocument(SignPreviewActivity screen) throws Exception {
        // An app that handles ACTION_VIEW for text/plain is installed first, so the click opens
        // the document. Opening it is what counts as reviewing it for the submit checks.
        installApp("com.example.editor", "com.example.editor.Open", Intent.ACTION_VIEW, "text/plain");
        screen.findViewById(R.id.btnViewDoc).performClick();
    }

    /** Views the document and accepts the terms. */
    private static void review(SignPreviewActivity screen) throws Exception {
        viewDocument(screen);
        ((CheckBox) screen.findViewById(R.id.cbVerify)).setChecked(true);
    }

    private static void type(SignPreviewActivity screen, String name) {
        ((EditText) screen.findViewById(R.id.etSignedName)).setText(name);
    }

    /** Android hands the screen's result back to MainActivity, which hands it to the modules. */
    private void returnToMainActivity(SignPreviewActivity screen) {
        // The result is only handed back once the screen has finished, which also means it has
        // already set its result.
        assertTrue(screen.isFinishing());
        shadowOf(activity).callOnActivityResult(RNPreviewFileModule.REQUESTCODE_SIGNPREVIEW,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void submitBeforeViewingAsksForReview() {
        SignPreviewActivity screen = open(false, 1, TOKEN);

        // With needSign false, the signing area stays invisible and the toolbar still reads
        // "Preview & Sign".
        assertEquals("Preview & Sign", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layout_needsign).getVisibility());
        // Submitting through the menu, before the document is viewed, stops at the first check.
        shadowOf(screen).clickMenuItem(R.id.action_submit);

        assertEquals("Please review this document before submitting.", alertMessage());
    }

    @Test
    public void theDocumentButtonOpensItInAnotherApp() throws Exception {
        SignPreviewActivity screen = open(false, 1, TOKEN);
        TextView viewDoc = screen.findViewById(R.id.btnViewDoc);
        assertEquals("contract.txt", viewDoc.getText().toString());

        viewDoc.performClick();
        // With no app for the file yet, the button shows an alert instead of a chooser.
        assertEquals("No Application available to view this file", alertMessage());

        installApp("com.example.editor", "com.example.editor.Open", Intent.ACTION_VIEW, "text/plain");
        viewDoc.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The file reaches the other app as a content URI from the app's file provider, in an
        // intent aimed at the editor's package.
        assertEquals("content://com.cyvaro.fileprovider/external/contract.txt", first.getData().toString());
        assertEquals("com.example.editor", first.getPackage());
    }

    @Test
    public void thePreviewTextFillsTheCheckbox() throws Exception {
        CheckBox verify = open(true, 1, TOKEN).findViewById(R.id.cbVerify);

        // The preview text arrives after the screen is set up, so the test waits until the
        // checkbox has any text.
        waitFor(() -> verify.getText().length() > 0);
        assertEquals("I have read the contract.\nI accept it.", verify.getText().toString());
    }

    @Test
    public void aPreviewTextThatCannotBeHadSaysWhy() throws Exception {
        // The server refuses this token, and the screen turns that into the session-expired alert.
        // The second open, with previewText null, gets the server-error alert instead.
        open(true, 1, "expired-token");
        waitFor(() -> "Your session has expired.".equals(alertMessage()));

        previewText = null;
        open(true, 1, TOKEN);
        waitFor(() -> "Internal server error, try again later.".equals(alertMessage()));
    }

    @Test
    public void submitChecksReviewTermsSignatureFormatAndMethodInThatOrder() throws Exception {
        // Each step below clears the previous complaint so that the next check shows. Review comes
        // first, then the terms checkbox, then a signature, then the /name/ format, then a single
        // signature method.
        SignPreviewActivity screen = open(true, 1, TOKEN);
        submit(screen);
        assertEquals("Please review this document before submitting.", alertMessage());

        viewDocument(screen);
        submit(screen);
        assertEquals("Please indicate you have accepted the terms by sliding the checkbox.", alertMessage());

        ((CheckBox) screen.findViewById(R.id.cbVerify)).setChecked(true);
        submit(screen);
        assertEquals("Please sign electronically before submitting.", alertMessage());

        type(screen, "Ann Lee");
        submit(screen);
        assertEquals("Please enter your name in '/Your Full Name/' format.", alertMessage());

        type(screen, "/Ann Lee/");
        // A typed name and a drawing together are refused, and nothing at all reaches the server.
        draw(screen);
        submit(screen);
        assertEquals("Please choose one signature method.", alertMessage());
        assertTrue(server.signatures.isEmpty());
    }

    @Test
    public void aTypedSignatureWithWitnessReachesTheServerAndJS() throws Exception {
        SignPreviewActivity screen = open(true, 1, TOKEN, "Bo", "Berg", "bo@example.com", "555-0100");
        review(screen);
        // The surrounding spaces are trimmed: " /Ann Lee/ " reaches the server as "/Ann Lee/".
        type(screen, " /Ann Lee/ ");

        submit(screen);

        // The upload runs in the background, and the screen finishes only after the server accepts
        // it.
        waitFor(screen::isFinishing);
        Map<String, String> signature = server.signatures.get(0);
        assertEquals(String.valueOf(docid), signature.get("docid"));
        assertEquals("/Ann Lee/", signature.get("signedName"));
        // A typed signature sends an empty remark; a drawn one would carry the image here.
        assertEquals("", signature.get("remark"));
        // The date is sent as year-month-day, a T, the time to the second and a numeric zone
        // offset such as +0100. The IP is sent as four dotted numbers.
        assertTrue(signature.get("signedDate").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d{4}"));
        assertTrue(signature.get("signedIP").matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        assertEquals("Bo", signature.get("wit_first"));
        assertEquals("Berg", signature.get("wit_last"));
        assertEquals("bo@example.com", signature.get("wit_email"));
        assertEquals("555-0100", signature.get("wit_phone"));
        // With all four witness values given, dtype "3" is sent; the drawn-signature test, with
        // three values, sends no dtype.
        assertEquals("3", signature.get("dtype"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        returnToMainActivity(screen);
        // After the result is handed back, JS gets one RNPreviewFileEvent whose data is the string
        // "signpreviewdown".
        assertEquals("RNPreviewFileEvent", react.getEmittedEvents().get(0).first);
        assertEquals("signpreviewdown", react.getEmittedEvents().get(0).second);
    }

    @Test
    public void aDrawnSignatureGoesAsPngAndWitnessFieldsOnlyWhenAllAreGiven() throws Exception {
        SignPreviewActivity screen = open(true, 1, TOKEN, "Bo", "Berg", "bo@example.com");
        review(screen);
        draw(screen);

        submit(screen);

        waitFor(screen::isFinishing);
        Map<String, String> signature = server.signatures.get(0);
        // A drawn signature sends an empty name and the drawing as Base64 in remark. Bytes 1 to 3
        // of any PNG file spell "PNG".
        assertEquals("", signature.get("signedName"));
        byte[] png = Base64.decode(signature.get("remark"), Base64.DEFAULT);
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        // Only three witness values were given, so no witness field is sent at all, not even the
        // ones that were filled in.
        assertFalse(signature.containsKey("wit_first"));
        assertFalse(signature.containsKey("dtype"));
    }

    @Test
    public void aRefusedSignatureSaysWhyAndSubmitIsEnabledAgain() throws Exception {
        SignPreviewActivity screen = open(false, 1, "expired-token");
        viewDocument(screen);
        // Submit disables the item while the request runs, and a failure enables it again.
        MenuItem item = submit(screen);
        assertFalse(item.isEnabled());
        waitFor(item::isEnabled);
        assertTrue(alertMessages().contains("Your session has expired."));

        screen = open(false, 1, TOKEN);
        // With the server's documents cleared, the submit fails with the server-error alert, then
        // "Upload document fail" as the latest alert. The screen stays open.
        server.documents.clear();
        viewDocument(screen);
        MenuItem again = submit(screen);
        waitFor(again::isEnabled);
        assertTrue(alertMessages().contains("Internal server error, try again later."));
        assertEquals("Upload document fail", alertMessage());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void withFromType3TheValuesGoBackToJSInsteadOfTheServer() throws Exception {
        SignPreviewActivity screen = open(true, 3, TOKEN);
        review(screen);
        type(screen, "/Ann Lee/");

        submit(screen);

        // No waiting is needed: with fromType 3 the submit finishes the screen at once and never
        // calls the server.
        returnToMainActivity(screen);
        assertTrue(server.signatures.isEmpty());
        // The signature values travel as the event's data, as a bridge map, rather than a fixed
        // string.
        ReadableMap values = (ReadableMap) react.getEmittedEvents().get(0).second;
        assertEquals("RNPreviewFileEvent", react.getEmittedEvents().get(0).first);
        assertEquals(String.valueOf(docid), values.getString("docid"));
        assertEquals("/Ann Lee/", values.getString("signedName"));
        assertEquals("", values.getString("remark"));
        assertTrue(values.hasKey("signedIP"));
        assertTrue(values.hasKey("signedDate"));
    }
}
