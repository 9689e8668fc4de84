package net.lanmerex.icebox.ice3dviewer;

import java.awt.image.BufferedImage;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.jagatoo.opengl.enums.TextureFormat;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.loaders.texture.TextureCreator;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TransparencyAttributes;

/**
 * A textured quad that stands upright in the plane y = 0: it is centred on x, with its bottom edge
 * at z = 0 and its top at z = height. setRotation turns it about its vertical centre line.
 */
public class Billboard3D extends TransformGroup
{	
	private float currentRotation = 0.0f;
	
	public Billboard3D(String text)
	{
		BufferedImage msg = ImagePool.getImagePool().getTextImage(text);
		// World width and height are half the text image's pixel size. For example, a 200x40 image
		// gives a 100x20 board; integer division drops the half unit of odd sizes.
		this.addChild(this.createBillboard((msg.getWidth()/2), (msg.getHeight()/2), msg));
	}
	
	public Billboard3D(float width, float height, BufferedImage texture)
	{
		this.addChild(this.createBillboard(width, height, texture));
	}

	public Billboard3D(float width, float height, String text)
	{
		this.addChild(this.createBillboard(width, height, ImagePool.getImagePool().getTextImage(text)));
	}

    /** This will set a new rotation for this model. If the rotation changes it will
     * set the rotation to a new value and will return true. If the new rotation
     * is the same as the current rotation it will return false.
     * @param newRotation the new rotation in radians, before the 90 degree offset
     * @return  true when the rotation as been changed to a new value
     *          false when the new and old rotations are the same value. No new value is saved(it is the same). */
	public boolean setRotation(float newRotation)
	{
		boolean changed = false;

        //Offset by 90 degrees.
        newRotation += (float) Math.toRadians(90d);
		// This is an exact float comparison of the offset angle. currentRotation always stores the
		// value after the 90 degree offset.
		if(newRotation != currentRotation)
		{
			currentRotation = newRotation;
			Transform3D transform = MathLibraryConversions.toJavaTransform3D(this.getTransform());

			// rotZ sets the whole matrix to a pure rotation, so translation or scale in the
			// fetched transform is not carried over.
			transform.rotZ(currentRotation);

			this.setTransform(transform);
            changed = true;
		}

        return changed;
	}

	private Shape3D createBillboard(float width, float height, BufferedImage billboardImage)
	{
		Shape3D board = new Shape3D();

		Point3f a, b, c, d;

			// Order is top-left, top-right, bottom-right, bottom-left. Each entry pairs with the
			// texture coordinate at the same index below.
			a = new Point3f(-(width/2), 0, height);
			b = new Point3f((width/2), 0, height);
			c = new Point3f((width/2), 0, 0);
			d = new Point3f(-(width/2), 0, 0);

		Point3f[] coords = { new Point3f(a.x,a.y,a.z),
				 new Point3f(b.x, b.y, b.z),
				 new Point3f(c.x,c.y,c.z),
			     new Point3f(d.x,d.y,d.z) };
		
		// The vertical flip on load decides which image row lands at t = 0 on the top vertices a
		// and b.
		Texture2D text = TextureCreator.createTexture(billboardImage, TextureLoader.FlipMode.FLIPPED_VERTICALLY, TextureFormat.RGBA, Texture.MipmapMode.BASE_LEVEL);
	
		TexCoord2f[] texCoord = { new TexCoord2f(0.0f, 0.0f),
							      new TexCoord2f(1.0f, 0.0f),
							      new TexCoord2f(1.0f, 1.0f),
							      new TexCoord2f(0.0f, 1.0f) };

		QuadArray quads = new QuadArray(coords.length);
		
		quads.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(coords));
		quads.setTextureCoordinates(0, 0, texCoord);
		
		board.setGeometry(quads);

		TextureAttributes attr2 = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE);
		TransparencyAttributes transperancyAttr  = Ice3dAppearance.getNewOrExistingTransparencyAttributes();
		
		Appearance appearance = new Appearance();
		
		// CULL_NONE keeps the board visible from both sides as it rotates.
		appearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0));
		appearance.setTransparencyAttributes(transperancyAttr);

		appearance.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(text,  attr2));

		board.setAppearance(appearance);
				
		board.setName( "Billboard");

		return board;
	}
}
