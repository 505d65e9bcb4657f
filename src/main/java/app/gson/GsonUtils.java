/*
 * Hands out cached Gson instances configured with the app's deserializers for booleans, the
 * numeric primitives and their boxed forms, and Map<String, Object>. Instances live in a static
 * map keyed by name: getOrdinaryGson uses a fixed key, and getCustomGson uses a caller-chosen key
 * plus one optional extra deserializer. Both build lazily with double-checked locking on the
 * class, so concurrent first calls create only one instance per key. parseList and toJson both go
 * through the ordinary instance.
 */
package app.gson;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import app.json.BooleanDeserializer;
import app.json.DoubleDeserializer;
import app.json.FloatDeserializer;
import app.json.IntegerDeserializer;
import app.json.LongDeserializer;
import app.json.MapDeserializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

public class GsonUtils {

    /**
     * A concurrent map, so the unsynchronized first get in each getter can run alongside a put;
     * the initial capacity of 4 is only a sizing hint.
     */
    private static Map<String, Gson> gsonCache = new ConcurrentHashMap<String, Gson>(4);
    private static final String DEFAULT_GSON_KEY = "ordinary_gson";

    private GsonUtils() {

    }

    /**
     * 创建自定义的gson
     * @param gsonKey 自定义的gson的key
     * @param registerType 类型参数
     * @param adapter 适配器
     * @return 返回gson对象
     */
    public static Gson getCustomGson(String gsonKey, Type registerType, JsonDeserializer adapter) {
        // A null or empty key cannot be cached, so the caller gets null instead of a Gson.
        if (TextUtils.isEmpty(gsonKey)) {
            Logger.debug("createCustomGson gsonKey is null>error!");
            return null;
        }
        // The key alone decides the result: once a key is cached, later calls with a different
        // registerType or adapter get the first instance unchanged. A key equal to
        // DEFAULT_GSON_KEY shares the ordinary instance's slot.
        Gson customGson = gsonCache.get(gsonKey);
        if (customGson == null) {
            synchronized (GsonUtils.class) {
                // Re-read inside the lock because another thread may have built and stored this
                // key between the first check and taking the lock.
                customGson = gsonCache.get(gsonKey);
                if (customGson == null) {
                    GsonBuilder builder = new GsonBuilder();
                    registerBaseTypeAdapters(builder);
                    // The extra deserializer is added only when both type and adapter are given;
                    // otherwise the result has the ordinary configuration but is cached separately
                    // under its own key.
                    if (registerType != null && adapter != null) {
                        builder.registerTypeAdapter(registerType, adapter);
                    }
                    customGson = builder.create();
                    gsonCache.put(gsonKey, customGson);
                }
            }
        }
        return customGson;
    }

    public static Gson getOrdinaryGson() {
        Gson gson = gsonCache.get(DEFAULT_GSON_KEY);
        if (gson == null) {
            synchronized (GsonUtils.class) {
                gson = gsonCache.get(DEFAULT_GSON_KEY);
                if (gson == null) {
                    GsonBuilder builder = new GsonBuilder();
                    registerBaseTypeAdapters(builder);
                    gson = builder.create();
                    gsonCache.put(DEFAULT_GSON_KEY, gson);
                }
            }
        }
        return gson;
    }

    /**
     * 解析json字符串为对象列表
     */
    public static <T> List<T> parseList(String jsonString, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        // Parsing into a JsonArray and converting each element with a Class avoids needing a
        // TypeToken for the generic List<T>. Input that is not a JSON array makes getAsJsonArray
        // throw rather than return an empty list.
        JsonArray array = new JsonParser().parse(jsonString).getAsJsonArray();
        for (final JsonElement elem : array) {
            list.add(getOrdinaryGson().fromJson(elem, cls));
        }
        return list;
    }

    // 注册自定义类型适配器
    public static void registerBaseTypeAdapters(GsonBuilder builder) {
        // A null builder is only logged, and nothing is registered.
        if (builder == null) {
            Logger.debug("registerBaseTypeAdapter");
            return;
        }
        // Primitive and boxed types are registered separately because Gson looks adapters up by
        // exact type, so int fields and Integer fields each need their own entry. The map
        // deserializer matches only the exact type Map<String, Object>.
        builder.registerTypeAdapter(Boolean.class, new BooleanDeserializer())
                .registerTypeAdapter(boolean.class, new BooleanDeserializer())
                .registerTypeAdapter(Integer.class, new IntegerDeserializer())
                .registerTypeAdapter(int.class, new IntegerDeserializer())
                .registerTypeAdapter(Float.class, new FloatDeserializer())
                .registerTypeAdapter(float.class, new FloatDeserializer())
                .registerTypeAdapter(Double.class, new DoubleDeserializer())
                .registerTypeAdapter(double.class, new DoubleDeserializer())
                .registerTypeAdapter(Long.class, new LongDeserializer())
                .registerTypeAdapter(long.class, new LongDeserializer()).registerTypeAdapter(
                        new TypeToken<Map<String, Object>>() {
                        }.getType(), new MapDeserializer());
    }

    /**
     * Only deserializers are registered, so serialization here follows Gson's default rules.
     */
    public static String toJson(Object object) {
        return getOrdinaryGson().toJson(object);
    }
}
