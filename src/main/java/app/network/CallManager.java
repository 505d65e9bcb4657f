/*
 * Keeps the Retrofit calls it starts in a map keyed by an integer id, so a caller can later cancel
 * one by that id. getInstance returns one shared instance; addCall registers and enqueues a call
 * and returns its id, cancelCall cancels and forgets a call by id, and removeCall forgets a
 * finished call by reference.
 */
package app.network;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.net.ResultCallback;
import retrofit2.Call;
import retrofit2.Callback;

import retrofit2.Response;

/**
 * @description  管理异步调用{@link Call}的管理器
 */
public class CallManager {
    private static volatile CallManager instance;
    private ConcurrentHashMap<Integer, Call<?>> calls = new ConcurrentHashMap<>();
    private int nextId;

    private CallManager() {
    }

    public static CallManager getInstance() {
        if(instance == null) {
            synchronized (CallManager.class) {
                if(instance == null) {
                    instance = new CallManager();
                }
            }
        }
        return instance;
    }

    /**
     * 取消正在等待返回结果的{@link Call}操作
     * @param id call对应的ID
     */
    public void cancelCall(int id) {
        // Unknown ids are ignored; a known one is cancelled and then dropped from the map.
        if(calls != null && calls.containsKey(id)) {
            Call<?> call = calls.get(id);
            if(call != null) {
                call.cancel();
            }
            calls.remove(id);
        }
    }

    /**
     * 添加call并执行异步操作， 返回对Call对应的标识{@link #nextId}，
     * 可通过该标识取消异步操作
     */
    public <T> int addCall(final Call<T> apiCall, ResultCallback<T> callback) {
        if(calls != null) {
            int id;
            synchronized (this) {
                // Incremented under this object's lock because ++ on an int is not atomic; ids
                // count up from 0 and wrap to negative values after Integer.MAX_VALUE.
                id = nextId++;
            }
            calls.put(id, apiCall);
            Callback<T> listener = callback;
            // Without a callback, a listener that removes the entry on completion is used; a given
            // callback is enqueued as is, and this method does not remove its entry.
            if(callback == null) {
                listener = new Callback<T>() {
                    @Override
                    public void onFailure(Call<T> apiCall, Throwable t) {
                        removeCall(apiCall);
                    }

                    @Override
                    public void onResponse(Call<T> apiCall, Response<T> response) {
                        removeCall(apiCall);
                    }
                };
            }
            apiCall.enqueue(listener);
            return id;
        }
        return -1;
    }

    /**
     * 移除执行完成的{@link Call}操作。
     * @param apiCall 待执行完成的call
     */
    public <T> void removeCall(Call<T> apiCall) {
        if(calls != null && calls.size() != 0) {
            Iterator iterator = calls.entrySet().iterator();
            int id = -1;
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // Matches by reference, not equals, and stops at the first hit; the scan is linear
                // in the number of pending calls.
                if((Call<T>)entry.getValue() == apiCall) {
                    id = (int)entry.getKey();
                    break;
                }
            }
            if(id != -1) {
                calls.remove(id);
            }
        }
    }
}
