/*
 * A file attribute proxy that keeps FileAttributeProxy's path field and chooser button and differs
 * only in the property box type it reports.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.util.Vector;

public class ImageSelectorAttributeProxy extends FileAttributeProxy {

    /**
     * xSize is passed as the type argument and b as the editable flag.
     */
    public ImageSelectorAttributeProxy(String key, String prompt, int xSize, boolean b, boolean isImage, Vector possibleValues, Vector possibleImages, String valueParent) {
        super(key, prompt, xSize, b, isImage, possibleValues, possibleImages, valueParent);
    }

    public ImageSelectorAttributeProxy(String key, String prompt, int xSize, boolean b, String valueParent) {
        super(key, prompt, xSize, b, valueParent);
    }

    public ImageSelectorAttributeProxy(String key, String prompt) {
        super(key, prompt);
    }
    
    /**
     * Returns the fixed value 3 for every instance.
     */
    public int getPropertyBoxType() {
        return 3;
    }
}
