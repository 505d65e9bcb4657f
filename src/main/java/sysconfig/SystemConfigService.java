package sysconfig;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.SystemConfig;

import java.util.Map;

import ln.l_2;
import ln.o_2;
import ln.r_2;

import jn.a_2;

import okhttp3.RequestBody;

/**
 * 系统配置服务端提供的请求接口
 */
public interface SystemConfigService {

    /**
     * The body map is the one built in SystemConfigRequest, and the reply is wrapped in
     * BaseEntity.
     */
    @l_2
    @o_2("scanner_api/system/conf")
    a_2<BaseEntity<SystemConfig>> postSystemConfig(
            @r_2 Map<String, RequestBody> body);


}
