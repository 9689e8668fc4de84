package net.dalmedex.ui.gl.manager;

/**
 * The place and size of a HUD control: a position (in pixels, or in fractions of the canvas when
 * the percent flags are set; negative pixels count from the right or bottom edge), relative to a
 * parent and placed right of a left sibling, with a width and height, an aspect and a minimum
 * position.
 */
public class DimensionBounds
{
	private float x;
	private float y;
	private boolean fromParentCorner;
	private DimensionBounds parent = null;
	private DimensionBounds leftSibling = null;
	private float width = 0;
	private float height = 0;
	private float aspect = 1.0f;
	private boolean useXPercent = false;
	private boolean useYPercent = false;
	private float minX = 0;
	private float minY = 0;
	private boolean widthPercent = false;
	private boolean heightPercent = false;
	private int widthPadding = 0;
	private int heightPadding = 0;

	/**
	 * @param fromParentCorner whether the position is relative to the parent's (else the
	 *            canvas's) corner
	 */
	public DimensionBounds(float x, float y, boolean fromParentCorner)
	{
		this.x = x;
		this.y = y;
		this.fromParentCorner = fromParentCorner;
	}

	public void setParent(DimensionBounds parent)
	{
		this.parent = parent;
	}

	public void setLeftSibling(DimensionBounds leftSibling)
	{
		this.leftSibling = leftSibling;
	}

	/**
	 * @param percent whether the height is a fraction of the canvas height
	 * @param padding pixels added
	 */
	public void setHeights(float height, boolean percent, int padding)
	{
		this.heightPercent = percent;
		this.heightPadding = padding;
		this.height = percent ? height : height + padding;
	}

	public void setWidths(float width, boolean percent, int padding)
	{
		this.widthPercent = percent;
		this.widthPadding = padding;
		this.width = percent ? width : width + padding;
	}

	public void setAspect(float aspect)
	{
		this.aspect = aspect;
	}

	public void setUseXPercent(boolean useXPercent)
	{
		this.useXPercent = useXPercent;
	}

	public void setUseYPercent(boolean useYPercent)
	{
		this.useYPercent = useYPercent;
	}

	public void setMinX(float minX)
	{
		this.minX = minX;
	}

	public void setMinY(float minY)
	{
		this.minY = minY;
	}

	public float getWidth()
	{
		return width;
	}

	public float getHeight()
	{
		return aspect > 0 && height == 0 ? width / aspect : height;
	}

	/**
	 * The left edge in pixels on a canvas of the width.
	 */
	public float getLeft(int canvasWidth, int canvasHeight)
	{
		float base = 0;
		if (leftSibling != null)
		{
			base = leftSibling.getLeft(canvasWidth, canvasHeight) + leftSibling.pixelWidth(canvasWidth);
		}
		else if (parent != null && fromParentCorner)
		{
			base = parent.getLeft(canvasWidth, canvasHeight);
		}
		float offset = useXPercent ? x * canvasWidth : (x < 0 ? canvasWidth + x : x);
		return Math.max(minX, base + offset);
	}

	/**
	 * The top edge in pixels on a canvas of the height.
	 */
	public float getTop(int canvasWidth, int canvasHeight)
	{
		float base = (parent != null && fromParentCorner) ? parent.getTop(canvasWidth, canvasHeight) : 0;
		float offset = useYPercent ? y * canvasHeight : (y < 0 ? canvasHeight + y : y);
		return Math.max(minY, base + offset);
	}

	private float pixelWidth(int canvasWidth)
	{
		return widthPercent ? width * canvasWidth + widthPadding : width;
	}

	private float pixelHeight(int canvasWidth, int canvasHeight)
	{
		if (aspect > 0 && height == 0)
		{
			return pixelWidth(canvasWidth) / aspect;
		}
		return heightPercent ? height * canvasHeight + heightPadding : height;
	}

	public boolean contains(int px, int py, int canvasWidth, int canvasHeight)
	{
		float left = getLeft(canvasWidth, canvasHeight);
		float top = getTop(canvasWidth, canvasHeight);
		return px >= left && px < left + pixelWidth(canvasWidth) && py >= top
				&& py < top + pixelHeight(canvasWidth, canvasHeight);
	}
}
