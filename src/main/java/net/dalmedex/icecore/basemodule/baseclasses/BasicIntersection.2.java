package net.dalmedex.icecore.basemodule.baseclasses;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.IntersectionArmAttribute;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.lanmerex.icelib.warnings.WarningReason0048;
import net.lanmerex.icelib.warnings.WarningReason0278InvalidIntersectionArmVector;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.industry.walls.warnings.WarningReason0052;

/**
 * Plan intersection joining up to four wall arms. Arm slot i matches armProxyKeys[i] and
 * armAdditionalPullbackKeys[i] on the current option.
 */
public class BasicIntersection extends TransformableTriggerUser implements PlanDetailPaintable, GeneralIntersectionInterface, BasicAttributeGrippable, SnappableEntityInterface
{
    protected Shape shape;
    public Color shapeColor;
    public VectorWithUndo armVector = new VectorWithUndo();
    /**
     * Four slots only. Arms past index 3 get no proxy attribute, no pullback and no per-arm
     * warnings.
     */
    protected static final String[] armProxyKeys = { "Intersection_Arm_1", "Intersection_Arm_2", "Intersection_Arm_3", "Intersection_Arm_4" };

    protected static final String[] armAdditionalPullbackKeys = { "AdditionalPullbackForArm1", "AdditionalPullbackForArm2", "AdditionalPullbackForArm3", "AdditionalPullbackForArm4" };
    /**
     * Reference angle that handleWarnings reorders arms against. The shown code never changes it
     * from 0.
     */
    private float zeroRotation = 0.0F;

    private float bisectingAngle = 0.0F;

