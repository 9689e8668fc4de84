/*
 * Solver that divides a stair run into equal step segments and places them. Segment lengths come
 * only when the sub-line's parent is an ArchStairILine. The step depth is the parent's horizontal
 * start-to-end distance over its stair total. The run is rounded to whole steps, and the final
 * depth is written back to the stair. setUpFinalSegments then consumes those lengths through the
 * bucket manager. It adds each segment it finds to the tree and stacks them along x, raising each
 * one by a riser height per assembly index.
 */
package net.lanmerex.icelib.archstair;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicSubIlineSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SegmentSolveBucket;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SubILineBucketManager;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;

public class ArchStairSubILineSolver extends BasicSubIlineSolver {

    public ArchStairSubILineSolver(SubILineBaseInterface sili) {
        super(sili);
    }

    public Vector<Float> generateSegmentLenghtArray(float totalLength, SegmentSolveBucket solveBucket) {
        Vector<Float> retSegs = new Vector<Float>();
        ILineInterface pIline = subILine.getMyParentILine();

        // Any other parent leaves the result as an empty vector, so no segment lengths are
        // suggested.
        if(pIline instanceof ArchStairILine) {
            retSegs = calculateStairRunSegmentLengthArray(totalLength, (ArchStairILine)pIline);
        }

        return retSegs;
    }

    private Vector<Float> calculateStairRunSegmentLengthArray(float totalLength, ArchStairILine stair) {
        // make segments to be the length of the step
        float numSteps = stair.getStairTotal();
        Point3f startPoint = new Point3f(stair.getStartPoint3f());
        Point3f endPoint = new Point3f(stair.getEndPoint3f());
        // The z values are zeroed so the distance is horizontal only; a start of (0,0,0) and an
        // end of (3,4,5) give 5, not about 7.07.
        startPoint.z = 0;
        endPoint.z = 0;
        float dist = startPoint.distance(endPoint);
        float segLen = dist / numSteps;

        Vector<Float> retSegs = new Vector();

        if(totalLength> 0) {
            // A leftover longer than 0.01 adds one more step. For example, 95 with a step of 10
            // gives 9 and then 10, while 90.005 stays at 9.
            int divs = (int)(totalLength/segLen);
            if(totalLength-(divs*segLen) > .01f) divs++;
            // A single step returns the whole length as one segment. A length at or under 0.01
            // that is also shorter than one step gives 0 divisions and an empty result.
            if(divs==1) retSegs.add(totalLength);
        if(divs <= 1) return retSegs;

            if(subILine instanceof ArchStairSubILine) {
                // The step is recomputed so the steps fill the length exactly; 95 over 10
                // divisions gives 9.5 each.
                segLen = (totalLength + 0)/divs;

                stair.modifyAttributeValue("Arch_Stair_Segment_Depth", segLen + "");
                int j = 0;
                Object childs[] = ((ArchStairSubILine)subILine).getSortedSegments();
                for(int i = 0; i < childs.length; i++) {
                    if(childs[i] instanceof ArchStairSegment) {

                        ArchStairSegment seg = (ArchStairSegment)childs[i];

                        // Each hard-coded child takes one slot, capped at divs. Every slot gets
                        // the same segLen, so only the count matters.
                        if(seg.isLengthHardcoded()) {
                            j++;
                            if(j > divs) break;
                            retSegs.add(segLen);
                        }
                    }
                }

                // This fills the slots that are left, so the vector always ends with exactly divs
                // entries.
                for(int i = j; i < divs; i++) {
                    retSegs.add(segLen);
                }
            } else {
                segLen = totalLength/divs;
                insertFloatToVector(retSegs, divs, segLen);
            }
        }
        return retSegs;
    }

    /**
     * Appends vlen divs times; a count of zero or less appends nothing.
     */
    private void insertFloatToVector(Vector<Float> segs, int divs, float vlen) {
        try {
            for(;divs>0;--divs) {
                segs.add(vlen);
            }
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(ArchStairSubILineSolver.java,104)[" + e.getClass() + "]: " + e.getMessage());
        }
    }

    public void solve(Vector<Float> segmentLengths) {
        super.solve(segmentLengths);
    }

    protected void setUpFinalSegments(SubILineBucketManager bucketManager,
            Vector<Float> suggestedSegLengths,
            Vector<Float> squeve) {
        float occupiedLength = 0;
        int assCount = 0;
        SegmentBase currentSeg;
        float currentLength = 0;

        // A null list places no segments.
        if (suggestedSegLengths == null) return;

        while (bucketManager.hasFixSegment() || suggestedSegLengths.size() > 0) {
            currentSeg = null;
            currentLength = 0;
            if (suggestedSegLengths.size() > 0) {
                currentLength = suggestedSegLengths.get(0);
            }

            currentSeg = bucketManager.findNextSegment(currentLength, occupiedLength, suggestedSegLengths);

            // The cursor moves past the first suggested length so the next segment starts further
            // along.
            if(currentSeg == null) {
                // no segment was found to insert (maybe it was too big), but there is still
                // something left, so move forward anyway
                occupiedLength += suggestedSegLengths.firstElement();
                continue;
            }

            // since we are going to use it, put it into the tree.  Otherwise we have disconnected instances
            subILine.addToTree((EntityObject)currentSeg);

            ILineInterface parent = subILine.getMyParentILine();

            if(parent != null && parent instanceof ArchStairILine) {
                // Riser height is the stair's incline height offset over its stair total; an
                // offset of 100 with 10 steps gives 10.
                float segmentInclineHeight = (float)((ArchStairILine)parent).getInclineHeightOffset() / ((ArchStairILine)parent).getStairTotal();
                // assCount has not been incremented yet, so the first segment sits at z 0 and the
                // fourth at 3 × 10 = 30.
                currentSeg.setBasePoint(occupiedLength, 0, assCount * segmentInclineHeight);

                ((ArchStairSegment)currentSeg).setZDimension(segmentInclineHeight);
            }

            currentSeg.setAssemblyIndex(assCount++);
            // The cursor advances by the segment's own length, which may differ from the suggested
            // one.
            occupiedLength += currentSeg.getLength();

            // Any overhang past the sub-line end is trimmed; a base x of 95 with a length of 10 on
            // a 100-long sub-line loses 5 from its x dimension.
            float eLength = currentSeg.getBasePoint3f().x + currentSeg.getLength();
            float extra = eLength - subILine.getLength();

            // validate size
            if (extra > 0) {
                currentSeg.setXDimension(currentSeg.getXDimension() - extra);
            }
        }
    }
}
