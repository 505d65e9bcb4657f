package cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import logging.Logger;

/**
 * 基于目录的键值缓存：每个 key 一个文件，文件头是过期时间（毫秒），其后是序列化的值。
 */
public class KeyValueStore {

    private static final Map<String, KeyValueStore> instances = new HashMap<>();

    private final File dir;

    private KeyValueStore(File dir) {
        this.dir = dir;
    }

    /**
     * 取得目录对应的缓存，目录不存在时创建
     */
    public static synchronized KeyValueStore get(File dir) {
        KeyValueStore store = instances.get(dir.getAbsolutePath());
        if (store == null) {
            store = new KeyValueStore(dir);
            instances.put(dir.getAbsolutePath(), store);
        }
        return store;
    }

    /**
     * 保存一个不过期的值
     */
    public void put(String key, Serializable value) {
        write(key, value, Long.MAX_VALUE);
    }

    /**
     * 保存一个值，saveTime 秒后过期
     */
    public void put(String key, Serializable value, long saveTime) {
        write(key, value, System.currentTimeMillis() + saveTime * 1000);
    }

    /**
     * 读取值，不存在、已过期或无法读出时返回 null
     */
    public synchronized Object getAsObject(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            if (System.currentTimeMillis() > in.readLong()) {
                file.delete();
                return null;
            }
            return new ObjectInputStream(in).readObject();
        } catch (IOException | ClassNotFoundException e) {
            Logger.error("KeyValueStore", "read " + key + " failed: " + e);
            return null;
        }
    }

    public String getAsString(String key) {
        Object value = getAsObject(key);
        return value instanceof String ? (String) value : null;
    }

    public synchronized void remove(String key) {
        new File(dir, key).delete();
    }

    private synchronized void write(String key, Serializable value, long expireTime) {
        if (value == null) {
            remove(key);
            return;
        }
        dir.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeLong(expireTime);
            ObjectOutputStream objectOut = new ObjectOutputStream(out);
            objectOut.writeObject(value);
            objectOut.flush();
        } catch (IOException e) {
            Logger.error("KeyValueStore", "write " + key + " failed: " + e);
        }
    }
}
