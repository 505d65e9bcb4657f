package api;

import com.ellevik.scannerhd.core.request.entity.OpenAdResult;
import com.ellevik.scannerhd.core.request.entity.ServerTimeResult;
import com.ellevik.scannerhd.core.request.entity.UpdateInfo;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.UploadFileBackEntity;

import java.util.Map;

import ln.d_2;
import ln.e_2;
import ln.l_2;
import ln.o_2;
import ln.r_2;

import okhttp3.RequestBody;

/**
 * 私有服务器接口服务类，相对于服务器，这里是客户端-服务端接口
 */
public interface ServerApiService {

    /**
     * Reached through RetrofitClient.getDefaultService, not the createService builders, and
     * receives the device and event fields built in reportEvent.
     */
    @e_2
    @o_2("common_server/eventLog/upload")
    jn.a_2<BaseEntity<Object>> uploadEventLog(@d_2 Map<String, String> paramMap);

    /**
     * 上传文件
     */
    @l_2
    @o_2("scanner_api/file/upload")
    jn.a_2<BaseEntity<UploadFileBackEntity>> uploadFileMultipart(@r_2 Map<String, RequestBody> params);

    @e_2
    @o_2("scanner_api/appupdate/info")
    jn.a_2<BaseEntity<UpdateInfo>> checkUpdateInfo(@d_2 Map<String, String> paramMap);

    /**
     * scanCode and uploadAesData receive the same signed field set; a change to one sign rule has
     * to hold for both.
     */
    @e_2
    @o_2("scanner_api/user/scanCode")
    jn.a_2<BaseEntity<Object>> scanCode(@d_2 Map<String, String> paramMap);

    @e_2
    @o_2("scanner_api/system/startupAd")
    jn.a_2<BaseEntity<OpenAdResult>> fetchStartupAd(@d_2 Map<String, String> paramMap);

    @e_2
    @o_2("scanner_api/ng_api/timestamp")
    jn.a_2<BaseEntity<ServerTimeResult>> fetchServerTime(@d_2 Map<String, String> paramMap);

    /**
     * 同步用户
     */
    @e_2
    @o_2("scanner_api/user/sync")
    jn.a_2<BaseEntity<Object>> syncUser(@d_2 Map<String, String> paramMap);

    @e_2
    @o_2("scanner_api/user/cancelScanLogin")
    jn.a_2<BaseEntity<Object>> cancelScanLogin(@d_2 Map<String, String> paramMap);

    @e_2
    @o_2("scanner_api/user/uploadAesData")
    jn.a_2<BaseEntity<Object>> uploadAesData(@d_2 Map<String, String> paramMap);
}
