package http;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.x_2;

/**
 * 带 Stetho 调试和请求头日志的 Http 连接，使用系统默认的证书和主机名校验。
 */
public class DebugHttpClient {

    /**
     * 创建 Http 客户端的 Builder。
     *
     * @return 配置好拦截器的 Builder。
     */
    private static x_2.a_2 createBuilder() {
        x_2.a_2 builder = new x_2.a_2();
        // The logger is set to Level.HEADERS, which logs request and response lines and headers
        // but not bodies.
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        logInterceptor.d(HttpLoggingInterceptor.Level.HEADERS);
        builder.b(new StethoInterceptor());
        builder.a(logInterceptor);
        return builder;
    }

    /**
     * Every call builds a new builder and a new client. Nothing is cached between calls.
     */
    public static x_2 getClient() throws KeyManagementException, NoSuchAlgorithmException {
        return createBuilder().c();
    }
}
