package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.industry.walls.AbstractIntersection;

/**
 * The middle man between detail functionality and commands and anything else to
 * create details
 */
public class PlanDetailUtility
{
	//statics only
	private PlanDetailUtility(){}

	/**
	 * Returns the first selected PlanDetailPaintable, skipping null entries, or null if there is
	 * none. The cast assumes such paintables are EntityObjects.
	 */
	public static EntityObject getValidEntityForDetailPlan(Solution solution)
	{
		for (Selectable entity: solution.getSelectedEntities())
		{
			if (entity == null)
				continue;

			if (entity instanceof PlanDetailPaintable )
				return (EntityObject)entity;
		}
		return null;
	}

	/**
	 * Creates a solved plan detail wrapped in a foster parent
	 * @param location			local location of the detail
	 * @param entity			owner of the detail
	 * @param scale				scale of the detail
	 * @return the foster parent holding the detail
	 */
	public static FosterParentEntity getFosterParentForDetailPlan(Point3f location, EntityObject entity, float scale)
	{
		return getFosterParentForDetailPlan(location, entity, scale, false);
	}

	/**
	 * The owner must be a TransformableEntity. The detail is solved before being placed under the
	 * foster parent, whose real parent is the owner.
	 */
	public static FosterParentEntity getFosterParentForDetailPlan(Point3f location, EntityObject entity, float scale,
		boolean findAdditionalEntities)
	{
		TypeObject planType = Solution.typeObjectByName("PlanDetailType");

		PlanDetailEntity planEntity = new PlanDetailEntity("Plan Detail", planType, (TransformableEntity)entity);
		planEntity.setFindAdditionalEntities(findAdditionalEntities);
		planEntity.setScale(scale);
		planEntity.setBasePoint(location.x, location.y, location.z);
		planEntity.solve();

		FosterParentEntity foster = new FosterParentEntity("FosterParent for: " + planEntity);
		foster.setRealParentEntity(entity);
		foster.addToTree(planEntity);
		foster.solve();
		return foster;
	}

	public static PlanDetailEntity getPlanDetail(Point3f location, PlanDetailPaintable entity, float scale)
	{
		return getPlanDetail(location, entity, scale, false);
	}

	/**
	 * Unlike the foster variant, this does not solve the detail. It only marks it modified.
	 */
	public static PlanDetailEntity getPlanDetail(Point3f location, PlanDetailPaintable entity, float scale,
		boolean findAdditionalEntities)
	{
		TypeObject planType = Solution.typeObjectByName("PlanDetailType");

		PlanDetailEntity planEntity = new PlanDetailEntity("Plan Detail", planType, (TransformableEntity)entity);
		planEntity.setFindAdditionalEntities(findAdditionalEntities);
		planEntity.setScale(scale);
		planEntity.setBasePoint(location.x, location.y, location.z);
		planEntity.setModified(true);

		return planEntity;
	}

	/**
	 * Collects selected paintables in iteration order; the result is empty when nothing qualifies.
	 */
	public static Collection<PlanDetailPaintable> getSelectedPlanDetailPaintables(Solution solution)
	{
		Collection<PlanDetailPaintable> paintables = new Vector<PlanDetailPaintable>();
		Iterator iter = solution.getSelectedEntityIterator();
		while (iter.hasNext())
		{
			// for each selected entity
			Object selectedObj = iter.next();
			if (selectedObj instanceof PlanDetailPaintable)
			{
				// if the selected object is a plan detail
				// paintable, add it to the list
				paintables.add((PlanDetailPaintable)selectedObj);
			}
		}

		return paintables;
	}
	/**
	 * Every detail's conflict flag and matched list is reset first, so a detail that lost its
	 * matches keeps no stale state. Details without a marker number are never grouped.
	 */
	public static void calculateMatchedDetails(Solution solution)
	{
		// build up a map of plan detail ids and the detail(s) with that id
		boolean matchedDetailsExist = false;
		Map map = new HashMap();
		Iterable<PlanDetailEntity> details = NodeAspectUtilities.getFilteredChildren(
			solution, new EntityClassFilter(PlanDetailEntity.class), Integer.MAX_VALUE);

		for (PlanDetailEntity detail : details)
		{
			detail.setHasPlanDetailConflicts(false);
			detail.setMatchedDetails(null);

			Integer markerNumber = detail.getMarkerNumber();
			if (markerNumber != null)
			{
				ArrayList<PlanDetailEntity> listOfDetails = (ArrayList<PlanDetailEntity>) map.get(markerNumber);
				if (listOfDetails == null)
				{
					listOfDetails = new ArrayList<PlanDetailEntity>();
					map.put(markerNumber, listOfDetails);
				}
				else
				{
					// Set when a second detail shares a marker number. If no marker repeats, the
					// grouping pass below is skipped.
					matchedDetailsExist = true;
				}
				listOfDetails.add(detail);
			}
		}

		// for all matched details, update the details accordingly
		if (matchedDetailsExist)
		{
			Collection<ArrayList<PlanDetailEntity>> listsOfMatchedDetails = map.values();
			for (ArrayList<PlanDetailEntity> matchedDetails : listsOfMatchedDetails)
			{
				int size = matchedDetails.size();
				// Only groups of two or more are handled. Every member gets the same list
				// instance, and all members are flagged if any pair conflicts.
				if (size > 1)
				{
					boolean hasConflict = hasConflict(matchedDetails);
					for (PlanDetailEntity matchingDet : matchedDetails)
					{
						matchingDet.setMatchedDetails(matchedDetails);
						if (hasConflict)
						{
							matchingDet.setHasPlanDetailConflicts(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Compare all detail entities to each other on a pairwise basis
	 *
	 * @param matchedDetails
	 * @return true if any two details have different compare keys
	 */
	private static boolean hasConflict(ArrayList<PlanDetailEntity> matchedDetails)
	{
		// Pairwise comparison, O(n²), skipping a detail against itself. Returns true at the first
		// differing pair.
		for (PlanDetailEntity det1 : matchedDetails)
		{
			String det1CompareKey = getCompareKey(det1);
			for (PlanDetailEntity det2 : matchedDetails)
			{
				if (det1 == det2)
					continue;
				String det2CompareKey = getCompareKey(det2);
				if (!det1CompareKey.equals(det2CompareKey))
					return true;

			}
		}
		return false;
	}

	/**
	 * A parent that is not an AbstractIntersection yields "". Such a detail conflicts with any
	 * intersection detail that has a non-empty key.
	 */
	private static String getCompareKey(PlanDetailEntity detail)
	{
		String compareString = "";
		IceEntity detailParent = detail.getParentForDetail();
		if (detailParent instanceof AbstractIntersection)
		{
			AbstractIntersection lI = (AbstractIntersection) detailParent;
			compareString = lI.getPlanDetailCompareKey();
		}
		return compareString;
	}

}
