/*
 * Retrofit endpoint that posts the event-log fields as a form-encoded body and wraps the reply in
 * BaseEntity.
 */
package app.analytics2;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface EventLogService {

    @FormUrlEncoded
    @POST("common_server/eventLog/upload")
    Call<BaseEntity<Object>> uploadEventLog(
            @FieldMap() Map<String, String> params
    );
}
