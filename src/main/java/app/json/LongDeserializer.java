/*
 * Gson deserializer for Long that yields 0L on any read failure, so the parse continues.
 */
package app.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import app.file.ExceptionUtils;
import logging.Logger;

import java.lang.reflect.Type;

public class LongDeserializer implements JsonDeserializer<Long> {

    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            return json.getAsLong();
        } catch (Exception e) {
            // Unlike the other number deserializers here, this one logs at debug level, not error.
            Logger.debug(ExceptionUtils.getStackTraceString(e));
            return 0L;
        }
    }
}
