/*
 * Draws a cable segment in 3D as a textured box rather than a thin line. draw3D asks getDims for
 * the span between the world-space end points, widened by CABLE_WIDTH on each axis. It builds the
 * eight corners around their midpoint as six quads and lays a cable texture along the longest
 * axis. The shape then hangs under a transform of the view matrix times the entity's parent-space
 * matrix. The texture is loaded on the first draw and kept in a field for later draws of the same
 * instance.
 */
package net.dalmedex.icecore.basemodule.util.entitypainting;

import java.awt.Color;
import java.io.IOException;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;

/**
 * ElectricalCableLine - represents a line on the 2D and 3D screen
 * 
 */
public class ElectricalCableLine extends IceLine
{

	/**
	 * World-space ends used by draw3D instead of the inherited start and end; only the
	 * eight-argument constructor sets them, so with the other constructors they stay at the origin
	 * and the box is a CABLE_WIDTH cube there.
	 */
	private Point3f startWorld = new Point3f();
	private Point3f endWorld = new Point3f();
	/**
	 * Thickness added to every axis of the box in getDims, so even a run along one axis gets a
	 * visible cross-section.
	 */
	public final static float CABLE_WIDTH = .35f;

	protected TransformGroup cylinderTG;
	protected Transform3D t;
	/**
	 * Null until the first draw3D loads it.
	 */
	private Texture2D texture = null;

	/**
	 * @param entity
	 * @param layerName
	 * @param start
	 * @param end
	 * @param color
	 */
	public ElectricalCableLine(TransformableEntity entity, String layerName, Point3f start, Point3f end, Color color)
	{
		super(entity, layerName, start, end, color);
	}
	
	/**
	 * Constructor that also sets whether the line can be selected
	 * @param entity
	 * @param layerName
	 * @param start
	 * @param end
	 * @param color
	 * @param selectable
	 */
	public ElectricalCableLine(TransformableEntity entity, String layerName, Point3f start, Point3f end, Color color, boolean selectable)
	{
		this(entity, layerName, start, end, color);
		setCanBeSelected(selectable);
	}
	
	/**
	 * This constructor is used to create a line who's worldspace points are different from it's local space points.
	 * @param entity
	 * @param layerName
	 * @param start
	 * @param end
	 * @param startWorld
	 * @param endWorld
	 * @param color
	 * @param selectable
	 */
	public ElectricalCableLine(TransformableEntity entity, String layerName, Point3f start, Point3f end, Point3f startWorld, Point3f endWorld, Color color, boolean selectable)
	{
		this(entity, layerName, start, end, color);
		setCanBeSelected(selectable);
		this.startWorld = startWorld;
		this.endWorld = endWorld;
	}

	@Override
	public void draw3D(Group showGroup, int depth)
	{

		// Fresh groups are made on each call, so a redraw does not reuse scene nodes from an
		// earlier draw.
		entityMainTG = new TransformGroup();
		entityMainT = new Transform3D();
		
		Matrix4f view = Xith3DViewTransform.getViewMatrix();
		
		iceBranch = new IceBranchGroup(entity);

		Appearance lineShapeAppearance = new Appearance();
		
		RenderingAttributes ra = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, true, 0f,
				RenderingAttributes.LESS_OR_EQUAL);
		ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(
				new Colorf(1f,1f,1f),ColoringAttributes.FASTEST);
		
