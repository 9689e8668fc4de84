package net.lanmerex.utilities;
import com.sun.j3d.utils.geometry.GeometryInfo;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.seating.AssetLocation;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;
import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.TextureCombineMode;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.GeomNioFloatData;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TriangleArray;

public class Utility3D
{
    private static Logger     	logger  			= Logger.getLogger(Utility3D.class);

	/**
	 * Selects the texture unit layout built by copyTexVertData: three units (source, lightmap
	 * filter, dest) when true, two (source, dest) when false. setFilterTexture only touches shapes
	 * with the three-unit layout.
	 */
	protected static boolean useLightmapFilter = false;
	
  
	/**
	 *  Corrects the texture mapping on the models by scanning for shapes whose names contain UV1, UV2 or UV3.
	 *  UV1 - a "presentation" texture.
	 *  UV2 - a "printable" texture.
	 *  UV3 - an IceMaterial.
	 * 
	 * @param model
	 * @param path
	 * @return The root Group with corrected texture mapping.
	 */
	@Deprecated
	public static Group correctModelTextureMapping (Group model, String path)
	{
		Group root = new Group();
		TransformGroup tgRoot = new TransformGroup();
		
		String correctedPath = path;
		
		Vector vShapesPresent = new Vector();
		
		//---------------------------------------------------------------------------------------
		// handle the shadow
		
		Shape3D shadow = findShapeBySubstring(model, "Shadow");
		if (shadow != null)
		{
			String texturePath = shadow.getName() + ".tga";
			
			switchShadowTexture( shadow, correctedPath + shadow.getName() + ".tga");
			
			// A scene graph node has one parent, so the shadow is detached from the model before
			// joining tgRoot.
			shadow.getParent().removeChild(shadow);
			tgRoot.addChild(shadow);
		}
		
		//---------------------------------------------------------------------------------------
		// handle all the other geom
		
		// find all the UV1 textures
		Vector vShapes = findShapesBySubstring(model, "_UV1", vShapesPresent);
		
		//without UV1 shapes the model is returned unchanged
		if (vShapes.size() == 0)
		{
			return model;
		}
		else
		{
			Iterator it = vShapes.iterator();
			while (it.hasNext())
			{
				Shape3D sh = (Shape3D) it.next();
				String textureFileNameUV1 = null;

				//pull apart the name into the sub part names
				String[] names = sh.getName().split("_UV1_");
				if (names.length > 1)
					textureFileNameUV1 = names[1] + ".jpg";

				//get the other geom
				String modelName = names[0];

				// Partners are found by the part of the UV1 name before "_UV1_"; a UV2 partner
				// takes priority over a UV3 one, which gets the extrusion placeholder texture.
				Shape3D sh2 = findShapeBySubstring(model, modelName + "_UV2");
				Shape3D sh3 = findShapeBySubstring(model, modelName + "_UV3");
				
				if (sh2 != null)
				{
					String textureFileNameUV2 = null;
					
					names = sh2.getName().split("_UV2_");
					// A UV2 shape name must contain "_UV2_" followed by text, or names[1] is out
					// of bounds.
					textureFileNameUV2 = names[1] + ".jpg";

					tgRoot.addChild(copyTexVertData(sh, sh2, correctedPath + textureFileNameUV1, correctedPath + textureFileNameUV2));
				}
				else if (sh3 != null)
				{
					String textureFileNameUV2 = Path.THREE_D_EXTRUSIONS + "LetterF.jpg";
					
					tgRoot.addChild(copyTexVertData(sh, sh3, correctedPath + textureFileNameUV1, textureFileNameUV2));
				}
				else
				{
					sh.getParent().removeChild(sh);
					tgRoot.addChild(applyTexVertData(sh, correctedPath + textureFileNameUV1));
				}
			}
			
			// The returned root holds only tgRoot; model nodes not moved or copied into it are
			// left out.
			root.addChild(tgRoot);
			return root;
		}
	}


	public static Group createCorrectedModel(Group model,  AssetLocation location){
		// Without a location, null path and file name are passed on.
		if(location != null){
			return createCorrectedModel(model,  location.getPath(), location.getFileName());
		}else{
			return createCorrectedModel(model, null, null);
		}
	}


