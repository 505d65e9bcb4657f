/*
 * Text holding a literal string that getText returns unchanged, ignoring the context. Equality
 * compares the string contents, the hash is the string's hash cached on first use, and parceling
 * writes only the string.
 */
package com.evtanix.permission.requester.text;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

final class StringText extends Text implements Parcelable {

    @SerializedName("text")
    private final String text;

    @SerializedName("hashCode")
    private int cachedHashCode;

    protected StringText(String text) {
        this.text = text;
    }

    @Override
    public String getText(Context context) {
        return text;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof StringText)) {
            return false;
        }

        StringText that = (StringText) other;
        // Only the characters are compared, so a text from fromString equals one from a parcel
        // holding the same string.
        return text.equals(that.text);
    }

    @Override
    public int hashCode() {
        int result = cachedHashCode;
        if (result == 0) {
            // Example: "abc" hashes to 96354, which is stored for later calls; a text whose hash
            // is 0 is recomputed on each call.
            result = text.hashCode();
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
        dest.writeString(this.text);
    }

    protected StringText(Parcel in) {
        String text = in.readString();
        // Unparceling rejects a null string with a NullPointerException, so equals and hashCode
        // can dereference text.
        Objects.requireNonNull(text);
        this.text = text;
    }

    public static final Creator<StringText> CREATOR = new Creator<StringText>() {
        @Override
        public StringText createFromParcel(Parcel source) {
            return new StringText(source);
        }

        @Override
        public StringText[] newArray(int size) {
            return new StringText[size];
        }
    };
}
