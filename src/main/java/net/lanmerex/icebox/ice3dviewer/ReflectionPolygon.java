/*
 * Builds a flat four-cornered surface as a Xith3D shape, lit by an emissive white material and
 * textured through coordinates that the renderer generates from normals (NORMAL_MAP mode) rather
 * than fixed per-vertex values. The first constructor loads a Targa file, uses that same file for
 * all six faces of a cube map and binds it as texture unit 0. The second builds the quad from six
 * separate vertices and attaches the coordinate generation directly to the appearance. The two
 * static getters build a unit square on their first call, cache it in a static group and hand out
 * shared copies of that group.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.awt.image.BufferedImage;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.TargaImage;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.jagatoo.opengl.enums.TextureFormat;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TexCoordGeneration;
import org.xith3d.scenegraph.TextureCubeMap;
import org.xith3d.utility.texturing.CubeTextureSet;

public class ReflectionPolygon extends Shape3D
{
    private TexCoordGeneration texCoordGeneration = null;

    {
	// Runs for each instance before either constructor body, so each shape gets its own generator
	// producing three-component coordinates, the form a cube map lookup uses.
	texCoordGeneration = new TexCoordGeneration(TexCoordGeneration.NORMAL_MAP, TexCoordGeneration.TEXTURE_COORDINATE_3);
    }

    private BufferedImage	bufImg		  = null;
    private static Group	polyBranch	  = null;
    private static Group	reversePolyBranch	  = null;

    public ReflectionPolygon(Point3f p1, Point3f p2, Point3f p3, Point3f p4, String dir, String name)
    {
	// dir and name are joined with no separator, so dir must already end with one.
	bufImg = TargaImage.targaToBufferedImage(dir + name);

	// Create Appearance
	Appearance reflectFish = new Appearance();
	Material fishMat = new Material(false);
	// Full white emission makes the surface glow at full intensity.
	fishMat.setEmissiveColor(1f, 1f, 1f);
	reflectFish.setMaterial(fishMat);
	
	// the same image is used for all six faces of the cube map
	String[] textures = new String[6];
	// Six entries, one per cube face, all naming the same file.
	for(int i=0; i<6; i++)
	{
	    textures[i]=dir+name;
	}
	CubeTextureSet textureSet = new CubeTextureSet(textures);
	TextureCubeMap tc = new TextureCubeMap(TextureFormat.RGB, 0, textureSet);
	Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0.0f);	
	// COORDS FOR THE POLY
	Point3f[] coords = new Point3f[]
	{
	new Point3f(p1.x, p1.y, p1.z),
	new Point3f(p2.x, p2.y, p2.z),
	new Point3f(p3.x, p3.y, p3.z),
	new Point3f(p4.x, p4.y, p4.z),
	};
	
	// Four shared corners addressed by six indices, enough for two triangles.
	IndexedTriangleArray poly = new IndexedTriangleArray(coords.length, 6);
	
	TexCoord2f[] texCoords = new TexCoord2f[]
	                                       {
		                                   // u v		                                  
		                                   new TexCoord2f(80, 0),
		                                   new TexCoord2f(80, 80),
		                                   new TexCoord2f(0, 80),
		                                   new TexCoord2f(0, 0),
	                                       };
	
	// Each normal keeps its corner's x and z and fixes y at 10, so normals differ per corner and
	// are not unit length; for example p1 = (-0.5, -0.5, 0) gives (-0.5, 10, 0). With NORMAL_MAP
	// generation these normals steer the cube-map lookup.
	Vector3f[] fishNorm = new Vector3f[]
	                                   {
		                            new Vector3f(p1.x, (float)10, p1.z),
		                            new Vector3f(p2.x, (float)10, p2.z),
		                            new Vector3f(p3.x, (float)10, p3.z),
		                            new Vector3f(p4.x, (float)10, p4.z),
	                                   };


	// Triangles (0,1,2) and (0,2,3) share the diagonal from corner 0 to corner 2.
	int[] fishIndex = new int[]{0, 1, 2, 0, 2, 3};

	poly.setIndex(fishIndex);
	// Normals and points are converted from javax.vecmath types to Xith types before being stored
	// from index 0.
	poly.setNormals(0, MathLibraryConversions.toXithArrayVector3f(fishNorm));
	poly.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(coords));
	// Marks all six indices as valid, so both triangles are drawn.
	poly.setValidIndexCount(fishIndex.length);

	// texture mapping 
	reflectFish.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(tc, null, texCoordGeneration));


	// ///////////////////////////////////////////////
	// Set Geometry and Appearance
	// ///////////////////////////////////////////////
		setGeometry(poly);
		setAppearance(reflectFish);
    	
    }

    
    /**
     * Builds two triangles (p1,p2,p3) and (p1,p3,p4). p1 and p3 are stored twice so each triangle
     * has its own three entries.
     */
    public ReflectionPolygon(Point3f p1, Point3f p2, Point3f p3, Point3f p4)
    {
	// Create Appearance
	Appearance reflectFish = new Appearance();
	Material fishMat = new Material(false);
	fishMat.setEmissiveColor(1f, 1f, 1f);
	reflectFish.setMaterial(fishMat);
	
	Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0.0f);
	// COORDS FOR THE POLY, two triangles
	Point3f[] coords = new Point3f[]
	{
	new Point3f(p1.x, p1.y, p1.z),
	new Point3f(p2.x, p2.y, p2.z),
	new Point3f(p3.x, p3.y, p3.z),
	new Point3f(p1.x, p1.y, p1.z),
	new Point3f(p3.x, p3.y, p3.z),
	new Point3f(p4.x, p4.y, p4.z),
	};
	
	IndexedTriangleArray poly = new IndexedTriangleArray(coords.length, 6);
	
	TexCoord2f[] texCoords = new TexCoord2f[]
	                                       {
		                                   // u v		                                  
		                                   new TexCoord2f(0, 0),
		                                   new TexCoord2f(1, 0),
		                                   new TexCoord2f(1, 1),
		                                   new TexCoord2f(0, 0),
		                                   new TexCoord2f(1, 1),
		                                   new TexCoord2f(0, 1),
	                                       };


	// Each vertex is used exactly once, in stored order.
	int[] fishIndex = new int[]{0, 1, 2, 3, 4, 5};

	poly.setIndex(fishIndex);
	// Only positions are set here; this constructor supplies no normals.
	poly.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(coords));
	poly.setValidIndexCount(fishIndex.length);


	// ///////////////////////////////////////////////
	// Set Geometry and Appearance
	// ///////////////////////////////////////////////
	reflectFish.setTexCoordGeneration(texCoordGeneration);
		setGeometry(poly);
		setAppearance(reflectFish);
    	
    }

    public static Group getReflectionPolygon()
    {
	// Built on the first call only; later calls reuse the cached group.
	if (polyBranch == null)
	{
	    polyBranch = new Group();
	    // Corners run (-0.5,-0.5) to (-0.5,0.5) to (0.5,0.5) to (0.5,-0.5): a unit square centred
	    // on the origin in the z = 0 plane.
	    ReflectionPolygon rp = new ReflectionPolygon(new Point3f(-0.5f, -0.5f, 0.0f), new Point3f(-0.5f, 0.5f, 0.0f),new Point3f(0.5f, 0.5f, 0.0f), new Point3f(0.5f, -0.5f, 0.0f));
	    polyBranch.addChild(rp);
	}

	return (Group)polyBranch.sharedCopy();
	
    }
    
    public static Group getReverseReflectionPolygon()
    {
	if (reversePolyBranch == null)
	{
	    reversePolyBranch = new Group();
	    // Same square with x mirrored, so both triangles wind the opposite way.
	    ReflectionPolygon rp = new ReflectionPolygon(new Point3f(0.5f, -0.5f, 0.0f), new Point3f(0.5f, 0.5f, 0.0f),new Point3f(-0.5f, 0.5f, 0.0f), new Point3f(-0.5f, -0.5f, 0.0f));
	    reversePolyBranch.addChild(rp);
	}

	return (Group)reversePolyBranch.sharedCopy();
	
    }
}
