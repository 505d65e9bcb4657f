package app.upload;

import jn.a_2;

import ln.f_2;
import ln.w_2;
import ln.x_2;

import okhttp3.ResponseBody;

public interface FileApi {
    /**
     * 以文件流方式请求指定地址
     */
    @f_2
    @w_2
    a_2<ResponseBody> download(@x_2 String url);
}
