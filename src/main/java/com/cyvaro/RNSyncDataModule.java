/*
 * Lets JavaScript push its auth token and login state into the GlobalData singleton, where native
 * code can read them; each call simply overwrites the stored value, so the last call wins.
 */
package com.cyvaro;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.cyvaro.GlobalData.GlobalData;

public class RNSyncDataModule extends ReactContextBaseJavaModule {
    final ReactApplicationContext mReactContext;
    public RNSyncDataModule(ReactApplicationContext context) {
        super(context);
        mReactContext = context;
    }

    @ReactMethod
    public void syncTokenInfo(String token) {
        GlobalData.getInstance().setToken(token);
    }
    @ReactMethod
    public void syncLoginInfo(boolean isLogin) {
        GlobalData.getInstance().setLogin(isLogin);
    }

    @Override
    public String getName() {
        return "RNSyncData";
    }
}