		lineShapeAppearance.setColoringAttributes(ca);
		lineShapeAppearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0.0f));

		Shape3D lineShape = new Shape3D();

		
		//find midpoint and dims of cable
		Point3f midpoint = MathUtilities.calculateMidpoint(this.startWorld, this.endWorld);
		// Example: ends (0,0,0) and (10,0,0) give dims (10.35, 0.35, 0.35), used below as the box
		// size.
		Point3f itemsz = getDims(this.startWorld, this.endWorld);
		
		//coloring stuff
		Appearance app = lineShapeAppearance;
		
		// Full white emissive color, with brightnessPercent fixed at 1.
		Material mat = new Material(false);
		float brightnessPercent;	
		brightnessPercent = 1;
		mat.setEmissiveColor(brightnessPercent * 1f,brightnessPercent * 1f, brightnessPercent * 1f);
		app.setMaterial(mat);

		//The longest axis decides how often the texture repeats
		float dimAbsX = Math.abs(itemsz.x);
		float dimAbsY = Math.abs(itemsz.y);
		float dimAbsZ = Math.abs(itemsz.z);
		
		float dimMax = 0f;
		if (dimAbsX > dimAbsY) dimMax = dimAbsX; else dimMax = dimAbsY;
		if (dimMax > dimAbsZ) dimMax = dimMax; else dimMax = dimAbsZ;
		
		int numCables = 2;
		
		// For the 10.35-long example, v runs from 0 to 20.7, twice the longest span.
		float textureLength = dimMax * numCables;		
		
		// Replaces the line-mode polygon attributes set above with filled, back-face-culled
		// polygons for the box.
		lineShapeAppearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0.0f));
		
		//Figure out location and dims for QuadArray
		Point3f cableDim = new Point3f(itemsz);
		
		// Corners 1 to 4 lie on the low-x face and 5 to 8 on the high-x face, each offset half a
		// dimension from the midpoint on every axis.
		Point3f cablePoint1 = new Point3f(midpoint.x-cableDim.x/2f, midpoint.y+cableDim.y/2f, midpoint.z+cableDim.z/2f);
		Point3f cablePoint2 = new Point3f(midpoint.x-cableDim.x/2f, midpoint.y-cableDim.y/2f, midpoint.z+cableDim.z/2f);
		Point3f cablePoint3 = new Point3f(midpoint.x-cableDim.x/2f, midpoint.y-cableDim.y/2f, midpoint.z-cableDim.z/2f);
		Point3f cablePoint4 = new Point3f(midpoint.x-cableDim.x/2f, midpoint.y+cableDim.y/2f, midpoint.z-cableDim.z/2f);
		Point3f cablePoint5 = new Point3f(midpoint.x+cableDim.x/2f, midpoint.y+cableDim.y/2f, midpoint.z+cableDim.z/2f);
		Point3f cablePoint6 = new Point3f(midpoint.x+cableDim.x/2f, midpoint.y-cableDim.y/2f, midpoint.z+cableDim.z/2f);
		Point3f cablePoint7 = new Point3f(midpoint.x+cableDim.x/2f, midpoint.y-cableDim.y/2f, midpoint.z-cableDim.z/2f);
		Point3f cablePoint8 = new Point3f(midpoint.x+cableDim.x/2f, midpoint.y+cableDim.y/2f, midpoint.z-cableDim.z/2f);
		
		// Declare an array of Points3f objects
	    Point3f[] quadArray = new Point3f[] {	//Face 1
	    									cablePoint2, cablePoint1, cablePoint4, cablePoint3,
											//Face 2
											cablePoint5, cablePoint6, cablePoint7, cablePoint8,
											//Face 3
											cablePoint5, cablePoint1, cablePoint2, cablePoint6,
											//Face 4
											cablePoint6, cablePoint2, cablePoint3, cablePoint7,
											//Face 5
											cablePoint7, cablePoint3, cablePoint4, cablePoint8,
											//Face 6
											cablePoint1, cablePoint5, cablePoint8, cablePoint4,			
										};
		
		//Create the geometry
		QuadArray realQuadArray = new QuadArray(quadArray.length);				
		// Six faces of four vertices make 24 entries, matching the texture offsets 0, 4, ..., 20
		// used below.
		realQuadArray.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(quadArray));
		
		// coords_0 puts the long v range on the first two vertices of a quad and coords_1 on the
		// second and third, which turns the stripe a quarter turn within that face.
		TexCoord2f coords_0[] = {	new TexCoord2f(0f,textureLength),new TexCoord2f(1f,textureLength), 
									new TexCoord2f(1f,0f), new TexCoord2f(0f,0f)  							
								}; 
		
		// The three orientation branches below use strict comparisons, so when two spans tie for
		// the largest, for example a cable running equally far in x and y, none of them runs and
		// the quads get no texture coordinates.
		TexCoord2f coords_1[] = {	new TexCoord2f(0f,0f), new TexCoord2f(0f,textureLength),
									new TexCoord2f(1f,textureLength), new TexCoord2f(1f,0f)
								};

		//Orient the texture along the longest axis
		if (itemsz.z > itemsz.y && itemsz.z > itemsz.x)
		{
			realQuadArray.setTextureCoordinates(0, 0, coords_0);
			realQuadArray.setTextureCoordinates(0, 4, coords_0);
			realQuadArray.setTextureCoordinates(0, 8, coords_0);
			realQuadArray.setTextureCoordinates(0, 12, coords_0);
			realQuadArray.setTextureCoordinates(0, 16, coords_0);
			realQuadArray.setTextureCoordinates(0, 20, coords_0);
		}
		// Y-long cables use coords_0 only for the faces at offsets 8 and 16 and coords_1 for the
		// rest.
		if (itemsz.y > itemsz.x && itemsz.y > itemsz.z)
		{
			realQuadArray.setTextureCoordinates(0, 0, coords_1);
			realQuadArray.setTextureCoordinates(0, 4, coords_1);
			realQuadArray.setTextureCoordinates(0, 8, coords_0);
			realQuadArray.setTextureCoordinates(0, 12, coords_1);
			realQuadArray.setTextureCoordinates(0, 16, coords_0);
			realQuadArray.setTextureCoordinates(0, 20, coords_1);
		}
		if (itemsz.x > itemsz.y && itemsz.x > itemsz.z)
		{
			realQuadArray.setTextureCoordinates(0, 0, coords_1);
			realQuadArray.setTextureCoordinates(0, 4, coords_1);
			realQuadArray.setTextureCoordinates(0, 8, coords_1);
			realQuadArray.setTextureCoordinates(0, 12, coords_1);
			realQuadArray.setTextureCoordinates(0, 16, coords_1);
			realQuadArray.setTextureCoordinates(0, 20, coords_1);
		}

		//Create and attach texture
		if (texture == null)
		{
			try
			{
				// Loaded once per instance; an IOException falls back to the pool's file-not-found
				// texture, so draw3D continues with a placeholder image.
				texture = ImagePool.getImagePool().getTexture("resources/ProductParts/SMI/3D/", "CableTexture.jpg", true);
			}
			catch (IOException e)
			{
				texture = (Texture2D)ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture","CableTexture.jpg");
			}
		}
		app.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(texture, null));

		lineShape.setGeometry(realQuadArray);
		lineShape.setAppearance(lineShapeAppearance);

		// The transform is the view matrix times the entity's parent-space matrix; the box corners
		// are placed under it unchanged.
		this.cylinderTG = new TransformGroup();
		this.t = new Transform3D();
		
		Matrix4f model = new Matrix4f();
		model.setIdentity();
		model.mul(view);
		model.mul(entity.getEntParentSpaceMatrix());
		t.set(model);
		
		cylinderTG.setTransform(t);                

		cylinderTG.addChild(lineShape);
		iceBranch.addChild(this.cylinderTG);
		// entityMainTG is attached with no children in this method.
		iceBranch.addChild(entityMainTG);

		showGroup.addChild(iceBranch);
	}
	
	/**
	 * Returns the absolute span on each axis plus CABLE_WIDTH; a span that
	 * MathUtilities.isLessThanOrEqualTo judges at most zero with tolerance 0.001 gives exactly
	 * CABLE_WIDTH. Example: start (1,2,0), end (1,5,0) gives (0.35, 3.35, 0.35).
	 */
	private Point3f getDims(Point3f startPoint3f, Point3f endPoint3f)
	{
		float xDim = Math.abs(startPoint3f.x - endPoint3f.x);
		float yDim = Math.abs(startPoint3f.y - endPoint3f.y);
		float zDim = Math.abs(startPoint3f.z - endPoint3f.z);
		
		if (MathUtilities.isLessThanOrEqualTo(Math.abs(startPoint3f.x - endPoint3f.x),0.0f,.001f))
		{
			xDim = 0f + CABLE_WIDTH;
		}
		else
		{ 
			xDim += CABLE_WIDTH;
		}
		
		if (MathUtilities.isLessThanOrEqualTo(Math.abs(startPoint3f.y - endPoint3f.y),0.0f,.001f))
		{
			yDim = 0f + CABLE_WIDTH;
		}
		else
		{ 
			yDim += CABLE_WIDTH;
		}
		
		if (MathUtilities.isLessThanOrEqualTo(Math.abs(startPoint3f.z - endPoint3f.z),0.0f,.001f))
			zDim = 0f + CABLE_WIDTH;
		else
			zDim += CABLE_WIDTH;
		
		Point3f returnPoint = new Point3f(xDim,yDim,zDim);
		return returnPoint;
	}

}
