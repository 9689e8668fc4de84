package com.dalmedex.linetools;

/**
 * Draws a closed polygon (see {@link ShapeEditTool}); the outline is painted back to its first
 * point.
 */
public class PolygonShapeEditTool extends ShapeEditTool {

	/**
	 * A tool drawing at height 0.
	 */
	public PolygonShapeEditTool() {
		this(0f);
	}

	/**
	 * @param z the height of the points drawn
	 */
	public PolygonShapeEditTool(float z) {
		super(z);
	}

	/**
	 * @param paintPath whether the outline drawn so far is painted
	 */
	public void setPaintPath(boolean paintPath) {
		setPaintPathFlag(paintPath);
	}

	/**
	 * @param paintSingleLines whether the lines from the cursor to its neighbours are painted
	 */
	public void setPaintSingleLines(boolean paintSingleLines) {
		setPaintSingleLinesFlag(paintSingleLines);
	}

	@Override
	protected boolean isPathClosed() {
		return true;
	}
}
