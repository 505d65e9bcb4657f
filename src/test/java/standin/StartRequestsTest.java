package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The requests of the app's start, sent as its Retrofit interfaces send them (ConfigService's GET of the
 * config url, SystemConfigService's multipart parts, ServerApiService's and ScannerApiService's forms) to the
 * app's test host, through the JVM's hosts file, with a client that trusts any certificate as the app's does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRequestsTest {

    private static final MediaType MARKDOWN = MediaType.get("text/x-markdown; charset=utf-8");
    private static final String BASE = "https://test.docs-app.example:7443/";
    private static OkHttpClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
        X509TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("SSL");
        context.init(null, new TrustManager[]{trustAll}, new SecureRandom());
        client = new OkHttpClient.Builder().sslSocketFactory(context.getSocketFactory(), trustAll)
                .hostnameVerifier((host, session) -> true).build();
    }

    private static JsonObject post(String path, RequestBody body) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(BASE + path).post(body).build()).execute()) {
            assertEquals(200, response.code());
            JsonObject entity = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals(0, entity.get("status").getAsInt());
            return entity;
        }
    }

    @Test
    public void startRequestsGetTheirAnswers() throws Exception {
        try (Response config = client.newCall(new Request.Builder().url(BASE + "website/config/config.json").build()).execute()) {
            assertEquals(1, JsonParser.parseString(config.body().string()).getAsJsonObject().get("privacyVersion").getAsInt());
        }
        JsonObject system = post("scanner_api/system/conf", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addPart(okhttp3.Headers.of("Content-Disposition", "form-data; name=\"uuid\""), RequestBody.create("device-1", MARKDOWN))
                .addPart(okhttp3.Headers.of("Content-Disposition", "form-data; name=\"channel\""), RequestBody.create("google", MARKDOWN))
                .build());
        // Features 1-4 are on for everyone; an operator may have turned on more.
        assertEquals(15, Long.parseLong(system.getAsJsonObject("payload").get("config").getAsString()) & 15);

        JsonObject ad = post("scanner_api/system/startupAd", new FormBody.Builder().add("support_type", "1")
                .add("width", "320").add("height", "480").add("channel", "3").add("uuid", "device-1").build())
                .getAsJsonObject("payload");
        try (Response image = client.newCall(new Request.Builder().url(ad.get("media_url").getAsString()).build()).execute()) {
            assertEquals(480, ImageIO.read(image.body().byteStream()).getHeight());
        }

        FormBody user = new FormBody.Builder().add("uuid", "device-1").add("appname", "scanner").build();
        assertEquals(1, post("scanner_api/user/getUuidUser", user).getAsJsonObject("payload").get("user_level").getAsInt());
        UserEndpoints.grantVip("device-1", 4, 365);
        JsonObject vip = post("scanner_api/user/getUuidUser", user).getAsJsonObject("payload");
        assertEquals(2, vip.get("user_level").getAsInt());
        assertEquals(365, vip.get("vip_days").getAsInt());

        FormBody update = new FormBody.Builder().add("inner_version", "10").add("channel", "google").build();
        assertEquals(0, post("scanner_api/appupdate/info", update).getAsJsonObject("payload").get("is_need_update").getAsInt());
        ConfigEndpoints.publishRelease(11, "1.1", "Fixes", false);
        JsonObject offer = post("scanner_api/appupdate/info", update).getAsJsonObject("payload");
        assertEquals(1, offer.get("is_need_update").getAsInt());
        assertTrue(offer.get("market_package_name").getAsString().startsWith("com.ellevik"));
    }
}
