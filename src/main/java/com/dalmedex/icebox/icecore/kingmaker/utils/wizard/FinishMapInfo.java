/*
 * Holds the finish settings for one "_UV3" shape: shape name, UV3 signature, light and custom
 * flags, property editor category, custom color FX id and named texture images. collectUV3Names
 * creates each one with only the name and signature, so the flags start false, the strings start
 * null and the image map starts empty until setters or the map are filled. doAction then reads
 * these values to decide which finish options and types to create.
 */
package com.dalmedex.icebox.icecore.kingmaker.utils.wizard;

import java.util.LinkedHashMap;
import java.util.Map;

public class FinishMapInfo {

    private String shapeName;
    private String uv3;
    private boolean isLight = false;
    private boolean canBeCustomImage = false;
    private boolean canBeCustomColor = false;
    private String customColorFXFinish = null;
    private String propEditorFinishCategory = null;
    /**
     * LinkedHashMap keeps insertion order, which sets the order of image options. The getter
     * returns this map itself, and there is no separate add method, so entries are added through
     * the getter.
     */
    private Map<String, FinishMapItem> finishImages =
            new LinkedHashMap<String, FinishMapItem>();

    public FinishMapInfo(String shapeName, String uv3) {
        super();
        this.shapeName = shapeName;
        this.uv3 = uv3;
    }

    @Override
    public String toString() {
        // Returns only the UV3 signature, so anything displaying this object shows that signature.
        return uv3;
    }

    public boolean isLight() {
        return isLight;
    }

    public String getShapeName() {
        return shapeName;
    }

    public boolean canBeCustomImage() {
        return canBeCustomImage;
    }

    public boolean canBeCustomColor() {
        return canBeCustomColor;
    }

    public Map<String, FinishMapItem> getFinishImages() {
        return finishImages;
    }

    public String getUV3() {
        return uv3;
    }

    public String getPropEditorFinishCategory() {
        return propEditorFinishCategory;
    }

    public void setIsLight(boolean isLight) {
        this.isLight = isLight;
    }

    public void setCanBeCustomImage(boolean canBeCustomImage) {
        this.canBeCustomImage = canBeCustomImage;
    }

    public void setCanBeCustomColor(boolean canBeCustomColor) {
        this.canBeCustomColor = canBeCustomColor;
    }

    public void setPropEditorFinishCategory(String propEditorFinishCategory) {
        this.propEditorFinishCategory = propEditorFinishCategory;
    }

    public void setCustomColorFXFinish(String customColorFXFinish) {
        this.customColorFXFinish = customColorFXFinish;
    }

    public String getCustomColorFXFinish() {
        return customColorFXFinish;
    }
}
