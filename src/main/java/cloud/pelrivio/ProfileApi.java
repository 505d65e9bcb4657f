package cloud.pelrivio;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.CloudUserInfo;

import java.util.Map;

import ln.l_2;
import ln.o_2;
import ln.r_2;

import okhttp3.RequestBody;

/**
 * Profile update endpoint. Its parts map carries the uuid, content and token parts built by
 * ProfileUpdater.
 */
public interface ProfileApi {

    @l_2
    @o_2("scanner_api/user/update")
    jn.a_2<BaseEntity<CloudUserInfo>> updateUser(@r_2 Map<String, RequestBody> params);
}
