/*
 * Lightweight floor post component with a Z extent set by postHeight (default 10). The same height
 * drives the bounding cube and the "ASE_SCALE" named scale, and picking only works while floor
 * component selection mode is on. Level of detail is a single distance test that shows or hides
 * the model.
 */
package net.dalmedex.icecore.basemodule.baseclasses.floor;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.baseclasses.floor.commands.EditFloorComponentsMode;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeight3DPaintableComponent;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeightSubComponent;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeightSubComponentHost;

public class LightWeightFloorPost extends LightWeight3DPaintableComponent
{
	private float postHeight = 10;

	public final static String LIGHT_WEIGHT_FLOOR_POST_TYPE = "LightWeight_Floor_Post_Type";

	public LightWeightFloorPost (OptionObject oo, LightWeightSubComponentHost pgo)
	{
		super (oo, pgo);
	}

	protected LightWeightSubComponent buildClone ()
	{
		// The clone shares this post's option and host.
		return new LightWeightFloorPost (getCurrentOption (), getHost ());
	}

	public void setPostHeight (float h)
	{
		postHeight = h;
	}

	public Vector3f getNamedScaleLocal (String scaleName)
	{
		if ("ASE_SCALE".equals (scaleName))
		{
			// Only "ASE_SCALE" is handled; X and Y stay 1 and Z becomes the post height, and any
			// other name yields null.
			return new Vector3f (1, 1, postHeight);
		}
		else
			return null;
	}

	public String getLayerName ()
	{
		return "Floor Posts";
	}

	public BoundingCube calculateBoundingCube ()
	{
		if (getCurrentOption () != null)
		{
			// Centred on the base point in X and Y, rising from Z 0 to postHeight; for example, 4
			// by 4 with height 10 spans (-2,-2,0) to (2,2,10). No current option gives null.
			float xd = getXDimension ();
			float yd = getYDimension ();

			float minX = -xd / 2;
			float minY = -yd / 2;
			float minZ = 0;
			float maxX = xd / 2;
			float maxY = yd / 2;
			float maxZ = postHeight;
			BoundingCube bc = new BoundingCube ();
			bc.set (minX, minY, minZ, maxX, maxY, maxZ);
			return bc;
		}
		else
			return null;
	}

	public boolean touch (Ray ray)
	{
		// The static selection flag gates ray picking; while it is off the post is never hit.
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

	public boolean use3DLOD ()
	{
		// Always true, so applyLODs always runs constantLOD.
		return true;
	}

	@Override
	public void applyLODs (Point3f boPos)
	{
		if (use3DLOD ())
		{
			constantLOD (boPos);
		}
	}


	// show the first LOD child within the switch distance, otherwise none
	private void constantLOD (Point3f boPos)
	{
		float transforDistance = 600;

		// Distance runs from the given position to the post's base point in world space; a missing
		// switch leaves display unchanged.
		float dist = boPos.distance (getBasePointWorldSpace ());
		if (genericLODSwitch != null)
		{
			// With three children, 450 units away selects child 0 and 800 away selects -1; with no
			// children both branches select -1.
			if (dist <= transforDistance)
				genericLODSwitch.setWhichChild (Math.min (0, genericLODSwitch.numChildren () - 1));
			else
				genericLODSwitch.setWhichChild (Math.min (-1, genericLODSwitch.numChildren () - 1));
		}
	}
}
