// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a coloured quad shape from four corners.
package org.xith3d.scenegraph.primitives;

import org.jagatoo.opengl.enums.BlendMode;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Tuple3f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TransparencyAttributes;

public class Quad extends Shape3D
{
	public Quad( Tuple3f[] corners, Colorf color )
	{
		final QuadArray q = new QuadArray( 4 );
		q.setCoordinates( 0, corners );
		setGeometry( q );
		final Appearance app = new Appearance();
		if ( color != null )
			app.setColor( color.getRed(), color.getGreen(), color.getBlue() );
		setAppearance( app );
	}

	/** the opacity (1 opaque, 0 invisible) */
	public void setAlpha( float alpha )
	{
		TransparencyAttributes ta = getAppearance( true ).getTransparencyAttributes();
		if ( ta == null )
		{
			ta = new TransparencyAttributes();
			ta.setMode( BlendMode.BLENDED );
			getAppearance().setTransparencyAttributes( ta );
		}
		ta.setTransparency( 1f - alpha );
	}
}
