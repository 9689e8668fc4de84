package net.dalmedex.icecore.basemodule.baseclasses.floor;

import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.utilities.MathUtilities;

/**
 * Because of my desire to make different floors named the same thing correspondent,
 * I have to explicitly make sure the locations of their origins are significant.
 * This is two-dimensional.
 */
public class BasicFloorOrigin extends TransformableEntity
{

	/**
	 * Half the side of the origin's square shape. calculateDimensionsCenterPoint doubles it, so
	 * 12.0 gives a 24 x 24 x 24 box centred on the base point.
	 */
	public static float BASIC_FLOOR_ORIGIN_SHAPE_EXTENTS = 12.0f;
	// 2x this gives the width and depth.
	// making extents is also going to help us center the shape
	
	
	private BasicFloor myFloor = null;
	
	
	// ======================================================================
	// ======================================================================
	/**
	 * Constructor
	 * @param id
	 * @param type
	 * @param option
	 */
	public BasicFloorOrigin(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Builds a clone
	 */
	@Override
	public Object clone()
	{
		BasicFloorOrigin retval = new BasicFloorOrigin(getId(), currentType, currentOption);
		return buildClone(retval);
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Builds a clone
	 * @param originCopy
	 */
	public BasicFloorOrigin buildClone(BasicFloorOrigin originCopy)
	{
		super.buildClone(originCopy);
		return originCopy;
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Sneak myFloor so we know for later
	 */
	public void addToCutSolution(Vector shellList, Vector otherPrinters, Solution bedSolution, boolean keepFocus)
	{
		// The floor is recorded before the super call runs, and only when the direct parent is a
		// BasicFloor. addToSolution later relies on myFloor, and does nothing extra while it is
		// still null.
		if(getParentEntity() instanceof BasicFloor)
		{
			myFloor = (BasicFloor)getParentEntity();
		}
		super.addToCutSolution(shellList, otherPrinters, bedSolution, keepFocus);
	}
	// ======================================================================
	// ======================================================================
	/**
	 * overload to make sure it works properly
	 */
	public void addToSolution(Solution newSolution)
	{
		// Only adding to the main solution re-homes the origin. The base point is read in the new
		// solution's world space and converted into the floor's space before replaceOrigin and
		// setBasePoint, so the origin keeps its world position.
		super.addToSolution(newSolution);
		if(newSolution.isMainSolution() && myFloor != null)
		{
			// what new origin do we want to use?
			Point3f tmNewOrigin = MathUtilities.convertSpaces(getBasePointWorldSpace(), newSolution.getEntWorldSpaceMatrix(), myFloor.getEntWorldSpaceMatrix());
			myFloor.replaceOrigin(this);
			setBasePoint(tmNewOrigin);
			calculate();
		}
	}
	// ======================================================================
	// ======================================================================
	/**
	 * This just prevents us from having to keep seeing the origin point
	 */
	public void draw2D(int pass, Ice2DContainer solutionNode, SolutionSetting cs)
	{
		// This could currently be part of a floor entity which is an AutoFloor.
		
		if(getMyFloor() != null && getMyFloor().isAutoFloor())
		{
			// Don't draw 2D for an auto floor.
			// it has too much going on in it.
		}
		else
		{
			super.draw2D(pass, solutionNode, cs);
		}
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Just gets the floor entity we belong to.
	 * @return
	 */
	private BasicFloor getMyFloor()
	{
		return getParent(new FloorFilter());
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Overload to make sure we don't print origins of auto floors.
	 */
	public boolean isPrintable()
	{
		return super.isPrintable() && !isAutoFloor();
	}
	// ======================================================================
	// ======================================================================
	/**
	 *  Make a square shaped thing that I can snap to.
	 */
	protected void calculateDimensionsCenterPoint()
	{
		// All three sides use the same value, so the shape is a cube of side 2 * extents centred
		// on the local origin.
		float tmXDim = BASIC_FLOOR_ORIGIN_SHAPE_EXTENTS*2.0f;
		float tmYDim = BASIC_FLOOR_ORIGIN_SHAPE_EXTENTS*2.0f;
		float tmZDim = BASIC_FLOOR_ORIGIN_SHAPE_EXTENTS*2.0f;
		setXDimension(tmXDim);
		setYDimension(tmYDim);
		setZDimension(tmZDim);
		
		// Each dimension attribute is optional. It is updated only when the type defines it;
		// otherwise only the entity's own dimension is set.
		if (getAttributeObject("XDimension") != null)
		{
			((FloatAttribute) getAttributeObject("XDimension")).setCurrentValue(tmXDim);
		}
	
		if (getAttributeObject("YDimension") != null)
		{
			((FloatAttribute) getAttributeObject("YDimension")).setCurrentValue(tmYDim);
		}
	
		if (getAttributeObject("ZDimension") != null)
		{
			((FloatAttribute) getAttributeObject("ZDimension")).setCurrentValue(tmZDim);
		}
		setGeometricCenterPointLocal(new Point3f(0, 0, 0));
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Overload to get myFloor to see we changed
	 */
	public void setBasePoint(float x, float y, float z)
	{
		// The floor is flagged before the move, so every base point change marks it modified,
		// including moves from addToSolution and the editor. Nothing is flagged until myFloor has
		// been set.
		if(myFloor != null)
		{
			myFloor.setModified(true);
		}
		
		super.setBasePoint(x, y, z);
	}
	// ======================================================================
	// ======================================================================
	/**
	 *  Moves the origin when its world X or Y attribute is edited.
	 */
	public void applyChangesFromEditor(String attID, PossibleValue origPossOpt,
			Collection<PossibleValue> allPossOpts, Collection<String> rowValues, String actionCommand)
	{
		super.applyChangesFromEditor(attID, origPossOpt, allPossOpts, rowValues, actionCommand);
		
		// Attribute ids are compared without regard to case. Any other attribute gets only the
		// super handling.
		if(attID.equalsIgnoreCase("BasicFloorOriginWorldX") || attID.equalsIgnoreCase("BasicFloorOriginWorldY"))
		{
			// see what values are put: use them.
			updateOriginLocationFromAttributes();
		}
		
	}
	// ======================================================================
	// ======================================================================
	/**
	 * We have some X and Y here: decide what to do with them.
	 */
	private void updateOriginLocationFromAttributes()
	{
		// We have new X and Y attributes.
		
		float tmX = getAttributeValueAsFloat("BasicFloorOriginWorldX");
		float tmY = getAttributeValueAsFloat("BasicFloorOriginWorldY");
		Point3f newOriginWS = new Point3f(tmX, tmY, 0.0f);
		
		// convert this to my parent's local space
		// then make that my new origin.
		myFloor = getMyFloor();
		if(myFloor != null)
		{
			
			// now use these values.
			Point3f tmConvertedOrigin = MathUtilities.convertSpaces(newOriginWS, myFloor.getEntWorldSpaceMatrix());
			setBasePoint(tmConvertedOrigin);
			calculate();
			myFloor.setModified(true);
		}
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Yup: we're a floor origin.
	 */
	@Override
	public String getAttributeExplorerCategory()
	{
		return "Floor Origin";
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Try to set these attributes and snap.
	 */
	public void solve()
	{
		// In a main solution, an origin with no floor ancestor destroys itself.
		if(getMainSolution() != null && getMyFloor() == null)
		{
			// I have nowhere to go.
			destroy();
		}
		
		super.solve();
		
		// figure out World X and Y.
		Point3f wsOrigin = getBasePointWorldSpace();
		FloatAttribute XWS = (FloatAttribute)getAttributeObject("BasicFloorOriginWorldX");
		XWS.setCurrentValue(wsOrigin.x);
		
		FloatAttribute YWS = (FloatAttribute)getAttributeObject("BasicFloorOriginWorldY");
		YWS.setCurrentValue(wsOrigin.y);
		
	}
	// ======================================================================
	// ======================================================================
	/**
	 * The origin does not count towards the auto floor bounds.
	 */
	@Override
	public boolean contributeToAutofloorBounds()
	{
		return false;
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Not drawn in 3D.
	 */
	public boolean draw3D()
	{
		// 3D printable?  Nah.  Not going to be a part of the solution you need.
		return false;
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Add this point as a snappable element because I want to snap things to it.
	 * I really don't want them snapping to me,
	 */
	protected SimpleSnapper addSimpleSnappables(boolean publicTarget, SimpleSnapper snapper)
	{
		// The origin is always offered as a public target, whatever value the caller passes.
		snapper = super.addSimpleSnappables(true, snapper);
		
		
		
		// The rule sits at the base point, local (0,0,0). It pairs with the target added under the
		// same FLOOR_ORIGIN_SNAP_ID in addSimpleSnapTargets.
		snapper.addPointToPointSnapRule(FLOOR_ORIGIN_SNAP_ID,
									new Point3f(0.0f, 0.0f, 0.0f),
									new Float(0.0f),
									10.0f,
									true,
									true,
									false);
		return snapper;
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Snap id shared by the snap rule and the snap target.
	 */
	public static final String FLOOR_ORIGIN_SNAP_ID = "Floor_Origin_Snap_ID";
	// ======================================================================
	// ======================================================================
	/**
	 * SNAPPPP to the ground
	 */
	protected void addSimpleSnapTargets(SimpleSnapTargetCollection snapTargets)
	{
		super.addSimpleSnapTargets(snapTargets);
		
		// The target is raised 1.5 along local z above the base point and converted to world space
		// before it is registered.
		Point3f lowPoint = new Point3f(0.0f, 0.0f, 1.5f);
		Point3f worldSpaceTarget = convertPointToWorldSpace(lowPoint);
		
		snapTargets.addWorldSpaceSnapPoint(FLOOR_ORIGIN_SNAP_ID,
				worldSpaceTarget,
				new Float(0.0f));
	}
	// ======================================================================
	// ======================================================================
	/**
	 * We can't delete the origin.
	 */
	@Override
	public boolean isUserDeletable()
	{
		return false;
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Because we're a floor entity, we need to know if any of this is an auto floor.
	 * @return
	 */
	private boolean isAutoFloor()
	{
		BasicFloor retval = getMyFloor();
		if(retval != null)
		{
			return retval.isAutoFloor();
		}
		return false;
	}
	// ======================================================================
	// ======================================================================
	/**
	 * On an auto floor we need to force-hide the position of this thing.
	 */
	public boolean shouldShowAttribute(String attID)
	{
		// On an auto floor only the world X/Y attributes are hidden. Every attribute shows on
		// other floors or when there is no floor.
		if(isAutoFloor())
		{
			if(("BasicFloorOriginWorldX".equals(attID)) ||
				("BasicFloorOriginWorldY".equals(attID)) )
				{
					return false;
				}
		}
		return true;
	}
	// ======================================================================
	// ======================================================================
	/**
	 * The origin doesn't need the user tag attribute.
	 */
	@Override
	protected boolean needUserTag1OTFAttribute()
	{
		return false;
	}
}
