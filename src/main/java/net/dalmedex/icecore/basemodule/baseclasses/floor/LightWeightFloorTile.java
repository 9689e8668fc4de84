/*
 * Lightweight floor tile component sized by length (X), width (Y) and thickness (Z, below the top
 * face). The tile's drawing depends on whether a plan GVT object exists: with one it is on the
 * "Tiles" layer, needs a cutout and uses a custom thickness transform, and without one it falls
 * back to base behaviour on the "Floor" layer. Size setters drop the 2D node when a value changes,
 * and picking is gated by the floor component selection mode. getTileShapeFloorSpace gives the
 * tile outline in the host floor's space.
 */
package net.dalmedex.icecore.basemodule.baseclasses.floor;

import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DLightNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightSelectionNode;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.baseclasses.floor.commands.EditFloorComponentsMode;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeight3DPaintableComponent;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeightSubComponent;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeightSubComponentHost;

public class LightWeightFloorTile extends LightWeight3DPaintableComponent
{
	/**
	 * Multiplier applied to thickness in the custom transform's Y scale.
	 */
	private static final float TILE_SCALE_OFFSET = 3.0f;
	private float tileThickness = 1;
	private float tileLength = 1;
	private float tileWidth = 1;
	public final static String LIGHT_WEIGHT_FLOOR_TILE_TYPE = "LightWeight_Floor_Tile_Type";

	/**
	 * Edge tiles refuse the "TateTileType" attribute, see shouldAddAttribute.
	 */
	private boolean isEdgeTile = false;


	public LightWeightFloorTile (OptionObject oo, LightWeightSubComponentHost pgo)
	{
		super (oo, pgo);
	}

	public void setEdgeTile(boolean isEdge) {
		isEdgeTile = isEdge;
	}
	
	public boolean isEdgeTile() {
		return isEdgeTile;
	}

	protected LightWeightSubComponent buildClone ()
	{
		// The clone shares this tile's option and host.
		return new LightWeightFloorTile (getCurrentOption (), getHost ());
	}

	public BoundingCube calculateBoundingCube ()
	{
		if (getCurrentOption () != null)
		{
			// Centred in X and Y with the top face at Z 0 and thickness below; length 24, width
			// 12, thickness 1 gives (-12,-6,-1) to (12,6,0). No current option gives null.
			float minX = -tileLength / 2;
			float minY = -tileWidth / 2;
			float minZ = -tileThickness;

			float maxX = tileLength / 2;
			float maxY = tileWidth / 2;
			float maxZ = 0;

			BoundingCube bc = new BoundingCube ();
			bc.set (minX, minY, minZ, maxX, maxY, maxZ);

			return bc;
		}
		else
			return null;
	}

	public float getTileThickness ()
	{
		return tileThickness;
	}

	public void setTileThickness (float tileThickness)
	{
		// A changed value discards the 2D node, whose rectangle from getIce2DLightNode depends on
		// the tile size; setting the same value keeps it.
		if (this.tileThickness != tileThickness)
		{
			destroy2D ();

		}

		this.tileThickness = tileThickness;
	}

	public float getTileLength ()
	{
		return tileLength;
	}

	public void setTileLength (float tileLength)
	{
		if (this.tileLength != tileLength)
		{
			destroy2D ();
		}

		this.tileLength = tileLength;
	}

	public float getTileWidth ()
	{
		return tileWidth;
	}

	public void setTileWidth (float tileWidth)
	{
		if (this.tileWidth != tileWidth)
		{
			destroy2D ();
		}

		this.tileWidth = tileWidth;
	}


	protected Ice2DLightNode getIce2DLightNode ()
	{
		// Rectangle centred on the origin; length 24 and width 12 give corner (-12,-6) and size 24
		// by 12.
		Rectangle2D.Float temp = new Rectangle2D.Float (-.5f * tileLength, -.5f * tileWidth, tileLength, tileWidth);
		Ice2DLightNode ion = new Ice2DLightSelectionNode (getLayerName (), this, temp);
		return ion;
	}

	public boolean isDrawGVT ()
	{
		// True only when a plan GVT object exists, which also decides layer name, cutout need and
		// custom transform.
		if (getIcePlanGVTObject () == null)
			return false;
		else
			return true;
  }

	public boolean touch (Ray ray)
	{
		// Each picking test below defers to the base class only while the static selection flag is
		// on, and otherwise reports no hit.
		if (EditFloorComponentsMode.FLOOR_COMPONENT_SELECTION)
			return super.touch (ray);
		else
			return false;
	}

