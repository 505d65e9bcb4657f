/*
 * Tracks the user's VIP state and picks which products the purchase list offers. VIP info and the
 * product map sit in static fields, so every presenter instance shares them. loadVipInfo reads the
 * stored VIP info on a background thread and reports it on the UI thread through VelreRixCallback.
 * refreshVipInfo first reports what is cached, then fetches over the network: personal info for
 * logged-in users, and the VIP endpoint otherwise. Each network path finishes with a silent reload
 * from the store. setProductInfoMap must be called before the product lookups return anything but
 * null.
 */
package com.ellevik.scannerhd.core.vp.velrerix;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;
import com.ellevik.scannerhd.core.user.bean.ProductInfo;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;

import account.AppConfigPrefs;
import app.channel.ChannelUtils;
import app.file.CollectionUtils;
import app.net.ResultCallback;
import app.payment3.ScannerApi;
import app.user.UserInfoApi;
import user.UserManager;
import logging.Logger;
import user.store.VipInfoStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.Task;
import bolts.Continuation;

public class VelreRixPresenter {
  private static final String TAG = "d";
  /**
   * This field is static, so a load done by one presenter is visible to all presenters and to the
   * static fetchVipInfo.
   */
  private static UserVipInfo vipInfo;

  private VelreRixCallback callback;

  /**
   * 产品 id 到产品信息的映射
   */
  private static Map<String, ProductInfo> productInfoMap;

  private void addIfNotNull(List<ProductInfo> productInfoList, ProductInfo productInfo) {
    if (productInfo != null) {
      productInfoList.add(productInfo);
    }
  }

  private void notifyVipInfoFailed() {
    if (callback != null) {
      callback.onVipInfoFailed();
    }
  }

  private void notifyVipInfoLoaded(UserVipInfo vipInfo) {
    if (callback != null) {
      callback.onVipInfoLoaded(vipInfo);
    }
  }

