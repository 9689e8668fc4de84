// Stand-in for Xith3D (org.xith3d.scenegraph): colouring attributes (colour and shade model).
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.ShadeModel;
import org.openmali.vecmath2.Colorf;

public class ColoringAttributes extends NodeComponent
{
	public static final ShadeModel FASTEST = ShadeModel.FASTEST;
	public static final ShadeModel NICEST = ShadeModel.NICEST;
	public static final ShadeModel SHADE_FLAT = ShadeModel.FLAT;

	private final Colorf color = new Colorf( 1f, 1f, 1f );
	private ShadeModel shadeModel = ShadeModel.NICEST;

	public ColoringAttributes()
	{
	}

	/** the colour (the live object) */
	public Colorf getColor()
	{
		return color;
	}

	public void setColor( Colorf color )
	{
		this.color.set( color );
	}

	public ShadeModel getShadeModel()
	{
		return shadeModel;
	}

	public void setShadeModel( ShadeModel shadeModel )
	{
		this.shadeModel = shadeModel;
	}

	public ColoringAttributes cloneNodeComponent( boolean forceDuplicate )
	{
		final ColoringAttributes c = new ColoringAttributes();
		copyUserDataTo( c );
		c.setColor( color );
		c.shadeModel = shadeModel;
		return c;
	}
}
