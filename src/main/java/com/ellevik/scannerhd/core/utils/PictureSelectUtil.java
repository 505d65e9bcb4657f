/*
 * Runs a viewless fragment that gets one image from the camera or the gallery, optionally passes
 * it through a system crop activity, and reports a Uri to a PictureSelectListener. A caller
 * creates it with newInstance, picks useCamera or useGallery, sets a listener and optional
 * CropOptions, then calls start. start attaches the fragment, requests missing permissions and
 * launches the matching activity. Request code 1000 is for permissions, 1001 for the camera, 1002
 * for the gallery and 1003 for crop. onRequestPermissionsResult reruns start after a full grant,
 * and onActivityResult dispatches the results. createOutputUris sets the shared cameraUri and
 * cacheUri before each launch, startCrop picks cropUri, and saveImageTo copies MediaStore content
 * into the cache file.
 */
package com.ellevik.scannerhd.core.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ellevik.scannerhd.core.base.BaseApplication;

import app.file.CompatStorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 主要目的是选择图片获取文件Uri
 *
 * @apiNote 适配Android10及以上外部存储
 */
public class PictureSelectUtil {

    /**
     * Only creates the fragment; nothing is attached, checked or launched until start() is called
     * on the returned object.
     */
    public static PictureSelectFragment newInstance(AppCompatActivity activity) {
        return new PictureSelectFragment(activity);
    }

    public static class PictureSelectFragment extends Fragment {

        private final Context context;
        private AppCompatActivity activity;
        private Fragment hostFragment;
        private PictureSelectListener listener;
        /**
         * false selects the gallery; start() reads this on every call, including the rerun after
         * permissions are granted.
         */
        private boolean cameraMode = false;
        /**
         * cameraUri is a MediaStore entry written by the camera or, on API 30+, by the crop app;
         * cacheUri is a file Uri in the external cache dir that receives copies; cropUri is the
         * crop target chosen in startCrop. createOutputUris replaces the first two before each
         * launch.
         */
        private Uri cameraUri, cropUri, cacheUri;
        /**
         * Null means no crop step, so the chosen image is reported as it is.
         */
        private CropOptions cropOptions;

        private PictureSelectFragment(AppCompatActivity activity) {
            this.activity = activity;
            this.context = activity;
        }

        public void start() {
            //未添加时先添加到界面
            if (!isAdded()) {
                FragmentManager manager;
                if (activity != null) {
                    manager = activity.getSupportFragmentManager();
                } else {
                    // Reached only when activity is null.
                    manager = hostFragment.getChildFragmentManager();
                }
                // Container id 0 attaches the fragment without a view. Committing now rather than
                // later makes it added before startActivityForResult or requestPermissions runs
                // below, and both need an attached fragment.
                manager.beginTransaction().add(0, this).commitNowAllowingStateLoss();
            }
            //启动相机/相册
            if (cameraMode) {
                // Camera mode also needs storage permission. A missing permission defers the
                // launch to onRequestPermissionsResult, which calls start() again.
                if (!hasCameraPermission() || !hasStoragePermission()) {
                    requestCameraPermissions();
                    return;
                }
                // Fresh output Uris are made for each launch, since their names come from the
                // current time.
                createOutputUris();
                launchCamera();
            } else {
                if (!hasStoragePermission()) {
                    requestStoragePermissions();
                    return;
                }
                createOutputUris();
                launchGallery();
            }
        }

        public PictureSelectFragment useCamera() {
            this.cameraMode = true;
            return this;
        }

        public PictureSelectFragment useGallery() {
            this.cameraMode = false;
            return this;
        }

