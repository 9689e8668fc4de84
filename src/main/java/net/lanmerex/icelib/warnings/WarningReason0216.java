/*
 * Checks a corner worksurface whose corner-type attribute contains the given linked type. It
 * follows each of the corner's two arm segments to the neighbouring worksurface segment. It then
 * takes the worksurface there, preferring a child corner worksurface attached to that segment's
 * corner intersection. The corner is warned when either arm has no such neighbour, or when a
 * neighbour's own corner-type attribute also contains the linked type. Corners whose attribute is
 * missing or lacks the linked type return right after the timer is stopped.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.BasicCornerWorksurface;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceSegment;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;

public class WarningReason0216 extends WarningReason {
    
    private final static int WARNING_ID = 216;
    
    private WarningReason0216(String l_name, String l_desc) {
        // The parent constructor takes the description first and the name second, so the two
        // arguments are passed in reverse order.
        super(l_desc, l_name);
    }
    
    @Override
    public WarningLevel getWarningLevel() {
        return CANT_EXIST;
    }
    
    @Override
    public int getWarningNumber() {
        return WARNING_ID;
    }
    
    @Override
    protected String getWarningName() {
        return "Invalid Linked Corner";
    }
    
    public static void addRequiredWarning(BasicCornerWorksurface l_cornerWorksurface, String l_cornerTypeKeyName, String l_linkedCornerType) {
        startTimer(WARNING_ID);
        
        // A null attribute or one that does not contain the linked type ends the check. The timer
        // is stopped before this return so that every start call has a matching stop.
        if (l_cornerWorksurface.getAttributeValueAsString(l_cornerTypeKeyName) == null || !l_cornerWorksurface
                                                                                              .getAttributeValueAsString(
                                                                                                      l_cornerTypeKeyName)
                                                                                              .contains(l_linkedCornerType)) {
            stopTimer(WARNING_ID);
            return;
        }
        
        WorksurfaceInterface l_arm1 = null;
        WorksurfaceInterface l_arm2 = null;
        // The arm segment is cast straight to BasicWorksurfaceSegment, so an arm segment of any
        // other type would throw ClassCastException here.
        BasicWorksurfaceSegment l_arm1Segment = (BasicWorksurfaceSegment) l_cornerWorksurface
                                                                                  .getArm1Segment();
        
        if (l_arm1Segment != null) {
            // The boolean from isEndSegment() selects which neighbouring segment is fetched for
            // this arm.
            SegmentBase l_segment = l_arm1Segment.getNeighbourWorksurfaceSegment(
                    l_arm1Segment.isEndSegment());
            BasicCornerWorksurface l_linkedCorner = null;
            
            // A neighbour that is null, or is not a BasicWorksurfaceSegment, leaves l_arm1 null,
            // and that alone triggers the warning below.
            if (l_segment != null && l_segment instanceof BasicWorksurfaceSegment) {
                BasicWorksurfaceSegment l_basicSegment = (BasicWorksurfaceSegment) l_segment;
                l_arm1 = l_basicSegment.getMyWorksurface();
                WorksurfaceIntersection l_wsi = l_basicSegment.getCornerIntersection();
                
                // When the neighbour segment sits on a corner intersection with a child corner,
                // that corner replaces the segment's own worksurface. The corner-type attribute
                // read later then comes from that corner.
                if (l_wsi != null && l_wsi.getChildCornerWorksurface() != null) {
                    l_arm1 = l_wsi.getChildCornerWorksurface();
                }
            }
        }
        
        BasicWorksurfaceSegment l_arm2Segment = (BasicWorksurfaceSegment) l_cornerWorksurface
                                                                                  .getArm2Segment();
        
        // The second arm is resolved the same way as the first and ends up in l_arm2.
        if (l_arm2Segment != null) {
            SegmentBase l_segment = l_arm2Segment.getNeighbourWorksurfaceSegment(
                    l_arm2Segment.isEndSegment());
            BasicCornerWorksurface l_linkedCorner = null;
            
            if (l_segment != null && l_segment instanceof BasicWorksurfaceSegment) {
                BasicWorksurfaceSegment l_basicSegment = (BasicWorksurfaceSegment) l_segment;
                l_arm2 = l_basicSegment.getMyWorksurface();
                WorksurfaceIntersection l_wsi = l_basicSegment.getCornerIntersection();
                
                if (l_wsi != null && l_wsi.getChildCornerWorksurface() != null) {
                    l_arm2 = l_wsi.getChildCornerWorksurface();
                }
            }
        }
        
        String l_sCornerTypeArm1 = "";
        String l_sCornerTypeArm2 = "";
        
        // A missing arm or a null attribute keeps the empty-string default, so the contains calls
        // below never receive null.
        if (l_arm1 != null && l_arm1.getAttributeValueAsString(l_cornerTypeKeyName) != null) {
            l_sCornerTypeArm1 = l_arm1.getAttributeValueAsString(l_cornerTypeKeyName);
        }
        
        if (l_arm2 != null && l_arm2.getAttributeValueAsString(l_cornerTypeKeyName) != null) {
            l_sCornerTypeArm2 = l_arm2.getAttributeValueAsString(l_cornerTypeKeyName);
        }
        
        // Trace: if either arm is null, the warning is added whatever the attributes say. If both
        // arms resolve and arm 1's corner type contains the linked type, the second clause is true
        // and the warning is added. If both resolve and neither contains it, no warning is added.
        if ((l_arm1 == null || l_arm2 == null) || (l_sCornerTypeArm1.contains(l_linkedCornerType) ||
                                                           l_sCornerTypeArm2
                                                                   .contains(l_linkedCornerType))) {
            
            l_cornerWorksurface.addWarning(
                    new WarningReason0216("Invalid Linked Corner",
                            "Linked corner worksurface has no adjacent support."));
        }
        
        stopTimer(WARNING_ID);
    }
}
