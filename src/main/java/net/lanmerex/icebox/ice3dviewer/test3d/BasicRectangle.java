/*
 * Builds a scene-graph group holding one textured four-cornered quad whose corners are given in
 * order p1 to p4. Both constructors funnel into create, the first passing back-face culling and
 * the second letting the caller pick the cull mode. create copies the corners, pairs each with a
 * texture coordinate, converts the points into the scene library's type for a QuadArray, and wraps
 * that in a Shape3D. It gives that shape an appearance with filled polygons, a modulating texture
 * unit and a second default texture unit. The group's only child is that shape.
 */
package net.lanmerex.icebox.ice3dviewer.test3d;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;

public class BasicRectangle extends Group {
    public BasicRectangle(String name,
            Point3f p1, Point3f p2, Point3f p3, Point3f p4,
            float textureWidth, float textureHeight) {
    	addChild(create(name, p1, p2, p3, p4, PolygonAttributes.CULL_BACK, textureWidth, textureHeight));
    }
    public BasicRectangle(String name,
            Point3f p1, Point3f p2, Point3f p3, Point3f p4, FaceCullMode faceCullMode,
            float textureWidth, float textureHeight) {
    	addChild(create(name, p1, p2, p3, p4, faceCullMode, textureWidth, textureHeight));
    }
    private Shape3D create(String name,
            Point3f p1, Point3f p2, Point3f p3, Point3f p4, FaceCullMode faceCullMode,
            float texWidth, float texHeight) {
        Shape3D shape = new Shape3D();
        
    	// Each corner is copied into a new point, so later changes to the caller's points do not
    	// move the built geometry.
    	Point3f[] coordinates = new Point3f[] {
                new Point3f(p1.x, p1.y, p1.z),
                new Point3f(p2.x, p2.y, p2.z),
                new Point3f(p3.x, p3.y, p3.z),
                new Point3f(p4.x, p4.y, p4.z)
        };
    	
        // Texture coordinates scale with texWidth and texHeight; with 1 and 1, p4 takes the image
        // corner (0,0) and p2 takes (1,1), so the image spans the quad once.
        TexCoord2f[] tex = new TexCoord2f[] {
                new TexCoord2f(0, texHeight),			// p1
                new TexCoord2f(texWidth, texHeight),	// p2
                new TexCoord2f(texWidth, 0),			// p3
                new TexCoord2f(0, 0)					// p4
        };

        // The vertex count is the length of coordinates, which is 4, one quad.
        QuadArray array = new QuadArray(coordinates.length);
        array.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(coordinates));
        array.setTextureCoordinates(0, 0, tex);
        shape.setGeometry(array);

        TextureAttributes textureAttributes = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE);

        Appearance appearance = new Appearance();
    	appearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, faceCullMode, 0f));
        // The first unit carries no texture image, only the MODULATE attributes; the second unit
        // is built with no arguments.
        TextureUnit[] textureUnits = new TextureUnit[] {
                Ice3dAppearance.getNewOrExistingTextureUnit(null, textureAttributes),
                Ice3dAppearance.getNewOrExistingTextureUnit(),
        };
    	appearance.setTextureUnits(textureUnits);        
        shape.setAppearance(appearance);

        shape.setName(name);
        
        return shape;
    }

}
