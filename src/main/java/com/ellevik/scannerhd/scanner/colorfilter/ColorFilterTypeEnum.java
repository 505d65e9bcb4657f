/*
 * Maps each filter type to the string name used to store or pass it, and turns such a name back
 * into a type.
 */
package com.ellevik.scannerhd.scanner.colorfilter;

import android.text.TextUtils;

public enum ColorFilterTypeEnum {
    //在这里增加新的滤镜类型
    NONE("none"),
    ENHANCE("enhance"),
    AI_FILTER("ai_filter"),
    ENHANCE2("enhance2"),
    BLACK_WHITE("black_white"),
    DEINKING("deinking"),
    GRAY_SCALE("gray_scale");

    private String colorType;

    ColorFilterTypeEnum(String type) {
        colorType = type;
    }

    /**
     * Exact, case-sensitive match on the stored name: "gray_scale" gives GRAY_SCALE, while
     * "Gray_Scale", null or empty give defaultType.
     */
    public static ColorFilterTypeEnum getEnum(String type, ColorFilterTypeEnum defaultType){
        if (TextUtils.isEmpty(type)){
            return defaultType;
        }
        for (ColorFilterTypeEnum typeEnum : ColorFilterTypeEnum.values()) {
            if (typeEnum.getColorType().equals(type)) {
                return typeEnum;
            }
        }
        return defaultType;
    }

    public String getColorType() {
        return colorType;
    }
}