	/**
	 * Triangulates the polygon given by the points and returns the triangle corners.
	 * @param points
	 * @return three points per triangle
	 */
	public static Point3f[] triangulateCoords(Point3f[] points)
	{
		// The triangulation works on copies, so the caller's points are left unchanged.
		Point3f[] pointsCopy = new Point3f[points.length];
		for (int i = 0; i < points.length; i++)
		{
			pointsCopy[i] = new Point3f(points[i].x, points[i].y, points[i].z);
		}
		
		// 5 = polygon array
		GeometryInfo info = new GeometryInfo(5);
		info.setCoordinates(pointsCopy);
		info.setStripCounts(new int[]{pointsCopy.length});
		// The returned array is discarded; the call is made so that info holds triangles before
		// getCoordinates is read below.
		info.getGeometryArray();
		
		Point3f[] triangleCoords = info.getCoordinates();
		ArrayList<Point3f> triangles = new ArrayList<Point3f>();
		for (int i = 0; i < triangleCoords.length; i += 3)
		{
			// The != tests compare references, not coordinate values, so a triangle is dropped
			// only when two of its corners are the same Point3f object; the loop also assumes the
			// corner count is a multiple of three.
			if (triangleCoords[i] != triangleCoords[i + 1] && triangleCoords[i] != triangleCoords[i + 2]
					&& triangleCoords[i + 1] != triangleCoords[i + 2])
			{
				triangles.add(new Point3f(triangleCoords[i].x, triangleCoords[i].y, triangleCoords[i].z));
				triangles.add(new Point3f(triangleCoords[i + 1].x, triangleCoords[i + 1].y, triangleCoords[i + 1].z));
				triangles.add(new Point3f(triangleCoords[i + 2].x, triangleCoords[i + 2].y, triangleCoords[i + 2].z));
			}
		}
		return triangles.toArray(new Point3f[triangles.size()]);
	}


	public static Point3d[] triangulateCoords(Point3d[] points)
	{
		Point3d[] pointsCopy = new Point3d[points.length];
		for (int i = 0; i < points.length; i++)
		{
			pointsCopy[i] = new Point3d(points[i].x, points[i].y, points[i].z);
		}
		
		// 5 = polygon array
		GeometryInfo info = new GeometryInfo(5);
		info.setCoordinates(pointsCopy);
		info.setStripCounts(new int[]{pointsCopy.length});
		info.getGeometryArray();
		
		// GeometryInfo hands back Point3f corners, so the Point3d result is narrowed to float
		// precision even though the input was double.
		Point3f[] triangleCoords = info.getCoordinates();
		ArrayList<Point3d> triangles = new ArrayList<Point3d>();
		for (int i = 0; i < triangleCoords.length; i += 3)
		{
			if (triangleCoords[i] != triangleCoords[i + 1] && triangleCoords[i] != triangleCoords[i + 2]
					&& triangleCoords[i + 1] != triangleCoords[i + 2])
			{
				triangles.add(new Point3d(triangleCoords[i].x, triangleCoords[i].y, triangleCoords[i].z));
				triangles.add(new Point3d(triangleCoords[i + 1].x, triangleCoords[i + 1].y, triangleCoords[i + 1].z));
				triangles.add(new Point3d(triangleCoords[i + 2].x, triangleCoords[i + 2].y, triangleCoords[i + 2].z));
			}
		}
		return triangles.toArray(new Point3d[triangles.size()]);
	}


