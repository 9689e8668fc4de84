// Stand-in for Xith3D (org.xith3d.scenegraph): transparency attributes.
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.BlendFunction;
import org.jagatoo.opengl.enums.BlendMode;

public class TransparencyAttributes extends NodeComponent
{
	public static final BlendFunction BLEND_SRC_ALPHA = BlendFunction.SRC_ALPHA;
	public static final BlendFunction BLEND_ONE_MINUS_SRC_ALPHA = BlendFunction.ONE_MINUS_SRC_ALPHA;

	private float transparency = 0f;
	private BlendMode mode = BlendMode.BLENDED;
	private boolean sortEnabled = true;
	private BlendFunction srcBlendFunction = BlendFunction.SRC_ALPHA;
	private BlendFunction dstBlendFunction = BlendFunction.ONE_MINUS_SRC_ALPHA;
	private boolean enabled = true;

	public TransparencyAttributes()
	{
	}

	/** 0 is opaque, 1 is fully transparent */
	public float getTransparency()
	{
		return transparency;
	}

	public void setTransparency( float transparency )
	{
		this.transparency = transparency;
	}

	public BlendMode getMode()
	{
		return mode;
	}

	public void setMode( BlendMode mode )
	{
		this.mode = mode;
	}

	public boolean isSortEnabled()
	{
		return sortEnabled;
	}

	public void setSortEnabled( boolean sortEnabled )
	{
		this.sortEnabled = sortEnabled;
	}

	public BlendFunction getSrcBlendFunction()
	{
		return srcBlendFunction;
	}

	public void setSrcBlendFunction( BlendFunction f )
	{
		this.srcBlendFunction = f;
	}

	public BlendFunction getDstBlendFunction()
	{
		return dstBlendFunction;
	}

	public void setDstBlendFunction( BlendFunction f )
	{
		this.dstBlendFunction = f;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public TransparencyAttributes cloneNodeComponent( boolean forceDuplicate )
	{
		final TransparencyAttributes t = new TransparencyAttributes();
		copyUserDataTo( t );
		t.transparency = transparency;
		t.mode = mode;
		t.sortEnabled = sortEnabled;
		t.srcBlendFunction = srcBlendFunction;
		t.dstBlendFunction = dstBlendFunction;
		t.enabled = enabled;
		return t;
	}
}