    public float[] anglesOfArmsInOrder(float tolerance)
    {
        // Returns null unless there are 2, 3 or 4 arms, so callers must handle null for 0, 1 or
        // more than 4 arms.
        int armCount = getArmVector().size();
        float[] angles = (float[])null;
        if ((armCount == 2) || (armCount == 3) || (armCount == 4))
        {
            angles = new float[armCount];
            float rot3 = 0.0F;
            float rot4 = 0.0F;

            IntersectionArmInterface firstArm = (IntersectionArmInterface)getArmVector().get(0);
            IntersectionArmInterface chosenFirst = firstArm;
            IntersectionArmInterface secondArm = (IntersectionArmInterface)getArmVector().get(1);
            IntersectionArmInterface chosenSecond = secondArm;
            IntersectionArmInterface chosenThird = (IntersectionArmInterface)null;
            IntersectionArmInterface chosenFourth = (IntersectionArmInterface)null;

            float rot1 = MathUtilities.normalizeRotation(firstArm.getWorldRotation());
            float rot2 = MathUtilities.normalizeRotation(secondArm.getWorldRotation());

            float gap = MathUtilities.findDifferenceBetweenAngles(rot1, rot2);

            if (armCount == 3)
            {
                // With 3 or 4 arms the arms are taken in index order; with 2 arms the raw
                // armVector order is kept.
                Vector ordered = getArmsOrderedByIndex_WithoutCloning();
                IntersectionArmInterface ordered0 = (IntersectionArmInterface)ordered.get(0);
                chosenFirst = ordered0;
                rot1 = MathUtilities.normalizeRotation(ordered0.getWorldRotation());

                IntersectionArmInterface ordered1 = (IntersectionArmInterface)ordered.get(1);
                chosenSecond = ordered1;
                rot2 = MathUtilities.normalizeRotation(ordered1.getWorldRotation());

                IntersectionArmInterface ordered2 = (IntersectionArmInterface)ordered.get(2);
                chosenThird = ordered2;
                rot3 = MathUtilities.normalizeRotation(ordered2.getWorldRotation());

                float gapA = MathUtilities.findDifferenceBetweenAngles(rot1, rot2);
                if (!MathUtilities.isSameFloat(MathUtilities.normalizeRotation(rot1 + gapA), rot2, tolerance)) {
                    // Turns the gap into the forward step that carries rot1 onto rot2. Example, if
                    // the difference comes back as 0.5: rot1 = 1.0 and rot2 = 0.5 give 1.0 + 0.5 =
                    // 1.5, which is not 0.5, so gapA becomes 2π - 0.5 ≈ 5.783, and 1.0 + 5.783
                    // wraps round to 0.5.
                    gapA = (float)(6.283185307179586D - gapA);
                }

                float gapB = MathUtilities.findDifferenceBetweenAngles(rot2, rot3);
                if (!MathUtilities.isSameFloat(MathUtilities.normalizeRotation(rot2 + gapB), rot3, tolerance)) {
                    gapB = (float)(6.283185307179586D - gapB);
                }

                float gapC = MathUtilities.findDifferenceBetweenAngles(rot3, rot1);
                if (!MathUtilities.isSameFloat(MathUtilities.normalizeRotation(rot3 + gapC), rot1, tolerance)) {
                    gapC = (float)(6.283185307179586D - gapC);
                }

                gap = gapA;
                if (gapB < gap) gap = gapB;
                if (gapC < gap) {
                    gap = gapC;
                }

                // rotate the arm order so that the smallest gap starts at the first arm
                int match = 0;
                // The tighter tolerance / 10 picks the gap that really is the minimum. When gaps
                // tie, the earliest one wins, and gapA wins by default because match starts at 0.
                if (MathUtilities.isSameFloat(gap, gapB, tolerance / 10.0F))
                {
                    match = 1;
                }
                else if (MathUtilities.isSameFloat(gap, gapC, tolerance / 10.0F))
                {
                    match = 2;
                }

                // Rotates the cyclic order so the smallest forward gap runs from chosenFirst to
                // chosenSecond. The rotations are then re-read so rot1..rot3 follow the new order.
                if (match != 0)
                {
                    if (match == 1)
                    {
                        chosenFirst = ordered1;
                        chosenSecond = ordered2;
                        chosenThird = ordered0;
                    }
                    else if (match == 2)
                    {
                        chosenFirst = ordered2;
                        chosenSecond = ordered0;
                        chosenThird = ordered1;
                    }

                    rot1 = MathUtilities.normalizeRotation(chosenFirst.getWorldRotation());

                    rot2 = MathUtilities.normalizeRotation(chosenSecond.getWorldRotation());

                    rot3 = MathUtilities.normalizeRotation(chosenThird.getWorldRotation());
                }

            }
            else if (armCount == 4)
            {
                Vector ordered = getArmsOrderedByIndex_WithoutCloning();
                IntersectionArmInterface ordered0 = (IntersectionArmInterface)ordered.get(0);
                chosenFirst = ordered0;
                rot1 = MathUtilities.normalizeRotation(ordered0.getWorldRotation());

                IntersectionArmInterface ordered1 = (IntersectionArmInterface)ordered.get(1);
                chosenSecond = ordered1;
                rot2 = MathUtilities.normalizeRotation(ordered1.getWorldRotation());

                IntersectionArmInterface ordered2 = (IntersectionArmInterface)ordered.get(2);
                chosenThird = ordered2;
                rot3 = MathUtilities.normalizeRotation(ordered2.getWorldRotation());

                IntersectionArmInterface ordered3 = (IntersectionArmInterface)ordered.get(3);
                chosenFourth = ordered3;
                rot4 = MathUtilities.normalizeRotation(ordered3.getWorldRotation());

                float gapA = MathUtilities.findDifferenceBetweenAngles(rot1, rot2);
                if (!MathUtilities.isSameFloat(MathUtilities.normalizeRotation(rot1 + gapA), rot2, tolerance)) {
                    gapA = (float)(6.283185307179586D - gapA);
                }

                float gapB = MathUtilities.findDifferenceBetweenAngles(rot2, rot3);
                if (!MathUtilities.isSameFloat(MathUtilities.normalizeRotation(rot2 + gapB), rot3, tolerance)) {
                    gapB = (float)(6.283185307179586D - gapB);
                }

                float gapC = MathUtilities.findDifferenceBetweenAngles(rot3, rot4);
                if (!MathUtilities.isSameFloat(MathUtilities.normalizeRotation(rot3 + gapC), rot4, tolerance)) {
                    gapC = (float)(6.283185307179586D - gapC);
                }

                float gapD = MathUtilities.findDifferenceBetweenAngles(rot4, rot1);
                if (!MathUtilities.isSameFloat(MathUtilities.normalizeRotation(rot4 + gapD), rot1, tolerance)) {
                    gapD = (float)(6.283185307179586D - gapD);
                }

                gap = gapA;
                if (gapB < gap) gap = gapB;
                if (gapC < gap) gap = gapC;
                if (gapD < gap) {
                    gap = gapD;
                }

                int match = 0;
                if (MathUtilities.isSameFloat(gap, gapB, tolerance / 10.0F))
                {
                    match = 1;
                }
                else if (MathUtilities.isSameFloat(gap, gapC, tolerance / 10.0F))
                {
                    match = 2;
                }
                else if (MathUtilities.isSameFloat(gap, gapD, tolerance / 10.0F))
                {
                    match = 3;
                }

                // Same cyclic rotation as the three-arm case: after it, the smallest gap runs from
                // chosenFirst to chosenSecond, and rot1..rot4 are re-read in that order.
                if (match != 0)
                {
                    if (match == 1)
                    {
                        chosenFirst = ordered1;
                        chosenSecond = ordered2;
                        chosenThird = ordered3;
                        chosenFourth = ordered0;
                    }
                    else if (match == 2)
                    {
                        chosenFirst = ordered2;
                        chosenSecond = ordered3;
                        chosenThird = ordered0;
                        chosenFourth = ordered1;
                    }
                    else if (match == 3)
                    {
                        chosenFirst = ordered3;
                        chosenSecond = ordered0;
                        chosenThird = ordered1;
                        chosenFourth = ordered2;
                    }

                    rot1 = MathUtilities.normalizeRotation(chosenFirst.getWorldRotation());

                    rot2 = MathUtilities.normalizeRotation(chosenSecond.getWorldRotation());

                    rot3 = MathUtilities.normalizeRotation(chosenThird.getWorldRotation());

                    rot4 = MathUtilities.normalizeRotation(chosenFourth.getWorldRotation());
                }

            }

            // If a forward step of gap from the first angle does not land on the second, the first
            // two angle values trade places. The later angles keep their positions.
            if (!MathUtilities.isSameFloat(MathUtilities.normalizeRotation(rot1 + gap), rot2, tolerance))
            {
                IntersectionArmInterface tmpArm = chosenFirst;
                float tmpRot = rot1;
                IntersectionArmInterface tmpArm2 = chosenSecond;
                rot1 = rot2;
                IntersectionArmInterface tmpArm3 = tmpArm;
                rot2 = tmpRot;
            }
            angles[0] = rot1;
            angles[1] = rot2;
            if (armCount >= 3) angles[2] = rot3;
            if (armCount == 4) {
                angles[3] = rot4;
            }
        }
        return angles;
    }

