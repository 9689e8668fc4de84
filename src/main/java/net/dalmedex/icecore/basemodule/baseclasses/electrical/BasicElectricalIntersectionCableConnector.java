/*
 * A cable connector entity that sits under an electrical intersection and picks out two
 * neighbouring arms of the underlying intersection, using the index its parent assigns to it. It
 * exposes those arms, their segments, and whether they meet at a right angle. Before the option is
 * modified it writes indicator attributes: a beltway 90-degree flag and a circuit type. The
 * circuit type is looked up in the snap set's cable solver container first, then in the snap set's
 * getEuroUnionCableSolver, then in the nearest intersection factory ancestor. One named point,
 * "ECC", is recomputed from the snap set during named-point calculation, and a connector whose
 * parent is the solution itself destroys itself in solve.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersectionArm;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.constants.BaseAttributeNameConstants;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralCableSolverContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionFactoryInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;

public class BasicElectricalIntersectionCableConnector extends TransformableTriggerUser implements BaseAttributeNameConstants {


    public BasicElectricalIntersectionCableConnector(String tgid, TypeObject ttr, OptionObject csm)  {
        super(tgid, ttr, csm);

        setupNamedPoints();

    }

    public TransformableEntity buildClone(BasicElectricalIntersectionCableConnector o) {
        super.buildClone(o);
        return o;
    }

    public TransformableEntity buildClone2(BasicElectricalIntersectionCableConnector o) {
        super.buildClone2(o);
        return o;
    }

    public EntityObject frameClone(EntityObject eo) {
        BasicElectricalIntersectionCableConnector retval = new BasicElectricalIntersectionCableConnector(getId(), currentType, currentOption);
        buildFrameClone(retval,eo);
        return retval;
    }

    public Object clone() {
        BasicElectricalIntersectionCableConnector retval = new BasicElectricalIntersectionCableConnector(getId(), currentType, currentOption);
        // Builds a new connector with the same id, type and option, then copies state into it
        // through buildClone.
        return (BasicElectricalIntersectionCableConnector)buildClone(retval);
    }


    public EntityObject buildFrameClone(BasicElectricalIntersectionCableConnector retval, EntityObject eo )  {
        super.buildFrameClone(retval,eo);
        return retval;
    }

    public BasicElectricalIntersection getElectricalIntersection() {
        EntityObject eo = getParentEntity();
        // Returns null for any other parent, and the arm, segment and raceway/beltway queries
        // below then fall back to null or false.
        if(eo instanceof BasicElectricalIntersection) return (BasicElectricalIntersection)eo;
        else return null;
    }

    public BasicIntersection getIntersection() {
        BasicElectricalIntersection bei = getElectricalIntersection();
        if(bei != null) {
            return bei.getIntersection();
        }
        return null;
    }

    public boolean isRaceway() {
        if(getElectricalIntersection() instanceof BasicElectricalRacewayIntersection) return true;
        return false;
    }

    public boolean isBeltway() {
        if(getElectricalIntersection() instanceof BasicElectricalBeltwayIntersection) return true;
        return false;
    }

    public boolean is90DegreeConnector() {
        BasicIntersection bi = getIntersection();
        if(bi != null) {
            float one =  bi.getRotationBetweenArms(getArmOne(), getArmTwo());
            float two = (float)Math.PI/2.0f;
            // Compares the rotation between arm one and arm two with pi/2 using a tolerance of .1;
            // without an intersection the answer is false.
            return MathUtilities.isSameFloat(one,two,.1f);
        }
        return false;
    }

    public BasicIntersectionArm getArmOne() {
        // Arm one is at the connector's index in the index-ordered arm list and arm two at the
        // next index, so index 2 pairs arms 2 and 3.
        return getArm(getCableConnectorIndex());
    }
    public BasicIntersectionArm getArmTwo() {
        return getArm(getCableConnectorIndex()+1);
    }


    private BasicIntersectionArm getArm(int index) {
        BasicIntersection bi = getIntersection();
        if(bi != null) {
            try {

                Vector v = bi.getArmsOrderedByIndex_WithoutCloning();
                // An index at or past the end gives null instead of throwing; with 3 arms, an
                // index of 2 gives a null arm two.
                if(v.size() <= index) return null;
                IntersectionArmInterface iai = (IntersectionArmInterface)v.elementAt(index);
                // Arms that implement the interface but are not BasicIntersectionArm also give
                // null.
                if(!(iai instanceof BasicIntersectionArm)) return null;
                else return (BasicIntersectionArm)iai;
            }
            catch(ArrayIndexOutOfBoundsException e) {
                // Reached for a negative index, which elementAt rejects; the trace is printed and
                // null is returned.
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }


    public Segment getSegmentOne() {
        BasicIntersectionArm bia = getArmOne();
        if(bia != null) return bia.getSegment();
        return null;
    }
   public Segment getSegmentTwo() {
        BasicIntersectionArm bia = getArmTwo();
        if(bia != null) return bia.getSegment();
        return  null;
    }



    protected int getCableConnectorIndex() {

        BasicElectricalIntersection bei = getElectricalIntersection();
        // The parent decides the index; without an electrical parent the index is 0, and getArm
        // returns null anyway because there is no intersection.
        if(bei != null) return bei.getCableConnectorIndex(this);
        return 0;
    }



    public void solve() {
        super.solve();
        // a connector sitting directly under the solution is removed
        EntityObject p = getParentEntity();
        if(p instanceof Solution) destroy();
    }

    public void modifyCurrentOption() {
        // Attributes are written before the superclass handles the option change.
        validateIndicators();
        super.modifyCurrentOption();
    }

    public void validateIndicators() {
        if(isBeltway()) {
            // Only beltway connectors get this attribute written here.
            createNewAttribute("IsBeltway90Connector", get90BetlwayConnectorType());
        }
        // The value written is null when no circuit configuration is found.
        createNewAttribute("Generic_Circuit_Type_Rengable", getCircuitType());
    }


    public String get90BetlwayConnectorType() {
        if(isBeltway()) {
            return ((is90DegreeConnector())  ? "Yes" : "No");
        }
        else return "No";
    }

    public String getCircuitType() {

        // Search order: a matching configuration under the snap set's cable solver container, then
        // the snap set's getEuroUnionCableSolver, then the intersection factory.
        BasicElectricalCircuitConfiguration bec = null;
        GeneralSnapSet gss = getGeneralSnapSet();
        if(gss != null) {

            String circType = getRequiredCircuitConfigurationType();
            if(circType != null) {
                GeneralCableSolverContainer gcsc = gss.getChild(GeneralCableSolverContainer.class,true);
                if(gcsc != null) {
                    Iterator i = ((gcsc.getChildrenByClass(BasicElectricalCircuitConfiguration.class,true,true)).iterator());
                    // Stops at the first configuration whose current type id equals circType.
                    while(i.hasNext() && bec == null) {
                        BasicElectricalCircuitConfiguration lbec = (BasicElectricalCircuitConfiguration)i.next();
                        if(lbec != null) {
                            String leciul = lbec.getCurrentType().getId();
                            if(circType.equals(leciul)) {
                                bec = lbec;
                            }
                        }
                    }

                }
            }
            if(bec == null) {
                // Also reached when circType is null, in which case the solver is asked with a
                // null type.
                BasicElectricalEuroUnionCableSolver beeucs = gss.getEuroUnionCableSolver();
                if(beeucs != null) {
                    bec = beeucs.getCircuitConfig(circType);
                }
            }
        }
        // This last fallback also applies when there is no snap set at all.
        if(bec == null && getIntersectionFactory() != null) bec = getIntersectionFactory().getCircuitConfiguration();
        String retval = null;
        if(bec != null) {
            // The raw "Generic_Visible_Circuit_type" value is passed through
            // BasicElectricalCable.processCircuitType.
            retval = BasicElectricalCable.processCircuitType(bec.getAttributeValueAsString("Generic_Visible_Circuit_type"));
        }
        return retval;




    }

    public String getRequiredCircuitConfigurationType() {
        // Always null here, so getCircuitType skips the container search and goes straight to the
        // solver and factory fallbacks.
        return null;
    }

    public IntersectionFactoryInterface getIntersectionFactory() {
        EntityObject eo = this;

        // Starts from the parent, so this entity itself is never tested, and the nearest matching
        // ancestor wins.
        while(eo != null) {
            eo = eo.getParentEntity();
            if(eo != null && eo instanceof IntersectionFactoryInterface) {
                return (IntersectionFactoryInterface)eo;
            }
        }
        return null;

    }

    public void draw2D(int rgba, Ice2DContainer drawInto, SolutionSetting ss) {

        super.draw2D(rgba,drawInto,ss);
    }



    protected void setupNamedPoints() {
        Point3f p = new Point3f(0.0f, 0.0f, 0.0f);
        // ECC starts at the local origin and is overwritten in calculateNamedPoints.
        addNamedPoint("ECC", p);
    }


    protected void calculateNamedPoints() {
        super.calculateNamedPoints();
        GeneralSnapSet gss = getGeneralSnapSet();
        Point3f p = new Point3f();
        if(gss != null) {
            // The stored ECC point is updated in place with set rather than replaced.
            Point3f g = getNamedPointLocal("ECC");

            // The origin point p is converted between the snap set's space and this entity's
            // space, so ECC tracks the snap set's origin; without a snap set ECC keeps its
            // previous value.
            g.set(MathUtilities.convertSpaces(p, gss, this));
        }
    }


    public void addToCutSolution(Vector cutCables, Vector cutRacewaySegments, Solution target, boolean reverse) {
        // Only deselects the connector; nothing is added to the cut vectors or the target.
        this.setSelected(false);

    }


}
