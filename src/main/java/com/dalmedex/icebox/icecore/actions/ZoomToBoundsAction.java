/*
 * Zooms the 3D camera onto a set of bounding boxes captured when the action is created, using the
 * smooth zoom animation inherited from ZoomToEntityAction. actionPerformed checks that the 3D
 * window is open and otherwise shows a warning. zoomToWorldBounds merges the boxes into one world
 * box, reads the rotate-camera setting and hands the resulting animation to doZoom.
 */
package com.dalmedex.icebox.icecore.actions;

import com.dalmedex.icebox.icecore.ui.ZoomToEntitySettingsDialog;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;

public class ZoomToBoundsAction extends ZoomToEntityAction
{
    /**
     * Held by reference; the boxes are merged only when the action fires.
     */
    private List<BoundingCube> xithSpaceBounds;
    private Matrix4f topLevelWorldMatrix;
        
    public ZoomToBoundsAction(List<BoundingCube> xithSpaceBounds, Matrix4f topLevelWorldMatrix)
    {
        this.xithSpaceBounds = xithSpaceBounds;
        this.topLevelWorldMatrix = topLevelWorldMatrix;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (Render3D.isOpen())
        {
            zoomToWorldBounds(xithSpaceBounds, topLevelWorldMatrix);
        } else
        {
            JOptionPane.showMessageDialog(
                            null,
                            "The ICE 3D window is not open.\nOpen 3D and select the menu item again.",
                            "3D Window Not Open",
                            JOptionPane.WARNING_MESSAGE);
        }
    }

    protected void zoomToWorldBounds(List<BoundingCube> xithSpaceBounds, Matrix4f topLevelWorldMatrix)
    {
        // A null or empty list does nothing, with no message to the user.
        if (xithSpaceBounds != null && xithSpaceBounds.size() > 0)
        {
            BoundingCube totalWorldBounds = Utility3D.calculateTotalWorldBoundingCube(xithSpaceBounds);
            boolean rotateAllowed = ZoomToEntitySettingsDialog.shouldRotateCamera();
            // The look direction starts at +Y, as for a zoom to entities, so a rotated zoom does
            // not transform the world vector left by the previous zoom once more.
            lookVector = new Vector3f(0F,1F,0F);

            // topLevelWorldMatrix is passed through unchanged to the inherited animation builder.
            Animation fromCurrentToModelZoomToTarget = getSmoothZoomToAnimation(totalWorldBounds, rotateAllowed, topLevelWorldMatrix);
            doZoom(fromCurrentToModelZoomToTarget);
        }
    }
}