    private void calculateVariablePullBacks_Vlad()
    {
        float pullBack0 = 0.0F;
        float pullBack1 = 0.0F;
        float pullBack2 = 0.0F;
        float pullBack3 = 0.0F;
        float epsilon = 0.001F;

        // Every case sets a variable pullback of zero on each arm. With zero arms or more than
        // four, no arm is touched.
        switch (getArmVector().size())
        {
            case 1:
                ((IntersectionArmInterface)getArmVector().get(0)).setVariablePullBack(0.0F);
                break;
            case 2:
                float zeroPullBack = 0.0F;
                IntersectionArmInterface arm0 = (IntersectionArmInterface)getArmVector().get(0);
                IntersectionArmInterface arm1 = (IntersectionArmInterface)getArmVector().get(1);
                arm0.setVariablePullBack(zeroPullBack);
                arm1.setVariablePullBack(zeroPullBack);
                break;
            case 3:
                arm0 = (IntersectionArmInterface)getArmVector().get(0);
                arm1 = (IntersectionArmInterface)getArmVector().get(1);
                IntersectionArmInterface arm2 = (IntersectionArmInterface)getArmVector().get(2);

                arm0.setVariablePullBack(pullBack0);
                arm1.setVariablePullBack(pullBack1);
                arm2.setVariablePullBack(pullBack2);

                break;
            case 4:
                arm0 = (IntersectionArmInterface)getArmVector().get(0);
                arm1 = (IntersectionArmInterface)getArmVector().get(1);
                arm2 = (IntersectionArmInterface)getArmVector().get(2);
                IntersectionArmInterface arm3 = (IntersectionArmInterface)getArmVector().get(3);

                arm0.setVariablePullBack(pullBack0);
                arm1.setVariablePullBack(pullBack1);
                arm2.setVariablePullBack(pullBack2);
                arm3.setVariablePullBack(pullBack3);
        }
    }

