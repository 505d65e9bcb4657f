/*
 * Text backed by an Android string resource id, resolved against the given context on every
 * getText call. Equality and the hash depend only on the id, and parceling carries just the id, so
 * the cached hash is rebuilt lazily after unparceling.
 */
package com.evtanix.permission.requester.text;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

final class StringResText extends Text implements Parcelable {

    @SerializedName("textRes")
    private final int textResId;

    /**
     * Zero means the hash is not yet computed, so an id of 0 is recomputed on each hashCode call.
     */
    @SerializedName("hashCode")
    private int cachedHashCode;

    @Override
    public String getText(Context context) {
        // An id missing from the resources makes getString throw.
        return context.getResources().getString(textResId);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof StringResText)) {
            return false;
        }

        StringResText that = (StringResText) other;
        return textResId == that.textResId;
    }

    @Override
    public int hashCode() {
        int result = cachedHashCode;
        if (result == 0) {
            // The hash is the id itself; for example, id 5 hashes to 5.
            result = textResId;
            cachedHashCode = result;
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(textResId);
    }

    protected StringResText(Parcel in) {
        this.textResId = in.readInt();
    }

    public static final Creator<StringResText> CREATOR = new Creator<StringResText>() {
        @Override
        public StringResText createFromParcel(Parcel source) {
            return new StringResText(source);
        }

        @Override
        public StringResText[] newArray(int size) {
            return new StringResText[size];
        }
    };
}
