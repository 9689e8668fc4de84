/*
 * Abstract base for a triangular prism held as the only child of a Group. The constructor stores
 * rise, run, width and base point, then calls create. create asks the subclass for six vertex
 * positions, twenty-four triangle indices and six per-vertex colours, and wraps them in one
 * Shape3D. create runs inside this constructor, so subclasses must build these arrays only from
 * the inherited getters and static constants, because their own instance fields are not yet set.
 * The shape is built once, so the setters change the stored values but not geometry already added.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.vecmath.Point3f;

import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TransparencyAttributes;

abstract public class TriangularPrism extends Group
{
	public static final int STEP = 0;
	public static final int RAMP = 1;

	private String shapeName;
	private float rise;
	private float run;
	private float width;
	private Point3f basePoint = new Point3f(0,0,0);

	public TriangularPrism(float rise, float run, float width)
	{
        // Uses a fresh point at the origin as the base.
        this(rise, run, width, new Point3f());
	}

	public TriangularPrism(float rise, float run, float width, Point3f pt)
	{
		this.rise = rise;
		this.run = run;
		this.width = width;
		// The caller's point is kept by reference, not copied.
		this.basePoint = pt;
		shapeName = "SUPER_ULTRA_UV3_PRISM";
		// All four fields are assigned first, because create reads them through the getters.
		addChild(create());
	}

	private Shape3D create()
	{
		Shape3D shape = new Shape3D();

		//triangular prism has 6 vertices and 24 indices
		IndexedTriangleArray geo = new IndexedTriangleArray(6, 24);
		geo.setCoordinates(0, net.dalmedex.vecmath.MathLibraryConversions.toXithArrayPoint3f(getCoordinates()));
		geo.setIndex(getCoordIndices());
		// Colours are set per vertex, so each face is shaded by blending the grey levels of its
		// corners.
		geo.setColors(0, getColors());
		shape.setGeometry(geo);

		TextureAttributes textureAttributes = net.lanmerex.icebox.ice3dviewer.Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.DECAL);
        TransparencyAttributes transparencyAttributes = net.lanmerex.icebox.ice3dviewer.Ice3dAppearance.getNewOrExistingTransparencyAttributes();

		Appearance appearance = new Appearance();

		// Culling is off, so every face shows whatever the winding order of its triangles.
		PolygonAttributes polyAtts = net.lanmerex.icebox.ice3dviewer.Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0);
		appearance.setPolygonAttributes(polyAtts);

        appearance.setTransparencyAttributes(transparencyAttributes);
		appearance.setTextureAttributes(textureAttributes);
		shape.setAppearance(appearance);
		shape.setName(shapeName);

		return shape;
	}

	abstract protected Point3f[] getCoordinates();
	abstract protected int[] getCoordIndices();
	abstract protected Colorf[] getColors();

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