	/**
	 * Fewer than three points, or a polygon the triangulator rejects, is logged and yields an
	 * empty list instead of an exception.
	 */
	public static ArrayList<Point3f> triangulateCoords(ArrayList<Point3f> points)
	{
		ArrayList<Point3f> triangles = new ArrayList<Point3f>();
		if (points.size() > 2)
		{
			try
			{
				Point3f[] pointsCopy = new Point3f[points.size()];
				for (int i = 0; i < points.size(); i++)
				{
					Point3f point = points.get(i);
					pointsCopy[i] = new Point3f(point.x, point.y, point.z);
				}
				
				// 5 = polygon array
				GeometryInfo info = new GeometryInfo(5);
				info.setCoordinates(pointsCopy);
				info.setStripCounts(new int[]{points.size()});
				info.getGeometryArray();
				
				Point3f[] triangleCoords = info.getCoordinates();
				for (int i = 0; i < triangleCoords.length; i += 3)
				{
					if (triangleCoords[i] != triangleCoords[i + 1] && triangleCoords[i] != triangleCoords[i + 2]
							&& triangleCoords[i + 1] != triangleCoords[i + 2])
					{
						triangles.add(new Point3f(triangleCoords[i].x, triangleCoords[i].y, triangleCoords[i].z));
						triangles.add(new Point3f(triangleCoords[i + 1].x, triangleCoords[i + 1].y, triangleCoords[i + 1].z));
						triangles.add(new Point3f(triangleCoords[i + 2].x, triangleCoords[i + 2].y, triangleCoords[i + 2].z));
					}
				}
			}
			catch (IllegalArgumentException e)
			{
				logger.error("Problem triangulating coordinates", e);
			}
		}
		else
		{
			logger.error("Not enough coordinates to triangulate.");
		}
		return triangles;
	}


	/**
	 * Triangulates a polygon with holes; each strip count gives the number of points of one contour.
	 * @param points
	 * @param stripCounts
	 * @return three points per triangle
	 */
	public static Point3f[] triangulateShapeWithHoles(Point3f[] points, int[] stripCounts)
	{
		Point3f[] pointsCopy = new Point3f[points.length];
		for (int i = 0; i < points.length; i++)
		{
			pointsCopy[i] = new Point3f(points[i].x, points[i].y, points[i].z);
		}
		
		// 5 = polygon array
		GeometryInfo info = new GeometryInfo(5);
		info.setCoordinates(pointsCopy);
		// One contour holds every strip, so the first strip is the outer boundary and each later
		// strip is a hole; the strip counts must add up to points.length.
		info.setContourCounts(new int[]{stripCounts.length});
		info.setStripCounts(stripCounts);
		info.getGeometryArray();
		
		Point3f[] triangleCoords = info.getCoordinates();
		ArrayList<Point3f> triangles = new ArrayList<Point3f>();
		for (int i = 0; i < triangleCoords.length; i += 3)
		{
			if (triangleCoords[i] != triangleCoords[i + 1] && triangleCoords[i] != triangleCoords[i + 2]
					&& triangleCoords[i + 1] != triangleCoords[i + 2])
			{
				triangles.add(new Point3f(triangleCoords[i].x, triangleCoords[i].y, triangleCoords[i].z));
				triangles.add(new Point3f(triangleCoords[i + 1].x, triangleCoords[i + 1].y, triangleCoords[i + 1].z));
				triangles.add(new Point3f(triangleCoords[i + 2].x, triangleCoords[i + 2].y, triangleCoords[i + 2].z));
			}
		}
		return triangles.toArray(new Point3f[triangles.size()]);
	}


