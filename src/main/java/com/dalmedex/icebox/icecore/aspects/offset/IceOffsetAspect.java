package com.dalmedex.icebox.icecore.aspects.offset;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;

/**
 * An IceEntity that implements this interface will have an offset or outline around it that is visualized by the renderer
 * and can be manipulated by the user.</br>
 * </br>
 * Some examples:</br> 
 * <ul>
 * <li> An entity receiving validation that will be a panel can have a offset suggestion asking for a gap. </li>
 * <li> A door might have exactly one gap that it can provide. </li>
 * <li> A shelf would require it's ancestries offsets in order to draw a gap around it's ancestor. </li>
 * </ul>
 * 
 * An aspect implementing this offset interface would tell the renderer to draw some sort of outline around the host or it's parent
 * (whatever the most relevant entity for that aspect implementation) and then the renderer handles how the gap is drawn or maipulated.  
 */
public interface IceOffsetAspect 
		extends IceAspect, IceAspectInitialization
{	
	/**
	 * @return the entity that should offset.  By default this is the host.
	 * Sub-classes might wish to override this method to provide a child entity that will do the actual offsetting
	 * but have the result given back to this aspect (e.g. a panel accepting a door).
	 */
	IceEntity getEntityToOffset();
	
	/**
	 * @return true if the host of this aspect should be offset.  That could be falsified due to proviso aspects, etc.
	 */
	boolean canOffset();
	
	/**
	 * Translate the base point of the offset.  This method is for the renderer to digest any input the user provides.  
	 * 
	 * @param translateX the x translate amount
	 * @param translateY the y translate amount
	 */
	void translateBasePoint(float translateX, float translateY);
	
	Point3f getStartPoint();
	Point3f getEndPoint();
	
	/**
	 * True only when exactly one entity is selected and it carries an offset aspect whose
	 * canOffset is true.
	 */
	static boolean containsOffsetable(Solution solution)
	{
		return IceOffsetAspect.getOffsetable(solution, true) != null;
	}
	
	/**
	 * Returns the first aspect found whose canOffset is true, or null. With selectedOnly, only a
	 * single selected entity is considered, and any other selection count yields null. Otherwise
	 * the entities from NodeAspectUtilities.getChildren are scanned in order.
	 */
	static IceOffsetAspect getOffsetable(Solution solution, boolean selectedOnly)
	{
		IceOffsetAspect offsetAspect = null;
		if (selectedOnly == true)
		{
			// we have a selected entity, does it allow offsetting?
			if (solution.getSelectedEntityCount() == 1)
			{
				for (IceEntity selectedEntity : solution.getSelectedIceEntities())
				{
					// findAspect can return null, so entities without an offset aspect are skipped
					// rather than failing.
					IceOffsetAspect currentAspect = selectedEntity.findAspect(IceOffsetAspect.class);
					if (currentAspect != null && currentAspect.canOffset())
					{
						offsetAspect = currentAspect;
						break;
					}
				}
			}
		}
		else
		{			
			for (IceEntity child : NodeAspectUtilities.getChildren(solution))
			{
				IceOffsetAspect currentAspect = child.findAspect(IceOffsetAspect.class);
				if (currentAspect != null && currentAspect.canOffset())
				{
					offsetAspect = currentAspect;
					break;
				}
			}
			
		}
		return offsetAspect;
	}
}
