/*
 * Routes deep links to menu actions through one shared, lazily created instance. A caller sets the
 * route with setRoutePath and then calls handleRoutePath, which checks the URI and hands a
 * supported key to navigate. routePath and params are cleared after each attempt. navigate creates
 * an action only for key "1", caches actions by key, and drops an action once its execute call
 * returns true.
 */
package app.navigation;

import android.net.Uri;
import android.text.TextUtils;

import app.drawer.MenuAction;
import app.drawer.UserMenuAction;

import app.file.CollectionUtils;
import app.file.ExceptionUtils;

import logging.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统一的路由分发中心
 */
public class NavigationManager {

    /**
     * Created on the first getInstance call; the second check under the class lock keeps two
     * threads from each creating one.
     */
    private static NavigationManager instance;

    private Map<String, Object> params = new HashMap<>();

    private String routePath;
    /**
     * Actions keyed by route key. An entry stays here until its execute returns true, so a later
     * navigate(false, key) can run it again.
     */
    private Map<String, MenuAction> navigateActions = new HashMap<>();

    /**
     * Only key "1" is supported; any other key is logged and yields null.
     */
    private MenuAction createNavigateAction(String key) {
        if ("1".equals(key)) {
            return new UserMenuAction();
        }
        Logger.error("createBaseNavigateAction key is not support>error! key=" + key);
        return null;
    }

    public static NavigationManager getInstance() {
        if (instance == null) {
            synchronized (NavigationManager.class) {
                if (instance == null) {
                    instance = new NavigationManager();
                }
            }
        }
        return instance;
    }


    private void removeNavigateAction(String key) {
        navigateActions.remove(key);
    }

    /**
     * Returns this so handleRoutePath can be chained right after.
     */
    public NavigationManager setRoutePath(String uri) {
        routePath = uri;
        return this;
    }


    public void reset() {
        routePath = null;
        params.clear();
    }

    public void navigate(boolean needCreate, String key) {
        MenuAction navigateAction = navigateActions.get(key);
        // With needCreate false, only an already cached action is run.
        if (needCreate && navigateAction == null) {
            navigateAction = createNavigateAction(key);
            if (navigateAction != null) {
                navigateActions.put(key, navigateAction);
            }
        }
        if (navigateAction != null) {
            // A successful execute removes the cached action; a failed one stays for a later call.
            if (navigateAction.execute()) {
                removeNavigateAction(key);
            }
        } else {
            Logger.error("createBaseNavigateAction navigateAction is null>error!");
        }
    }

    /**
     * @return 返回scheme是否跳转成功
     */
    public boolean handleRoutePath() {
        // Accepts only a URI with the expected scheme, an authority equal to the empty string, and
        // exactly one path segment equal to "1". A null authority fails the check too. Every other
        // shape is logged and returns false.
        try {
            if (!TextUtils.isEmpty(routePath)) {
                //从路由中获取scheme
                Uri uri = Uri.parse(routePath);
                // 获取Scheme
                String scheme = uri.getScheme();
                if (!"scannerhd".equals(scheme)) {
                    Logger.debug("navigation scheme is illegal>warn! scheme=" + scheme);
                    return false;
                }
                // 获取Authority
                String authority = uri.getAuthority();
                if (!"".equals(authority)) {
                    Logger.debug("navigation authority is illegal>warn! authority=" + authority);
                    return false;
                }
                // 获取Path参数，返回值为一个集合
                List<String> pathSegments = uri.getPathSegments();
                if (!CollectionUtils.isNotEmpty(pathSegments)) {
                    Logger.debug("navigation pathSegments is illegal>warn! pathSegments=" + pathSegments);
                    return false;
                }
                if (pathSegments.size() == 1) {
                    String key = pathSegments.get(0);
                    if ("1".equals(key)) {
                        navigate(true, key);
                        return true;
                    }
                    Logger.debug("navigation id is not supprot>warn! id=" + key);
                    return false;

                }
                Logger.debug("navigation pathSegments.size is illegal>warn! pathSegments.sizes=" + pathSegments.size());
                return false;
            } else {
                Logger.error("navigation mRoutePath is null>error!");
                return false;
            }
        } catch (Exception e) {
            // Any exception during parsing or navigation is logged, and the method falls through
            // to return false.
            Logger.error(ExceptionUtils.getStackTraceString(e));
        } finally {
            // Runs on every return and on exceptions, so each route is handled at most once and
            // must be set again before the next call.
            reset();
        }
        return false;
    }
}