        public PictureSelectFragment setListener(PictureSelectListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 如果不设置裁剪参数 则按原图默认选择
         */
        public PictureSelectFragment setCropOptions(CropOptions options) {
            this.cropOptions = options;
            return this;
        }

        private void launchCamera() {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 1001 routes the result to the camera branch of onActivityResult, which reads
            // cameraUri back.
            startActivityForResult(intent, 1001);
        }

        private void launchGallery() {
            // No output Uri is passed here; ACTION_PICK returns the chosen image's Uri in the
            // result Intent's data.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1002);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The gallery path only uses cameraUri as the crop target on API 30 and above.
            if (requestCode == 1002 && cameraUri != null && (cropOptions == null || Build.VERSION.SDK_INT < 30)) {
                // This delete runs before the result code is checked, so the unused entry is
                // removed on cancel too. On API 30+ with crop it is kept because startCrop writes
                // into it.
                context.getContentResolver().delete(cameraUri, null, null);
            }
            // A non-OK result, such as the user backing out, reports onCancel once for any of the
            // three picker codes and stops here.
            if (resultCode != Activity.RESULT_OK) {
                if (requestCode == 1001 || requestCode == 1002 || requestCode == 1003) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
                return;
            }
            switch (requestCode) {
                case 1001:
                    if (cropOptions != null) {
                        // The crop result returns as 1003, where the copy and the reporting
                        // happen.
                        startCrop(cameraUri, cropOptions);
                    } else {
                        // The photo is copied from its MediaStore entry into the cache file, and
                        // the entry is deleted. The listener then gets cacheUri, or onCancel when
                        // no file was made, as happens when openInputStream returned null.
                        saveImageTo(cameraUri, cacheUri);
                        if (listener != null) {
                            if (new File(cacheUri.getPath()).exists()) {
                                listener.onImageSelected(cacheUri);
                            } else {
                                listener.onCancel();
                            }
                        }
                    }
                    break;
                case 1002:
                    // A null data Intent ends here with no callback at all.
                    if (data != null) {
                        Uri uri = data.getData();
                        if (cropOptions != null) {
                            startCrop(uri, cropOptions);
                        } else if (listener != null) {
                            // The gallery Uri is passed on unchanged, with no copy into the cache
                            // dir.
                            listener.onImageSelected(uri);
                        }
                    }
                    break;
                case 1003:
                    //裁剪完成的回调
                    if (listener != null) {
                        //API 30及以上需拷贝一下
                        if (Build.VERSION.SDK_INT >= 30) {
                            // On API 30+ the crop app wrote into the cameraUri entry. The copy
                            // moves it into the cache file and deletes the entry, so both API
                            // branches end up reporting cacheUri.
                            saveImageTo(cameraUri, cacheUri);
                            if (!new File(cacheUri.getPath()).exists()) {
                                listener.onCancel();
                                break;
                            }
                            cropUri = cacheUri;
                        }
                        // Below API 30, startCrop already pointed cropUri at cacheUri, so this is
                        // the file the crop app wrote.
                        listener.onImageSelected(cropUri);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Only 1000 belongs here; both permission request methods use it.
            if (requestCode == 1000) {
                List<String> deniedPermissions = new ArrayList<>(permissions.length);
                // The indexes of grantResults and permissions match. An empty array, which Android
                // delivers when the request is interrupted, gives no denials, so start() runs
                // again and checks afresh.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        deniedPermissions.add(permissions[i]);
                    }
                }
                if (deniedPermissions.size() > 0) {
                    if (listener != null) {
                        listener.onPermissionsDenied(deniedPermissions);
                    }
                } else {
                    // With everything granted, start() checks permissions again and this time
                    // launches the camera or gallery.
                    start();
                }
            }
        }

        private void requestCameraPermissions() {
            // From API 33, READ_MEDIA_IMAGES replaces the external-storage pair. These lists must
            // match what hasStoragePermission checks, or a full grant would still fail the check
            // in start().
            if (Build.VERSION.SDK_INT >= 33) {
                requestPermissions(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_MEDIA_IMAGES
                }, 1000);
            } else {
                requestPermissions(new String[]{
                        Manifest.permission.CAMERA,
                        //图片相关的读写权限
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1000);
            }
        }

        private void requestStoragePermissions() {
            // Uses the same API-level split as requestCameraPermissions, without CAMERA.
            if (Build.VERSION.SDK_INT >= 33) {
                requestPermissions(new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES
                }, 1000);
            } else {
                requestPermissions(new String[]{
                        //图片相关的读写权限
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1000);
            }
        }

        private void startCrop(Uri imageUri, CropOptions cropOptions) {
            // This action is not in the public SDK, so a device may have no activity for it; the
            // try at the end turns that case into onCancel.
            Intent intent = new Intent("com.android.camera.action.CROP");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Grants the crop activity read access to the content behind imageUri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            //API 30及以上用cameraUri 否则使用cacheUri
            if (Build.VERSION.SDK_INT >= 30) {
                cropUri = cameraUri;
            } else {
                cropUri = cacheUri;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("crop", "true");
            if (cropOptions != null) {
                int aspectX = cropOptions.getAspectX();
                int aspectY = cropOptions.getAspectY();
                // Equal positive aspects are replaced: 1:1 and 4:4 both become 1000:999, a ratio
                // of about 1.001 rather than exactly square.
                if (aspectX > 0 && aspectX == aspectY) {
                    aspectX = 1000;
                    aspectY = 999;
                }
                // The -1 defaults, and any value of 0 or below, are left out of the Intent.
                if (aspectX > 0) {
                    intent.putExtra("aspectX", aspectX);
                }
                if (aspectY > 0) {
                    intent.putExtra("aspectY", aspectY);
                }
                int outputX = cropOptions.getOutputX();
                if (outputX > 0) {
                    intent.putExtra("outputX", outputX);
                }
                int outputY = cropOptions.getOutputY();
                if (outputY > 0) {
                    intent.putExtra("outputY", outputY);
                }
                intent.putExtra("scale", cropOptions.isScale());
                intent.putExtra("scaleUpIfNeeded", cropOptions.isScaleUpIfNeeded());
                intent.putExtra("return-data", cropOptions.isReturnData());
                intent.putExtra("circleCrop", cropOptions.isCircleCrop());
                // The enum's name is sent, which is JPEG by default.
                intent.putExtra("outputFormat", cropOptions.getOutputFormat().toString());
            }
            // If starting the crop throws, the exception is logged and onCancel is reported.
            try {
                startActivityForResult(intent, 1003);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }

        /**
         * Used below API 29. It registers the file's absolute path, its name and a JPEG MIME type
         * as a MediaStore row and returns that row's content Uri for the camera to write to. The
         * file itself is not created here.
         */
        private Uri insertImageUri(File imageFile) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        private boolean hasCameraPermission() {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * Must stay in step with the request methods: API 33+ checks READ_MEDIA_IMAGES, while
         * older levels need both READ and WRITE external storage.
         */
        private boolean hasStoragePermission() {
            if (Build.VERSION.SDK_INT >= 33) {
                return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED;
            }
        }

        private void createOutputUris() {
            //创建图片的保存Uri
            File externalDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), BaseApplication.getInstance().getPackageName());
            // The package-named folder under the public Pictures directory is made on every call,
            // though only the pre-API 29 branch uses it.
            if (!externalDir.exists()) {
                externalDir.mkdirs();
            }
            File tempExternalFile = new File(externalDir, System.currentTimeMillis() + ".jpg");
            // Each name calls currentTimeMillis separately, so the two can differ by a
            // millisecond; nothing in this class needs them to match.
            File tempInternalFile = new File(context.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
            BaseApplication application = BaseApplication.getInstance();
            // API 29+ gets its entry from CompatStorageUtil instead of the path-based
            // insertImageUri.
            if (Build.VERSION.SDK_INT >= 29) {
                cameraUri = CompatStorageUtil.insertMediaUri(application, null, "img",
                        System.currentTimeMillis() + ".jpg", null);
            } else {
                //手动添加到MediaStore
                cameraUri = insertImageUri(tempExternalFile);
            }
            // cacheUri is a file Uri, so saveImageTo can turn it into a File through getPath().
            cacheUri = Uri.fromFile(tempInternalFile);
        }

        /**
         * Copies fromUri into the file at toUri.getPath(), replacing any existing file, so toUri
         * must be a file URI. Afterwards the cameraUri entry is always deleted, whatever fromUri
         * was. IO errors are logged and the target file is deleted.
         */
        private void saveImageTo(Uri fromUri, Uri toUri) {
            InputStream input = null;
            FileOutputStream output = null;
            try {
                input = context.getContentResolver().openInputStream(fromUri);
                //如果原Uri都获取不到就不玩了
                if (input == null) {
                    // Returns before the target file is made and before cameraUri is deleted, so
                    // the callers' exists() checks lead to onCancel.
                    return;
                }
                //创建要保存的目标文件
                File targetFile = new File(toUri.getPath());
                // An existing file is deleted and recreated so the copy starts from zero bytes.
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                targetFile.createNewFile();
                // Below API 30 the whole image is buffered in memory in 10 KB reads. An empty
                // source writes nothing and leaves in place the empty file made by createNewFile.
                if (Build.VERSION.SDK_INT < 30) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] temp = new byte[1024 * 10];
                    int len;
                    while ((len = input.read(temp)) != -1) {
                        bytes.write(temp, 0, len);
                    }
                    bytes.close();
                    byte[] data = bytes.toByteArray();
                    if (data.length > 0) {
                        output = new FileOutputStream(targetFile);
                        output.write(data);
                    }
                } else {
                    output = new FileOutputStream(targetFile);
                    // android.os.FileUtils.copy exists only from API 29, which this branch
                    // exceeds; it streams straight into the file.
                    FileUtils.copy(input, output);
                }
                if (output != null) {
                    output.close();
                }
                input.close();
                //清除之前的Uri
                context.getContentResolver().delete(cameraUri, null, null);
            } catch (IOException e) {
                e.printStackTrace();
                // The partly written target is removed, so callers find no file and report
                // onCancel.
                new File(toUri.getPath()).delete();
            } finally {
                // Closing again after the explicit closes in try does no harm; it covers the paths
                // that threw before reaching them.
                closeQuietly(output);
                closeQuietly(input);
            }
        }

        /**
         * Swallows close errors so that cleanup in finally cannot replace the method's outcome
         * with an exception.
         */
        private static void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static class CropOptions {
        /**
         * -1 marks an aspect or output size as unset, and startCrop leaves such values out of the
         * Intent.
         */
        private int aspectX = -1, aspectY = -1;
        private int outputX = -1, outputY = -1;
        private boolean scale = false;
        private boolean scaleUpIfNeeded = false;
        /**
         * returnData, circleCrop and outputFormat have getters but no setters in this class, so
         * they always keep these defaults.
         */
        private boolean returnData = false;
        private boolean circleCrop = false;
        private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;

        public int getAspectX() {
            return aspectX;
        }

        public int getAspectY() {
            return aspectY;
        }

        public Bitmap.CompressFormat getOutputFormat() {
            return outputFormat;
        }

        public int getOutputX() {
            return outputX;
        }

        public int getOutputY() {
            return outputY;
        }

        public boolean isCircleCrop() {
            return circleCrop;
        }

        public boolean isReturnData() {
            return returnData;
        }

        public boolean isScale() {
            return scale;
        }

        public boolean isScaleUpIfNeeded() {
            return scaleUpIfNeeded;
        }

        public void setAspectX(int aspectX) {
            this.aspectX = aspectX;
        }

        public void setAspectY(int aspectY) {
            this.aspectY = aspectY;
        }

        public void setOutputX(int outputX) {
            this.outputX = outputX;
        }

        public void setOutputY(int outputY) {
            this.outputY = outputY;
        }

        public void setScale(boolean scale) {
            this.scale = scale;
        }

        public void setScaleUpIfNeeded(boolean scaleUpIfNeeded) {
            this.scaleUpIfNeeded = scaleUpIfNeeded;
        }
    }

    public interface PictureSelectListener {

        /**
         * Receives cacheUri after a camera shot or any crop, or the picked Uri itself from the
         * gallery without crop.
         */
        void onImageSelected(Uri uri);

        /**
         * Receives only the names whose grant result was denied; nothing is launched in that case.
         */
        void onPermissionsDenied(List<String> deniedPermissions);

        /**
         * Called on a non-OK result, when a copy produced no file, or when the crop activity could
         * not be started.
         */
        void onCancel();
    }
}