	/**
	 * Builds a texture unit from the texture map of the material, scaled by the material's U and V scale.
	 * @param material
	 * @return the texture unit, or null if there is no material or the texture can't be loaded
	 */
	public static TextureUnit getTextureFromMaterial(IceMaterial material)
	{
		if (material == null)
		{
			return null;
		}
		
		Texture2D texture = null;
		int lastSlash = material.getTextureMapName().lastIndexOf('/');
		// A name with no slash, or with its last slash at index 2 or lower, skips loading and
		// leaves texture null; a texture unit is still returned. For "abc/d.jpg" the slash is at
		// 3, giving path "abc" and name "d.jpg".
		if (lastSlash > 2)
		{
			String texturePath = material.getTextureMapName().substring(0, lastSlash);
			String textureName = material.getTextureMapName().substring(lastSlash + 1);
			try
			{
				texture = ImagePool.getImagePool().getTexture(texturePath, textureName, true);
			}
			catch (IOException e)
			{
				logger.error("Can't find texture", e);
				return null;
			}
		}
		
		Transform3D textureTransform = new Transform3D();
		// Texture coordinates are multiplied by 1 / scale, so a U scale of 24 repeats the texture
		// once every 24 units. A zero scale gives an infinite factor.
		textureTransform.setScale(new Vector3d(1.0f / material.getUScale(), 1.0f / material.getVScale(), 1.0));
		return Ice3dAppearance.getNewOrExistingTextureUnit(texture,
				Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE, textureTransform));
	}


	public static Geometry createPolygonViaTriangles(Point3f[] points, float uOffset, float vOffset, float vShift, float secondScale, int scale)
	{
		return createPolygonViaTriangles(points, uOffset, vOffset, vShift, secondScale, scale, true);
	}


	/**
	 * Creates a triangle array from the points with texture coordinates projected onto the plane the first
	 * triangle lies in. The first set is divided by scale, the optional second set by secondScale.
	 * @return the geometry, or null if the point count isn't a non-zero multiple of three
	 */
	public static Geometry createPolygonViaTriangles(Point3f[] points, float uOffset, float vOffset, float vShift, float secondScale, int scale,
			boolean createSecondTexCoords)
	{
		// The projection plane is taken from the first triangle only and applied to every point;
		// later triangles in another plane are mapped onto the same two axes.
		if (points.length != 0 && points.length % 3 == 0)
		{
			TexCoord2f[] texCoords = new TexCoord2f[points.length];
			TexCoord2f[] secondTexCoords = null;
			if (createSecondTexCoords)
			{
				secondTexCoords = new TexCoord2f[points.length];
			}
			
			// constant y
			if (MathUtilities.isSameFloat(points[0].y, points[1].y, 0.1f)
					&& MathUtilities.isSameFloat(points[1].y, points[2].y, 0.1f))
			{
				// Near the origin plane (|y| < 3) the axes swap. With no offsets and scale 12,
				// (10, 1, 20) gives u = 20/12 ≈ 1.67, v = 10/12 ≈ 0.83; with y = 5 it gives u =
				// 10/12, v = 20/12.
				if (Math.abs(points[0].y) < 3.0f && Math.abs(points[1].y) < 3.0f && Math.abs(points[2].y) < 3.0f)
				{
					for (int i = 0; i < texCoords.length; i++)
					{
						texCoords[i] = new TexCoord2f((points[i].z + uOffset) / scale, (points[i].x + vShift + vOffset) / scale);
						if (createSecondTexCoords)
						{
							secondTexCoords[i] = new TexCoord2f((points[i].z + uOffset) / secondScale, (points[i].x + vShift + vOffset) / secondScale);
						}
					}
				}
				else
				{
					for (int i = 0; i < texCoords.length; i++)
					{
						texCoords[i] = new TexCoord2f((points[i].x + uOffset) / scale, (points[i].z + vShift + vOffset) / scale);
						if (createSecondTexCoords)
						{
							secondTexCoords[i] = new TexCoord2f((points[i].x + uOffset) / secondScale, (points[i].z + vShift + vOffset) / secondScale);
						}
					}
				}
			}
			// constant x
			else if (MathUtilities.isSameFloat(points[0].x, points[1].x, 0.1f)
					&& MathUtilities.isSameFloat(points[1].x, points[2].x, 0.1f))
			{
				if (Math.abs(points[0].x) < 3.0f && Math.abs(points[1].x) < 3.0f && Math.abs(points[2].x) < 3.0f)
				{
					for (int i = 0; i < texCoords.length; i++)
					{
						texCoords[i] = new TexCoord2f((points[i].z + uOffset) / scale, (points[i].y + vShift + vOffset) / scale);
						if (createSecondTexCoords)
						{
							secondTexCoords[i] = new TexCoord2f((points[i].z + uOffset) / secondScale, (points[i].y + vShift + vOffset) / secondScale);
						}
					}
				}
				else
				{
					for (int i = 0; i < texCoords.length; i++)
					{
						texCoords[i] = new TexCoord2f((points[i].y + uOffset) / scale, (points[i].z + vShift + vOffset) / scale);
						if (createSecondTexCoords)
						{
							secondTexCoords[i] = new TexCoord2f((points[i].y + uOffset) / secondScale, (points[i].z + vShift + vOffset) / secondScale);
						}
					}
				}
			}
			// constant z
			else if (MathUtilities.isSameFloat(points[0].z, points[1].z, 0.1f)
					&& MathUtilities.isSameFloat(points[1].z, points[2].z, 0.1f))
			{
				for (int i = 0; i < texCoords.length; i++)
				{
					texCoords[i] = new TexCoord2f((points[i].x + uOffset) / scale, (points[i].y + vShift + vOffset) / scale);
					if (createSecondTexCoords)
					{
						secondTexCoords[i] = new TexCoord2f((points[i].x + uOffset) / secondScale, (points[i].y + vShift + vOffset) / secondScale);
					}
				}
			}
			else
			{
				// A triangle not aligned with any axis plane within 0.1 gets all-zero texture
				// coordinates.
				for (int i = 0; i < texCoords.length; i++)
				{
					texCoords[i] = new TexCoord2f(0.0f, 0.0f);
					if (createSecondTexCoords)
					{
						secondTexCoords[i] = new TexCoord2f(0.0f, 0.0f);
					}
				}
			}
			
			TriangleArray geometry = new TriangleArray(points.length);
			geometry.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(points));
			geometry.setTextureCoordinates(0, 0, texCoords);
			if (createSecondTexCoords)
			{
				geometry.setTextureCoordinates(1, 0, secondTexCoords);
			}
			return geometry;
		}
		
		// Reached for an empty point array or a count that isn't a multiple of three.
		if (IceApp.TEXTURE_DEBUG)
		{
			logger.debug("WARNING: An bad polygon has been removed in Utility3D.createPolygonViaTriangles()");
		}
		return null;
	}


	/**
	 * Applies the material to the first UV3 shape whose name ends with the given suffix.
	 * @param model
	 * @param material
	 * @param materialSuffix
	 */
	public static void applyIceMaterialToModel(Group model, IceMaterial material, String materialSuffix)
	{
		// Shapes are visited in the order findShapesBySubstring returns them.
		Vector<Shape3D> vShapesFound = findShapesBySubstring(model, "_UV3", new Vector<Shape3D>());
		if (IceApp.TEXTURE_DEBUG)
		{
			logger.debug("Utility3D.applyIceMaterialToModel(): Searching for UV3: " + materialSuffix + ", applying IceMaterial: "
					+ material);
		}
		
		if (vShapesFound.size() > 0)
		{
			for (Shape3D nextShape : vShapesFound)
			{
				String name = nextShape.getName();
				// Only the text after the last underscore is tested. For "Desk_UV3_Top" that is
				// "Top", which matches the suffix "Top" or "op". Only the first matching shape is
				// changed; a null material changes nothing.
				if (name.substring(name.lastIndexOf("_") + 1, name.length()).endsWith(materialSuffix) && material != null)
				{
					if (IceApp.TEXTURE_DEBUG)
					{
						logger.debug("                                      Applying texture to Node: " + nextShape.getName());
					}
					material.applyTo(nextShape);
					return;
				}
				if (IceApp.TEXTURE_DEBUG)
				{
					logger.debug("                                      Not applying texture to Node: " + nextShape.getName());
				}
			}
		}
	}
	

	/**
	 * Every UV3 shape must have an appearance, since its texture unit count is read without a null
	 * check.
	 */
	public static void changeModel3DTexture(Group model, String textureMapName) {
		Vector<Shape3D> vShapesFound = new Vector<Shape3D>();
		
		String filePath = IceFileUtilities.parsePathNoFileNameFromPath(textureMapName);
		String fileName = IceFileUtilities.parseFileNameFromPath(textureMapName);
		
		//apply the texture to the last texture unit of every UV3 shape
		Iterator<Shape3D> shit = findShapesBySubstring(model, "_UV3", vShapesFound).iterator();
		while (shit.hasNext()) {
			Shape3D nextShape = shit.next();
			changeTextureStateTexture(nextShape, fileName, nextShape.getAppearance().getTextureUnitsCount()-1);
			
		}
	}


	public static Texture2D determineMaterialTexture(Group model) {
		Vector<Shape3D> vShapesFound = new Vector<Shape3D>();
		
		//the material texture is the last unit of a UV3 shape with 2 or 3 texture units
		Iterator<Shape3D> shit = findShapesBySubstring(model, "_UV3", vShapesFound).iterator();
		while (shit.hasNext()) {
			Shape3D nextShape = shit.next();
			// The first UV3 shape with a Texture2D in that unit wins; null when none has one.
			if (nextShape.getAppearance().getTextureUnitsCount()==2)
			{
				TextureUnit tu = nextShape.getAppearance().getTextureUnit(1);
				if (tu.getTexture() instanceof Texture2D)
				{
					return (Texture2D)tu.getTexture();
				}
			}
			else if (nextShape.getAppearance().getTextureUnitsCount()==3)
			{
				TextureUnit tu = nextShape.getAppearance().getTextureUnit(2);
				if (tu.getTexture() instanceof Texture2D)
				{
					return (Texture2D)tu.getTexture();
				}
			}
			
		}
			
		return null;
	}
	

	/**
	 * Builds a new shape, named after the destShape, from the coordinates and texture
	 * coordinates of the sourceShape and the texture coordinates of the destShape.
	 * 
	 * @param sourceShape - Shape whose coordinates and first texture coordinates are used
	 * @param destShape - Shape whose name and texture coordinates are used
	 * @param sourceTexturePath - Full path to the texture
	 * @param destTexturePath - Full path to texture
	 */
	public static Shape3D copyTexVertData(Shape3D sourceShape, Shape3D destShape, String sourceTexturePath, String destTexturePath)
	{

		//create a new clean Shape to perform operations on
		Shape3D mappedShape = new Shape3D();
		mappedShape.setName(destShape.getName());

		//handle coordinates and texture coordinates
		Geometry g2 = sourceShape.getGeometry();
		Geometry g1 = destShape.getGeometry();
		
		GeomNioFloatData sourceTexCoordData = g2.getTexCoordsData(0);
		GeomNioFloatData sourceCoordData = g2.getCoordinatesData();
		
		int vertexCount = g1.getVertexCount();
		// The array is sized for the larger of the two geometries, while its coordinates come from
		// the source shape only.
		if (vertexCount < g2.getVertexCount())
			vertexCount = g2.getVertexCount();
		
		float[] u1 = null;
		float[] texCoordData1 = null;
		
		GeomNioFloatData destTexCoordData = g1.getTexCoordsData(0);
		float[] coordData1 = sourceCoordData.getData();
		if (sourceTexCoordData != null)
			texCoordData1 = sourceTexCoordData.getData();
		if (destTexCoordData != null)
			u1 = destTexCoordData.getData();
		
		if (u1 != null)
			for (int i = 0; i < u1.length; i++) {
				u1[i++] *= 1.0f;
				u1[i] *= 1.0f;
			}
		
		// Unit 0 always holds the source texture with REPLACE; the dest texture is the last unit
		// with MODULATE, and the lightmap filter sits between them with COMBINE ADD when enabled.
		int numTexUnits = 2;
		if (useLightmapFilter)
			numTexUnits = 3;
		
		TriangleArray geometry = new TriangleArray(vertexCount);
		if (useLightmapFilter)
		{
			geometry.setCoordinates(0, coordData1);
			
			// skip null texture coord data
			if(texCoordData1 != null)
			{
				geometry.setTextureCoordinates(0, 0, 2, texCoordData1);
				geometry.setTextureCoordinates(1, 0, 2, texCoordData1);
			}
			
			if(u1 != null)
			   geometry.setTextureCoordinates(2, 0, 2, u1);
		}
		else 
		{
			geometry.setCoordinates(0, coordData1);
			
			// skip null texture coord data
			if(texCoordData1 != null)
			{
				geometry.setTextureCoordinates(0, 0, 2, texCoordData1);
				
				if(u1 != null)
				   geometry.setTextureCoordinates(1, 0, 2, u1);
			}
			else if(u1 != null)
			{
					// Without source texture coordinates the dest coordinates drive both units, so
					// unit 0 is still mapped.
					geometry.setTextureCoordinates(0, 0, 2, u1);
					geometry.setTextureCoordinates(1, 0, 2, u1);
			}
		}
		
		
		//set the texture map
		TextureAttributes[] ta = new TextureAttributes[numTexUnits];

		ta[0] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.REPLACE);

		if (useLightmapFilter)
		{
			ta[1] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE, TextureCombineMode.ADD);
			ta[2] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE);
		}
		else
		{
			ta[1] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE);
		}
		TextureUnit texUnit[] = new TextureUnit[numTexUnits];
		
		File sourceFile = new File(sourceTexturePath);
		File destFile = new File(destTexturePath);	
		Texture2D t1 = null;
		Texture2D t2 = null;
		Texture2D t3 = null;
		try {
			t1 = ImagePool.getImagePool().getTexture(sourceFile, true);
		} catch (IOException ex) {
			// A missing file yields the pool's not-found texture, so no texture unit is built with
			// a null texture.
			t1 = (Texture2D)ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture", sourceTexturePath);
		}
		
		try {
			t2 = ImagePool.getImagePool().getTexture(destFile, true); 
		} catch (IOException ex) {
			t2 = (Texture2D)ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture", destTexturePath);
		}
		
		try {
			t3 = ImagePool.getImagePool().getTexture(Path.IMAGES_LIGHTMAP_FILTERS + "lightmapFilter0.tga", true); 
		} catch (IOException ex) {
			t3 = (Texture2D)ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture", "Lightmap filter");
		}
		
		texUnit[0] = Ice3dAppearance.getNewOrExistingTextureUnit(t1, ta[0]);
		if (useLightmapFilter)
		{
			texUnit[1] = Ice3dAppearance.getNewOrExistingTextureUnit(t3, ta[1]);
			texUnit[2] = Ice3dAppearance.getNewOrExistingTextureUnit(t2, ta[2]);
		}
		else
		{
			texUnit[1] = Ice3dAppearance.getNewOrExistingTextureUnit(t2, ta[1]);
		}
		
		// The source shape's cull mode is kept when it has one; otherwise back faces are culled.
		FaceCullMode cullFace = PolygonAttributes.CULL_BACK;
		if (sourceShape.getAppearance()!=null && sourceShape.getAppearance().getPolygonAttributes()!=null)
		{
			cullFace = sourceShape.getAppearance().getPolygonAttributes().getFaceCullMode();
		}
		PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, cullFace, 0);

		Appearance app = new Appearance(); 
		
		app.setPolygonAttributes(pa);
		app.setMaterial(new Material(false));
		app.getMaterial().setEmissiveColor(1,1,1);
		app.setTextureUnits(texUnit);
		
		mappedShape.setGeometry(geometry);
		mappedShape.setAppearance(app);

		return mappedShape;

	}
	  
	
	public static void setFilterTexture(Group model, String textureMapName) {
		Vector<Shape3D> vShapesFound = new Vector<Shape3D>();

		Iterator<Shape3D> shit = findShapesBySubstring(model, "_UV3", vShapesFound).iterator();
		while (shit.hasNext()) {
			Shape3D nextShape = shit.next();
			setFilterTexture(nextShape, textureMapName);

		}
	}
	
	/**
	 * Unit 1 is the lightmap filter slot in the three-unit layout copyTexVertData builds.
	 */
	public static void setFilterTexture(Shape3D sh, String textureMapName) {
			//if it doesn't have 3 texture units, don't add the texture filter
			if (sh.getAppearance().getTextureUnitsCount() != 3)
				return;
			
			changeTextureStateTexture(sh, textureMapName, 1);
		   
	}

	
	/**
	 * Does nothing when the shape, its geometry, the unit or its data is missing.
	 */
	public static void scaleUvs(Shape3D sh, int textureUnit, float scale)
	{
		Geometry g;
		float[] texCoords;
		if ( (sh == null) || 
				((g = sh.getGeometry()) == null) || 
				(textureUnit >= g.getNumTextureUnits()) || 
				(g.getTexCoordsData(textureUnit) == null) || 
				((texCoords = g.getTexCoordsData(textureUnit).getData()) == null))
			return;

			// Both u and v are scaled; with scale 2, (0.5, 0.25) becomes (1.0, 0.5).
			for (int i = 0; i < texCoords.length; i++)
				texCoords[i] *= scale;
			
			g.setTextureCoordinates(textureUnit, 0, 2, texCoords);
			return;
	}

}
