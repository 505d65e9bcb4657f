/*
 * Wraps Glide requests that put images into ImageViews, window backgrounds or callbacks. The
 * loadPic* methods funnel through _loadPicture, _loadPictureRounded and _loadPictureWithCallback
 * into _loadPictureInternal. That method tags the view with its URL, and each of its callbacks
 * writes to the view only while the tag still equals that URL, so a view reused for another URL is
 * not overwritten by an older request. Those requests hold the view through a WeakReference and
 * are bound to the application instance rather than an Activity. The other public methods are
 * standalone Glide calls for resources, files, blurred backgrounds, Bitmap callbacks and animated
 * WebP with shortened frame durations.
 */
package app.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDecoder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.integration.webp.decoder.WebpFrameLoader;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.Rotate;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import jp.wasabeef.glide.transformations.BlurTransformation;
import com.ellevik.scannerhd.core.R;
import com.ellevik.scannerhd.core.base.BaseApplication;

import logging.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class ImageLoader {
    private static final String TAG = "ib.a0";

    /**
     * Uses a 1-pixel corner radius and no rotation, because _loadPictureInternal always applies
     * both RoundedCorners and Rotate.
     */
    private static void _loadPicture(WeakReference<ImageView> imageRef, final String url, int imgWidth, int imgHeight, Drawable placeholder, boolean cacheEnable) {
        _loadPictureRounded(imageRef, url, imgWidth, imgHeight, placeholder, cacheEnable, 1, 0);
    }

    /**
     * Same request with no completion callback.
     */
    private static void _loadPictureRounded(final WeakReference<ImageView> imageRef, final String url, int imgWidth, int imgHeight, Drawable placeholder, boolean cacheEnable, int borderRadius, int rotateDegree) {
        _loadPictureInternal(imageRef, url, imgWidth, imgHeight, placeholder, cacheEnable, borderRadius, rotateDegree, null);
    }

    private static void _loadPictureInternal(final WeakReference<ImageView> imageRef, final String url, int imgWidth, int imgHeight, Drawable placeholder, boolean cacheEnable, final int borderRadius, int rotateDegree, final Runnable callbackRun) {
        // Binding to the application instance keeps these requests alive across Activity lifecycle
        // events. The WeakReference checks in the callbacks are what cope with a view that has
        // been collected.
        RequestBuilder<Bitmap> builder = Glide.with(BaseApplication.getInstance())
                .asBitmap().load(url).error(R.drawable.icon_error).fitCenter();

        // Without cache, a signature from the current millisecond makes each call's cache key new,
        // so no earlier entry matches, and disk caching is off. With cache, ALL stores both the
        // source data and the transformed result on disk.
        if (!cacheEnable) {
            builder.signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
        } else {
            builder.diskCacheStrategy(DiskCacheStrategy.ALL);
        }

        if (placeholder != null) {
            builder.placeholder(placeholder);
        }

        if (builder == null) {
            Logger.debug("_loadPreviewPic builder is null");
            return;
        }

        // The size override is applied only when both sizes are positive. Otherwise the
        // no-argument SimpleTarget below requests the original size.
        if (imgWidth > 0 && imgHeight > 0) {
            builder.override(imgWidth, imgHeight);
        }

        // The tag is set before into() because onLoadStarted can run during that call. Example: a
        // view asked for A and then B carries tag B, so A's late result fails url.equals(tag) and
        // is dropped.
        if (imageRef.get() != null) {
            imageRef.get().setTag(R.id.image_tag, url);
        }

        // Order is fit, then round the corners, then rotate. Rotate(0) leaves the bitmap as it is.
        builder.transform(new MultiTransformation<>(new FitCenter(), new RoundedCorners(borderRadius), new Rotate(rotateDegree)));
        // SimpleTarget is used raw, so onResourceReady receives Object, and both the Bitmap and
        // Drawable cases are handled.
        builder.into(new SimpleTarget() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (imageRef != null && imageRef.get() != null) {
                    String tag = String.valueOf(imageRef.get().getTag(R.id.image_tag));
                    // A null url skips the tag check. Otherwise String.valueOf turns a missing tag
                    // into the text "null", so the view changes only while its tag still names
                    // this url.
                    if (url == null || url.equals(tag)) {
                        imageRef.get().setImageDrawable(errorDrawable);
                    }
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                if (imageRef != null && imageRef.get() != null) {
                    String tag = String.valueOf(imageRef.get().getTag(R.id.image_tag));
                    if (url == null || url.equals(tag)) {
                        imageRef.get().setImageDrawable(placeholder);
                    } else {
                        Logger.debug("onLoadStarted: setImageDrawable tag is not the same!");
                    }
                }
            }

            @Override
            public void onResourceReady(Object resource, Transition transition) {
                // A null resource leaves the view showing whatever onLoadStarted set.
                if (resource == null) {
                    return;
                }

                if (resource instanceof Bitmap) {
                    if (imageRef == null || imageRef.get() == null) {
                        return;
                    }

                    String tag = String.valueOf(imageRef.get().getTag(R.id.image_tag));
                    if (url == null || url.equals(tag)) {
                        imageRef.get().setImageBitmap((Bitmap) resource);

                        // callbackRun fires only after the bitmap is actually set. It does not
                        // fire when the view is gone or its tag has moved on.
                        if (callbackRun != null) {
                            callbackRun.run();
                        }
                    } else {
                        Logger.debug("onResourceReady: setImageBitpam tag is not the same!");
                    }
                } else if (resource instanceof Drawable) {
                    if (imageRef == null || imageRef.get() == null) {
                        return;
                    }
                    String tag = String.valueOf(imageRef.get().getTag(R.id.image_tag));
                    if (url == null || url.equals(tag)) {
                        imageRef.get().setImageDrawable((Drawable) resource);

                        if (callbackRun != null) {
                            callbackRun.run();
                        }
                    } else {
                        Logger.debug("onResourceReady: setImageDrawable tag is not the same!");
                    }
                }
            }
        });
    }

    /**
     * Fixes the corner radius at 1 and passes the caller's rotation and callback through.
     */
    private static void _loadPictureWithCallback(final WeakReference<ImageView> imageRef, final String url, int imgWidth, int imgHeight, Drawable placeholder, boolean cacheEnable, int rotateDegree, final Runnable callbackRun) {

        _loadPictureInternal(imageRef, url, imgWidth, imgHeight, placeholder, cacheEnable, 1, rotateDegree, callbackRun);
    }

    /**
     * Returns false for any input, so each loadPic* method below takes its picture branch.
     */
    public static boolean isLocal(String uri) {
        return false;
    }

    /**
     * Center-crops the screenshot and blurs it with radius 25 and sampling 3, where sampling
     * shrinks the image by 3 before blurring. The result becomes the window background. The
     * request follows ctx's lifecycle, and onLoadCleared restores the placeholder when Glide
     * clears the target.
     */
    public static void setBlurBackground(final Window window, Context ctx, Bitmap shot) {
        RequestOptions options = new RequestOptions()
                .transform(new MultiTransformation<>(
                        new CenterCrop(),
                        new BlurTransformation(25, 3)
                ));

        Glide.with(ctx)
                .load(shot)
                .apply(options)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        window.setBackgroundDrawable(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        window.setBackgroundDrawable(placeholder);
                    }
                });
    }

    /**
     * Works like _loadPictureInternal with the same tag check, but sets no error drawable, no
     * transform and no callback. The view's current drawable is the placeholder, so the old image
     * stays up while loading.
     */
    public static void loadIntoView(final ImageView imageView, final String url, int imgWidth, int imgHeight, boolean cacheEnable) {
        final WeakReference<ImageView> imageRef = new WeakReference(imageView);

        RequestBuilder<Bitmap> builder = Glide.with(BaseApplication.getInstance())
                .asBitmap().load(url).fitCenter()
                .placeholder(imageView.getDrawable());

        // Disk caching is off whatever cacheEnable says. The flag only adds the time-stamped
        // signature that stops reuse of memory-cached results.
        builder.diskCacheStrategy(DiskCacheStrategy.NONE);
        if (!cacheEnable) {
            builder.signature(new ObjectKey(String.valueOf(System.currentTimeMillis())));
        }

        if (builder == null) {
            Logger.debug("_loadPreviewPic builder is null");
            return;
        }

        if (imgWidth > 0 && imgHeight > 0) {
            builder.override(imgWidth, imgHeight);
        }

        if (imageRef.get() != null) {
            imageRef.get().setTag(R.id.image_tag, url);
        }

        // onLoadFailed is not overridden here, so a failed load leaves the placeholder, which is
        // the previous image, in place.
        builder.into(new SimpleTarget() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                if (imageRef != null && imageRef.get() != null) {
                    String tag = String.valueOf(imageRef.get().getTag(R.id.image_tag));
                    if (url == null || url.equals(tag)) {
                        imageRef.get().setImageDrawable(placeholder);
                    } else {
                        Logger.debug("onLoadStarted: setImageDrawable tag is not the same!");
                    }

                }
            }

            @Override
            public void onResourceReady(Object resource, Transition transition) {
                if (resource == null) {
                    return;
                }

                if (resource instanceof Bitmap) {
                    if (imageRef == null || imageRef.get() == null) {
                        return;
                    }

                    String tag = String.valueOf(imageRef.get().getTag(R.id.image_tag));
                    if (url == null || url.equals(tag)) {
                        imageRef.get().setImageBitmap((Bitmap) resource);
                    } else {
                        Logger.debug("onResourceReady: setImageBitpam tag is not the same!");
                    }

                } else if (resource instanceof Drawable) {
                    if (imageRef == null || imageRef.get() == null) {
                        return;
                    }
                    String tag = String.valueOf(imageRef.get().getTag(R.id.image_tag));
                    if (url == null || url.equals(tag)) {
                        imageRef.get().setImageDrawable((Drawable) resource);
                    } else {
                        Logger.debug("onResourceReady: setImageDrawable tag is not the same!");
                    }
                }
            }
        });
    }

    /**
     * Caches only the decoded resource on disk. The placeholder and error images are fixed
     * resources, and dontAnimate drops the transition. When cacheEnable is false, the time-stamped
     * signature makes every call a fresh load.
     */
    private static void _loadGif(@NonNull Context context, @NonNull String gifFilePath, @NonNull ImageView imageView, boolean cacheEnable) {
        RequestBuilder<GifDrawable> builder = Glide.with(context)
                .asGif()
                .load(gifFilePath)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .fitCenter()
                .placeholder(R.drawable.ic_picture_loading)
                .error(R.drawable.ic_picture_loadfailed).dontAnimate();

        if (!cacheEnable) {
            builder.signature(new ObjectKey(String.valueOf(System.currentTimeMillis())));
        }

        if (builder != null) {
            builder.into(imageView);
        }
    }

    /**
     * Reads the view's width and height at call time, so a view that has not been laid out yet
     * reports 0 for both.
     */
    public static void loadFitView(Context context, @NonNull ImageView targetImgIv, @DrawableRes int res) {
        RequestOptions requestOptions = new RequestOptions()
                .override(targetImgIv.getWidth(), targetImgIv.getHeight());

        Glide.with(context)
                .load(res)
                .apply(requestOptions)
                .into(targetImgIv);
    }

    /**
     * The size override applies only when both sizes are positive. A radius of 0 adds no
     * RoundedCorners.
     */
    public static void loadResourceRounded(ImageView imageView, @DrawableRes int srcResId, int width, int height, int radius) {
        RequestBuilder<Bitmap> builder = Glide.with(BaseApplication.getInstance()).asBitmap().load(srcResId).error(R.drawable.icon_error).fitCenter();
        if (width > 0 && height > 0) {
            builder.override(width, height);
        }
        if (radius != 0) {

            builder.transform(new RoundedCorners(radius));
        }
        builder.into(imageView);
    }

    public static void loadUrl(String url, ImageView targetImgIv) {
        // Binding to the view ties the request to the lifecycle of the view's host and lets Glide
        // use the view's size.
        Glide.with(targetImgIv)
                .load(url)
                .into(targetImgIv);
    }

    /**
     * The file's last-modified time is part of the cache key, so the same path reloads once the
     * file changes. A path that does not exist is keyed with -1.
     */
    public static void loadFileWithSignature(String imgUrl, ImageView targetImgIv) {
        File file = new File(imgUrl);
        long modifyDate = -1;
        if (file.exists()) {
            modifyDate = file.lastModified();
        }
        Glide.with(targetImgIv)
                .load(imgUrl)
                .signature(new ObjectKey(modifyDate))
                .into(targetImgIv);
    }

    /**
     * 加载本地占位图
     *
     * @param imgUrl 加载的图片url
     * @param placeHolderResId 占位图
     * @param imvIv 图片的imageView
     * @param act activity
     */
    public static void loadWithPlaceholder(String imgUrl, int placeHolderResId, ImageView imvIv, Context act) {
        Logger.debug(TAG,"act: "+act + " img:"+imgUrl+" placeHolderResId: "+placeHolderResId+" imvIv:"+imvIv);
        // The request follows act's lifecycle. No error image is set, so a failed load keeps the
        // placeholder.
        Glide.with(act)
                .load(imgUrl)
                .placeholder(placeHolderResId)
                .into(imvIv);
    }

    /**
     * 带有动态圆角
     */
    public static void loadRounded(ImageView imageView, String srcUrl, int width, int height, int radius) {
        // The same steps as loadResourceRounded, but the source is a URL string instead of a
        // drawable resource.
        RequestBuilder<Bitmap> builder = Glide.with(BaseApplication.getInstance()).asBitmap().load(srcUrl).error(R.drawable.icon_error).fitCenter();
        if (width > 0 && height > 0) {
            builder.override(width, height);
        }
        if (radius != 0) {
            builder.transform(new RoundedCorners(radius));
        }
        builder.into(imageView);
    }

    /**
     * 带有占位图
     */
    public static void loadWithPlaceholderDrawable(ImageView imageView, String srcUrl, int width, int height, Drawable placeholder) {
        RequestBuilder<Bitmap> builder = Glide.with(BaseApplication.getInstance()).asBitmap().load(srcUrl).error(R.drawable.icon_error).placeholder(placeholder).fitCenter();
        if (width > 0 && height > 0) {
            builder.override(width, height);
        }
        // The loaded bitmap is always blurred with BlurTransformation's default settings, in
        // addition to the placeholder and size override.
        builder.transform(new BlurTransformation());
        builder.into(imageView);
    }

    /**
     * 获取Bitmap
     */
    public static void loadBitmap(String cloudFileName, final BitmapCallback callback) {
        // The string is passed to Glide as the load model. ALL caches both the source and the
        // decoded bitmap on disk.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(BaseApplication.getInstance())
                .asBitmap()
                .load(cloudFileName)
                .apply(options)
                .into(new SimpleTarget() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        // A null callback discards the result. A non-Bitmap resource produces no
                        // call at all.
                        if (callback != null) {
                            if (resource instanceof Bitmap) {
                                callback.onBitmap((Bitmap) resource);
                            }
                        }
                    }
                });
    }

    public static void loadPlaceholder(final ImageView iv, final String url, int width, int height, Drawable placeholder) {
        // Decodes to a Drawable and sets no error image, blur or tag check. Only the size override
        // depends on the arguments.
        RequestBuilder<Drawable> drawableRequestBuilder =
                Glide.with(BaseApplication.getInstance())
                        .load(url).fitCenter().placeholder(placeholder);

        if (width > 0 && height > 0) {
            drawableRequestBuilder.override(width, height);
        }
        drawableRequestBuilder.into(iv);
    }

    public static void loadPic(final ImageView imageView, String imgUrl, int imgWidth, int imgHeight, Drawable placeholder) {

        // Caching is on with radius 1 and no rotation, through _loadPicture.
        if (isLocal(imgUrl)) {
            _loadGif(BaseApplication.getInstance(), imgUrl, imageView, true);
        } else {
            _loadPicture(new WeakReference(imageView), imgUrl, imgWidth, imgHeight, placeholder, true);
        }
    }

    public static void loadPicRounded(final ImageView imageView, String imgUrl, int imgWidth, int imgHeight, Drawable placeholder, int borderRadius) {
        if (isLocal(imgUrl)) {
            _loadGif(BaseApplication.getInstance(), imgUrl, imageView, true);
        } else {
            // Caching is on, with the caller's corner radius and no rotation.
            _loadPictureRounded(new WeakReference(imageView), imgUrl, imgWidth, imgHeight, placeholder, true, borderRadius, 0);
        }
    }

    public static void loadPicNoCache(final ImageView imageView, String imgUrl, int imgWidth, int imgHeight, Drawable placeholder) {
        if (isLocal(imgUrl)) {
            _loadGif(BaseApplication.getInstance(), imgUrl, imageView, false);
        } else {

            // Caching is off, so each call refetches, through _loadPicture.
            _loadPicture(new WeakReference(imageView), imgUrl, imgWidth, imgHeight, placeholder, false);

        }
    }

    public static void loadPicNoCacheRounded(final ImageView imageView, String imgUrl, int imgWidth, int imgHeight, Drawable placeholder, int borderRadius) {
        if (isLocal(imgUrl)) {
            _loadGif(BaseApplication.getInstance(), imgUrl, imageView, false);
        } else {
            // Caching is off, with the caller's radius and no rotation.
            _loadPictureRounded(new WeakReference(imageView), imgUrl, imgWidth, imgHeight, placeholder, false, borderRadius, 0);
        }
    }

    public static void loadPicNoCacheCallback(final ImageView imageView, String imgUrl, int imgWidth, int imgHeight, int rotateDegree, Drawable placeholder, Runnable callbackRun) {
        if (isLocal(imgUrl)) {
            _loadGif(BaseApplication.getInstance(), imgUrl, imageView, false);
        } else {

            // Caching is off with radius 1. Rotation is applied after rounding, and callbackRun
            // runs once the view holds the new bitmap.
            _loadPictureWithCallback(new WeakReference(imageView), imgUrl, imgWidth, imgHeight, placeholder, false, rotateDegree, callbackRun);

        }
    }

    /**
     * 加载 webp
     */
    public static void loadWebpWithFrameFix(Context context, final ImageView targetIv, @DrawableRes int resId, boolean fixDuration) {
        // One FitCenter serves static images directly and, wrapped in WebpDrawableTransformation,
        // each frame of an animated WebP. Both are optional, so a resource type with no matching
        // transformation loads untransformed.
        FitCenter fitCenter = new FitCenter();
        WebpDrawableTransformation optionalTransform = new WebpDrawableTransformation(fitCenter);

        Glide.with(context)
                .load(resId)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Reflection walks WebpDrawable.state to frameLoader, then gifDecoder,
                        // then mFrameDurations. The state class is looked up by the name
                        // WebpDrawable$a. Any lookup or access failure is caught and printed,
                        // leaving the frame timings unchanged.
                        if ((resource instanceof WebpDrawable) && fixDuration) {
                            WebpDrawable webpDrawable = (WebpDrawable) resource;
                            try {
                                //通过原drawable获取WebpFrameLoader
                                Field stateField = webpDrawable.getClass().getDeclaredField("state");
                                stateField.setAccessible(true);
                                Field frameLoaderField = Class.forName("com.bumptech.glide.integration.webp.decoder.WebpDrawable$a").getDeclaredField("frameLoader");
                                frameLoaderField.setAccessible(true);
                                Field decoderField = WebpFrameLoader.class.getDeclaredField("gifDecoder");
                                decoderField.setAccessible(true);
                                WebpDecoder webpDecoder = (WebpDecoder) decoderField.get(frameLoaderField.get(stateField.get(resource)));
                                //修改webpFrameDurations
                                Field durationsField = webpDecoder.getClass().getDeclaredField("mFrameDurations");
                                durationsField.setAccessible(true);
                                int[] durations = (int[]) durationsField.get(webpDecoder);
                                // The array is edited in place, e.g. 130 becomes 30. Durations
                                // below 130 are left as they are.
                                if (durations.length > 0) {
                                    for (int i = 0; i < durations.length; i++) {
                                        if (durations[i] >= 130) {
                                            durations[i] -= 100;
                                        }
                                    }
                                }
                                durationsField.set(webpDecoder, durations);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                        // Both listener methods return false so Glide still delivers the drawable
                        // or the error to targetIv.
                        return false;
                    }
                })
                .optionalTransform(fitCenter)
                .optionalTransform(WebpDrawable.class, optionalTransform)
                .skipMemoryCache(true)
                .into(targetIv);
    }

    /**
     * Receives results from loadBitmap. onBitmap gets the decoded Bitmap and onFailed is called on
     * load failure.
     */
    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);

        void onFailed();
    }
}