    protected float getPullBack(int index)
    {
        // An index past the fourth slot has no key, so it counts as no pullback rather than
        // throwing.
        if (index >= armProxyKeys.length) {
            return 0.0F;
        }
        float pullBack = 0.0F;
        float additionalPullBack = 0.0F;
        IntersectionArmAttribute proxyAttribute = (IntersectionArmAttribute)getAttributeObject(armProxyKeys[index]);
        if (proxyAttribute != null) {
            // Attribute values are in millimetres. They are converted to inches before being
            // summed, so both terms are in inches.
            pullBack = MeasurementUtility.mmToInch(proxyAttribute.getPullBack());
        }

        Attribute additionalAttribute = getAttributeObject(armAdditionalPullbackKeys[index]);

        // The extra pullback counts only when the attribute exists and is a FloatAttribute.
        // Otherwise it adds 0.
        if ((additionalAttribute != null) && ((additionalAttribute instanceof FloatAttribute))) {
            additionalPullBack = MeasurementUtility.mmToInch(((FloatAttribute)additionalAttribute).getCurrentValue());
        }
        return pullBack + additionalPullBack;
    }

    @Override
    public Shape calculate2DShape()
    {
        // The shape is rebuilt as an empty path on every call. A non-custom intersection therefore
        // returns an empty path, and shapeColor is left unchanged.
        this.shape = new GeneralPath();
        getCurrentOption().getId();
        if (isCustomPostIntersection())
        {
            for (int i = 1; i <= 6; i++)
            {
                Point3f namedPointLocal = getNamedPointLocal("Custom_Shape_Point_" + i);
                float x = namedPointLocal.x;
                float y = namedPointLocal.y;
                if (i > 1) {
                    ((GeneralPath)this.shape).lineTo(x, y);
                } else {
                    ((GeneralPath)this.shape).moveTo(x, y);
                }
            }
            // Points 7 to 11 extend the outline only for a variable-angle intersection with at
            // least three arms. Otherwise the outline has six points.
            if ((isVariableAngleIntersection()) && (getArmVector().size() >= 3))
            {
                for (int i = 7; i <= 11; i++)
                {
                    Point3f namedPointLocal = getNamedPointLocal("Custom_Shape_Point_" + i);
                    float x = namedPointLocal.x;
                    float y = namedPointLocal.y;
                    ((GeneralPath)this.shape).lineTo(x, y);
                }
            }
            ((GeneralPath)this.shape).lineTo(getNamedPointLocal("Custom_Shape_Point_1").x, getNamedPointLocal("Custom_Shape_Point_1").y);

            this.shapeColor = new Color(182, 149, 95);
        }
        return this.shape;
    }

