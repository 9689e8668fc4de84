package net.lanmerex.icelib.archwall;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.industry.walls.AbstractSubWall;

/**
 * This is a TreeMap where the key is the World X coordinate of the attached arch segment,
 * and the value is the arch segment
 *
 */
public class ArchSegmentBucket extends TreeMap {

    /**
     * <p>Based on the wall's base point and length, put all of the arch segments inside it that are "desired"
     * into this object.  Remove them from the source map as we go.</p>
     *
     * @param wall the wall the segments might be contained inside of
     * @param source the source list of many many segments (it is not just about this wall)
     */
    public void collectSegments(AbstractSubWall wall, TreeMap source) {
        float centerXofChild;
        ArchSegment child;
        Object sourceKeys[];
        float internalPosX, internalPosT;
        internalPosX =  wall.getBasePoint().getX();
        internalPosT =  internalPosX + wall.getLength();

        // Keys are copied to an array so that entries can be removed from source inside the loop.
        sourceKeys = source.keySet().toArray();
        for (int x = 0; x < sourceKeys.length; x++) {
            centerXofChild = ((Float) sourceKeys[x]).floatValue();
            child = (ArchSegment)source.get(sourceKeys[x]);
            float desLength = child.getDesiredSegmentLength();
            // Keys are the start X, so adding half the desired length gives the centre. Key 40
            // with a desired length of 20 gives 50.
            centerXofChild += (.5f * desLength);

            // The range is inclusive at both wall ends. A segment whose centre lies on a shared
            // end could be taken by whichever wall runs first.
            if (centerXofChild >= internalPosX && centerXofChild <= internalPosT) {
                // we have an arch segment that we might want to save
                source.remove(sourceKeys[x]);
                // The segment keeps its source key in this bucket.
                put(sourceKeys[x], child);
            }
        }
    }

    /**
     * Moves the segments with the largest keys from this object into the given map
     * until the total desired length of this object fits into the given length.
     *
     * @param length the length the segments have to fit into
     * @param move the map receiving the removed segments
     */
    public void filterForLength(float length, TreeMap move) {
        Float lastKey = null;
        ArchSegment lastSeg = null;
        try {
            // Segments are removed starting from the largest key, the rightmost. A negative length
            // empties the bucket, and lastKey then throws NoSuchElementException, which is caught
            // below.
            while (this.getTotalLength() > length) {
                lastKey = (Float) this.lastKey();
                lastSeg = (ArchSegment)this.remove(lastKey);
                lastSeg.setDestroyReason("Size of arch segment to save is too large for the AbstractSubWall");
                move.put(lastKey, lastSeg);
            }
        } catch (NoSuchElementException nsee) {
            System.out.println("ArchSegmentBucket->filterForLength: Orla does not see how there cannot be a arch segment to save!!");
        }
    }

    /**
     * Returns the sum of the desired length of the arch segments inside this object.
     *
     * @return the total desired length
     */
    public float getTotalLength() {
        float totalL = 0;
        ArchSegment child = null;
        Collection values = this.values();
        Iterator iterator = values.iterator();
        while (iterator.hasNext()) {
            child = (ArchSegment)iterator.next();
            totalL += child.getDesiredSegmentLength();
        }
        return totalL;
    }

    /**
     * For each segment whose length differs from its desired length, move it by half
     * of the difference and give it its desired length.
     */
    public void shiftChangedFixedSegments() {
        ArchSegment child = null;
        Collection values = this.values();
        for (ArchSegment segment : (Collection<ArchSegment>)values) {
            child = segment;
            // The float comparison is exact, so any difference triggers the shift.
            if (child.getDesiredSegmentLength() != child.getXDimension()) {
                // For example, a width of 30 with a desired length of 40 moves the base point +5
                // in x and sets the width to 40.
                float shiftAmount = (child.getDesiredSegmentLength() - child.getXDimension())/2;
                Point3f delta = new Point3f(shiftAmount, 0f, 0f);
                child.setBasePoint(MathUtilities.point3fAdd(child.getBasePoint3f(), delta));
                child.setXDimension(child.getDesiredSegmentLength());
            }
        }
    }
}