	public boolean touchCube (BoundingCube bc)
	{
		if (EditFloorComponentsMode.FLOOR_COMPONENT_SELECTION)
			return super.touchCube (bc);
		else
			return false;
	}

	public boolean cubeContains3D (Ray ray)
	{
		if (EditFloorComponentsMode.FLOOR_COMPONENT_SELECTION)
			return super.cubeContains3D (ray);
		else
			return false;
	}

	public boolean cubeIntersectedByRay (Ray ray, boolean exclusive)
	{
		if (EditFloorComponentsMode.FLOOR_COMPONENT_SELECTION)
			return super.cubeIntersectedByRay (ray, exclusive);
		else
			return false;
	}

	public boolean attachedToParentModel ()
	{
		// Always true here.
		return true;
	}

	public boolean addBoundingCubeToParentSelection ()
	{
		// Always false, so the tile's cube is not added to the parent's selection.
		return false;
	};

	public boolean requiresCutout ()
	{
		return isDrawGVT ();
	}
	
	// edge tiles do not take the tile type attribute
	protected boolean shouldAddAttribute(String attribName)
	{
		if (isEdgeTile() &&
				"TateTileType".equals(attribName)) {
			return false;
		}
		else {
			return true;
		}
	}
	
	public boolean canAcceptEditorChange(String attribName) {
		// The editor accepts exactly the attributes that shouldAddAttribute would add.
		return shouldAddAttribute(attribName);
	}

	public LinkedList<Point3f> getTileShapeFloorSpace ()
	{
		LinkedList<Point3f> theShape = new LinkedList<Point3f> ();

		// X uses tileLength and Y uses tileWidth, matching the bounding cube. For example,
		// length 24 and width 12 put the corners at X plus or minus 12 and Y plus or minus 6.
		Point3f p1 = new Point3f (-tileLength / 2, tileWidth / 2, 0);
		Point3f p2 = new Point3f (tileLength / 2, tileWidth / 2, 0);
		Point3f p3 = new Point3f (tileLength / 2, -tileWidth / 2, 0);
		Point3f p4 = new Point3f (-tileLength / 2, -tileWidth / 2, 0);

		// need to put these points into floor space
		LightWeightSubComponentHost floor = getHost ();

		// Corners are converted from the tile's world matrix to the floor's, giving points
		// relative to the host floor.
		Matrix4f tileM4f = getEntWorldSpaceMatrix ();
		Matrix4f floorM4f = floor.getEntWorldSpaceMatrix ();
		Point3f worldP1 = MathUtilities.convertSpaces (p1, tileM4f, floorM4f);
		Point3f worldP2 = MathUtilities.convertSpaces (p2, tileM4f, floorM4f);
		Point3f worldP3 = MathUtilities.convertSpaces (p3, tileM4f, floorM4f);
		Point3f worldP4 = MathUtilities.convertSpaces (p4, tileM4f, floorM4f);

		// Order goes around the rectangle: (-X,+Y), (+X,+Y), (+X,-Y), (-X,-Y).
		theShape.add (worldP1);
		theShape.add (worldP2);
		theShape.add (worldP3);
		theShape.add (worldP4);


		return theShape;
	}

	public String getLayerName ()
	{
		if (isDrawGVT ())
			return "Tiles";
		else
			return "Floor";
	}

	public Vector3f getNamedScaleLocal (String scaleName)
	{
		if ("TILE_SCALE".equals (scaleName))
		{
			// X and Y are both scaled by tileLength / 24, so a 12 long tile gives 0.5 and a 24
			// long tile gives 1; Z stays 1. Other names go to the base class.
			return new Vector3f (tileLength / 24f, tileLength / 24f, 1);
		}
		else
			return super.getNamedScaleLocal (scaleName);
	}

	protected Matrix4f applyCustomTransformToASE ()
	{
		if (isDrawGVT ())
		{
			Matrix4f m4f = new Matrix4f ();
			m4f.setIdentity ();


			Transform3D transRot = new Transform3D ();
			transRot.setIdentity ();
			// Y scale is thickness times 3, so thickness 0.5 gives 1.5; the matrix is then shifted
			// by -thickness on Y, here -0.5.
			transRot.setScale (new Vector3d (1, tileThickness * TILE_SCALE_OFFSET, 1));
			transRot.get (m4f);

			m4f.setTranslation (new Vector3f (0, -tileThickness, 0));
			return m4f;
		}
		else
		{
			Matrix4f ret = super.applyCustomTransformToASE ();
			return ret;
		}
	}
}