    protected boolean isVariableAngleIntersection() {
        // A missing attribute means a fixed-angle intersection. A present one is cast to
        // BooleanAttribute, so it must be of that type.
        Attribute attribute = getCurrentOption().getAttributeObject("DWL_IsVariableAngleIntersection");
        if (attribute != null) {
            return ((BooleanAttribute)attribute).getCurrentValue();
        }
        return false;
    }

    protected Vector<ILineInterface> getArmWallSets()
    {
        Vector wallSets = new Vector();
        IntersectionArmInterface addedArm = null;
        // Uses the extended arm vector. Arms without a wall set are skipped, and one wall shared
        // by two arms is added twice.
        for (IntersectionArmInterface iai : getExtendedArmVector()) {
            if (iai.getWallSet() != null) {
                wallSets.add(iai.getWallSet());
            }
        }
        return wallSets;
    }

    private void calculateBisectingAngle()
    {
        if (getArmVector().size() == 2) {
            float angle0 = ((IntersectionArmInterface)getArmVector().get(0)).getWorldRotation();

            float angle1 = ((IntersectionArmInterface)getArmVector().get(1)).getWorldRotation();

            // Plain midpoint of the two raw world rotations, e.g. 0.5 and 1.5 give 1.0. The value
            // is kept unchanged unless there are exactly two arms.
            this.bisectingAngle = (0.5F * (angle1 - angle0) + angle0);
        }
    }

    protected boolean needCheckInvalidNumberOfArmWarning() {
        return true;
    }

    @Override
    public void handleWarnings()
    {
        super.handleWarnings();
        IntersectionArmAttribute[] attributes = (IntersectionArmAttribute[])null;
        IntersectionArmInterface arm = (IntersectionArmInterface)null;
        SubILineInterface subWall = (SubILineInterface)null;

        OptionObject currentOption = getCurrentOption();
        // Slot i holds the option's attribute for arm i, or null when the option has no such arm.
        attributes = new IntersectionArmAttribute[armProxyKeys.length];
        for (int i = 0; i < armProxyKeys.length; i++) {
            IntersectionArmAttribute proxyAttribute = (IntersectionArmAttribute)currentOption.getAttributeObject(armProxyKeys[i]);

            if (proxyAttribute != null) {
                attributes[i] = proxyAttribute;
            }
        }
        // Reordering acts on the vector returned by cloneArmVector, not on armVector itself. After
        // that, arm i is paired with attribute slot i.
        Vector clonedArms = cloneArmVector(this.armVector);
        reorderArmsVector(clonedArms, this.zeroRotation);
        if (needCheckInvalidNumberOfArmWarning()) {
            WarningReason0278InvalidIntersectionArmVector.addRequiredWarning(this, attributes);
        }
        for (int i = 0; i < clonedArms.size(); i++) {
            if ((i < attributes.length) && (attributes[i] != null)) {
                arm = (IntersectionArmInterface)clonedArms.get(i);
                subWall = arm.getSubWall();
                // Warnings 0048 and 0052 are raised only when the arm's sub-wall has a segment at
                // this intersection's base point and the arm has a wall set.
                if ((subWall != null) && ((Segment)subWall.getSegmentAt(getBasePointWorldSpace()) != null))
                {
                    if (arm.getWallSet() != null) {
                        WarningReason0048.addRequiredWarning(this, attributes[i], arm);
                        WarningReason0052.addRequiredWarning(this, attributes[i], arm);
                    }
                }
            }
        }
    }

