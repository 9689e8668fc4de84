/*
 * Plan label for a cluster: it starts from the default label and overwrites the text, font height,
 * position and marker points using fixed offsets from groupWidth and startYOffset.
 */
package net.dalmedex.icecore.icecad.ice.tree.elevationscript;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;

public class CadClusterElevationPlanLabelInfo extends CadElevationPlanLabelInfo {

    // Constructors

    public CadClusterElevationPlanLabelInfo(Solution solution, IceEntity entity, float groupWidth, float startYOffset, float fontSizeMultiplier, int heightIndex, int beads, String elevationName, boolean isSolutionStartElevation) {

        // Text
        setText(elevationName);

        // Font Height
        float yLineOffset = -18;
        setFontHeight(fontSizeMultiplier * solution.getElevationLabelFontSize());

        // Position
        setPosition(new Point3f(5, yLineOffset, 0));

        // Solid Point 1
        setSolidPoint1(new Point3f(groupWidth, yLineOffset + (startYOffset - 7.5f), 0));

        // Solid Point 2
        setSolidPoint2(new Point3f(groupWidth - (groupWidth / 2), yLineOffset + (startYOffset / 2), 0));

        // Solid Point 3
        setSolidPoint3(new Point3f(groupWidth + (groupWidth / 2), yLineOffset + (startYOffset / 2), 0));

        // Solid Point 4
        setSolidPoint4(new Point3f(groupWidth, yLineOffset + (startYOffset / 2), 0));
    }
}
