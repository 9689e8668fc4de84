/*
 * Defines a single fixed dimension style, ICE_DEFAULT, which bundles a style name, text height,
 * scale, color, unit, two text-alignment flags and an arrow size behind getters.
 */
package net.dalmedex.icecore.icecad.ice.tree;

public enum CadDimensionStyle {
	ICE_DEFAULT("ICE_DIM_STYLE",0.18f,20f,1,4,false,false,0.16f);
	private final String name;
	private final float textHeight;
	private final float scale;
	private final int color;
	private final int unit;
	private final boolean alignTextOut;
	private final boolean alignTextIn;
	private final float arrowSize;
	
	/**
	 * Fields are assigned by name rather than in parameter order, so the constant's arguments must
	 * follow the parameter list.
	 */
	private CadDimensionStyle(String name,float textHeight,float scale,int color,int unit,boolean alignTextOut,boolean alignTextIn,float arrowSize) {
		this.name=name;
		this.alignTextIn=alignTextIn;
		this.alignTextOut=alignTextOut;
		this.arrowSize=arrowSize;
		this.color=color;
		this.scale=scale;
		this.textHeight=textHeight;
		this.unit=unit;
	}

	/**
	 * Returns the same name as getName.
	 */
	public String getDimStyleName() {
		return name;
	}

	public String getName() {
		return name;
	}

	public float getTextHeight() {
		return textHeight;
	}

	public float getScale() {
		return scale;
	}

	public int getColor() {
		return color;
	}

	public int getUnit() {
		return unit;
	}

	public boolean isAlignTextOut() {
		return alignTextOut;
	}

	public boolean isAlignTextIn() {
		return alignTextIn;
	}

	public float getArrowSize() {
		return arrowSize;
	}
}
