/*
 * Builds OkHttp clients that pass traffic to Stetho and log request and response headers; each
 * getClient call builds a new client from a new builder.
 */
package http;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

/**
 * 带 Stetho 调试和请求头日志的 Http 连接，使用系统默认的证书和主机名校验。
 */
public class DebugHttpClient {

    /**
     * 创建 Http 客户端的 Builder。
     *
     * @return 配置好拦截器的 Builder。
     */
    private static OkHttpClient.Builder createBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Stetho is added as a network interceptor, so it sees the requests actually sent. The
        // logger is an application interceptor and sees each call once, and at HEADERS level it
        // logs request and status lines and headers without bodies.
        builder.addNetworkInterceptor(new StethoInterceptor());
        builder.addInterceptor(logInterceptor);
        return builder;
    }

    public static OkHttpClient getClient() throws KeyManagementException, NoSuchAlgorithmException {
        return createBuilder().build();
    }
}
