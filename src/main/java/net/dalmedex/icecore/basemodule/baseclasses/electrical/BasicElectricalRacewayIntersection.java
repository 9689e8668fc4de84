/*
 * An electrical intersection for raceways: it gathers the BasicRaceway behind each segment and
 * checks the electric cables on them. It can report whether any cable has electrical, count cables
 * whose desired type is "Harness", or count every cable that has electrical. When the intersection
 * is marked modified, solve refreshes its option and child types before the superclass solve runs.
 * Clones are rebuilt with the same id, type and option.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicRaceway;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.RacewayInterface;

public class BasicElectricalRacewayIntersection extends BasicElectricalIntersection {




    public BasicElectricalRacewayIntersection(String tgid, TypeObject ttr, OptionObject csm)  {
        super(tgid, ttr, csm);

    }

    public TransformableEntity buildClone(BasicElectricalRacewayIntersection o) {
        super.buildClone(o);
        return o;
    }

    public EntityObject frameClone(EntityObject eo) {
        BasicElectricalRacewayIntersection retval = new BasicElectricalRacewayIntersection(getId(), getCurrentType(), getCurrentOption());
        buildFrameClone(retval,eo);
        return retval;
    }

    public TransformableEntity buildClone2(BasicElectricalRacewayIntersection o) {
        super.buildClone2(o);
        return o;
    }

    public Object clone() {
        BasicElectricalRacewayIntersection retval = new BasicElectricalRacewayIntersection(getId(), currentType, currentOption);
        return (BasicElectricalRacewayIntersection)buildClone(retval);
    }

    public EntityObject buildFrameClone(BasicElectricalRacewayIntersection retval, EntityObject eo )  {
        super.buildFrameClone(retval,eo);
        return retval;
    }

    protected void validateIndicators() {
        super.validateIndicators();
    }

    public boolean isElectricalPresent() {
        Vector v = getRaceways();
        boolean picFound = false;
        // Stops at the first raceway whose cable, found through the intersection's
        // getElectricCable, has electrical; with no raceways the result is false.
        for(int i = 0; i<v.size() && !picFound; i++) {
            BasicRaceway br = (BasicRaceway)v.elementAt(i);
            if(br != null) {
                BasicElectricalCable bec = getElectricCable(br);
                if(bec != null && bec.hasElectrical()) picFound = true;
            }
        }
        return picFound;

    }

    public Vector<BasicRaceway> getRaceways() {
        Vector<BasicRaceway> v = new Vector<BasicRaceway>();
        Vector s = getSegments();
        for(int i = 0; i<s.size(); i++) {
            Segment si = (Segment)s.elementAt(i);
            RacewayInterface rwi = si.getRaceWay();
            // Segments whose raceway is not a BasicRaceway, including null, are skipped, so the
            // result can be shorter than the segment list.
            if(rwi instanceof BasicRaceway) {
                BasicRaceway br = (BasicRaceway)rwi;
                v.add(br);
            }
        }
        return v;

    }


    public int getElectricalArmsCount() {
        int retval = 0;
        Vector v = getRaceways();
        for(int i = 0; i<v.size(); i++) {
            BasicRaceway br = (BasicRaceway)v.elementAt(i);
            if(br != null) {
                BasicElectricalCable bec = br.getElectricCable();
                // Only cables whose desired type is "Harness" count, and a null type simply fails
                // the equals. For cables of type Harness, Harness and one other, all with
                // electrical, this gives 2 and the count including jumpers gives 3.
                if(bec != null && "Harness".equals(bec.getUserDesiredCableType())) {
                    retval++;
                }
            }
        }
        return retval;

    }


    public void solve() {
        // The option is modified before the child types are validated, and both happen before
        // super.solve.
        if(isModified()) {
            modifyCurrentOption();
            validateChildTypes();
        }
        super.solve();
    }

    public int getElectricalArmsCountIncludingJumpers() {
        int retval = 0;
        Vector v = getRaceways();
        for(int i = 0; i<v.size(); i++) {
            BasicRaceway br = (BasicRaceway)v.elementAt(i);
            if(br != null) {
                BasicElectricalCable bec = br.getElectricCable();
                // Counts every cable with electrical, whatever its desired type.
                if(bec != null && bec.hasElectrical()) {
                    retval++;
                }
            }
        }
        return retval;
    }









}
