/*
 * Gson deserializer for Integer that logs any read failure and yields 0 rather than aborting the
 * parse.
 */
package app.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import app.file.ExceptionUtils;
import logging.Logger;

import java.lang.reflect.Type;

public class IntegerDeserializer implements JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            // A JSON number 3.7 truncates to 3, but the string "3.7" fails integer parsing and
            // gives 0.
            return json.getAsInt();
        } catch (Exception e) {
            Logger.error(ExceptionUtils.getStackTraceString(e));
            return 0;
        }
    }
}
