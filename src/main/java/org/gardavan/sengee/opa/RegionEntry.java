package org.gardavan.sengee.opa;

import java.io.Serializable;

import org.gardavan.base.lang.TaggerUnit;

/**
 * A region of a page to extract: its content type and type name, and its bounds as fractions of
 * the page (startX, startY, width, height). Extra properties of the region are its tags.
 */
public class RegionEntry extends TaggerUnit<String> implements Serializable {
    private static final long serialVersionUID = 1L;

    private StreamContentType contentType = StreamContentType.TEXT;
    private String type;
    private double startX;
    private double startY;
    private double width = 1d;
    private double height = 1d;

    public StreamContentType getContentType() {
        return contentType;
    }

    public void setContentType(StreamContentType contentType) {
        this.contentType = contentType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getStartX() {
        return startX;
    }

    public void setStartX(double startX) {
        this.startX = startX;
    }

    public double getStartY() {
        return startY;
    }

    public void setStartY(double startY) {
        this.startY = startY;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }
}
