/*
 * Holds a plan-view elevation label: its text, insertion point, font height and four marker
 * points, all relative to the label's origin. The full constructor places the text and marker
 * above or below the origin depending on beads and the entity's rotation. The no-argument
 * constructor gives defaults that subclasses replace through the setters.
 */
package net.dalmedex.icecore.icecad.ice.tree.elevationscript;

import com.dalmedex.icebox.icecore.aspects.utilities.SpaceAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;

public class CadElevationPlanLabelInfo {

    private String text;
    private Point3f position;
    private float fontHeight;
    private Point3f solidPoint1;
    private Point3f solidPoint2;
    private Point3f solidPoint3;
    private Point3f solidPoint4;

    // Constructors
    
    public CadElevationPlanLabelInfo() {
        // The defaults are empty text, font height 5 and every point at the origin, each a new
        // Point3f.
        this.text = "";
        this.position = new Point3f();
        this.solidPoint1 = new Point3f();
        this.solidPoint2 = new Point3f();
        this.solidPoint3 = new Point3f();
        this.solidPoint4 = new Point3f();
        this.fontHeight = 5;
    }

    public CadElevationPlanLabelInfo(Solution solution, IceEntity entity, float groupWidth, float startYOffset, int heightIndex, int beads, String elevationName, boolean isSolutionStartElevation) {
        this.text = elevationName;

        SolutionSetting settings = solution.getSolutionSetting();

        // The marker spans 16 times groupWidth across and 6 times groupWidth deep.
        float groupWidthLabelHOffset = 16 * groupWidth;
        float groupWidthLabelVOffset = 6 * groupWidth;
        float labelHeight= 7;
        // A label height of 15 instead of 7 is used when the solution setting isShownNewMSGRTag is
        // on.
        if (settings.isShownNewMSGRTag()) {
            labelHeight = 15;
        }

        float rotation = SpaceAspectUtilities.getRotationWorldSpaceFloat(entity);
        float multiplier = 1.0f;
        if (ElevationUtility.shouldNormalize(rotation)) {
            // When ElevationUtility.shouldNormalize accepts the entity's world rotation, every y
            // below is negated, which moves the label to the other side of the origin.
            multiplier = -1.0f;
        }

        fontHeight = startYOffset * solution.getElevationLabelFontSize();
        // heightIndex stacks labels: each step moves the text one font height further from the
        // marker, except for the solution start elevation.
        float heightyLineOffset = fontHeight * heightIndex;
        // This is half the estimated text width, taking each character as 0.7 of the font height;
        // the text's x is its negative so the name is centred on x 0. Example: the name A1 with
        // font height 4 gives 2.8.
        float centeredTextNumAdj = (float) (elevationName.length() * 0.5f * (fontHeight * 0.7));

        if (beads == 0) {
            float adj = ElevationUtility.shouldNormalize(rotation) ? 0 : fontHeight;
            // adj is the font height when not normalised and 0 otherwise, plus 1; the beads branch
            // swaps these two cases.
            adj++;
            if (isSolutionStartElevation == false) {
                // Example: groupWidth 1, label height 7, font height 4, heightIndex 2 and not
                // normalised give y = -(6 + 5 + 7 + 8) = -26.
                this.position = new Point3f(-centeredTextNumAdj, -multiplier * (groupWidthLabelVOffset + adj + labelHeight + heightyLineOffset), 0);
            } else {
                this.position = new Point3f(-centeredTextNumAdj, -multiplier * (groupWidthLabelVOffset + adj + labelHeight), 0);
            }
            this.solidPoint1 = new Point3f(0, -1 * labelHeight * multiplier, 0);
            this.solidPoint2 = new Point3f(-(groupWidthLabelHOffset / 2), -1 * (groupWidthLabelVOffset + labelHeight) * multiplier, 0);
            this.solidPoint3 = new Point3f(groupWidthLabelHOffset / 2, -1 * (groupWidthLabelVOffset + labelHeight) * multiplier, 0);
            this.solidPoint4 = new Point3f(groupWidthLabelHOffset / 2, -1 * (groupWidthLabelVOffset + labelHeight) * multiplier, 0);
        } else {
            float adj = ElevationUtility.shouldNormalize(rotation) ? fontHeight : 0;
            adj++;
            if (isSolutionStartElevation == false) {
                this.position = new Point3f(-centeredTextNumAdj, multiplier * (groupWidthLabelVOffset + adj + labelHeight + heightyLineOffset), 0);
            } else {
                this.position = new Point3f(-centeredTextNumAdj, multiplier * (groupWidthLabelVOffset + adj + labelHeight), 0);
            }
            // With beads, the marker and text mirror the no-beads case, with the y signs flipped.
            this.solidPoint1 = new Point3f(0, 1 * labelHeight * multiplier, 0);
            this.solidPoint2 = new Point3f(-(groupWidthLabelHOffset / 2), (groupWidthLabelVOffset + labelHeight) * multiplier, 0);
            this.solidPoint3 = new Point3f(groupWidthLabelHOffset / 2, (groupWidthLabelVOffset + labelHeight) * multiplier, 0);
            this.solidPoint4 = new Point3f(groupWidthLabelHOffset / 2, (groupWidthLabelVOffset + labelHeight) * multiplier, 0);
        }
    }

    // Public Getters
    
    public String getText() {
        return text;
    }

    public Point3f getPosition() {
        return position;
    }

    public float getFontHeight() {
        return fontHeight;
    }

    public Point3f getSolidPoint1() {
        return solidPoint1;
    }

    public Point3f getSolidPoint2() {
        return solidPoint2;
    }

    public Point3f getSolidPoint3() {
        return solidPoint3;
    }

    public Point3f getSolidPoint4() {
        return solidPoint4;
    }
    
    // Setters

    public void setText(String text) {
        this.text = text;
    }

    public void setPosition(Point3f position) {
        this.position = position;
    }

    public void setFontHeight(float fontHeight) {
        this.fontHeight = fontHeight;
    }

    public void setSolidPoint1(Point3f solidPoint1) {
        this.solidPoint1 = solidPoint1;
    }

    public void setSolidPoint2(Point3f solidPoint2) {
        this.solidPoint2 = solidPoint2;
    }

    public void setSolidPoint3(Point3f solidPoint3) {
        this.solidPoint3 = solidPoint3;
    }

    public void setSolidPoint4(Point3f solidPoint4) {
        this.solidPoint4 = solidPoint4;
    }

}
