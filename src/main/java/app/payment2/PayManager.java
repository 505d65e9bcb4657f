/*
 * Wraps BillingClientWrapper in a process-wide singleton and turns its billing events into
 * ThirdPaymentInfo lists for one PayCallback. launchPurchase and setCallback both replace that
 * single callback, so results go to whoever set it last, and each listener method checks it for
 * null before reporting. Purchase updates and restores convert each Purchase through
 * toPaymentInfo, adding price and description from the product details map when an entry is
 * present. Only a result code of 0 is treated as success.
 */
package app.payment2;

import billing.BillingClientWrapper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;
import com.ellevik.scannerhd.pay.ThirdPaymentInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayManager {

    private static PayManager instance;
    private BillingClientWrapper billingClient;
    private PayCallback callback;
    /**
     * Created with the instance and passed to the wrapper in the constructor. It reads the
     * callback field at each event, so a callback swapped in later still receives them.
     */
    private BillingClientWrapper.BillingListener billingListener = new BillingClientWrapper.BillingListener() {
        // Reports purchases from the SkuDetails-based path, using the first SKU of each purchase
        // as the details key. A non-zero code, or a null list, goes to onError with the code as
        // given, which is 0 in the latter case.
        @Override
        public void onSkuPurchasesUpdated(int resultCode, List<Purchase> purchases, Map<String, SkuDetails> skuDetailsMap) {
            Log.d("PayManager", "onPurchasesUpdated:resultCode=" + resultCode);
            if (resultCode == 0 && purchases != null) {
                List<ThirdPaymentInfo> successList = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    ThirdPaymentInfo finalInfo = toPaymentInfo(purchase);
                    successList.add(finalInfo);
                    SkuDetails skuDetails = skuDetailsMap.get(purchase.getSkus().get(0));
                    if (skuDetails != null) {
                        finalInfo.setPrice(skuDetails.getPrice());
                        finalInfo.setProductDescription(skuDetails.getDescription());
                    }
                }
                if (callback != null) {
                    callback.onPurchased(successList);
                }
            } else {
                if (callback != null) {
                    callback.onError(resultCode);
                }
            }
        }

        // Same flow for ProductDetails. The price is the text form of the first offer's pricing
        // phases, or null when the product has no subscription offers.
        @Override
        public void onPurchasesUpdated(int resultCode, List<Purchase> purchases, Map<String, ProductDetails> skuDetailsMap) {
            Log.d("PayManager", "onPurchasesUpdated:resultCode=" + resultCode);
            if (resultCode == 0 && purchases != null) {
                List<ThirdPaymentInfo> successList = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    ThirdPaymentInfo finalInfo = toPaymentInfo(purchase);
                    successList.add(finalInfo);
                    ProductDetails skuDetails = skuDetailsMap.get(purchase.getProducts().get(0));
                    if (skuDetails != null) {
                        finalInfo.setPrice(skuDetails.getSubscriptionOfferDetails() != null ? (skuDetails.getSubscriptionOfferDetails().get(0)).getPricingPhases().toString() : null);
                        finalInfo.setProductDescription(skuDetails.getDescription());
                    }
                }
                if (callback != null) {
                    callback.onPurchased(successList);
                }
            } else {
                if (callback != null) {
                    callback.onError(resultCode);
                }
            }
        }

        // Only success is reported; failures and a null list produce no callback at all. The flag
        // is passed through unchanged.
        @Override
        public void onQueryPurchases(int resultCode, List<Purchase> purchases, boolean cacheFailedWhenSuccess) {
            Log.d("PayManager", "onQueryPurchaseBack:resultCode=" + resultCode + " size=" + (purchases == null ? 0 : purchases.size()));
            if (resultCode == 0 && purchases != null) {
                List<ThirdPaymentInfo> result = new ArrayList<>();

                for (Purchase purchase : purchases) {
                    result.add(toPaymentInfo(purchase));
                }
                if (callback != null) {
                    callback.onPurchasesRestored(result, cacheFailedWhenSuccess);
                }
            }
        }

        // A non-zero result goes to the general onError rather than to a consume-specific failure.
        @Override
        public void onConsumeFinished(String token, int result) {
            Log.d("PayManager", "onConsumeFinished:token=" + token + " result=" + result);
            if (result == 0) {
                if (callback != null) {
                    callback.onConsumed(token);
                }
            } else {
                if (callback != null) {
                    callback.onError(result);
                }
            }
        }

    };

    /**
     * Copies the order, token, payload and acknowledged state. Only the first SKU of a multi-SKU
     * purchase is kept, and price fields are left for the caller.
     */
    private ThirdPaymentInfo toPaymentInfo(Purchase purchase) {
        ThirdPaymentInfo finalInfo = new ThirdPaymentInfo();
        finalInfo.setOrderId(purchase.getOrderId());
        finalInfo.setPurchaseToken(purchase.getPurchaseToken());
        finalInfo.setSkuId(purchase.getSkus().get(0));
        finalInfo.setDeveloperPayload(purchase.getDeveloperPayload());
        finalInfo.setAcknowledged(purchase.isAcknowledged());
        return finalInfo;
    }

    /**
     * The first Context passed builds the billing client; later calls ignore their argument.
     */
    public static PayManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager(context);
                }
            }
        }
        return instance;
    }

    private PayManager(Context context) {
        billingClient = new BillingClientWrapper(context, billingListener);
    }


    /**
     * Only product types 1 and 2 are acknowledged; any other value is ignored without a callback.
     */
    public void acknowledgePurchase(String purchaseToken, String orderId, int productType) {
        if (productType == 1
                || productType == 2) {
            billingClient.acknowledgePurchase(purchaseToken, orderId);
        }
    }


    public void setAutoConnect(boolean autoconnect) {
        billingClient.setAutoConnect(autoconnect);
    }


    /**
     * Stores the callback before checking the type, so even a rejected launch replaces the
     * previous callback.
     */
    public void launchPurchase(String skuId, String developerPayload, Activity activity, int productType, PayCallback callback) {
        this.callback = callback;
        String skuType;
        // 1: subscription, 2: one-time product
        if (productType == 1) {
            skuType = "subs";
        } else if (productType == 2) {
            skuType = "inapp";
        } else {
            this.callback.onError(1000);
            return;
        }
        billingClient.launchPurchase(skuId, developerPayload, activity, skuType);

    }


    public interface PayCallback {
        void onPurchased(List<ThirdPaymentInfo> thirdPaymentInfoList);

        void onPurchasesRestored(List<ThirdPaymentInfo> thirdPaymentInfoList, boolean cacheFailedWhenSuccess);

        void onConsumed(String token);

        void onError(int responseCode);
    }

    /**
     * Replaces the callback that launchPurchase also sets. Passing null stops events from being
     * reported.
     */
    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }
}
