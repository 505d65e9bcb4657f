/*
 * Gson deserializer for Double that falls back to 0.0 instead of failing the whole parse when the
 * value cannot be read as a number.
 */
package app.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import app.file.ExceptionUtils;
import logging.Logger;

import java.lang.reflect.Type;

public class DoubleDeserializer implements JsonDeserializer<Double> {

    @Override
    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            return json.getAsDouble();
        } catch (Exception e) {
            // For example, a string such as "abc" is logged at error level and the field reads
            // 0.0.
            Logger.error(ExceptionUtils.getStackTraceString(e));
            return 0.0D;
        }
    }
}
