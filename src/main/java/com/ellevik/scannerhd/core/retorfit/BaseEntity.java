/*
 * Generic response envelope: a message, two integer status values and a payload of type T holding
 * the endpoint-specific data. Java serialization of an instance works only if the payload is
 * serializable as well.
 */
package com.ellevik.scannerhd.core.retorfit;

import java.io.Serializable;

public class BaseEntity<T> implements Serializable {

    private String msg;
    private T payload;
    private int status;
    private int status_code;

    public String getMsg() {
        return msg;
    }

    public T getPayload() {
        return payload;
    }

    public int getStatus() {
        return status;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }
}
