/*
 * Represents the hardware at a point where two panel segments meet, linked to its previous and
 * next segment through the setters. getHighestSegment picks whichever side's first panel segment
 * is taller and caches that choice. The connection height is stored in the Panel_Height_Indicator
 * attribute as a rounded string. solve reapplies the current option and validates child types only
 * when the entity has been modified. The entity cannot be moved in 2D, and its parent is checked
 * against sub-iline and general intersection interfaces.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Iterator;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.ValidationUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSubILine;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;

public class BasicFrameToFrameConnectionHW extends TransformableEntity
{
	/**
	 * The panel that is before the framechange. Use getPreviousSegment() to get
	 * it.
	 */
	Segment	previous	= null;
	/**
	 * The panel that is after the frame change. Use getNextSegment() to get it.
	 */
	Segment	next		= null;
	/**
	 * The panel that is the capped side for this hw.
	 */
	Segment	highestSegment = null;

	/**
	 * The named point is registered here so later code can look it up by name. Moving in 2D is
	 * switched off, and stopMove2D only clears the selection.
	 */
	public BasicFrameToFrameConnectionHW( String id, TypeObject type, OptionObject option )
	{
		super( id, type, option );
		setupNamedPoints();
		// set move2D to not allowed.
		setMove2DAllowed( false );
	}

	public BasicFrameToFrameConnectionHW buildClone( BasicFrameToFrameConnectionHW clone )
	{
		super.buildClone( clone );
		return clone;
	}

	public BasicFrameToFrameConnectionHW buildClone2( BasicFrameToFrameConnectionHW clone )
	{
		super.buildClone2( clone );
		return clone;
	}

	public Object clone()
	{
		return buildClone( new BasicFrameToFrameConnectionHW( getId(), currentType, currentOption ) );
	}

	public EntityObject buildFrameClone( BasicFrameToFrameConnectionHW clone, EntityObject template )
	{
		super.buildFrameClone( clone, template );
		return clone;
	}

	public void setConnectionHeight( float currentHeight )
	{
		// Math.round rounds to the nearest whole number before the string conversion, so 35.5
		// becomes "36" and 35.4 becomes "35".
		String heightStr = Math.round( currentHeight ) + "";
		applyChangesForAttribute( "Panel_Height_Indicator", heightStr );
	}

	public void solve()
	{
		// The option and child types are refreshed only after a modification, and before
		// super.solve, so they are already in place when the base solve runs.
		if( isModified() )
		{
			modifyCurrentOption();
			validateChildTypes();
		}
		super.solve();
	}

	public String getPropertyEditorCategoryDefault()
	{
		return "Panels";
	}

	protected void setupNamedPoints()
	{
		addNamedPoint( "SpinePostCenterTop", new Point3f() );
	}

	public void setPreviousSegment( Segment panel )
	{
		previous = panel;
	}

	public void setNextSegment( Segment panel )
	{
		next = panel;
	}

	public Segment getPreviousSegment()
	{
		return previous;
	}

	public Segment getNextSegment()
	{
		return next;
	}

	public void setHighestSegment( Segment segment )
	{
		highestSegment = segment;
	}

	public Segment getHighestSegment()
	{
		// Once set, whether through the setter or by the comparison below, the cached segment is
		// returned without checking the neighbours' heights again.
		if( highestSegment != null )
		{
			return highestSegment;
		}

		if( previous != null && next != null )
		{
			// A side with no sub-iline, or with an empty segment map, keeps height 0. The other
			// side then wins whenever its height is positive.
			float higherHeight = 0;
			float lowerHeight = 0;

			BasicPanelSubILine subILine = (BasicPanelSubILine) previous.getPanelSubILine();
			if( subILine != null )
			{
				// Only the first segment that the map's iterator yields stands for that side's
				// height.
				Iterator iter = subILine.getSegmentMap().values().iterator();
				if( iter.hasNext() )
				{
					PanelSegmentInterface bps = (PanelSegmentInterface) iter.next();
					higherHeight = bps.getHeight();
				}
			}

			subILine = (BasicPanelSubILine) next.getPanelSubILine();
			if( subILine != null )
			{
				Iterator iter = subILine.getSegmentMap().values().iterator();
				if( iter.hasNext() )
				{
					PanelSegmentInterface bps = (PanelSegmentInterface) iter.next();
					lowerHeight = bps.getHeight();
				}
			}

			// For example, previous at 65 and next at 42 picks previous. Equal heights leave the
			// cache null, so the comparison runs again on the next call.
			if( higherHeight > lowerHeight )
			{
				highestSegment = previous;
			}
			else if( higherHeight < lowerHeight )
			{
				highestSegment = next;
			}
		}
		return highestSegment;
	}

	public int getNumOfProritiesNeedToCheckToShowWarning252()
	{
		return 1;
	}

	protected boolean validateEntityParent()
	{
		// The parent must pass the base check first. Only then is it checked against the sub-iline
		// and general intersection interfaces.
		boolean isValid = super.validateEntityParent();
		if( isValid )
		{
			isValid = ValidationUtilities.validateParentIsCorrectClass( this, SubILineBaseInterface.class, GeneralIntersectionInterface.class );
		}
		return isValid;
	}

	public void stopMove2D( Solution solution )
	{
		setSelected( false, solution );
	}
}
