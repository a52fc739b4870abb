/*
 * Checks shareJobByEmail on the RNShareJob module, called as the JS side calls it. With apps
 * installed, the module starts one chooser. Mail gets the subject and the HTML body turned into
 * styled text, and the other offered app gets the plain text. With no app it offers, it shows a
 * toast and starts nothing.
 */
package com.cyvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.text.Spanned;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ShareJobTest extends AppTest {

    /**
     * The three strings reach the module in this order. The assertions below show what each
     * becomes: the subject, the HTML body mail receives, and the plain text the other apps
     * receive.
     */
    private void share() throws Exception {
        react.callFromJS("RNShareJob", "shareJobByEmail", "Engineer job", "<b>Engineer</b> in Oslo", "Engineer in Oslo: apply now");
    }

    @Test
    public void theKnownAppsAreOfferedMailWithSubjectAndHtmlOthersWithText() throws Exception {
        installApp("com.google.android.gm", "com.google.android.gm.ComposeActivityGmailExternal", Intent.ACTION_SEND, "text/plain");
        installApp("com.whatsapp", "com.whatsapp.ContactPicker", Intent.ACTION_SEND, "text/plain");
        installApp("com.twitter.android", "com.twitter.android.DMActivity", Intent.ACTION_SEND, "text/plain");
        installApp("org.example.notes", "org.example.notes.Share", Intent.ACTION_SEND, "text/plain");

        share();

        // A chooser holds its first target in EXTRA_INTENT and the rest in EXTRA_INITIAL_INTENTS,
        // so both are gathered into one list.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share job to", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        List<Intent> offered = new ArrayList<>();
        offered.add(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        for (Parcelable other : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            offered.add((Intent) other);
        }
        // All four installed apps accept ACTION_SEND of text/plain, yet only two are offered: the
        // Gmail compose activity and the WhatsApp contact picker. The Twitter DM activity and the
        // notes app are left out.
        assertEquals(2, offered.size());
        for (Intent intent : offered) {
            assertEquals(Intent.ACTION_SEND, intent.getAction());
            if (intent.getComponent().getPackageName().equals("com.google.android.gm")) {
                assertEquals("Engineer job", intent.getStringExtra(Intent.EXTRA_SUBJECT));
                // The HTML was parsed rather than passed as a string: "<b>Engineer</b> in Oslo"
                // arrives as Spanned text reading "Engineer in Oslo".
                assertTrue(intent.getCharSequenceExtra(Intent.EXTRA_TEXT) instanceof Spanned);
                assertEquals("Engineer in Oslo", intent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
            } else {
                // Only two intents are offered, so the one that is not Gmail has to be the
                // WhatsApp contact picker.
                assertEquals("com.whatsapp.ContactPicker", intent.getComponent().getClassName());
                assertNull(intent.getStringExtra(Intent.EXTRA_SUBJECT));
                assertEquals("Engineer in Oslo: apply now", intent.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
    }

    @Test
    public void withNoKnownAppItSaysSo() throws Exception {
        installApp("org.example.notes", "org.example.notes.Share", Intent.ACTION_SEND, "text/plain");

        share();

        // The notes app accepts the share intent but is not among the offered apps. The module
        // therefore shows the toast and never starts a chooser.
        assertEquals("No apps to share !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
