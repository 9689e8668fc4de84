/*
 * Solves a panel sub-iline from a flat list of lengths. When the sub-iline is modified, the
 * inherited solve runs, and validateSegments asks a GeneralPanelSegmentLengthsGenerator for
 * lengths matching the current sub-iline length, then places them bottom to top through the bucket
 * manager between its initialize and finalize calls. Panel order is adjusted afterwards for
 * BasicPanelSubILine instances.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicSubIlineSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SegmentSolveBucket;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SubILineBucketManager;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;

/**
 * This class solves a ILine or SubILine with Panels
 */

public class GeneralPanelSubILineSolver extends BasicSubIlineSolver {

	public GeneralPanelSubILineSolver(SubILineBaseInterface silbi) {
		super(silbi);
	}

	public void solve(Vector<Float> segmentLens) {
		if (subILine.isModified()) {
			super.solve(segmentLens);
			if (subILine instanceof BasicPanelSubILine) {
				((BasicPanelSubILine) subILine).adjustPanelOrder();
			}
		}
	}

	@Override
	public Vector<Float> generateSegmentLenghtArray(float subILineLength,
			SegmentSolveBucket firstBucket) {
		GeneralPanelSegmentLengthsGenerator generator = new GeneralPanelSegmentLengthsGenerator((PanelSubILineInterface)subILine, true);
		return generator.getSegmentLengths(subILineLength);
	}

	@Override
	protected void validateSegments(Vector<Float> segmentLengths) {
		subILine.handleRemainder();
		
		// get bucket manager
		SubILineBucketManager bucketManager = subILine.getBucketManager();
		if (bucketManager != null) {
			bucketManager.initializeManager();

			float subILineLength = subILine.getLength();
			// fitting the segmentLengths into the buckets
			setUpFinalSegments(bucketManager, generateSegmentLenghtArray(subILineLength, bucketManager.getFixBucket()), segmentLengths);

			bucketManager.cleanFixedSegments();
			bucketManager.finalizeManager();
		} else {
			System.err
					.println("CANNOT validate segments. Bucketgroup is not found!");
		}
	}

	/**
	 * insert the predetermined segments into SubILine with new base point and
	 * length value.
	 */
	@Override
	protected void setUpFinalSegments(SubILineBucketManager manager,
			Vector<Float> segments, Vector<Float> remainders) {
		int assemblyIndex = 0;
		float currentBase = 0.0f;
		// The loop ends only when findNextSegment shrinks the segments vector it is given. Each
		// found segment is typed Base when it is the first placed and Stacking otherwise, and it
		// is stacked on the running base point.
		while (segments.size() > 0) {
			SegmentBase segment = null;
			float currentLen = 0.0f;
			segment = manager.findNextSegment(segments.get(0), currentBase,
					segments);

			// When no segment is found, nothing is placed and the assembly index does not advance,
			// so the next found segment takes that index and, at index 0, the Base type.
			if (segment != null) {
				subILine.addToTree((EntityObject) segment);

				if (assemblyIndex == 0)
					((PanelSegmentInterface) segment).setTypeIndicator("Base");
				else
					((PanelSegmentInterface) segment).setTypeIndicator("Stacking");

				segment.setRotationVector(0, 0, 0);
				// Base points accumulate the returned lengths. Example: segments of 30 then 60 sit
				// at 0 and 30.
				segment.setBasePoint(currentBase, 0, 0);
				segment.setAssemblyIndex(assemblyIndex++);
				currentLen = segment.getLength();
				currentBase += currentLen;
			}
		}
	}

}
