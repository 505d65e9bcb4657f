/*
 * Builds and caches the Retrofit instances used to reach the servers, all sharing one
 * OkHttpClient. getOkHttpClient lazily creates that client from createUnsafeClientBuilder, adding
 * 300-second timeouts, an interceptor that stamps device and user headers on every request, and
 * optional body logging. Each get*Service method first makes sure its Retrofit exists for the
 * wanted base URL (cloud disk address, default API URL or server type), then creates the service
 * interface from it; getService delegates to RetrofitManager instead. resetRetrofits and
 * clearClient drop cached state so the next call rebuilds it.
 */
package app.network;

import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.user.bean.CloudBaseUserInfo;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;

import user.UserManager;
import app.user.UuidUtils;
import app.file.LocaleInfo;
import app.gson.GsonUtils;
import app.net.NetHeaders;
import app.network.retrofit.RetrofitManager;
import config.url.ApiUrls;
import debug.LogSwitch;
import logging.Logger;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * @description 创建自定义okhttpclient和retrofit的工具类
 */
public class RetrofitClient {

    /**
     * Obtained lazily in getRetrofit; resetRetrofits releases it but keeps the reference, so later
     * getService calls reuse the same manager.
     */
    private static RetrofitManager factory;
    private static Retrofit cloudDiskRetrofit;
    /**
     * Base URL the current cloudDiskRetrofit was built for, compared in initCloudDiskRetrofit to
     * decide on a rebuild. It is updated even when the build fails, but a null cloudDiskRetrofit
     * still forces a retry.
     */
    private static String cloudDiskIp = "";

    private static Retrofit cloudRetrofit;
    /**
     * Server type cloudRetrofit was built for; starts at 0. A call with a different type discards
     * cloudRetrofit so it is rebuilt for that type's URL.
     */
    private static int serverType;

    /**
     * Built once from ApiUrls.getApiUrl; nothing in this class sets it back to null, so
     * resetRetrofits and clearClient leave it as is.
     */
    private static Retrofit defaultRetrofit;
    /**
     * Shared by every Retrofit built here. Clearing it makes the next getOkHttpClient build a
     * fresh client, while Retrofits already built keep the old one until they are rebuilt.
     */
    private static OkHttpClient okHttpClient;

    /**
     * Drops the cloud and cloud-disk Retrofits so their next service request rebuilds them with
     * the current client and URLs; the default Retrofit is kept.
     */
    public static void resetRetrofits() {
        if (factory != null) {
            factory.release();
        }
        cloudRetrofit = null;
        cloudDiskRetrofit = null;
    }


    /**
     * Returns null when the Retrofit could not be built, for example when Retrofit.Builder rejects
     * the address; an empty address falls back to the configured cloud disk URL.
     */
    public static <T> T getCloudDiskService(String cloudDiskIp, Class<T> service) {

        initCloudDiskRetrofit(cloudDiskIp);

        if (RetrofitClient.cloudDiskRetrofit == null) {
            return null;
        }
        return RetrofitClient.cloudDiskRetrofit.create(service);
    }

    /**
     * The Retrofit comes from RetrofitManager for the given encryption flag and route, built on
     * the shared client.
     */
    public static <T> T getService(Class<T> service, boolean isEncrypt, String routeUrl) {
        return getRetrofit(isEncrypt, routeUrl).create(service);
    }


    /**
     * Exceptions while building the default Retrofit are not caught here and reach the caller.
     */
    public static <T> T getDefaultService(Class<T> service) {
        initDefaultRetrofit();
        if (defaultRetrofit == null) {
            return null;
        }
        return defaultRetrofit.create(service);
    }

