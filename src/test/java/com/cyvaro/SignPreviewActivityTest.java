package com.cyvaro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignPreviewActivityTest extends AppTest {

    private SignPreviewActivity open(Bundle arguments) {
        Intent intent = new Intent(activity, SignPreviewActivity.class).putExtra(SignPreviewActivity.ARG_BUNDLE, arguments);
        return Robolectric.buildActivity(SignPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void submitBeforeViewingAsksForReview() {
        Bundle arguments = new Bundle();
        arguments.putString(SignPreviewActivity.ARG_FILENAME, "offer.pdf");
        SignPreviewActivity screen = open(arguments);

        shadowOf(screen).clickMenuItem(R.id.action_submit);

        assertEquals("Please review this document before submitting.", alertMessage());
    }
}
