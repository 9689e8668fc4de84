// Stand-in for Xith3D (org.xith3d.scenegraph): texture coordinate generation.
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.TexCoordGenMode;

public class TexCoordGeneration extends NodeComponent
{
	/** how many texture coordinates are generated */
	public static enum CoordMode
	{
		TEXTURE_COORDINATES_3;
	}

	public static final TexCoordGenMode REFLECTION_MAP = TexCoordGenMode.REFLECTION_MAP;
	public static final TexCoordGenMode NORMAL_MAP = TexCoordGenMode.NORMAL_MAP;
	public static final CoordMode TEXTURE_COORDINATE_3 = CoordMode.TEXTURE_COORDINATES_3;

	private TexCoordGenMode genMode;
	private CoordMode format;
	private float distSqrdThreshold = 0f;
	private boolean reflective = false;

	public TexCoordGeneration( TexCoordGenMode genMode, CoordMode format )
	{
		this.genMode = genMode;
		this.format = format;
	}

	public TexCoordGeneration( TexCoordGenMode genMode, CoordMode format, float distSqrdThreshold, boolean reflective )
	{
		this( genMode, format );
		this.distSqrdThreshold = distSqrdThreshold;
		this.reflective = reflective;
	}

	public TexCoordGenMode getGenMode()
	{
		return genMode;
	}

	public CoordMode getFormat()
	{
		return format;
	}

	public float getDistSqrdThreshold()
	{
		return distSqrdThreshold;
	}

	public boolean isReflective()
	{
		return reflective;
	}

	public TexCoordGeneration cloneNodeComponent( boolean forceDuplicate )
	{
		final TexCoordGeneration t = new TexCoordGeneration( genMode, format, distSqrdThreshold, reflective );
		copyUserDataTo( t );
		return t;
	}
}
