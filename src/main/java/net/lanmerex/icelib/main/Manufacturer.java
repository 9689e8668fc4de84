/*
 * Holds one manufacturer code with the image-properties broker built for it, and caches the image
 * properties that are loaded for each sifNumber.
 */
package net.lanmerex.icelib.main;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.dalmedex.icebox.dataimport.sif.ImageProperties;
import net.dalmedex.icebox.dataimport.sif.ImagePropertiesBroker;

public class Manufacturer {

    private String manufacturerCode;
    private ImagePropertiesBroker imagePropertiesBroker;
    private Map<String, ImageProperties> imageProperties;

    public Manufacturer(String manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
        imageProperties = new HashMap<String, ImageProperties>();
        // A load failure is rethrown as an unchecked exception whose message carries the code and
        // the cause.
        try {
            this.imagePropertiesBroker = new ImagePropertiesBroker(manufacturerCode);
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not load data file " + manufacturerCode + " (" + e.getMessage() + ")", e);
        }
    }

    public String getManufacturerCode() {
        return manufacturerCode;
    }

    public ImageProperties getImageProperties(String sifNumber) throws IOException {
        ImageProperties imageProperty = imageProperties.get(sifNumber);
        // Only results that are found are cached, so a null from the broker is returned and
        // requested again on the next call.
        if (imageProperty == null) {
            imageProperty = imagePropertiesBroker.loadImageProperties(sifNumber);
            if (imageProperty != null) {
                imageProperties.put(sifNumber, imageProperty);
            }
        }
        return imageProperty;
    }

}
