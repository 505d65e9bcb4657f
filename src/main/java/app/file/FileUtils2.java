/*
 * Recursive file-system helpers for copying, deleting, restoring bundled assets, writing base64
 * data and zipping. copyTree and copyAssetsTo create each target folder before descending,
 * deleteAll removes children before their parent, and addToZip writes entries one by one into the
 * single ZipOutputStream that zipFile opens and finishes. replaceAssetsDir runs deleteAll and then
 * copyAssetsTo. The copy methods propagate IOException, while writeBase64ToFile and zipFile print
 * I/O errors and return false.
 */
package app.file;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import logging.Logger;

public class FileUtils2 {
    public static void copyTree(File src, File dst) throws IOException {
        copyTree(src, dst, null);
    }

    /**
     * A folder is mirrored by creating dst when missing and recursing per child name; a file goes
     * to copyFile, which overwrites dst. filter is passed down unchanged.
     */
    public static void copyTree(File src, File dst, CopyFilter filter) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists()) {
                dst.mkdirs();
            }

            String files[] = src.list();
            for (int i = 0; i < files.length; i++) {
                File file = new File(src, files[i]);
                File distFile = new File(dst, files[i]);
                copyTree(file, distFile, filter);
            }
        } else {
            copyFile(src, dst, filter);
        }
    }

    public static void copyFile(File oldFile, File newFile) throws IOException {
        copyFile(oldFile, newFile, null);
    }

    /**
     * Errors while opening or copying are logged and then thrown, so the caller sees the copy
     * fail. An existing newFile is truncated and overwritten.
     */
    public static void copyFile(File oldFile, File newFile, CopyFilter filter) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(oldFile);
            outputStream = new FileOutputStream(newFile);

            byte[] buffer = new byte[1024];
            int readLen;
            while ((readLen = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, readLen);
            }

            outputStream.flush();
        } catch (Exception e) {
            Logger.error("FileCopyUtil", ExceptionUtils.getStackTraceString(e));
            throw e;
        } finally {
            // Both streams close whether the copy finished or the catch logged and rethrew.
            if (null != inputStream) {
                inputStream.close();
            }

            if (null != outputStream) {
                outputStream.close();
            }
        }
    }

    public static void copyAssetsTo(Context ctx, String source, String dest) throws IOException {
        // A non-empty listing marks a folder; an empty listing is taken as a file and opened, so
        // an asset folder with no entries is also treated as a file. Asset paths are joined with
        // /.
        String fileNames[] = ctx.getAssets().list(source);// 获取assets目录下的所有文件及目录名
        if (fileNames.length > 0) {// 如果是目录
            File file = new File(dest);
            file.mkdirs();// 如果文件夹不存在，则递归
            for (String fileName : fileNames) {
                copyAssetsTo(ctx, source + "/" + fileName, dest + "/" + fileName);
            }
        } else {// 如果是文件
            try (InputStream is = ctx.getAssets().open(source);
                 FileOutputStream fos = new FileOutputStream(new File(dest))) {
                byte[] buffer = new byte[1024];
                int byteCount;
                while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取字节
                    fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                }

                fos.flush();// 刷新缓冲区
                is.close();
                fos.close();
            }
        }
    }

    public static void replaceAssetsDir(Context context, String assetsDir, String dir) throws IOException {
        File dirFile = new File(dir);

        // Clearing first keeps files from an earlier copy that are not among the assets from
        // surviving.
        if (dirFile.exists()) {
            deleteAll(dirFile);
        }

        copyAssetsTo(context.getApplicationContext(), assetsDir, dirFile.getAbsolutePath());
    }

    public static void deleteAll(File file) {
        if (file == null || !file.exists()) {
            Logger.debug("deleteAll file->error ");
            return;
        }

        // A file or empty folder is deleted at once; otherwise children go depth first so the
        // folder is empty before its own delete.
        if (file.isFile() || file.list().length == 0) {
            file.delete();
            return;
        }

        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            deleteAll(files[i]);
            files[i].delete();
        }

        if (file.exists()) {
            file.delete();
        }
    }

    public static void deleteContents(File file) {
        if (file == null || !file.exists()) {
            Logger.debug("deleteFileInDir:file->error!");
            return;
        }

        // Only the contents go: the folder passed in stays, and a plain file passed in is left as
        // is.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                if (child.isFile()) {
                    child.delete();
                    continue;
                }

                if (child.isDirectory()) {
                    deleteContents(child);
                    child.delete();
                }
            }
        }
    }

    public static boolean writeBase64ToFile(String base64String, String path) {
        boolean strFile_b = false;
        // Malformed base64 makes Base64.decode throw IllegalArgumentException, which is not
        // caught, so the method throws rather than returning false.
        byte[] buffer = Base64.decode(base64String, Base64.DEFAULT);
        File strFile = new File(path);
        // An existing target is removed first, recursively if it is a folder, so the path can be
        // written as a new file.
        if (strFile.exists()) {
            FileUtils2.deleteAll(strFile);
        }

        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(buffer);
            strFile_b = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strFile_b;
    }

    private static boolean addToZip(String path, String srcFile, ZipOutputStream zip) {
        boolean add = true;
        if (null == zip) {
            return false;
        }

        // path must end with a separator since it is joined directly to srcFile; the entry is
        // named srcFile alone, so files in subfolders get their bare name. false means this file
        // or a file below it failed to copy.
        File file = new File(path + srcFile);
        if (file.isFile()) {
            FileInputStream in = null;
            byte[] buf = new byte[4096];
            int len;
            try {
                ZipEntry entry = new ZipEntry(srcFile);
                in = new FileInputStream(file);
                zip.putNextEntry(entry);
                while ((len = in.read(buf)) != -1) {
                    zip.write(buf, 0, len);
                }
                zip.flush();
            } catch (Exception e) {
                add = false;
                e.printStackTrace();
            } finally {
                // failures while closing do not change the result
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
                try {
                    // closeEntry runs in every case to end the current entry before the next is
                    // added; its errors are swallowed.
                    zip.closeEntry();
                } catch (Exception e) {
                }
            }
        } else {
            String fileList[] = file.list();
            if (fileList.length > 0) {
                for (int i = 0; i < fileList.length; i++) {
                    boolean added = addToZip(path + srcFile + "/", fileList[i], zip);
                    // One failed child makes the folder report false, while the remaining children
                    // are still added.
                    add = add & added;
                }
            } else {
                // An empty folder still gets an entry whose name ends in the separator; a failure
                // here is printed without changing the result.
                ZipEntry entry = new ZipEntry(srcFile + File.separator);
                try {
                    zip.putNextEntry(entry);
                    zip.closeEntry();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return add;

    }

    /**
     * Entries carry the bare file name, so zipping /a/b/docs yields entries like x.txt. A true
     * result means the stream opened and the walk did not throw. Failures that addToZip reports do
     * not change it.
     */
    public static boolean zipFile(String srcFile, String destFile) {
        ZipOutputStream zip = null;
        try {
            zip = new ZipOutputStream(new FileOutputStream(destFile));
            File file = new File(srcFile);
            // Parent plus separator and the bare name let addToZip rebuild the full path while
            // naming the top entry by its name only.
            addToZip(file.getParent() + File.separator, file.getName(), zip);
            zip.finish();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finish and close also run when the walk threw; finish after the one in the try does
            // nothing more.
            if (zip != null) {
                try {
                    zip.finish();
                    zip.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public class CopyFilter {
    }
}
