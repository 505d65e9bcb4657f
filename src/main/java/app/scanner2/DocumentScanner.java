/*
 * Static front end for finding a document's four corner points in a Bitmap and cropping it, over
 * two native back ends: SC and Scanner. SC uses the smart_cropper library, which is loaded and
 * configured when the class loads. Scanner is loaded only in initScanner. The shared flags
 * useNewBorderSdk and scannerReady decide the route. When useNewBorderSdk is true, detection calls
 * Scanner.DocDetect, or returns -1/null while scannerReady is false. Otherwise detection calls
 * SC.s. Because useNewBorderSdk starts true and scannerReady starts false, detection through the
 * routed methods fails until initScanner runs or setUseNewBorderSdk(false) is called.
 */
package app.scanner2;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.scanner.crop.Scanner;

import java.util.Arrays;

import me.pqpo.smartcropperlib.SC;

public class DocumentScanner {
    private static final String logTag = "x1.a";

    /**
     * Written only by initScanner, and true only when both Scanner init calls report success.
     */
    private static boolean scannerReady;
    private static boolean useNewBorderSdk = true;

    static {
        // The static block runs once, so a path must be stored in LibraryPathHolder before this
        // class is first touched; an empty path falls back to loading the library by name.
        if (!TextUtils.isEmpty(LibraryPathHolder.getLibraryPath())) {
            System.load(LibraryPathHolder.getLibraryPath());
        } else {
            System.loadLibrary("smart_cropper");
        }
        // Runs after the library load because SC.ssrt is native code from that library.
        configure(0.04f,0.7f,0.4f);
    }

    /**
     * Goes straight to SC.c whatever the back-end flags say.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Point[] points) {
        return SC.c(bitmap, points);
    }

    /**
     * Needs at least four points, because a shorter non-empty array makes arraycopy throw.
     * maxWidth bounds the width and maxHeight bounds the height.
     */
    public static void restrictPoints(Point[] points, int maxWidth, int maxHeight) {
        if (points == null || points.length == 0 ) {
            Log.w("LocalSmartCropper", "points is null>error!");
            return;
        }
        Point[] oldPoints = new Point[4];

        System.arraycopy(points, 0, oldPoints, 0, 4);
        SC.iq(points, -8);
        // Width is the larger of the top and bottom edges and height the larger of the two sides.
        // For example, (0,0),(100,0),(110,90),(5,95) gives width max(100,105)=105 and height
        // max(90,95)=95, so a maxWidth of 100 puts the saved entries back.
        int pointW = Math.max(points[1].x - points[0].x, points[2].x - points[3].x);
        int pointH = Math.max(points[2].y - points[1].y, points[3].y - points[0].y);
        // Undo the adjustment if the resulting quad exceeds the given bounds
        if (pointW > maxWidth || pointH > maxHeight) {
            System.arraycopy(oldPoints, 0, points, 0, 4);
        }
    }

    /**
     * Scanner is loaded only when requested. UnsatisfiedLinkError is an Error, not an Exception,
     * so it is caught explicitly and a missing library leads to the SC route. Returns
     * scannerReady.
     */
    public static boolean initScanner(AssetManager assets, boolean enableNewBorderSdk) {
        boolean canUseScanner = false;
        boolean useDoc = false;
        boolean useDemoire = false;
        if (enableNewBorderSdk) {
            try {
                System.loadLibrary("scanner");
                canUseScanner = true;
            } catch (Exception | UnsatisfiedLinkError e) {
                canUseScanner = false;
            }
        }

        if (canUseScanner) {
            useDoc = Scanner.DocInit(assets);
            long startTime = System.currentTimeMillis();
            useDemoire = Scanner.a(assets);
            Log.d(logTag, " initScanner: DemoireInit cost:" + (System.currentTimeMillis() - startTime));
        } else {
            // Reassigning the parameter makes useNewBorderSdk false below, so later detection goes
            // to SC.
            enableNewBorderSdk = false;
        }

        // If the library loads but either init call fails, useNewBorderSdk stays true while
        // scannerReady is false, and detection then returns -1 or null rather than falling back to
        // SC.
        scannerReady = useDoc && useDemoire;
        useNewBorderSdk = enableNewBorderSdk;
        Log.d(logTag, " initScanner: DemoireInit start:" + "scannerInitSuccess:" + scannerReady + ":isUseNewBorderSdk:" + useNewBorderSdk);
        return scannerReady;
    }

    public static void release() {

    }

