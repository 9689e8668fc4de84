/*
 * Lays out the arch segments of one sub-line from left to right along its local x axis.
 * generateSegmentLenghtArray asks for a single span covering the whole length. setUpFinalSegments
 * then fills that length by mixing fixed segments from the bucket manager's fix bucket with fill
 * segments. Fill segments are reused from the unmodified bucket or newly created. Each placed
 * segment is added to the sub-line's tree, positioned at the running offset and numbered in order.
 */
package net.dalmedex.icecore.basemodule.baseclasses.architecture.utilities;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.BasicArchSegment;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicSegmentBucket;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicSubIlineSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SegmentSolveBucket;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SubILineBucketManager;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;

public class BasicArchSubWallSolver extends BasicSubIlineSolver{

	
	public BasicArchSubWallSolver(SubILineBaseInterface p_subILine)
	{
		super(p_subILine);
	}
	/**
	 * Arch sub-walls are not split ahead of time, so the only length returned is the full one.
	 */
	@Override
	public Vector<Float> generateSegmentLenghtArray(float p_total_length,
			SegmentSolveBucket p_fix) {
		Vector<Float> lengthOfSegments = new Vector<Float>();
		lengthOfSegments.add(p_total_length);
		return lengthOfSegments;
	}
	@Override
	protected void setUpFinalSegments(
			SubILineBucketManager p_bucketManager,
			Vector<Float> p_lengthOfSegments,
			Vector<Float> p_lengthOfModSegments) 
	{
			int assemblyIndex = 0;
			BasicArchSegment segment = null;
			float segmentWidth = 0;
			SegmentSolveBucket fb = p_bucketManager.getFixBucket();
			float used_space = 0;
			// Free length left for fill segments once all fixed lengths are reserved; zero means
			// no room remains or nothing is reserved.
			float remainingDim = subILine.getLength() - p_bucketManager.getTotalLengthOfFixed();
			BasicSegmentBucket moduleBucket = subILine.getBucketGroup().getUnModifiedSegments();
			while (used_space < subILine.getLength())
			{
				segment = null;

				//first check to see if we have any fixed segments that should be place now
				if (fb.size() > 0)
				{
					float width = fb.firstKey();
					// The fix bucket's first key is the offset where the next fixed segment
					// belongs; a negative key, an offset already reached, or no free length left
					// places it now.
					if (remainingDim == 0 || width < 0 || used_space >= width)
					{
						segment = (BasicArchSegment) fb.remove(fb.firstKey());
					}
				}

				if (segment == null)
				{
				
					if (moduleBucket.size() > 0)
					{
						segment =  (BasicArchSegment) moduleBucket.remove(moduleBucket.firstKey());
					} 
					else
					{
						segment = new BasicArchSegment("Arch Segment", Solution.typeObjectByName("BasicArchSegmentType"));
					}
				}

				//don't arbitrarily scale fill segments
				FloatAttribute wall_segment = (FloatAttribute) segment.getAttributeObject("ArchSegmentWidth");
				if (wall_segment != null)
				{
					segmentWidth = wall_segment.getCurrentValue();
					segment.setXDimension(segmentWidth);
				}
				else
				{
					segmentWidth = subILine.getLength();
					if (fb.size() > 0)
					{
						segmentWidth = fb.firstKey();
					}
					segmentWidth = segmentWidth - used_space;
					if (segmentWidth > remainingDim && remainingDim != 0)
					{
						segmentWidth = remainingDim;
					}
					remainingDim = remainingDim - segmentWidth;
					segment.setXDimension(segmentWidth);
				}
				
				subILine.addToTree(segment);

				segment.setBasePoint(new Point3f(used_space,0,0));
				segment.setRotationVector(0,0,0);

				segment.setAssemblyIndex(assemblyIndex++);
				// The loop only moves forward by each segment's own length, so the next base point
				// follows directly from it.
				used_space += segment.getLength();
			}
		}
}
