/*
 * Re-lays out existing elevation groups at a new location and carries their previously linked plan
 * details along. The user picks a location, where cancelling aborts, and an optional return point.
 * Every plan detail in the solution is indexed by marker number, and each elevation claims one
 * detail whose marker is the negative of its elevation number. The groups and matches are then
 * handed to AddMultipleNonRedundantElevations.layoutElevations. getDuplicateElevationGroups
 * supplies the groups from a warning on a selected elevation.
 */
package net.dalmedex.industry.walls.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.PlanInteractor;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.warnings.WarningReason4006;
import net.lanmerex.utilities.ElevationGrouper.ElevationGroup;

public class RecreateMultipleNonRedundantElevations extends Command {
	private AppView appView;
	/**
	 * Groups to reposition; the constructor does not check for null.
	 */
	private Collection<ElevationGroup> groups;

	public RecreateMultipleNonRedundantElevations(AppView appView, Collection<ElevationGroup> groups) {
		super(appView.getCommandIteractor(), true);
		this.appView = appView;
		this.groups = groups;
	}

	protected boolean doAction() {
		PlanInteractor pi = this.appView.getPlanInteractor();
		Point3f basePoint = pi.getPoint("Select Location");
		if (basePoint == null) {
			return false;
		}

		Point3f edgePoint = pi.getPoint("Select Return Point (cancel for none)");

		// The queue is filled before any matching so that each detail is handed out to at most one
		// elevation across all groups.
		PlanDetailQueue queue = new PlanDetailQueue();
		queue.fill(solution.getChildrenByClass(PlanDetailEntity.class, true, true));

		Map<ElevationEntity, PlanDetailEntity> planDetailMap = new HashMap<ElevationEntity, PlanDetailEntity>();
		for (ElevationGroup group : groups) {
			findMatchedPlanDetails(queue, planDetailMap, group.elevations);
		}
		AddMultipleNonRedundantElevations.layoutElevations(basePoint, edgePoint, groups, planDetailMap, this.getSolution());
		this.solution.solve();
		this.solution.fireModelEvents();
		return true;

	}

	/**
	 * Elevations without a matching detail are left out of the map, so layout moves only the
	 * elevation itself.
	 */
	private void findMatchedPlanDetails(PlanDetailQueue queue, Map<ElevationEntity, PlanDetailEntity> planDetailMap, Collection<ElevationEntity> elevations) {
		for (ElevationEntity elevation : elevations) {
			PlanDetailEntity planDetail = queue.pull(elevation.getElevationNumber());
			if (planDetail != null) {
				planDetailMap.put(elevation, planDetail);
			}
		}

	}

	/**
	 * Buckets plan details by marker number in fill order; details with a null marker are never
	 * indexed.
	 */
	class PlanDetailQueue {
		Map<Integer, ArrayList<PlanDetailEntity>> queue;

		PlanDetailQueue() {
			queue = new HashMap<Integer, ArrayList<PlanDetailEntity>>();
		}

		void fill(Collection<PlanDetailEntity> planDetails) {
			for (PlanDetailEntity planDetail : planDetails) {
				Integer markerNumb = planDetail.getMarkerNumber();
				if (markerNumb != null) {
					ArrayList<PlanDetailEntity> details = queue.get(markerNumb);
					if (details == null) {
						details = new ArrayList<PlanDetailEntity>();
						queue.put(markerNumb, details);
					}
					details.add(planDetail);
				}
			}
		}

		/**
		 * Looks up the negated number because layout stores negative counts as markers, so
		 * elevation 5 reads bucket -5. It removes the first entry, so shared markers are served in
		 * fill order, and it returns null once a bucket is empty.
		 */
		PlanDetailEntity pull(int markerNumb) {
			ArrayList<PlanDetailEntity> entries = queue.get(-markerNumb);
			if (entries != null && entries.size() > 0) {
				return entries.remove(0);
			}
			return null;
		}
	}

	/**
	 * Returns the groups of the first selected elevation carrying this warning whose matched
	 * detail count equals the total selected entity count; otherwise null, which callers must
	 * handle.
	 */
	public static Collection<ElevationGroup> getDuplicateElevationGroups(Solution solution) {
		Collection<ElevationEntity> selectedElevations = solution.getSelectedEntitiesByClass(ElevationEntity.class, true);
		for (ElevationEntity selectedElevation : selectedElevations) {
			WarningReason4006 warning = selectedElevation.getWarningByClass(WarningReason4006.class);
			if (warning != null) {
				if (selectedElevation.getMatchedDetails() != null && solution.getSelectedEntityCount() == selectedElevation.getMatchedDetails().size()) {
					return warning.getElevationGroups();
				}
			}
		}
		return null;
	}
}