  /**
   * The store is read off the UI thread and the callback runs on it. With reload true, the network
   * refresh starts only after the local result has been reported.
   */
  private void loadVipInfo(boolean reload) {
    Task.call(new Callable<Object>() {
      @Override
      public Object call() {
        fetchVipInfo();
        return null;
      }
    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
      @Override
      public Object then(Task<Object> task) {
        if (vipInfo != null) {
          notifyVipInfoLoaded(vipInfo);
        } else {
          notifyVipInfoFailed();
        }
        // refreshVipInfo calls loadVipInfoSilently, which passes false, so this chain cannot
        // recurse.
        if (reload) {
          refreshVipInfo();
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * If the store throws, the previous static value is returned unchanged, which may be null.
   */
  public static UserVipInfo fetchVipInfo() {
    try {
      vipInfo = VipInfoStore.getVipInfo();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return vipInfo;
  }

  private void fetchPersonalInfo() {
    String userId = UserManager.getInstance().getUserCode();
    String session = UserManager.getInstance().getToken();
    // onSessionExpired reports a failure, and a successful response saves the personal info and
    // derives vipInfo from its user_info.
    UserInfoApi.getUserInfo(userId, session, new ResultCallback<BaseEntity<PersonalInfo>>(BaseApplication.getInstance(), false, true, true) {
      @Override
      public void onSessionExpired() {
        super.onSessionExpired();

        notifyVipInfoFailed();
      }

      @Override
      public void onRequestFinished(BaseEntity<PersonalInfo> entity) {
        super.onRequestFinished(entity);
        // Reloads VIP info from the store without starting another network request.
        loadVipInfoSilently();
      }

      @Override
      public void onSuccess(BaseEntity<PersonalInfo> result) {
        super.onSuccess(result);
        PersonalInfo userInfo = result.getPayload();
        UserManager.getInstance().savePersonalInfo(userInfo);
        vipInfo = userInfo.getUser_info().createUserVipInfo();
        notifyVipInfoLoaded(vipInfo);
      }
    });
  }

  /**
   * 匿名用户直接从server获取VIP信息
   */
  private void fetchVipInfoFromServer() {
    ScannerApi.getUserVipInfo(BaseApplication.getInstance(), new ResultCallback<BaseEntity<UserVipInfo>>(BaseApplication.getInstance(), false, true) {
      @Override
      public void onSuccess(BaseEntity<UserVipInfo> entity) {
        super.onSuccess(entity);
        vipInfo = entity.getPayload();
        // The save runs in the background and the callback runs afterwards on the UI thread, so
        // listeners are notified only once the store has been written.
        Task.call(new Callable<Object>() {
          @Override
          public Object call() {
            VipInfoStore.saveVipInfo(vipInfo);
            return null;
          }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
          @Override
          public Object then(Task<Object> task) {
            notifyVipInfoLoaded(vipInfo);
            return null;
          }
        }, Task.UI_THREAD_EXECUTOR);

      }

      @Override
      public void onRequestFinished(BaseEntity<UserVipInfo> entity) {
        super.onRequestFinished(entity);
        loadVipInfoSilently();
        if (entity == null) {
          Logger.debug("getVipInfo:network error!");
        } else {
          Logger.debug("getVipInfo:server error!");
        }
      }
    });
  }

  public interface VelreRixCallback {

    void onVipInfoLoaded(UserVipInfo vipInfo);

    void onVipInfoFailed();
  }

  public VelreRixPresenter(VelreRixPresenter.VelreRixCallback callback) {
    this.callback = callback;
  }

  /**
   * A null vipInfo is only logged here and does not stop the lookup.
   */
  public ProductInfo getLastPurchaseProduct(String lastPurchaseProductId) {
    if (vipInfo == null){
      Logger.error(TAG," user vip info null: ");
    }
    if (productInfoMap == null){
      Logger.error(TAG," mProductInfoMap info null: ");
      return null;
    }
    if (lastPurchaseProductId == null){
      Logger.error(TAG," lastPurchaseProductId info null: ");
      return null;
    }

    // "vip_monthly" and "monthly" both map to "three_year_3", "yearly" maps to "three_year_4", and
    // any other id returns null.
    switch (lastPurchaseProductId) {
      case "vip_monthly":
        return productInfoMap.get("three_year_3");
      case "yearly":
        return productInfoMap.get("three_year_4");
      case "monthly":
        return productInfoMap.get("three_year_3");
      default:
        return null;
    }

  }

  public void reloadVipInfo() {
    loadVipInfo(true);
  }

  public void loadVipInfoSilently() {
    loadVipInfo(false);
  }
  /**
   * Uses the first available product, which is the multi-year entry when one is present, and
   * returns "" otherwise.
   */
  public  String getPriceText(){
    List<ProductInfo> products = getAvailableProducts();
    if (CollectionUtils.isNotEmpty(products)){
      return products.get(0).getPriceWithUnit();
    }else {
      return "";
    }
  }
  /**
   * Returns null until both the product map and vipInfo exist. Ids missing from the map are
   * skipped.
   */
  public List<ProductInfo> getAvailableProducts() {
    if (productInfoMap == null) {
      return null;
    }
    if (vipInfo == null) {
      return null;
    }

    boolean isFirstOpenExpired = AppConfigPrefs.isFirstOpenExpired();
    boolean isUserVip = vipInfo.isUserVip();

    List<ProductInfo> productInfoList = new ArrayList<>();
    // Example: a non-VIP whose first-open period has not expired, on neither excluded channel,
    // gets three_year_1, yearly, monthly and vip_monthly in that order.
    if (!isUserVip) {
      //非会员
      if(!isFirstOpenExpired) {
        //首次打开年度产品
        addIfNotNull(productInfoList, productInfoMap.get("three_year_1"));
      }else {
        //非首次打开年度产品
        addIfNotNull(productInfoList, productInfoMap.get("three_year_2"));
      }
    } else if (vipInfo.getVip_type() == 4) {
      // A VIP with vip_type 4 gets three_year_4 and then yearly; vip_type 2 or 3 gets
      // three_year_3; any other VIP type gets only yearly.
      addIfNotNull(productInfoList, productInfoMap.get("three_year_4"));
    } else if (vipInfo.getVip_type() == 2 || vipInfo.getVip_type()==3) {
      addIfNotNull(productInfoList, productInfoMap.get("three_year_3"));

    }
    //年订阅
    addIfNotNull(productInfoList, productInfoMap.get("yearly"));
    // The monthly products are offered only to non-VIPs, and vip_monthly is also left out on the
    // two channels checked through ChannelUtils.
    if (!isUserVip) {
      //月订阅
      addIfNotNull(productInfoList, productInfoMap.get("monthly"));
      //连续包月
      if (!ChannelUtils.isHuaweiChannel()&&!ChannelUtils.isVivoChannel()) {
        addIfNotNull(productInfoList, productInfoMap.get("vip_monthly"));
      }
    }
    return productInfoList;
  }

  //刷新vip信息,更新UI
  public void refreshVipInfo() {
    // The cached value is reported at once when present, so the UI can update before the network
    // call below finishes.
    if(vipInfo == null){
      this.loadVipInfoSilently();
    }else {
      notifyVipInfoLoaded(vipInfo);
    }
    if (UserManager.getInstance().isLoggedIn()) {
      fetchPersonalInfo();
    } else {
      fetchVipInfoFromServer();
    }
  }

  /**
   * This is true only once VIP info has loaded and its vip_type equals 7.
   */
  public boolean isLifetimeVip() {
    return vipInfo != null && vipInfo.getVip_type() == 7;
  }

  /**
   * This writes the static field, so the map is replaced for every presenter instance.
   */
  public void setProductInfoMap(Map<String, ProductInfo> productInfoMap) {
    this.productInfoMap = productInfoMap;
  }
}
