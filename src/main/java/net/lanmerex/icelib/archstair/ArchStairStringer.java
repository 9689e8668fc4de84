/*
 * Builds the 3D mesh for a stair stringer: a sloped beam of eight vertices that climbs by rise
 * over run, has a vertical thickness of stringerDepth, and spans width centred on the base point's
 * y. The constructor stores the sizes and adds one Shape3D from create. That shape combines the
 * vertex, index and per-vertex colour arrays with a double-sided fill appearance. The geometry is
 * built only at that point, so the setters change the stored fields but not the shape already
 * added.
 */
package net.lanmerex.icelib.archstair;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;

import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TransparencyAttributes;

public class ArchStairStringer extends Group
{
	private float rise;
	private float run;
	private float width;
	private float stringerDepth;
	/**
	 * Overwritten by the constructor argument; the 4-argument constructor passes a new origin
	 * point.
	 */
	private Point3f basePoint = new Point3f(0,0,0);	
	private static final float LIGHTING_50_PERCENT = 0.5f;
	private static final float LIGHTING_40_PERCENT = 0.4f;
	/**
	 * A fixed key used as the shape's name.
	 */
	private String uv3;
	
	public ArchStairStringer(final float rise, final float run, final float width, final float stringerDepth)
	{
		this(rise, run, width, stringerDepth, new Point3f());
	}
	
	public ArchStairStringer(final float rise, final float run, final float width, final float stringerDepth, Point3f basePoint)
	{
		this.rise = rise;
		this.run = run;
		this.width = width;
		// The point is stored by reference, but its values are copied into the coordinate array
		// only once, so changing it later does not move the mesh.
		this.basePoint = basePoint;
		this.stringerDepth = stringerDepth;
		uv3 = "ARCH_STAIR_UV3_STRINGER";

		addChild (create ());
	}
	
	private Shape3D create()
	{
		Shape3D shape = new Shape3D();
		
		int[] coordIndices = getCoordIndices();
		float[] coordinates = getCoordinates();

		IndexedTriangleArray geometry = new IndexedTriangleArray(coordinates.length, coordIndices.length);
		
		geometry.setCoordinates(0 , coordinates);
		geometry.setIndex(coordIndices);
		// Colours are per vertex, so getColors must supply one entry for each of the eight
		// vertices in getCoordinates.
		geometry.setColors(0, getColors ());
		
		shape.setGeometry(geometry);
		
		TextureAttributes textureAttributes = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.DECAL);
		TransparencyAttributes transparencyAttributes = Ice3dAppearance.getNewOrExistingTransparencyAttributes();
		
		Appearance appearance = new Appearance();
		// CULL_NONE draws both sides of every triangle, so winding order cannot hide a face.
		appearance.setPolygonAttributes (Ice3dAppearance.getNewOrExistingPolygonAttributes (PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0f));
        appearance.setTransparencyAttributes(transparencyAttributes);
        appearance.setTextureAttributes(textureAttributes);
        shape.setAppearance(appearance);
        shape.setName(uv3);
        
		return shape;
	}
	
	protected Colorf[] getColors()
	{
		// Vertices 0, 1, 6 and 7, the upper edge at each end, get 50 percent grey; the four lower
		// vertices get 40 percent.
		Colorf[] colors =
		{
			new Colorf (LIGHTING_50_PERCENT, LIGHTING_50_PERCENT, LIGHTING_50_PERCENT),
			new Colorf (LIGHTING_50_PERCENT, LIGHTING_50_PERCENT, LIGHTING_50_PERCENT),
			
			new Colorf (LIGHTING_40_PERCENT, LIGHTING_40_PERCENT, LIGHTING_40_PERCENT),
			new Colorf (LIGHTING_40_PERCENT, LIGHTING_40_PERCENT, LIGHTING_40_PERCENT),
			new Colorf (LIGHTING_40_PERCENT, LIGHTING_40_PERCENT, LIGHTING_40_PERCENT),
			new Colorf (LIGHTING_40_PERCENT, LIGHTING_40_PERCENT, LIGHTING_40_PERCENT),

			new Colorf (LIGHTING_50_PERCENT, LIGHTING_50_PERCENT, LIGHTING_50_PERCENT),
			new Colorf (LIGHTING_50_PERCENT, LIGHTING_50_PERCENT, LIGHTING_50_PERCENT),
		};
		
		return colors;
	}
	
	protected int[] getCoordIndices()
	{
		// Twelve triangles, two per quad, with each quad split along the diagonal from its first
		// listed index.
		int[] coordIndices = 
		{
			//front (0)
			0, 1, 2, 
			0, 2, 3, 
			
			//left (1)
			0, 1, 7,
			0, 7, 6,
			
			//right (2)
			3, 2, 5,
			3, 5, 4,
			
			//bottom (3)
			0, 6, 4,
			0, 4, 3,
			
			//top (4)
			1, 7, 5,
			1, 5, 2,
			
			//back (5)
			4, 6, 7,
			4, 7, 5
		};
		
		return coordIndices;
	}
	
	protected float[] getCoordinates()
	{
		// Vertices 0 to 3 form the low end at the base x: 0 and 1 at the base z, 2 and 3 lowered
		// by the depth. Vertices 4 to 7 form the high end at x plus run: 4 and 5 at rise minus
		// depth, 6 and 7 at rise. Vertices 0, 3, 4 and 6 sit at y minus half the width, the others
		// at plus. With rise 30, run 40 and depth 5 from the origin, the upper edge climbs from z
		// 0 to 30 and the lower one from -5 to 25.
		float[] coordinates = 
		{
			//front
			getBasePoint().x, getBasePoint().y-getWidth()/2, getBasePoint().z,
			getBasePoint().x, getBasePoint().y+getWidth()/2, getBasePoint().z,
			getBasePoint().x, getBasePoint().y+getWidth()/2, getBasePoint().z - getStringerDepth(),
			getBasePoint().x, getBasePoint().y-getWidth()/2, getBasePoint().z - getStringerDepth(),
			
			//back
			getBasePoint().x+getRun(), getBasePoint().y-getWidth()/2, getBasePoint().z + getRise() - getStringerDepth(),
			getBasePoint().x+getRun(), getBasePoint().y+getWidth()/2, getBasePoint().z + getRise() - getStringerDepth(),
			getBasePoint().x+getRun(), getBasePoint().y-getWidth()/2, getBasePoint().z + getRise(),
			getBasePoint().x+getRun(), getBasePoint().y+getWidth()/2, getBasePoint().z + getRise(),
		};
		
		return coordinates;
	}
	
	private float getStringerDepth()
	{
		return stringerDepth;
	}

	public float getRise()
	{
		return rise;
	}

	public void setRise(float rise)
	{
		this.rise = rise;
	}

	public float getRun()
	{
		return run;
	}

	public void setRun(float run)
	{
		this.run = run;
	}

	public float getWidth()
	{
		return width;
	}

	public void setWidth(float width)
	{
		this.width = width;
	}

	public Point3f getBasePoint()
	{
		return basePoint;
	}

	public void setBasePoint(Point3f basePoint)
	{
		this.basePoint = basePoint;
	}

}
