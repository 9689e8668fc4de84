/*
 * Implemented by the parents of material entities. MaterialAreaEntity asks it for the width and
 * height a given material uses, its overall size, and a minimum-size adjustment of the computed
 * area.
 */
package net.lanmerex.icelib.main;

public interface MaterialApplicable {
	public float getMaterialWidthUsage(MaterialAreaEntity material);
	public float getMaterialHeightUsage(MaterialAreaEntity material);
	
    public float getWidth();
    public float getHeight();
    public OptionObject getCurrentOption();
    public float getMaterialLengthUsage();
    /**
     * Receives the area from the width and height usage, or a tile's material area, and returns
     * the value used as the item quantity.
     */
    public float adjustForMinimumSize(float area);
    public float getLength();
    public String getAttributeExplorerCategory();
    public boolean isModified();
    public void setModified(boolean isModified);
    public float getLengthForMaterialUsage();
    public float getWidthForMaterialUsage();
	public String getManufacturerForQuote();
	public float getWidthForMaterialBolt();
	boolean usingMaterialItselfUsage();
}
