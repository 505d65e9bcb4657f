/*
 * Builds the multipart system-config request from the device UUID, the distribution channel and
 * the user parts that CommonParams.putUserParts adds. It submits the request through
 * NetHeaders.submitRequest with the given callback and returns that call's int result.
 */
package sysconfig;

import android.content.Context;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.SystemConfig;

import app.net.NetHeaders;
import app.net.ResultCallback;

import app.cloud.base.CommonParams;

import app.channel.ChannelUtils;

import app.user.UuidUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * 系统配置请求
 */
public class SystemConfigRequest extends CommonParams {

    public static int requestSystemConfig(Context context, ResultCallback<BaseEntity<SystemConfig>> callback) {
        Map<String, RequestBody> params = new HashMap<>();
        params.put("uuid", RequestBody.create(NetHeaders.MARKDOWN_TYPE, UuidUtils.getUuid()));
        params.put("channel", RequestBody.create(NetHeaders.MARKDOWN_TYPE, ChannelUtils.getChannel(context)));
        putUserParts(params);
        return NetHeaders.submitRequest(CommonParams.createService(SystemConfigService.class, true).postSystemConfig(params), callback);
    }

}
