/*
 * Table value that holds an image together with a name. The image getter returns null when the
 * stored value is not an Image, and also when it is null.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers.values;

import java.awt.Image;

public class ReportTableImageValue extends ReportTableValue {
    private String imageName;

    public ReportTableImageValue(Object value, String name) {
        super(value);
        this.imageName = name;
    }

    public Image getImage() {
        Object value = this.getValue();
        if (value instanceof Image) {
            return (Image)value;
        }
        return null;
    }

    public String getName() {
        return this.imageName;
    }
}
