/*
 * Positions a viewport rectangle on a sheet: x, y, width and height are multiplied by the sheet
 * size given to setBounds, and the four margins, in sheet units, are then applied to inset the
 * drawable area. setBounds must run before the getters, otherwise every scaled term is zero and
 * only the margins remain.
 */
package net.dalmedex.icecore.icecad.viewports;

public class Viewport2dPlacement {

	private double x;
	private double y;
	private double width;
	private double height;

	private double rectWidth;
	private double rectHeight;

	private double LEFT_MARGIN = 0;
	private double RIGHT_MARGIN = 0;
	private double TOP_MARGIN = 0;
	private double BOTTOM_MARGIN = 0;
	
	public Viewport2dPlacement(double x, double y, double width, double height, double lm, double rm, double tm, double bm) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		LEFT_MARGIN = lm;
		RIGHT_MARGIN = rm;
		TOP_MARGIN = tm;
		BOTTOM_MARGIN = bm;
	}

	public void setBounds(float width, float height) {
		this.rectWidth = width;
		this.rectHeight = height;
	}

	/**
	 * For example, x 0.5, sheet width 40 and left margin 1 give 21; getX2 with width 0.5 and right
	 * margin 1 gives (0.5 + 0.5) * 40 - 1 = 39.
	 */
	public double getXWithMargin() {
		return this.x * rectWidth + LEFT_MARGIN;
	}
	
	public double getXWithoutMargin(){
		return this.x * rectWidth;
	}

	public double getYWithMargin() {
		return this.y * rectHeight + BOTTOM_MARGIN;
	}
	
	public double getYWithoutMargin(){
		return this.y * rectHeight;
	}

	public double get2dWidthWithMargins() {
		return width * rectWidth - LEFT_MARGIN - RIGHT_MARGIN;
	}
	
	public double get2dWidthWithoutMargins() {
		return width * rectWidth;
	}
	
	public double get2dHeightWithMargins() {
		return height * rectHeight - BOTTOM_MARGIN - TOP_MARGIN;
	}
	
	public double get2dHeightWithoutMargins() {
		return height * rectHeight;
	}

	public double getX2() {
		return (this.x + width) * rectWidth - RIGHT_MARGIN;
	}
	
	public double getY2() {
		return (this.y + height) * rectHeight - TOP_MARGIN;
	}

	public double getBottomMargin() {
		return BOTTOM_MARGIN;
	}

}
