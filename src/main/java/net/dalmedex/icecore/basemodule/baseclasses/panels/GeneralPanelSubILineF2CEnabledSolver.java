/*
 * Solves a panel sub-iline whose segments may include a feet-to-ceiling piece. When the sub-iline
 * is modified, the inherited solve runs, and validateSegments builds a generator from the
 * sub-iline's validator, comparator, maximum stack count and maximum stack height to pick one best
 * record for the current length. The chosen record becomes segments through the bucket manager,
 * placed bottom to top: base, then each stacking length, then the first F2C length. Panel order is
 * adjusted afterwards for BasicPanelSubILine instances.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicSubIlineSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.PanelSubILineBucketManager;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SubILineBucketManager;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;

/**
 * Solves a PanelSubILine with Feet to Ceiling Components
 */

public class GeneralPanelSubILineF2CEnabledSolver extends BasicSubIlineSolver{

	public GeneralPanelSubILineF2CEnabledSolver(PanelSubILineInterface psili) {
		super(psili);
	}

	public void solve(Vector<Float> segmentLens) {
		if (subILine.isModified()){
			super.solve(segmentLens);
			if (subILine instanceof BasicPanelSubILine) {
				((BasicPanelSubILine) subILine).adjustPanelOrder();
			}
		}
	}
	
	protected PanelSegmentLensRecord generateSegmentLenghtArray(float subILineLength) {
		PanelSubILineInterface psili = (PanelSubILineInterface)subILine;
		
		PanelSegmentLensRecordValidatorInterface validator = psili.getPanelSegmentLensRecordValidator();
		PanelSegmentLensRecordComparatorInterface comparator = psili.getPanelSegmentLensRecordComparator();
		int maxStackNumber = psili.getMaxStackNumber();
		float maxStackingHeight = psili.getMaxStackHeight();
		
		GeneralPanelSegmentLengthsF2CEnabledGenerator generator = new GeneralPanelSegmentLengthsF2CEnabledGenerator((PanelSubILineInterface)subILine, validator, comparator, maxStackNumber, maxStackingHeight);
		return generator.getSegmentLengths(subILineLength);
	}

	@Override
	protected void validateSegments(Vector<Float> segmentLengths) {
		// Order matters: the remainder is handled and the manager initialized before segments are
		// placed, and fixed segments are cleaned and the manager finalized only after all
		// placements. Without a manager nothing is placed and only an error line is printed.
		subILine.handleRemainder();
		
		// get bucket manager
		SubILineBucketManager bucketManager = subILine.getBucketManager();
		if (bucketManager != null) {
			bucketManager.initializeManager();

			float subILineLength = subILine.getLength();
			// fitting the segmentLengths into the buckets
			PanelSegmentLensRecord bestRecord = generateSegmentLenghtArray(subILineLength);
			setUpFinalSegments(bucketManager, bestRecord);
			
			bucketManager.cleanFixedSegments();
			bucketManager.finalizeManager();
		} else {
			System.err
					.println("CANNOT validate segments. Bucketgroup is not found!");
		}
	}
	
	/**
	 * insert the predetermined segments into SubILine with new base point and length value.
	 */
	protected void setUpFinalSegments(SubILineBucketManager manager, PanelSegmentLensRecord record){
		int assemblyIndex = 0;
		float currentBase = 0.0f;
		PanelSubILineBucketManager panelManager = (PanelSubILineBucketManager)manager;
		// Each base point is the running sum of the lengths of the segments actually returned, not
		// the requested ones, so a returned segment of a different length shifts every later one.
		// Example: a base of 30 returned as 32 puts the first stacking segment at 32. Assembly
		// indexes run 0, 1, 2 in placement order.
		float currentLen = setUpSegment(panelManager, record.baseSegmentLen, "Base", currentBase, assemblyIndex++);
		currentBase += currentLen; 
		if (record.getStackSize()>0){
			for (float stackLen: record.stackingSegmentLens){
				currentLen = setUpSegment(panelManager, stackLen, "Stacking", currentBase, assemblyIndex++);;
				currentBase += currentLen; 
			}
		}
		if (record.hasF2C()) {
			currentLen = setUpSegment(panelManager, record.f2cSegmentLens.get(0),
					"F2C", currentBase, assemblyIndex++);
			currentBase += currentLen;
		}
	}
	
	private float setUpSegment(PanelSubILineBucketManager panelManager, float segLen, String type, float segBase, int assemlyIndex){
		PanelSegmentInterface segment = panelManager.findNextSegment(segLen, segBase, type);
		subILine.addToTree((EntityObject) segment);

		segment.setRotationVector(0, 0, 0);
		segment.setBasePoint(segBase, 0, 0);
		segment.setAssemblyIndex(assemlyIndex);
		return segment.getLength();
	}

}