    private void setIntentsFromCurrentOption()
    {
        ILineInterface ili = null;
        Attribute armProxyAtt = null;
        Attribute connectorAttribute = null;
        for (IntersectionArmInterface iai : (VectorWithUndo<IntersectionArmInterface>)this.armVector) {
            ili = iai.getWallSet();

            Attribute intersectionConnector = getCurrentOption().getAttributeObject("IntersectionConnector");
            // An arm matching the wall's own rotation within 0.001 sits at the wall's start. One
            // matching the wall's rotation turned by π sits at its end.
            if (MathUtilities.isSameFloat(iai.getWorldRotation(), ili.getRotationWorldSpace(), 1.0E-003F))
                armProxyAtt = ili.getAttributeObject("WallStartConnector");
            else if (MathUtilities.isSameFloat(iai.getWorldRotation(), MathUtilities.normalizeRotation(ili.getRotationWorldSpace() + 3.1415927F), 1.0E-003F))
                armProxyAtt = ili.getAttributeObject("WallEndConnector");
            if (intersectionConnector != null) {
                // The connector attribute is turned into text by string concatenation. That same
                // text goes to both the wall connector and the arm intent.
                armProxyAtt.setCurrentValueAsString(intersectionConnector + "");

                iai.setIntent(intersectionConnector + "", getBasePointWorldSpace());
            }
        }
    }

    @Override
    public void setEntitiesModified()
    {
        setArmWallsModified();
    }

    protected void setArmWallsModified()
    {
        for (ILineInterface ili : getArmWallSets())
            ili.setModified(true);
    }

    public Point3f getSubwallPoint(ILineInterface wall, ILineInterface otherWall) {
        return getBasePoint3f();
    }

    protected TypeObject generateTypeObjectByIntersectionType(int intersectionType) {
        TypeObject type = null;
        // Counts above four are treated as four-way. Zero or negative counts match no case and
        // return null.
        if (intersectionType > 4) {
            intersectionType = 4;
        }
        switch (intersectionType)
        {
            case 1:
                type = Solution.typeObjectByName("Base_OneWayIntersectionType");
                break;
            case 2:
                type = Solution.typeObjectByName("Base_TwoWayIntersectionType");
                break;
            case 3:
                type = Solution.typeObjectByName("Base_ThreeWayIntersectionType");
                break;
            case 4:
                type = Solution.typeObjectByName("Base_FourWayIntersectionType");
        }
        return type;
    }

    @Override
    public void setTypeObjectByIntersectionType() {
        // The arm count decides the intersection type, so this must run after arms are added or
        // removed.
        setTypeObjectByIntersectionType(this.armVector.size());
    }

    private void setTypeObjectByIntersectionType(int intersectionType) {
        TypeObject type = generateTypeObjectByIntersectionType(intersectionType);
        setIntersectionType(intersectionType);
        // For the same type only the option is refreshed. A new type also marks the arm walls
        // modified and takes the lightweight type with the same id.
        if (type == getCurrentType()) {
            modifyCurrentOption();
        } else {
            setCurrentType(type);
            setArmWallsModified();
            setLwTypeCreatedFrom((LightWeightTypeObject)Solution.getWorldLightWeightTypes().get(getCurrentType().getId()));
        }
    }

    @Override
    public float getWorksurfacePullBack(ILineSide side, ILineInterface ili)
    {
        Float centerlinePullback = ili.getCenterlinePullback();
        // A wall with a centerline pullback and no breaking line on this side pulls back by the
        // negated centerline value.
        if ((centerlinePullback != null) && (getBreakingWorksurfaceILine(side, ili) == null)) {
            return -centerlinePullback.floatValue();
        }
        ILineInterface breakingWorksurfaceILine = getBreakingWorksurfaceILine(side, ili);
        if ((breakingWorksurfaceILine == null) && (wallShouldBreak(ili)))
            breakingWorksurfaceILine = getBreakingWorksurfaceILine(side.getOppositeSide(), ili);
        if (breakingWorksurfaceILine != null) {
            // Half the breaking line's panel depth, e.g. a depth of 4 gives a pullback of 2.
            return breakingWorksurfaceILine.getPanelDepthForWorksurfaces() / 2.0F;
        }
        return 0.0F;
    }
}
