package app.phone;

import com.ellevik.scannerhd.cloud.user.bean.CodeInfo;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import java.util.Map;

import ln.l_2;
import ln.o_2;
import ln.r_2;

import okhttp3.RequestBody;

/**
 * Both calls take the same multipart map that PhoneCodeRequest builds, with appid, info, timestamp
 * and sign parts.
 */
public interface PhoneCodeService {
    // 根据 APP 传的参数发送验证码
    @l_2
    @o_2("scanner_api/system/phonecode2")
    jn.a_2<BaseEntity<CodeInfo>> requestPhoneCode(@r_2 Map<String, RequestBody> params);

    @l_2
    @o_2("scanner_api/user/getexchangephonecode2")
    jn.a_2<BaseEntity<CodeInfo>> requestExchangePhoneCode(@r_2 Map<String, RequestBody> params);

}