    /**
     * Not synchronized itself; the init methods call it inside the class lock. It returns null
     * when the builder cannot be created or any step throws, and because okHttpClient then stays
     * null, the next call tries again.
     */
    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            try {
                OkHttpClient.Builder getOKHttpUnsafeBuilder = createUnsafeClientBuilder();
                if (getOKHttpUnsafeBuilder == null) {
                    Logger.debug("getFileUnsafeOkHttpClient builder is null");
                    return null;
                }
                getOKHttpUnsafeBuilder.connectTimeout(300, TimeUnit.SECONDS)
                        .writeTimeout(300, TimeUnit.SECONDS).readTimeout(300, TimeUnit.SECONDS);
                // 为每个请求添加公共请求头
                getOKHttpUnsafeBuilder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Runs for every request, so user headers follow the current user info
                        // without rebuilding the client.
                        Request.Builder requestBuilder = chain
                                .request()
                                .newBuilder();
                        requestBuilder
                                .addHeader("os", NetHeaders.getOsVersion())
                                .addHeader("user_agent", NetHeaders.getUserAgent())
                                .addHeader("language", LocaleInfo.getPhoneLanguage(BaseApplication.getInstance()))
                                .addHeader("appname", "scanner")
                                .addHeader("uuid", UuidUtils.getUuid());

                        // usercode and token are added only when the stored user info has
                        // non-empty values; with no personal info, requests carry only the five
                        // fixed headers.
                        PersonalInfo info = UserManager.getInstance().getPersonalInfo();
                        if (info != null) {
                            CloudBaseUserInfo userInfo = info.getUser_info();
                            if (userInfo != null) {
                                String usercode = userInfo.getUsercode();
                                if (!TextUtils.isEmpty(usercode)) {
                                    requestBuilder.addHeader("usercode", usercode);
                                }
                                String token = userInfo.getToken();
                                if (!TextUtils.isEmpty(token)) {
                                    requestBuilder.addHeader("token", token);
                                }
                            }
                        }

                        return chain.proceed(requestBuilder.build());
                    }
                });
                // Added after the header interceptor, so logged requests already include those
                // headers; the BODY level is used only when app logging is enabled.
                setLogLevel(getOKHttpUnsafeBuilder, LogSwitch.isLogEnabled() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
                okHttpClient = getOKHttpUnsafeBuilder.build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return okHttpClient;
    }

    /**
     * static synchronized locks RetrofitClient.class, the same monitor initServiceRetrofit takes,
     * so the type check and the rebuild happen under one lock. Example: a call with type 1 and
     * then one with type 2 build twice; a further call with type 2 reuses the instance.
     */
    public static synchronized <T> T getServiceByType(Class<T> service, int type) {
        initServiceRetrofit(type);
        if (RetrofitClient.cloudRetrofit == null) {
            return null;
        }
        return RetrofitClient.cloudRetrofit.create(service);
    }

    /**
     * 初始化cloudDiskRetrofit
     *
     * @param newCloudDiskIp 云端地址
     */
    private static void initCloudDiskRetrofit(String newCloudDiskIp) {
        // An empty or null address is replaced by the configured cloud disk URL before comparing.
        if (TextUtils.isEmpty(newCloudDiskIp)) {
            newCloudDiskIp = ApiUrls.getCloudDiskUrl(BaseApplication.getInstance());
            Logger.error("initCloudDisk:cloudDiskIp is null!");
        }

        // Fast path without the lock: reuse the instance when it was built for the same address.
        // The check is repeated under the lock, because another thread may have rebuilt it in the
        // meantime.
        if (cloudDiskRetrofit != null && newCloudDiskIp.equals(cloudDiskIp)) {
            return;
        }

        synchronized (RetrofitClient.class) {
            if (cloudDiskRetrofit == null || !newCloudDiskIp.equals(cloudDiskIp)) {
                try {
                    final OkHttpClient client = getOkHttpClient();
                    okHttpClient = client;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Retrofit.Builder throws IllegalArgumentException for an unusable base URL, such
                // as one not ending in a slash; catching it leaves cloudDiskRetrofit null, so
                // callers get null.
                try {
                    cloudDiskRetrofit = new Retrofit
                            .Builder()
                            .addConverterFactory(GsonConverterFactory.create(GsonUtils.getOrdinaryGson()))
                            .baseUrl(newCloudDiskIp)
                            .client(okHttpClient)
                            .build();
                } catch (Exception e) {
                    Logger.error("network", ": retrofit e:" + e.getMessage());
                    cloudDiskRetrofit = null;
                }
                cloudDiskIp = newCloudDiskIp;
            }
        }
    }

    /**
     * Double-checked lazy build of the default API Retrofit; unlike the cloud-disk path, a bad URL
     * throws to the caller.
     */
    private static void initDefaultRetrofit() {
        if (defaultRetrofit != null) {
            return;
        }
        synchronized (RetrofitClient.class) {
            if (defaultRetrofit == null) {
                try {
                    final OkHttpClient client = getOkHttpClient();
                    okHttpClient = client;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String newCloudDiskIp = ApiUrls.getApiUrl(BaseApplication.getInstance());
                defaultRetrofit = new Retrofit
                        .Builder()
                        .addConverterFactory(GsonConverterFactory.create(GsonUtils.getOrdinaryGson()))
                        .baseUrl(newCloudDiskIp)
                        .client(okHttpClient)
                        .build();
            }
        }
    }

    private static void initServiceRetrofit(int type) {
        if (serverType != type) {
            cloudRetrofit = null;
            serverType = type;
        }
        if (cloudRetrofit != null) {
            return;
        }
        synchronized (RetrofitClient.class) {
            if (cloudRetrofit == null) {
                try {
                    final OkHttpClient client = getOkHttpClient();
                    okHttpClient = client;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String newCloudDiskIp = ApiUrls.getApiUrlForType(BaseApplication.getInstance(), type);
                cloudRetrofit = new Retrofit
                        .Builder()
                        .addConverterFactory(GsonConverterFactory.create(GsonUtils.getOrdinaryGson()))
                        .baseUrl(newCloudDiskIp)
                        .client(okHttpClient)
                        .build();
            }
        }
    }

    /**
     * Creates okHttpClient under the class lock if it is missing; if that still fails, null is
     * passed on to RetrofitManager.
     */
    private static Retrofit getRetrofit(boolean isEncrypt, String routeUrl) {
        if (factory == null) {
            factory = RetrofitManager.getInstance();
        }
        if (okHttpClient == null) {
            synchronized (RetrofitClient.class) {
                try {
                    final OkHttpClient client = getOkHttpClient();
                    okHttpClient = client;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return factory.getRetrofit(isEncrypt, routeUrl, okHttpClient);
    }

    /**
     * The next getOkHttpClient call builds a new client and reads the log switch again; cached
     * Retrofits keep the old client.
     */
    public static void clearClient() {
        okHttpClient = null;
    }

    /**
     * A null builder or level only logs and returns, leaving the builder without a logging
     * interceptor.
     */
    private static void setLogLevel(OkHttpClient.Builder getOKHttpUnsafeBuilder, HttpLoggingInterceptor.Level logLevel) {
        if (getOKHttpUnsafeBuilder == null || logLevel == null) {
            Logger.debug("setHttpLogLevel builder->" + getOKHttpUnsafeBuilder + ",level->" + logLevel);
            return;
        }
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(logLevel);
        getOKHttpUnsafeBuilder.addInterceptor(interceptor);
    }


    /**
     * Returns null on any exception, which getOkHttpClient turns into a null client.
     */
    private static OkHttpClient.Builder createUnsafeClientBuilder() {
        try {
            // Initialising with a null KeyStore loads the platform's default trust store; its
            // first manager is used as the X509 one.
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            // Server chains are checked by the default trust manager; the client certificate check
            // does nothing.
            final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(final java.security.cert.X509Certificate[] chain, final String authType) {
                }

                @Override
                public void checkServerTrusted(final java.security.cert.X509Certificate[] chain, final String authType) throws CertificateException {
                    defaultTrustManager.checkServerTrusted(chain, authType);
                }

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return defaultTrustManager.getAcceptedIssuers();
                }
            }};

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    defaultTrustManager.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultTrustManager.getAcceptedIssuers();
                }
            });
            // OkHttp will not retry a request by itself after a connection failure, so the error
            // goes straight to the caller.
            builder.retryOnConnectionFailure(false);
            builder.connectTimeout(300, TimeUnit.SECONDS)
                    .writeTimeout(300, TimeUnit.SECONDS).readTimeout(300, TimeUnit.SECONDS);
            return builder;
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return null;
    }
}
