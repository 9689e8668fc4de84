// Stand-in for Xith3D (org.xith3d.scenegraph): polygon attributes (draw mode, face culling, offset).
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.DrawMode;
import org.jagatoo.opengl.enums.FaceCullMode;

public class PolygonAttributes extends NodeComponent
{
	public static final DrawMode POLYGON_FILL = DrawMode.FILL;
	public static final DrawMode POLYGON_LINE = DrawMode.LINE;
	public static final FaceCullMode CULL_NONE = FaceCullMode.NONE;
	public static final FaceCullMode CULL_BACK = FaceCullMode.BACK;
	public static final FaceCullMode CULL_FRONT = FaceCullMode.FRONT;

	private DrawMode drawMode = DrawMode.FILL;
	private FaceCullMode faceCullMode = FaceCullMode.BACK;
	private float polygonOffset = 0f;
	private float polygonOffsetFactor = 0f;

	public PolygonAttributes()
	{
	}

	public PolygonAttributes( DrawMode drawMode, FaceCullMode faceCullMode, float polygonOffset )
	{
		this.drawMode = drawMode;
		this.faceCullMode = faceCullMode;
		this.polygonOffset = polygonOffset;
	}

	public DrawMode getDrawMode()
	{
		return drawMode;
	}

	public FaceCullMode getFaceCullMode()
	{
		return faceCullMode;
	}

	public void setFaceCullMode( FaceCullMode faceCullMode )
	{
		this.faceCullMode = faceCullMode;
	}

	public float getPolygonOffset()
	{
		return polygonOffset;
	}

	public float getPolygonOffsetFactor()
	{
		return polygonOffsetFactor;
	}

	public PolygonAttributes cloneNodeComponent( boolean forceDuplicate )
	{
		final PolygonAttributes p = new PolygonAttributes( drawMode, faceCullMode, polygonOffset );
		copyUserDataTo( p );
		p.polygonOffsetFactor = polygonOffsetFactor;
		return p;
	}
}
