/*
 * Abstract text source resolved per context. Its constructor lets only classes in this package
 * extend it, and fromString wraps a literal string.
 */
package com.evtanix.permission.requester.text;

import android.content.Context;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;

import permissionsupport.TextJsonAdapter;

@JsonAdapter(TextJsonAdapter.class)
public abstract class Text implements Parcelable {

    public static Text fromString(String text) {
        return new StringText(text);
    }

    Text() {}

    public abstract String getText(Context context);
}
