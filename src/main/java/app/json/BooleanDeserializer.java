/*
 * Gson deserializer that reads a Boolean from either a JSON boolean or a number, so 0/1 flags
 * parse as false/true.
 */
package app.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class BooleanDeserializer implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json.getAsJsonPrimitive().isNumber()) {
            int ret = json.getAsJsonPrimitive().getAsInt();
            // Only 1 maps to true; any other integer, such as 2 or -1, gives false.
            if (ret == 0) {
                return false;
            } else return ret == 1;
        } else if (json.getAsJsonPrimitive().isBoolean()) {
            return json.getAsJsonPrimitive().getAsBoolean();
        } else {
            // Strings and any other primitive give false.
            return false;
        }
    }
}
