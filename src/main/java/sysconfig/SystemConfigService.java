/*
 * Retrofit definition of the system config call: a multipart POST to scanner_api/system/conf that
 * sends each map entry as a part named by its key and returns a BaseEntity wrapping SystemConfig.
 */
package sysconfig;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.SystemConfig;

import java.util.Map;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

import retrofit2.Call;

import okhttp3.RequestBody;

/**
 * 系统配置服务端提供的请求接口
 */
public interface SystemConfigService {

    @Multipart
    @POST("scanner_api/system/conf")
    Call<BaseEntity<SystemConfig>> postSystemConfig(
            @PartMap Map<String, RequestBody> body);


}
