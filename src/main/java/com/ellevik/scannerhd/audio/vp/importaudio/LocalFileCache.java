/*
 * Keeps directory file lists in a single lazily created instance, with an in-memory map filled by
 * putFiles and JSON persistence through FileUtils2 stored text keyed by directory. loadFromDisk
 * and saveToDisk both lock on the class object, so a read and a write never overlap. putFiles
 * locks on the instance instead, so it does not exclude the disk methods.
 */
package com.ellevik.scannerhd.audio.vp.importaudio;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.files.FileItem;
import app.audio.FileUtils2;
import logging.Logger;

public class LocalFileCache {
    private Map<String, List<FileItem>> memoryFiles = new HashMap<>();

    private static LocalFileCache instance;

    public static LocalFileCache getInstance() {
        if (instance == null) {
            instance = new LocalFileCache();
        }
        return instance;
    }

    private LocalFileCache() {
    }

    /**
     * Replaces any list already held for dir, and stores this very list object in the map.
     */
    public synchronized void putFiles(String dir, List<FileItem> files) {
        memoryFiles.put(dir, files);
    }

    public List<FileItem> loadFromDisk(String dir){
        synchronized (LocalFileCache.class){
            Logger.debug("LocalFileCache", "enter getLocalFileFromDisk");
            int files = 0;
            // A null or empty dir skips the whole read, and the method returns null.
            if (!TextUtils.isEmpty(dir)) {
                // Slashes become dashes, so a path such as /sdcard/Music maps to the single key
                // -sdcard-Music. saveToDisk uses the same key.
                dir = dir.replace("/", "-");
                List<FileItem> fileItems = null;
                String content = FileUtils2.readStoredText(dir);
                // A null read means nothing is stored; the method then falls through to the final
                // return null.
                if (content != null) {
                    try {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<FileItem>>() {
                        }.getType();
                        // Gson parses an empty string to null, so a list that saveToDisk stored as
                        // empty comes back as null, not as an empty list.
                        fileItems = gson.fromJson(content, listType);
                    } catch (JsonSyntaxException e) {
                        Logger.error("getLocalFileFromDisk", e.getMessage());
                    } finally {
                        if (fileItems != null) {
                            files = fileItems.size();
                        }
                        Logger.debug("LocalFileCache", "exit getLocalFileFromDisk " + files);
                    }
                    return fileItems;
                } else {
                    Logger.debug("LocalFileCache", "exit getLocalFileFromDisk " + files);
                }
            }
        }

        return null;
    }

    public void saveToDisk(String dir, List<FileItem> files) {
        synchronized (LocalFileCache.class) {
            // files must not be null, since its size is read before any other check.
            Logger.debug("LocalFileCache", "enter saveLocalFileToDisk " + files.size());
            if (!TextUtils.isEmpty(dir)) {
                dir = dir.replace("/", "-");
                String content = "";
                // An empty list is written as an empty string rather than as a JSON array.
                if (!files.isEmpty()) {
                    Gson gson = new Gson();
                    content = gson.toJson(files);
                }
                FileUtils2.writeStoredText(dir, content);
                Logger.debug("LocalFileCache", "exit saveLocalFileToDisk");
            }
        }
    }
}
