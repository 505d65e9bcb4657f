/*
 * Caches one Retrofit in a lazily created singleton and rebuilds it only when the requested base
 * URL differs from the one it was built for. An empty URL resolves to ApiUrls' default for the
 * isNeedCache flag. The OkHttpClient comes from whichever call triggers a build, so later calls
 * with another client but the same URL get the cached instance. release() drops the cache, so the
 * next call builds again.
 */
package app.network.retrofit;

import android.text.TextUtils;

import app.gson.GsonUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;

import config.url.ApiUrls;

import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Retrofit manager
 */
public class RetrofitManager {

    private Retrofit retrofit = null;
    
    private String baseUrl = "";

    /**
     * volatile so that the double-checked locking in getInstance hands out a fully constructed
     * instance.
     */
    private static volatile RetrofitManager instance;

    private RetrofitManager() {
        
    }

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Release the instance of retrofit
     */
    public void release() {
        retrofit = null;
    }

    /**
     * Get a retrofit for the base url, rebuilt when the base url changes.
     * An empty base url falls back to the default one.
     *
     * @return Retrofit
     */
    public synchronized Retrofit getRetrofit(boolean isNeedCache, String baseUrl, OkHttpClient okHttpClient) {
        String realBaseUrl;
        if (TextUtils.isEmpty(baseUrl)) {
            realBaseUrl = ApiUrls.getBaseUrl(BaseApplication.getInstance(), isNeedCache);
        } else {
            realBaseUrl = baseUrl;
        }
        // A rebuild happens on a null cache or a URL change: calls with URLs A, A, B build, reuse,
        // then rebuild.
        if (retrofit == null || !realBaseUrl.equals(this.baseUrl)) {
            synchronized (RetrofitManager.class) {
                if (retrofit == null || !realBaseUrl.equals(this.baseUrl)) { // thread-safe second check.
                    Retrofit created = retrofit = new Retrofit.Builder()
                            .addConverterFactory(GsonConverterFactory.create(GsonUtils.getOrdinaryGson()))
                            .baseUrl(realBaseUrl)
                            .client(okHttpClient)
                            .build();

                    this.baseUrl = realBaseUrl;
                    return created;
                }
                return retrofit;
            }
        }

        return retrofit;
    }
}