    public static void resetScanResult(AssetManager assets) {
        // Does nothing on the SC route.
        if (useNewBorderSdk) {
            Scanner.DocResetScanResult(assets);
        }
    }

    /**
     * Writes results into the caller's array. When points is null, a local array is used and only
     * the return code reaches the caller. An array shorter than four throws
     * ArrayIndexOutOfBoundsException, which is caught and turned into -1.
     */
    public static int detectCorners(Bitmap bitmap, Point[] points) {
        try {
            int scanResult;
            if (points == null) {
                points = new Point[4];
            }
            // Each slot gets a fresh Point, so earlier contents never leak into the result.
            points[0] =  new Point();
            points[1] =  new Point();
            points[2] =  new Point();
            points[3] =  new Point();
            if (useNewBorderSdk) {
                if (!scannerReady) {
                    Log.e(logTag, "scan: 2 not init return null");
                    return -1;
                }
                scanResult = Scanner.DocDetect(bitmap, points, false, true);
                Log.d("LocalSmartCropper2", "scan: 2:" + bitmap.getConfig().name() + " result:" + scanResult + " :" + Arrays.asList(points));
                // The Scanner result code is passed back unchanged.
                return scanResult;
            }
           return SC.s(bitmap,points);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Same routing as detectCorners, but passes mode to both back ends. The log line sits outside
     * the try, so a null bitmap throws NullPointerException to the caller instead of giving -1.
     */
    public static int detectCornersWithMode(Bitmap bitmap, Point[] points,boolean mode) {
        Log.d("LocalSmartCropper", "scan: "+ bitmap.getConfig().name());
        try {
            if (points == null) {
                points = new Point[4];
            }
            points[0] =  new Point();
            points[1] =  new Point();
            points[2] =  new Point();
            points[3] =  new Point();
            if (useNewBorderSdk) {
                int scanResult;
                if (!scannerReady) {
                    Log.e(logTag, "scan: 3 not init return null");
                    return -1;
                } else {
                    scanResult = Scanner.DocDetect(bitmap, points, mode, true);
                    Log.d("LocalSmartCropper", "scan: 3:" + bitmap.getConfig().name() + " result:" +  scanResult + " :" + Arrays.asList(points));
                }
                return scanResult;
            } else {
                return SC.s(bitmap, points, mode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * On the Scanner route the array is returned whatever DocDetect reports, because the result
     * code is only logged. Null means not ready or an exception.
     */
    public static Point[] detectDefaultCorners(Bitmap bitmap) {
        Point[] arr;
        try {
            if (useNewBorderSdk) {
                int scanResult;
                if (!scannerReady) {
                    Log.e(logTag, "scan: 1 not init return null");
                    return null;
                }

                arr = new Point[]{new Point(), new Point(), new Point(), new Point()};

                scanResult = Scanner.DocDetect(bitmap, arr, false, true);
                Log.d("LocalSmartCropper1", "scan: 1:" + Arrays.asList(arr) + " result:" + scanResult);
                return arr;
            }
            return SC.s(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Always uses SC and ignores both flags; any Exception becomes -1.
     */
    public static int detectCornersFallback(Bitmap bitmap, Point[] points) {
        try {
            return SC.s(bitmap, points);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }



    /**
     * Same point reset as detectCornersWithMode, but always on SC; the log line is outside the
     * try, so a null bitmap throws.
     */
    public static int detectCornersLegacy(Bitmap bitmap, Point[] points, boolean mode) {
        Log.d("LocalSmartCropper", "scan: "+ bitmap.getConfig().name());
        try {
            if ( points == null) {
                points = new Point[4];
            }
            points[0] =  new Point();
            points[1] =  new Point();
            points[2] =  new Point();
            points[3] =  new Point();
            return SC.s(bitmap, points, mode);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Ignores both flags and returns SC's own array, or null when an Exception is thrown.
     */
    public static Point[] detectPoints(Bitmap bitmap) {
        try {
            return SC.s(bitmap);
        } catch (Exception e ) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Overrides the route without touching scannerReady, so setting true without a successful
     * initScanner makes routed detection return -1 or null.
     */
    public static void setUseNewBorderSdk(boolean use) {
        useNewBorderSdk = use;
    }


    /**
     * Forwards the three values unchanged to SC.ssrt; the static initializer first calls it with
     * 0.04, 0.7 and 0.4.
     */
    public static void configure(float cannyMin, float cannyMax, float areaThreshold) {
        SC.ssrt(cannyMin, cannyMax, areaThreshold);
    }


}
