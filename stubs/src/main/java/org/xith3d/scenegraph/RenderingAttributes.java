// Stand-in for Xith3D (org.xith3d.scenegraph): rendering attributes (depth, alpha and stencil tests).
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.StencilOperation;
import org.jagatoo.opengl.enums.TestFunction;

public class RenderingAttributes extends NodeComponent
{
	public static final TestFunction ALWAYS = TestFunction.ALWAYS;
	public static final TestFunction LESS_OR_EQUAL = TestFunction.LESS_OR_EQUAL;

	private boolean depthBufferEnabled = true;
	private boolean depthBufferWriteEnabled = true;
	private TestFunction depthTestFunction = TestFunction.LESS_OR_EQUAL;
	private float alphaTestValue = 0f;
	private TestFunction alphaTestFunction = TestFunction.ALWAYS;
	private boolean stencilEnabled = false;
	private TestFunction stencilTestFunction = TestFunction.ALWAYS;
	private int stencilRef = 0;
	private StencilOperation stencilOpFail = StencilOperation.KEEP;
	private StencilOperation stencilOpZFail = StencilOperation.KEEP;
	private StencilOperation stencilOpZPass = StencilOperation.KEEP;

	public RenderingAttributes()
	{
	}

	public boolean isDepthBufferEnabled()
	{
		return depthBufferEnabled;
	}

	public void setDepthBufferEnabled( boolean enabled )
	{
		this.depthBufferEnabled = enabled;
	}

	public boolean isDepthBufferWriteEnabled()
	{
		return depthBufferWriteEnabled;
	}

	public void setDepthBufferWriteEnabled( boolean enabled )
	{
		this.depthBufferWriteEnabled = enabled;
	}

	public void setDepthTestFunction( TestFunction function )
	{
		this.depthTestFunction = function;
	}

	public float getAlphaTestValue()
	{
		return alphaTestValue;
	}

	public void setAlphaTestValue( float value )
	{
		this.alphaTestValue = value;
	}

	public TestFunction getAlphaTestFunction()
	{
		return alphaTestFunction;
	}

	public void setAlphaTestFunction( TestFunction function )
	{
		this.alphaTestFunction = function;
	}

	public boolean isStencilEnabled()
	{
		return stencilEnabled;
	}

	public void setStencilEnabled( boolean enabled )
	{
		this.stencilEnabled = enabled;
	}

	public TestFunction getStencilTestFunction()
	{
		return stencilTestFunction;
	}

	public void setStencilTestFunction( TestFunction function )
	{
		this.stencilTestFunction = function;
	}

	public int getStencilRef()
	{
		return stencilRef;
	}

	public void setStencilRef( int ref )
	{
		this.stencilRef = ref;
	}

	public StencilOperation getStencilOpFail()
	{
		return stencilOpFail;
	}

	public void setStencilOpFail( StencilOperation op )
	{
		this.stencilOpFail = op;
	}

	public StencilOperation getStencilOpZFail()
	{
		return stencilOpZFail;
	}

	public void setStencilOpZFail( StencilOperation op )
	{
		this.stencilOpZFail = op;
	}

	public StencilOperation getStencilOpZPass()
	{
		return stencilOpZPass;
	}

	public void setStencilOpZPass( StencilOperation op )
	{
		this.stencilOpZPass = op;
	}

	public RenderingAttributes cloneNodeComponent( boolean forceDuplicate )
	{
		final RenderingAttributes r = new RenderingAttributes();
		copyUserDataTo( r );
		r.depthBufferEnabled = depthBufferEnabled;
		r.depthBufferWriteEnabled = depthBufferWriteEnabled;
		r.depthTestFunction = depthTestFunction;
		r.alphaTestValue = alphaTestValue;
		r.alphaTestFunction = alphaTestFunction;
		r.stencilEnabled = stencilEnabled;
		r.stencilTestFunction = stencilTestFunction;
		r.stencilRef = stencilRef;
		r.stencilOpFail = stencilOpFail;
		r.stencilOpZFail = stencilOpZFail;
		r.stencilOpZPass = stencilOpZPass;
		return r;
	}
}
