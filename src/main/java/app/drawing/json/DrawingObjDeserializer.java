/*
 * Turns a JSON array into a list of drawing objects by reading each element's "draw-type" string
 * and parsing the element with a plain Gson into the pen or sign subclass. Elements with any other
 * type are dropped. An element that fails to parse is logged and skipped, so one bad entry does
 * not abort the rest of the list.
 */
package app.drawing.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.BaseDrawingObj;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.PenDrawingObj;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.SignDrawingObj;

import app.file.ExceptionUtils;
import app.gson.GsonUtils;

import logging.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Deserializes drawing objects by their "draw-type"; unknown types are skipped.
 */
public class DrawingObjDeserializer implements JsonDeserializer<List<BaseDrawingObj>> {
    @Override
    public List<BaseDrawingObj> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        // Throws if the input is not an array; this call sits outside the per-element try, so that
        // failure is not caught here.
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        List<BaseDrawingObj> baseDrawingObjList = new ArrayList<>();
        Gson gson = GsonUtils.getOrdinaryGson();

        for (JsonElement element : jsonArray) {
            try {
                BaseDrawingObj baseDrawingObj = null;
                // If the "draw-type" key is absent, get() returns null and getAsString() throws;
                // the catch below logs it and the loop moves on.
                String drawType = element.getAsJsonObject().get("draw-type").getAsString();
                if ("pen".equals(drawType)) {
                    baseDrawingObj = gson.fromJson(element, PenDrawingObj.class);
                } else if ("sign".equals(drawType)) {
                    baseDrawingObj = gson.fromJson(element, SignDrawingObj.class);
                } else {
                    continue;
                }
                baseDrawingObjList.add(baseDrawingObj);
            } catch (Exception e) {
                Logger.error(ExceptionUtils.getStackTraceString(e));
            }
        }

        return baseDrawingObjList;
    }
}
