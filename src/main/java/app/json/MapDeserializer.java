/*
 * Gson deserializer that turns a JSON tree into plain Java values: objects into string-keyed maps,
 * arrays into lists, and primitives into Boolean, String, Integer, Long or Double. convertElement
 * recurses through nested objects and arrays, and deserialize returns the top-level result cast to
 * the map type.
 */
package app.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapDeserializer implements JsonDeserializer<Map<String, Object>> {

    @Override
    public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return (Map) convertElement(json);
    }

    /**
     * Returns null for JSON null and for any element that is none of the handled kinds; object
     * keys keep their JSON order because LinkedTreeMap preserves insertion order.
     */
    public Object convertElement(JsonElement element){
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : element.getAsJsonArray()) {
                list.add(convertElement(e));
            }
            return list;
        } else if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedTreeMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), convertElement(entry.getValue()));
            }
            return map;
        } else if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            } else if (primitive.isString()) {
                return primitive.getAsString();
            } else if (primitive.isNumber()) {
                Number num = primitive.getAsNumber();
                // Integral values become Integer or Long, everything else Double
                if (num.doubleValue() == num.intValue()) {
                    return num.intValue();
                } else if (num.doubleValue() == num.longValue()) {
                    return num.longValue();
                } else {
                    return num.doubleValue();
                }
            }
        }
        return null;
    }

}
