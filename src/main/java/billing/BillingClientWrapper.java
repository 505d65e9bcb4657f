package billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's connection to Google Play Billing. Each request connects first when needed; its result,
 * or the code of a failed connection, goes to the BillingListener. Purchases come with the
 * SkuDetails of the SKUs bought through this wrapper.
 */
public class BillingClientWrapper implements PurchasesUpdatedListener {

    public interface BillingListener {
        void onSkuPurchasesUpdated(int resultCode, List<Purchase> purchases, Map<String, SkuDetails> skuDetailsMap);

        void onPurchasesUpdated(int resultCode, List<Purchase> purchases, Map<String, ProductDetails> skuDetailsMap);

        void onQueryPurchases(int resultCode, List<Purchase> purchases, boolean cacheFailedWhenSuccess);

        void onConsumeFinished(String token, int result);
    }

    /**
     * A request that runs once the client is connected. A lost connection is made again when auto
     * connect is on; otherwise the request fails.
     */
    private abstract class Request implements BillingClientStateListener {
        abstract void run();

        abstract void fail(int responseCode);

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                run();
            } else {
                fail(billingResult.getResponseCode());
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            if (autoConnect) {
                billingClient.startConnection(this);
            } else {
                fail(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            }
        }
    }

    private final BillingClient billingClient;
    private final BillingListener listener;
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private boolean autoConnect = true;

    public BillingClientWrapper(Context context, BillingListener listener) {
        this.listener = listener;
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    private void execute(Request request) {
        if (billingClient.isReady()) {
            request.run();
        } else {
            billingClient.startConnection(request);
        }
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /**
     * Looks up the SKU's details, then opens the store's purchase flow, which carries the payload as
     * its obfuscated profile id.
     */
    public void launchPurchase(final String skuId, final String developerPayload, final Activity activity, final String skuType) {
        execute(new Request() {
            @Override
            void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(skuId)).setType(skuType).build();
                billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        fail(billingResult.getResponseCode());
                        return;
                    }
                    if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                        fail(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                        return;
                    }
                    SkuDetails skuDetails = skuDetailsList.get(0);
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                            .setObfuscatedProfileId(developerPayload).build();
                    int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        fail(responseCode);
                    }
                });
            }

            @Override
            void fail(int responseCode) {
                listener.onSkuPurchasesUpdated(responseCode, null, skuDetailsMap);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        listener.onSkuPurchasesUpdated(billingResult.getResponseCode(), purchases, skuDetailsMap);
    }

    public void acknowledgePurchase(final String purchaseToken, String orderId) {
        Log.d("BillingClientWrapper", "acknowledgePurchase:orderId=" + orderId);
        execute(new Request() {
            @Override
            void run() {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                billingClient.acknowledgePurchase(params, billingResult -> listener.onConsumeFinished(purchaseToken, billingResult.getResponseCode()));
            }

            @Override
            void fail(int responseCode) {
                listener.onConsumeFinished(purchaseToken, responseCode);
            }
        });
    }
}
