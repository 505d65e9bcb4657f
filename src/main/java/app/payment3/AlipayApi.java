/*
 * Sends the Alipay agreement query, the Alipay unsign request and the product-list request as
 * multipart posts. Each call adds the user parts to its map, builds a token-carrying
 * AlipayService, and returns what submitRequest gives for that call.
 */
package app.payment3;

import com.ellevik.scannerhd.core.request.entity.ProductListResultPayload;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import java.util.HashMap;
import java.util.Map;

import app.net.NetHeaders;
import app.net.ResultCallback;
import okhttp3.RequestBody;

public class AlipayApi extends NetHeaders {

    public static int queryAgreement(ResultCallback<BaseEntity<Void>> callback) {
        // putUserParts fills the user fields the server expects on every request.
        HashMap<String, RequestBody> allParams = new HashMap<>();
        putUserParts(allParams);
        return submitRequest(createServiceWithToken(AlipayService.class).queryAgreement(allParams), callback);
    }

    public static int unsignAlipay(ResultCallback<BaseEntity<Void>> callback) {
        HashMap<String, RequestBody> allParams = new HashMap<>();
        putUserParts(allParams);
        return submitRequest(createServiceWithToken(AlipayService.class).unsignAlipay(allParams), callback);
    }

    public static int getProductList(ResultCallback<BaseEntity<ProductListResultPayload>> callback) {
        Map<String, RequestBody> allParams = new HashMap<>();
        // The product list is asked for with pay_type "3", sent as a text part built from
        // MARKDOWN_TYPE.
        allParams.put("pay_type", RequestBody.create(MARKDOWN_TYPE, "3"));
        putUserParts(allParams);

        return submitRequest(createServiceWithToken(AlipayService.class).getProductList(allParams), callback);
    }

}
