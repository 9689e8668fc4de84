package com.dalmedex.icebox.icereality.calibration;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.SnappingRule;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.dalmedex.icecore.move.moveaids.snap.DefaultSimpleSnapAspect;

/**
 * Snap aspect for calibration markers that adds rules snapping the marker origin onto "Lanmerex_Wall"
 * targets.
 */
public class CalibrationMarkerSimpleSnapAspect extends DefaultSimpleSnapAspect {
	private static String CALIBRATION_MARKER_SNAP_ID = "CalibrationMarkerSnapID";
	
	private TransformableEntity originEntity;
	
	public CalibrationMarkerSimpleSnapAspect(TransformableEntity originEntity) {
		super(originEntity);
		this.originEntity = originEntity;
	}
	
	@Override
	protected SimpleSnapper addSimpleSnappables(boolean isMovingWholeTree, SimpleSnapper snapper) {
		
		// Always passes true, so the marker snaps as a whole tree whatever the caller asked.
		snapper = super.addSimpleSnappables(true, snapper);
		
		// Add an additional snap rule for when the marker is hovering over a wall in the solution
		snapper.addPointToPointSnapRule("Lanmerex_Wall", new Point3f(0.0f, 0.0f, 0.0f), 0.0f, 5.0f*SnappingRule.qualityTreshold, true, true);
		
		return snapper;
	}
	
	@Override
	protected SimpleSnapper addSimpleSnappablesThatDoNotFilterOccupiedTargets(boolean isMovingWholeTree, SimpleSnapper snapper) {
		
		snapper = super.addSimpleSnappablesThatDoNotFilterOccupiedTargets(true, snapper);
		
		// Point-to-line rule on walls, with tolerance five times qualityTreshold, matching the
		// point-to-point rule.
		snapper.addPointToLineSnapRule("Lanmerex_Wall", new Point3f(0.0f, 0.0f, 0.0f), 0.0f, 5.0f*SnappingRule.qualityTreshold, true, true, false);
		
		return snapper;
	}
}
