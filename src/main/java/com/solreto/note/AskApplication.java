/*
 * Application entry point: onCreate publishes the instance and context through static fields,
 * creates the BLE client, installs a global Rx error handler, initializes PrefsHelper, builds the
 * shared OkHttp client and initializes the language utilities. attachBaseContext wraps the base
 * context for language first, before onCreate runs. The static getters return null until onCreate
 * has run.
 */
package com.solreto.note;

import api.ApiException;

import cookiejar.PersistentCookieJar;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import cookiestore.CookieStore;

import io.reactivex.exceptions.UndeliverableException;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import app.util.CommonUtil;
import app.util.PrefsHelper;

import interceptor.HeaderInterceptor;

import rx.RxPlugins;

import language.LanguageUtils;

import http.HttpClientHolder;

import permission.BleClient;

public class AskApplication extends Application {
    public static AskApplication instance;
    public static Context appContext;
    /**
     * Created once in onCreate; getSdk reaches it from any context.
     */
    public BleClient sdk;


    public static Context getContext() {
        return appContext;
    }

    public static AskApplication getInstance() {
        return instance;
    }

    /**
     * The application context, for callers that hold no context of their own.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static BleClient getSdk(Context context) {
        // The cast requires the process's application object to be this class.
        return ((AskApplication) context.getApplicationContext()).sdk;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUtils.wrapContext(base));
    }

    public final void initHttpClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // The debuggable flag of the installed build decides the logging level below.
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        logging.level(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // Cookies go through CookieStore built on the application context, so sessions can outlive
        // a single client.
        PersistentCookieJar cookieJar = new PersistentCookieJar(new CookieStore(getApplicationContext()));
        // Uses 10 s connect and read timeouts. Logging is added after HeaderInterceptor, so logged
        // requests include whatever headers it sets. Debuggable builds log full request and response
        // bodies at BODY level; other builds log nothing.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .cookieJar(cookieJar)
                .addInterceptor(new HeaderInterceptor(CommonUtil.getAppVersionName()))
                .addInterceptor(logging)
                .build();

        // Publishing through HttpClientHolder lets other code use this one configured client.
        HttpClientHolder.setClient(client);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup, so the static getters work for the code that runs after
        // this.
        instance = this;
        appContext = this;
        sdk = BleClient.create(this);
        BleClient.setLogLevel(2);
        RxPlugins.setErrorHandler(throwable -> {
            // An undeliverable error whose cause is an ApiException is logged as a warning; every
            // other error is logged as an error. Both are logged and nothing is rethrown.
            if (throwable instanceof UndeliverableException && ((UndeliverableException) throwable).getCause() instanceof ApiException) {
                String errorMsg = throwable.getMessage();
                Log.w("AskApplication", errorMsg, throwable);
            } else {
                String errorMsg = throwable.getMessage();
                Log.e("AskApplication", errorMsg, throwable);
            }


        });
        PrefsHelper.init(this);
        initHttpClient();
        LanguageUtils.init(this);
    }
}
