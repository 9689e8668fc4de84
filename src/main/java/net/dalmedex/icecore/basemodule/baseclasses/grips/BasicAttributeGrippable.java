package net.dalmedex.icecore.basemodule.baseclasses.grips;

import java.util.List;
import java.util.SortedSet;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;

import org.xith3d.scenegraph.Group;

/**
 * This interface details the methods necessary to create a grip that can modify ICE objects. Only AbstractIce2DAsset
 * extensions have been tested with the grips.
 */
public interface BasicAttributeGrippable
{
	/**
	 * Grip type codes passed as a grip's type. UNDEFINED is -1, so it can never equal one of the
	 * axis codes 0 to 2.
	 */
	public static final int UNDEFINED = -1;
	public static final int WIDTH_GRIP = 0;
	public static final int HEIGHT_GRIP = 1;
	public static final int DEPTH_GRIP = 2;

	/**
	 * This creates 2D and 3D views.
	 */
	void setupGripPainters();

	/**
	 * This updates the grip values before it is selected.
	 */
	void updateGrips(BasicAttributeGrip grip);

	/**
	 * This returns the grip map keyed to a grip.
	 * 
	 * @param grip
	 *            the grip.
	 */
	SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip);

	/**
	 * This tells the 3D editor to draw.
	 */
	void draw3D(Group object, int scvfLayer);

	/**
	 * This tells the 2D editor to draw.
	 */
	void draw2D(int layer, Ice2DContainer container, SolutionSetting settings);

	/**
	 * This tell the 3D editor to destroy.
	 */
	void destroy3D();

	/**
	 * This tells the 2D editor to destroy.
	 */
	void destroy2DAsset();

	/**
	 * This should cut this object from the tree.
	 */
	void cutFromTree2D();

	/**
	 * This should return a list of grips.
	 * 
	 * @return a list of grips.
	 */
	List<BasicAttributeGrip> getGrips();
}
