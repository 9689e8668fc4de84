/*
 * Builds a vertical quad with two texture layers in the plane x = xPosition and returns it wrapped
 * in a new transform group. The quad spans -yLength to yLength and -zLength to zLength, so both
 * lengths are half-extents. Two fixed textures are loaded after registering the 3D image path.
 * Each texture is combined by modulation in its own texture unit. A white emissive material is set
 * on the appearance. Culling is off, so both sides of the face are drawn.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.vecmath.Point3f;

import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.jagatoo.opengl.enums.TextureCombineMode;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;

public class MultiTextureQuad {
	public static TransformGroup createSurface (float xPosition, float yLength, float zLength)
	{
		TransformGroup tg = new TransformGroup();
		
		// Corners run (-y,+z), (+y,+z), (+y,-z), (-y,-z). Example: xPosition 5, yLength 2 and
		// zLength 3 give (5,-2,3), (5,2,3), (5,2,-3), (5,-2,-3).
		Point3f p[] = {new Point3f(xPosition, -yLength, zLength), new Point3f(xPosition, yLength, zLength),
				new Point3f(xPosition, yLength, -zLength), new Point3f(xPosition, -yLength, -zLength) };
		
		TexCoord2f[] texMapping1 = {new TexCoord2f(0,0), new TexCoord2f(0,1), new TexCoord2f(1,1), new TexCoord2f(1,0)};
		// Unit 0 receives this mapping and unit 1 receives the full 0-to-1 mapping, because the
		// first argument of setTextureCoordinates selects the unit.
		TexCoord2f[] texMapping2 = {new TexCoord2f(0,0.5f), new TexCoord2f(0,1), new TexCoord2f(0.5f,1), new TexCoord2f(1,0)};

		//create the quad geometry
		QuadArray qa = new QuadArray(p.length);
		qa.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(p));
		qa.setTextureCoordinates(0, 0, texMapping2);
		
		qa.setTextureCoordinates(1, 0, texMapping1);

		Shape3D faces = new Shape3D();
		Appearance fa = new Appearance();

		fa.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0.0f));
		
		// Registration comes before both texture loads by file name.
		ImagePool.registerPath(Path.THREE_D);
		
		Texture2D texture0 = TextureLoader.getInstance().getTexture("all4colours.jpg", Texture.MipmapMode.MULTI_LEVEL_MIPMAP);
		Texture2D texture1 = TextureLoader.getInstance().getTexture("Wall_Map_Cropped2", Texture.MipmapMode.MULTI_LEVEL_MIPMAP);

		TextureAttributes[]		ta = new TextureAttributes[2];
		TextureUnit 			tu[] = new TextureUnit[2];

		ta[0] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE, TextureCombineMode.MODULATE);
		ta[1] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE, TextureCombineMode.MODULATE);
		
		// Unit 0 holds the first texture and unit 1 the second. Both modulate, so their colours
		// multiply together.
		tu[0] = Ice3dAppearance.getNewOrExistingTextureUnit(texture0, ta[0]); 
		tu[1] = Ice3dAppearance.getNewOrExistingTextureUnit(texture1, ta[1]);
		
		faces.setGeometry(qa);
		fa.setTextureUnits(tu);
		Material realisticMaterial = new Material(false);
		// Emissive white is applied to the material with the textures set above.
		realisticMaterial.setEmissiveColor(1,1,1);

		fa.setMaterial(realisticMaterial);

		faces.setAppearance(fa);

		tg.addChild(faces);
		
		return tg;
	}
}
