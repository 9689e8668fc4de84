/*
 * Builds one quad from four corner points and gives it two texture layers. imagePath is registered
 * with the image pool before the coarse and fine textures are loaded by name. The coarse layer's
 * texture coordinates span 0 to 80, while the fine layer's span 0 to 1 once across the face. The
 * coarse layer is applied as a decal and the fine layer is modulated over it. A white emissive
 * material is set on the appearance.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.vecmath.Point3f;

import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.vecmath.MathLibraryConversions;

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

public class MappedPolygon extends Shape3D {
	public MappedPolygon(Point3f startPt, Point3f endPt, Point3f endTop, Point3f startTop, String imagePath, String coarse, String fine) {
		Appearance			ap = new Appearance();
		Material			mat = new Material(false);
		Texture2D			texture1 = null;
		Texture2D			texture2 = null;
		
		mat.setEmissiveColor(1.0f, 1.0f, 1.0f);
		ap.setMaterial(mat);
		
		Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0.0f);
		
		ImagePool.registerPath(imagePath);
		texture1 = TextureLoader.getInstance().getTexture(coarse, Texture.MipmapMode.MULTI_LEVEL_MIPMAP);
		texture2 = TextureLoader.getInstance().getTexture(fine, Texture.MipmapMode.MULTI_LEVEL_MIPMAP);


		// Corners go in the order startPt, endPt, endTop, startTop. Each texture array lists one
		// coordinate per corner in that same order.
		Point3f[] corners = {new Point3f(startPt.x, startPt.y, startPt.z),
			new Point3f(endPt.x, endPt.y, endPt.z),
			new Point3f(endTop.x, endTop.y, endTop.z),
			new Point3f(startTop.x, startTop.y, startTop.z) };

		QuadArray polyMesh = new QuadArray(corners.length);

		// Texture coordinate i belongs to corner i. startPt gets (80,0) on unit 0 and (0,0) on
		// unit 1, and startTop gets (0,0) and (0,1).
		TexCoord2f[] texMapping1 = {new TexCoord2f(80,0), new TexCoord2f(80,80), new TexCoord2f(0,80), new TexCoord2f(0,0)};
		TexCoord2f[] texMapping2 = {new TexCoord2f(0,0), new TexCoord2f(1,0), new TexCoord2f(1,1), new TexCoord2f(0,1)};
		
		polyMesh.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(corners));

		// The first argument picks the texture unit, matching tu[0] and tu[1] below.
		polyMesh.setTextureCoordinates(0, 0, texMapping1);
		polyMesh.setTextureCoordinates(1, 0, texMapping2);
		
			TextureAttributes		ta[] = new TextureAttributes[2];
			TextureUnit 			tu[] = new TextureUnit[2];

			// Unit 0 uses decal mode for the coarse texture. Unit 1 multiplies the fine texture
			// with the result of unit 0.
			ta[0] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.DECAL);
			ta[1] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE, TextureCombineMode.MODULATE);
			
			tu[0] = Ice3dAppearance.getNewOrExistingTextureUnit(texture1, ta[0]);
			tu[1] = Ice3dAppearance.getNewOrExistingTextureUnit(texture2, ta[1]);
			ap.setTextureUnits(tu);
		
		this.setGeometry(polyMesh);
		
		this.setAppearance(ap);
	}
}
