package net.dalmedex.render.baking.ao;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of an ambient occlusion run: how far from a surface occluders count, and invisible
 * ("ghost") floors that occlude but are not shaded themselves.
 */
public class AmbientOcclusionOptions
{
	/** Debugging aid: marks clamped vertices in red. */
	public static boolean DEBUG_HACK_CLAMP_AO = false;

	public enum PlaneOrientation
	{
		XY_PLANE,
		XZ_PLANE
	}

	/**
	 * A ghost floor in a plane, at a distance from the lowest point of the model.
	 */
	public static class GhostPlane
	{
		private final PlaneOrientation orientation;
		private final double floorDistance;

		public GhostPlane(PlaneOrientation orientation, double floorDistance)
		{
			this.orientation = orientation;
			this.floorDistance = floorDistance;
		}

		public PlaneOrientation getGhostFloorOrientation()
		{
			return orientation;
		}

		public double getFloorDistance()
		{
			return floorDistance;
		}
	}

	private double shadingDistance = 12.0;
	private final List<GhostPlane> ghostFloors = new ArrayList<GhostPlane>();

	public double getShadingDistance()
	{
		return shadingDistance;
	}

	public void setShadingDistance(double shadingDistance)
	{
		this.shadingDistance = shadingDistance;
	}

	public List<GhostPlane> getGhostFloors()
	{
		return ghostFloors;
	}
}
