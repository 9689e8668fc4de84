/*
 * For a power receptacle that is not a none-hole, data or vertical-jumper receptacle and has a
 * power intent, compares the segments in its wire path with those of every other power source
 * intent in its snap set. On the first segment found in both paths, it adds a single warning and
 * returns. A receptacle with no snap set or power intent adds nothing.
 */
package net.lanmerex.icelib.warnings;

import java.util.Vector;

import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalReceptacle;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalUtility;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerSourceIntent;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.Segment;

/**
 * Warns when the wire path of a receptacle's power intent shares a panel segment
 * with the wire path of another power source.
 */
public class WarningReason0224 extends WarningReason {
    
    private final static int WARNING_ID = 224;
    
    private WarningReason0224(String l_desc) {
        // The single string serves as both the name and the description passed to the parent.
        super(l_desc, l_desc);
    }
    
    @Override
    public WarningLevel getWarningLevel() {
        return UNDEFINED;
    }
    
    @Override
    public int getWarningNumber() {
        return WARNING_ID;
    }
    
    @Override
    protected String getWarningName() {
        return "Multiple power feeds in segment";
    }
    
    public static void addRequiredWarning(BasicElectricalReceptacle l_receptacle) {
        startTimer(WARNING_ID);
        
        GeneralSnapSet l_generalSnapSet = l_receptacle.getGeneralSnapSet();
        Vector<Segment> l_powerSegments = new Vector<>();
        
        // l_powerSegments keeps its empty default unless every condition holds. In that case it is
        // replaced by the receptacle intent's wire path.
        if (l_generalSnapSet != null && l_receptacle != null && !l_receptacle.isNoneHole()
                    && !l_receptacle.isData() && !l_receptacle.isVerticalJumper()
                    && l_receptacle.getPowerIntent() != null) {
            l_powerSegments = l_receptacle.getPowerIntent().getSegmentsInWirePath();
            
            for (BasicPowerSourceIntent l_source : BasicElectricalUtility
                                                           .getPowerSourceIntents(l_generalSnapSet)) {
                
                // equalsIncludingChildren is used to skip the source that matches the receptacle's
                // own intent, so its path is never compared with itself.
                if (!l_source.equalsIncludingChildren(l_receptacle.getPowerIntent())) {
                    Vector<Segment> l_powerSegments2 = l_source.getSegmentsInWirePath();
                    
                    for (int i = 0; i < l_powerSegments2.size(); i++) {
                        
                        // Vector.contains uses equals, so each comparison scans the receptacle's
                        // path once. The cost grows with the product of the two path lengths.
                        if (l_powerSegments.contains(l_powerSegments2.get(i))) {
                            l_receptacle.addWarning(new WarningReason0224(
                                    "Multiple power receptacles in same panel segment"));
                            // The timer is stopped before the early return so start and stop stay
                            // paired, and at most one warning is added per call.
                            stopTimer(WARNING_ID);
                            return;
                        }
                    }
                }
            }
        }
        
        stopTimer(WARNING_ID);
    }
}
