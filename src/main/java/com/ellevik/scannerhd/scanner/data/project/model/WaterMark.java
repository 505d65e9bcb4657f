/*
 * Holds the style of a text watermark: its text, font name, font size, tracking, leading, color
 * and angle, each with a plain getter and setter. Equality and the hash code depend on the text
 * alone, so two watermarks with the same text but different styles count as equal.
 */
package com.ellevik.scannerhd.scanner.data.project.model;

import java.io.Serializable;
import java.util.Objects;

public class WaterMark implements Serializable {

    private String text;
    private String font;
    /**
     * These defaults apply until a setter replaces them; text and font start as null.
     */
    private float fontSize = 20.0f;
    private float tracking = 30.0f;
    private float leading = 40.0f;
    private int color = 0x230A0B0D;
    private float angle = 45.0f;

    /**
     * Only text is compared, and hashCode matches that, so a style change keeps an instance in the
     * same hashed slot.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WaterMark waterMark = (WaterMark) o;
        return Objects.equals(text, waterMark.text);
    }

    public float getAngle() {
        return angle;
    }

    public int getColor() {
        return color;
    }

    public String getFont() {
        return font;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getLeading() {
        return leading;
    }

    public String getText() {
        return text;
    }

    public float getTracking() {
        return tracking;
    }

    @Override
    public int hashCode() {

        return Objects.hash(text);
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setLeading(float leading) {
        this.leading = leading;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTracking(float tracking) {
        this.tracking = tracking;
    }
}
