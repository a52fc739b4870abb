/*
 * Shares a piece of text through a system chooser limited to a fixed list of messaging, social and
 * mail apps. shareJobByEmail lists every activity that accepts ACTION_SEND with text/plain and
 * keeps those whose package name contains one of the listed fragments. It then builds an intent
 * pinned to each kept activity. Mail targets get the subject plus the HTML rendered as styled
 * text, all others get the plain text, and the first kept intent becomes the chooser's main entry.
 */
package com.cyvaro;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.text.Html;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.ArrayList;
import java.util.List;

public class RNShareJobModule extends ReactContextBaseJavaModule {

    final ReactApplicationContext mReactContext;

    public RNShareJobModule(ReactApplicationContext context) {
        super(context);
        mReactContext = context;
    }

    @ReactMethod
    public void shareJobByEmail(String subject, String htmlText, String text) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The query uses the same action and type as the targeted intents built below, so each
        // activity it returns can receive them.
        List<ResolveInfo> resInfo = getCurrentActivity().getPackageManager().queryIntentActivities(share, 0);
        for (ResolveInfo info : resInfo) {
            String packageName = info.activityInfo.packageName;
            String className = info.activityInfo.name;
            // Only these apps are offered as share targets
            boolean isKnownApp = packageName.contains("com.twitter.android")  ||
                    packageName.contains("com.facebook.katana")   ||
                    packageName.contains("com.whatsapp")          ||
                    packageName.contains("com.google.android.apps.plus") ||
                    packageName.contains("com.google.android.talk") ||
                    packageName.contains("com.slack") ||
                    packageName.contains("com.google.android.gm") ||
                    packageName.contains("com.facebook.orca") ||
                    packageName.contains("com.yahoo.mobile") ||
                    packageName.contains("com.skype.raider") ||
                    packageName.contains("com.android.mms") ||
                    packageName.contains("com.linkedin.android") ||
                    packageName.contains("com.google.android.apps.messaging") ||
                    packageName.contains("android.email");
            // contains() matches fragments, so any package name that includes a listed string
            // passes; one direct-message activity class is dropped even though its package is on
            // the list.
            if (!isKnownApp || className.contains("com.twitter.android.DMActivity")) continue;

            Intent targetedShareIntent = new Intent();
            targetedShareIntent.setComponent(new ComponentName(packageName, className));
            targetedShareIntent.setAction(Intent.ACTION_SEND);
            targetedShareIntent.setType("text/plain");
            boolean sendAsText = true;
            // Mail apps are recognised by class name for one fragment and by package name for the
            // other; they get a subject and HTML rendered by Html.fromHtml instead of the plain
            // text.
            if (className.contains("com.google.android.gm") || packageName.contains("android.email")) {
                targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("" + htmlText));
                sendAsText = false;
            }
            if (sendAsText) {
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, text);
            }
            targetedShareIntents.add(targetedShareIntent);
        }
        // When no activity matched, the user sees only a short toast and no chooser opens.
        if (targetedShareIntents.isEmpty()) {
            Toast.makeText(getCurrentActivity(), "No apps to share !", Toast.LENGTH_SHORT).show();
        }
        else {
            //Then add the apps you want to show in the main list
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getCurrentActivity().getResources().getText(R.string.share_job_to));
            // The remaining intents show up as extra chooser entries; the chooser title comes from
            // the share_job_to string resource.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
            getCurrentActivity().startActivity(chooserIntent);
        }
    }

    @Override
    public String getName() {
        return "RNShareJob";
    }
}
