/*
 * Gives React Native its host with this app's single package of modules. When the process starts,
 * it copies the portal ID and company name from string resources into GlobalData.
 */
package com.cyvaro;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.cyvaro.GlobalData.GlobalData;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new CyvaroPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate so resources are available; anything that reads GlobalData
        // before this point sees null for both values.
        GlobalData.getInstance().setPortalID(getString(R.string.portal_id));
        GlobalData.getInstance().setCompanyName(getString(R.string.company_name));
    }
}
