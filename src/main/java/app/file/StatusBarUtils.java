/*
 * Controls the status and navigation bars of an activity window: their colors, whether status bar
 * icons are dark or light, and the bars' heights and presence. On API 23 and later icon color is
 * set through system UI visibility flags; below that two vendor-specific reflection hooks are
 * tried in turn, and the result number tells which path worked (3 system flags, 1 and 2 the vendor
 * hooks, 0 none). The tint methods rely on a content view inside a LinearLayout, where they insert
 * or reuse a view with id default_toolbar_status_bar at index 0, sized to the status bar height.
 */
package app.file;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.BarUtils;
import com.ellevik.scannerhd.core.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {
    /**
     * Reads a flag bit and a flags field from WindowManager.LayoutParams by reflection, sets or
     * clears the bit and writes the attributes back. Returns false when the fields don't exist on
     * this platform build or any reflective step throws.
     */
    private static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams attributes = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(attributes);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }

                meizuFlags.setInt(attributes, value);
                window.setAttributes(attributes);
                result = true;
            } catch (Exception ignored) {
                ;
            }
        }

        return result;
    }

    /**
     * Looks up a vendor layout params class by name and calls the window's setExtraFlags(value,
     * mask) with the dark mode flag as mask: a value equal to the flag turns it on, value 0 turns
     * it off. A missing class, field or method gives false.
     */
    private static boolean setMiuiStatusBarDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();

            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", new Class[]{Integer.TYPE, Integer.TYPE});
                if (dark) {
                    setExtraFlags.invoke(window, new Object[]{Integer.valueOf(darkModeFlag), Integer.valueOf(darkModeFlag)});
                } else {
                    setExtraFlags.invoke(window, new Object[]{Integer.valueOf(0), Integer.valueOf(darkModeFlag)});
                }

                result = true;
            } catch (Exception ignored) {
                ;
            }
        }

        return result;
    }

    /**
     * Compares the usable height plus the nav bar height with the real screen height. Example:
     * real 2400, usable 2232 and bar 168 give 2400 <= 2400, so true; with the full 2400 usable the
     * sum exceeds it and the result is false.
     */
    public static boolean hasNavigationBar(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getRealSize(size);

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);


        int navigationBarHeight = BarUtils.getNavBarHeight();
        int heightPixels = dm.heightPixels;
        return heightPixels + navigationBarHeight <= size.y;
    }


    public static int setStatusBarLight(Activity activity) {
        return setStatusBarMode(activity, true);
    }

    /**
     * The flags replace all system UI visibility bits, so this also clears a light-status-bar flag
     * set earlier; isLight true additionally lays content under the status bar. Below API 23 the
     * vendor hooks get dark=false, clearing their dark-icon flag.
     */
    public static int setStatusBarMode(Activity activity, boolean isLight) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = activity.getWindow().getDecorView();
            if (isLight) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            result = 3;
        } else if (setMiuiStatusBarDarkIcon(activity.getWindow(), false)) {
            result = 1;
        } else if (setMeizuStatusBarDarkIcon(activity.getWindow(), false)) {
            result = 2;
        }

        return result;
    }


    public static void setStatusBarColor2(Activity activity, int color) {
        // Perceived brightness from the luma weights of R, G and B; white gives 255 and counts as
        // light, pure red gives about 76 and counts as dark. A light bar color is passed as adjust
        // true and so gets dark icons.
        final double grayLevel = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        final boolean isLightColor = grayLevel >= 192;

        // 默认修改状态栏前景文字及图标颜色
        StatusBarUtils.setStatusBarColorAndAdjust(activity, color, Color.BLACK, isLightColor);
    }

    /**
     * adjust true selects dark icons, false light ones. The content view's layout params are cast
     * to LinearLayout.LayoutParams, so its parent must be a LinearLayout; weight 1 with height 0
     * makes the content fill the space left after the status bar view.
     */
    public static void setStatusBarColorAndAdjust(Activity activity, int barColor, int actionColor, boolean adjust) {
        if (adjust) {
            StatusBarUtils.setStatusBarDark(activity);
        } else {
            StatusBarUtils.setStatusBarLight(activity);
        }

        ViewGroup contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            lp.weight = 1.0f;
            lp.height = 0;
            lp.topMargin = 0;
            contentView.setLayoutParams(lp);

            ViewGroup root = (ViewGroup) contentView.getParent();
            // Inside a LinearLayout a view at index 0 stands in for the bar; it is found again by
            // id on later calls, so repeat calls update it instead of adding another.
            if (root instanceof LinearLayout) {
                StatusBarUtils.setTranslucentStatusFlags(activity);
                View statusBar = activity.findViewById(R.id.default_toolbar_status_bar);
                if (statusBar != null) {
                    ViewGroup.LayoutParams params = createStatusBarLayoutParams(activity, root);
                    statusBar.setLayoutParams(params);
                    statusBar.setBackgroundColor(barColor);
                } else {
                    statusBar = new View(activity);
                    statusBar.setId(R.id.default_toolbar_status_bar);
                    statusBar.setBackgroundColor(barColor);
                    root.addView(statusBar, 0, createStatusBarLayoutParams(activity, root));
                }
            } else {
                // Without a LinearLayout parent the window's own status bar color is set instead.
                activity.getWindow().setStatusBarColor(barColor);
            }
        } else {
            activity.getWindow().setStatusBarColor(barColor);
        }
    }

    public static int getNavigationBarHeight(Activity activity) {
        int navigationBarHeight = 0;
        if (hasNavigationBar(activity)) {
            // The height comes from the platform dimen resource; 0 when no nav bar is detected or
            // the resource is missing.
            final int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                navigationBarHeight = activity.getResources().getDimensionPixelSize(id);
            }
        }

        return navigationBarHeight;
    }

    public static int getStatusBarHeight(Activity activity) {
        // 0 when the platform has no status_bar_height dimen.
        final int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;

        if (id > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(id);
        }
        return statusBarHeight;
    }

    /**
     * Builds params of the root's own LayoutParams type so addView and setLayoutParams hand the
     * parent the type it expects; full width and status bar height tall. A null root gives null.
     */
    private static ViewGroup.LayoutParams createStatusBarLayoutParams(Activity activity, ViewGroup root) {
        if (root == null) return null;

        ViewGroup.LayoutParams params = null;
        final int statusBarHeight = getStatusBarHeight(activity);

        if (root instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        } else if (root instanceof LinearLayout) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        } else if (root instanceof RelativeLayout) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        }

        return params;
    }


    /**
     * True when the real display is taller than the usable area, e.g. real 2400 against 2232
     * usable.
     */
    public static boolean isNavigationBarShowing(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        int dmHeight = dm.heightPixels;
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        return real.heightPixels - dmHeight > 0;
    }

    public static boolean isLightColor(int color) {
        final double grayLevel = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        // A gray level of 192 or more counts as light, so 192 itself is light.
        return grayLevel >= 192;
    }

    public static int setStatusBarDark(Activity activity) {
        return setStatusBarFlags(activity, true);
    }

    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR draws dark icons, and isDark true also lays content under
     * the bar. Because the call replaces every visibility flag, it undoes setStatusBarMode's flags
     * and the other way round. Below API 23 the vendor hooks get dark=true.
     */
    public static int setStatusBarFlags(Activity activity, boolean isDark) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = activity.getWindow().getDecorView();
            if (isDark) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            result = 3;
        } else if (setMiuiStatusBarDarkIcon(activity.getWindow(), true)) {
            result = 1;
        } else if (setMeizuStatusBarDarkIcon(activity.getWindow(), true)) {
            result = 2;
        }

        return result;
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        // Takes a color resource id, not a color value, unlike setSystemBarColors.
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    public static void setNavigationBarColor(Activity activity, int colorRes) {
        activity.getWindow().setNavigationBarColor(activity.getResources().getColor(colorRes));
    }

    public static void setSystemBarColors(Activity activity, int statusBarColor, int navigationBarColor) {
        activity.getWindow().setStatusBarColor(statusBarColor);
        activity.getWindow().setNavigationBarColor(navigationBarColor);
    }

    public static void setTransparentStatusBar(Activity activity) {
        setFullScreenTransparent(activity);
    }

    // 设置 statusBar 属性，如未设置则为默认属性
    @SuppressLint("ResourceAsColor")
    public static void setStatusBarTint(Activity activity, boolean transparent, int tintColor) {
        // Picks the icon mode first: transparent or a tint of 0 gives light icons; otherwise a
        // tint with gray level above 192, e.g. white at 255, gives dark icons, while mid gray at
        // 128 gives light ones.
        if (transparent || tintColor == 0) {
            setStatusBarLight(activity);
        } else {
            final double grayLevel = 0.299 * Color.red(tintColor) + 0.587 * Color.green(tintColor) + 0.114 * Color.blue(tintColor);
            final boolean isLightColor = grayLevel > 192;
            if (isLightColor) {  // 浅色
                StatusBarUtils.setStatusBarDark(activity);
            } else {
                StatusBarUtils.setStatusBarLight(activity);
            }
        }

        ViewGroup contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            // The same LinearLayout.LayoutParams cast as in setStatusBarColorAndAdjust, with the
            // same requirement on the parent.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            lp.weight = 1.0f;
            lp.height = 0;
            lp.topMargin = 0;

            contentView.setLayoutParams(lp);

            ViewGroup root = (ViewGroup) contentView.getParent();
            if (root instanceof LinearLayout) {
                StatusBarUtils.setTranslucentStatusFlags(activity);
                View statusBar = activity.findViewById(R.id.default_toolbar_status_bar);
                // An existing status bar view is only shown or hidden here; its color is left as
                // it was.
                if (statusBar != null) {
                    if (!transparent) {
                        statusBar.setVisibility(View.VISIBLE);
                    } else {
                        statusBar.setVisibility(View.GONE);
                    }
                    return;
                }
                // A new view is white whatever tintColor is, and none is added when transparent.
                if (!transparent) {
                    statusBar = new View(activity);
                    statusBar.setId(R.id.default_toolbar_status_bar);
                    statusBar.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    root.addView(statusBar, 0, createStatusBarLayoutParams(activity, root));
                }
                return;
            } else {
                if (!transparent) {
                    // View.VISIBLE is 0, so this clears every system UI visibility flag, including
                    // the icon mode set above.
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
                    return;
                }
            }
        } else {
            if (!transparent) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
                return;
            }
        }

        // Reached only when transparent is true and there is no LinearLayout parent;
        // View.INVISIBLE has the same bit as SYSTEM_UI_FLAG_FULLSCREEN, so the status bar is
        // hidden.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
    }


    private static void setFullScreenTransparent(Activity activity) {
        int version = Build.VERSION.SDK_INT;

        Window window = activity.getWindow();

        // setStatusBarColor only takes effect with FLAG_TRANSLUCENT_STATUS cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, hence the clear here and the add below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (version >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // Dark icons on a transparent bar, with a stable layout and content extended under the
            // status bar.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private static void setTranslucentStatusFlags(Activity activity) {
        // From API 23 the bar gets a drawn transparent background so the inserted status bar view
        // shows through; before that the translucent flag is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
