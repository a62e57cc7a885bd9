/*
 * Application subclass that stores itself in a static field during attachBaseContext, so
 * getAppContext works before onCreate. onCreate pre-initializes analytics only once the policy is
 * agreed and registers the sound volume receiver. getProxy lazily creates one
 * HttpProxyCacheServer.
 */
package com.rensavan.schurter;

import android.app.Application;
import android.content.Context;

import com.rensavan.schurter.sound.SoundManager;
import com.rensavan.schurter.util.AppUtils;
import com.rensavan.schurter.util.SettingsManager;
import com.danikula.videocache.HttpProxyCacheServer;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application{
	private static Context appContext;
	private HttpProxyCacheServer proxy;


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		appContext = this;
	}

	private void preInitAnalytics() {

		if (SettingsManager.getInstance().isAgreePolicy3(getApplicationContext())) {
			UMConfigure.preInit(appContext.getApplicationContext(), "", "");
		}
	}





    @Override
    public void onCreate() {
        super.onCreate();
		AppUtils.logTagged("tbk","application oncreate");
		preInitAnalytics();


		SoundManager.getInstance(this).registerVolumeReceiver();
    }


	private HttpProxyCacheServer createProxy() {
		return new HttpProxyCacheServer(this);
	}
	/**
	 * Creates the proxy on the first call and returns that same instance afterwards. The cast
	 * fails unless this class is the app's Application.
	 */
	public static HttpProxyCacheServer getProxy(Context context) {
		MyApplication app = (MyApplication) context.getApplicationContext();
		return app.proxy == null ? (app.proxy = app.createProxy()) : app.proxy;
	}



	public static Context getAppContext() {
		return appContext;
	}
}
