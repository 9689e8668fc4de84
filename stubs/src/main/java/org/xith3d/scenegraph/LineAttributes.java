// Stand-in for Xith3D (org.xith3d.scenegraph): line attributes (width, pattern, antialiasing).
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.LinePattern;

public class LineAttributes extends NodeComponent
{
	public static final LinePattern PATTERN_SOLID = LinePattern.SOLID;
	public static final LinePattern PATTERN_DASH = LinePattern.DASHED;

	private float lineWidth = 1f;
	private LinePattern linePattern = LinePattern.SOLID;
	private boolean lineAntialiasingEnabled = false;

	public LineAttributes( float lineWidth, LinePattern linePattern, boolean lineAntialiasingEnabled )
	{
		this.lineWidth = lineWidth;
		this.linePattern = linePattern;
		this.lineAntialiasingEnabled = lineAntialiasingEnabled;
	}

	public void setLineWidth( float lineWidth )
	{
		this.lineWidth = lineWidth;
	}

	public LineAttributes cloneNodeComponent( boolean forceDuplicate )
	{
		final LineAttributes l = new LineAttributes( lineWidth, linePattern, lineAntialiasingEnabled );
		copyUserDataTo( l );
		return l;
	}
}
