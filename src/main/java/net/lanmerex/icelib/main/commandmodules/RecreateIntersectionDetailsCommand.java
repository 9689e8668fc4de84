/*
 * Rebuilds the given plan details by making new intersection details for their parent joints and
 * then destroying the old details. The new details come first: the old ones are destroyed, and the
 * solution is solved, only if `AddMultipleIntersectionDetailsCommand.doWork` reports success, so a
 * failed rebuild leaves the old details in place. The two static helpers choose which details to
 * pass in from the current selection.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.industry.walls.ILineJointInterface;

public class RecreateIntersectionDetailsCommand extends Command
{

	private AppView appView;
	private boolean hideDuplicates;
	Collection<PlanDetailEntity> detailsToRecreate;

	public RecreateIntersectionDetailsCommand(AppView appView, boolean hideDuplicates, Collection<PlanDetailEntity> detailsToRecreate)
    {
		super(appView.getCommandIteractor(), true);
    	this.appView = appView;
    	this.hideDuplicates = hideDuplicates;
    	this.detailsToRecreate = detailsToRecreate;
	}

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.main.commandmodules.Command#doAction()
	 */
	@Override
	protected boolean doAction()
	{
		boolean success = false;
		if (detailsToRecreate != null)
		{
			//first recreate the details as if new
			Collection<ILineJointInterface> joints = new ArrayList<ILineJointInterface>();
			for (PlanDetailEntity pde : detailsToRecreate)
			{
				// Details whose parent is not a line joint add no joint here. They are still
				// destroyed below if `doWork` succeeds.
				IceEntity parent = pde.getParentForDetail();
				if (parent instanceof ILineJointInterface)
					joints.add((ILineJointInterface)parent);
			}
			
			if (AddMultipleIntersectionDetailsCommand.doWork(appView, hideDuplicates, joints))
			{
				//then delete the existing details
				for (PlanDetailEntity pde : detailsToRecreate)
				{
					pde.destroy();
				}
				
				//then solve
				solution.solve();
				solution.fireModelEvents();
				
				success = true;
			}
		}
		return success;
	}

	/**
	 * Returns the matched-detail set of the first selected plan detail that has conflicts and
	 * whose match count equals the number of selected entities. For example, three selected
	 * details that all match each other return that set of three. Otherwise the result is null.
	 */
	public static Collection<PlanDetailEntity> getDuplicateIntersectionDetails(Solution solution)
    {
		final Collection entities = solution.getSelectedEntitiesByClass(PlanDetailEntity.class, true);
		for (Iterator i = entities.iterator(); i.hasNext();)
		{
			PlanDetailEntity pde = (PlanDetailEntity)i.next();
			if (pde.getHasPlanDetailConflicts() &&
				pde.getMatchedDetails() != null &&
				solution.getSelectedEntityCount() == pde.getMatchedDetails().size())
			{
				return (Collection<PlanDetailEntity>) pde.getMatchedDetails();
			}
		}
		return null;
    }
    
	
	/**
	 * Collects the selected plan details whose parent is a line joint. It returns null, not an
	 * empty list, when none are found.
	 */
	public static Collection<PlanDetailEntity> getSelectedIntersectionDetails(Solution solution)
	{
		Collection<PlanDetailEntity> selectedPlanDetails = null;
		
		final Collection entities = solution.getSelectedEntitiesByClass(PlanDetailEntity.class, true);
		for (Iterator i = entities.iterator(); i.hasNext();)
		{
			PlanDetailEntity pde = (PlanDetailEntity)i.next();
			
			//we are only doing intersection details for now
			if (pde.getParentForDetail() instanceof ILineJointInterface)
			{
				if (selectedPlanDetails == null)
					selectedPlanDetails = new ArrayList<PlanDetailEntity>();
				selectedPlanDetails.add(pde);
			}
		}
		return selectedPlanDetails;
	}
	
}
