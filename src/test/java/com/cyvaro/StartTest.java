/*
 * Checks app start: MainActivity is the React context's current activity, and GlobalData holds the
 * portal id from resources and the company name. RNSyncData calls from JS then set the token and
 * login flag in GlobalData.
 */
package com.cyvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyvaro.GlobalData.GlobalData;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void appStartsWithItsSettingsAndSyncsTheSession() throws Exception {
        assertSame(activity, react.getCurrentActivity());
        assertEquals(activity.getString(R.string.portal_id), GlobalData.getInstance().getPortalID());
        assertEquals("Cyvaro", GlobalData.getInstance().getCompanyName());

        react.callFromJS("RNSyncData", "syncTokenInfo", "new-token");
        react.callFromJS("RNSyncData", "syncLoginInfo", true);

        assertEquals("new-token", GlobalData.getInstance().getToken());
        assertTrue(GlobalData.getInstance().isLogin());
    }
}
