/*
 * Common serializable base for drawing objects. The pen and sign subclasses set drawType in their
 * constructors, and Gson writes it under the key draw-type.
 */
package com.ellevik.scannerhd.scanner.data.project.model.drawobj;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class BaseDrawingObj implements Serializable {

    private static final long serialVersionUID = -3176733439543001707L;

    @SerializedName("draw-type")
    protected String drawType;

    public String getDrawType() {
        return drawType;
    }
}
