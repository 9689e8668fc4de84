/*
 * Builds Swing menu commands that move TransformableEntity objects along X or Z. Alignment
 * commands translate one entity so one of its faces meets the opposite face of another, using
 * geometric centers converted to parent space plus half-dimensions. Move commands ask the user for
 * a distance and translate every entity in a collection by it. All translations go through moveX
 * or moveZ, which record the distance in lastX or lastZ; that value is offered as the default in
 * the next move prompt from the same instance.
 */
package net.dalmedex.icecore.basemodule.baseclasses.innerstorage.utils;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.JMenu;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.menus.actions.CommandIceEvent;
import net.lanmerex.utilities.IceOptionPane;

public class PlacementUtility {
    private float lastX = 0;
    private float lastZ = 0;

    /**
     * Translates onTop on Z so its bottom face meets base's top face; the menu label comes from
     * base's option description.
     */
    class AlignOnTopAction extends CommandIceEvent {
        TransformableEntity base;
        TransformableEntity onTop;

        AlignOnTopAction(Solution solution, TransformableEntity base, TransformableEntity onTop) {
            super(solution, "on top of " + base.getCurrentOption().getDescription());
            this.base = base;
            this.onTop = onTop;
        }

        @Override
        public boolean commandActionPerformed(ActionEvent anActionEvent) {
            Point3f baseGC = base.convertPointToParentSpace(base.getGeometricCenterPointLocal());
            Point3f topGC = onTop.convertPointToParentSpace(onTop.getGeometricCenterPointLocal());
            // Offset = base top (center + half height) minus onTop bottom (center - half height);
            // base center 10 with height 20 and onTop center 3 with height 6 gives 20 - 0 = 20.
            float z = baseGC.z +  base.getZDimension() / 2 - (topGC.z - onTop.getZDimension() / 2);
            moveZ(onTop, z);
            return true;
        }
    }

    class AlignOnBottomAction extends CommandIceEvent {
        TransformableEntity base;
        TransformableEntity onBottom;

        AlignOnBottomAction(Solution solution, TransformableEntity base, TransformableEntity onBottom) {
            super(solution, "on bottom of " + base.getCurrentOption().getDescription());
            this.base = base;
            this.onBottom = onBottom;
        }

        @Override
        public boolean commandActionPerformed(ActionEvent anActionEvent) {
            Point3f baseGC = base.convertPointToParentSpace(base.getGeometricCenterPointLocal());
            Point3f bottomGC = onBottom.convertPointToParentSpace(onBottom.getGeometricCenterPointLocal());
            // Offset = base bottom minus onBottom top; base center 10, height 20 and onBottom
            // center 5, height 4 give 0 - 7 = -7, moving it down until its top touches base's
            // bottom.
            float z = baseGC.z -  base.getZDimension() / 2 - (bottomGC.z + onBottom.getZDimension() / 2);
            moveZ(onBottom, z);

            return true;
        }
    }

    class AlignOnLeftAction extends CommandIceEvent {
        TransformableEntity base;
        TransformableEntity onLeft;

        AlignOnLeftAction(Solution solution, TransformableEntity base, TransformableEntity onLeft) {
            super(solution, "on left of " + base.getCurrentOption().getDescription());
            this.base = base;
            this.onLeft = onLeft;
        }

        @Override
        public boolean commandActionPerformed(ActionEvent anActionEvent) {
            Point3f baseGC = base.convertPointToParentSpace(base.getGeometricCenterPointLocal());
            Point3f leftGC = onLeft.convertPointToParentSpace(onLeft.getGeometricCenterPointLocal());
            // Offset = base left face minus onLeft right face, so onLeft ends flush against base's
            // left side; a positive result moves it right.
            float x = baseGC.x -  base.getXDimension() / 2 - (leftGC.x + onLeft.getXDimension() / 2);
            moveX(onLeft, x);
            return true;
        }
    }

    class AlignOnRightAction extends CommandIceEvent {
        TransformableEntity base;
        TransformableEntity onRight;

        AlignOnRightAction(Solution solution, TransformableEntity base, TransformableEntity onRight) {
            super(solution, "on right of " + base.getCurrentOption().getDescription());
            this.base = base;
            this.onRight = onRight;
        }

        @Override
        public boolean commandActionPerformed(ActionEvent anActionEvent) {
            Point3f baseGC = base.convertPointToParentSpace(base.getGeometricCenterPointLocal());
            Point3f rightGC = onRight.convertPointToParentSpace(onRight.getGeometricCenterPointLocal());
            // Offset = base right face minus onRight left face; base center 50, width 40 and
            // onRight center 10, width 10 give 70 - 5 = 65.
            float x = baseGC.x +  base.getXDimension() / 2 - (rightGC.x - onRight.getXDimension() / 2);
            moveX(onRight, x);
            return true;
        }
    }


    /**
     * Adds two submenus to menu, named after each entity's option description, even when every
     * flag is false and they stay empty. The oneOn flags govern the commands that move one
     * relative to two; the twoOn flags govern the reverse.
     */
    public void gatherAlignmentActions(Solution solution, JMenu menu, TransformableEntity one, TransformableEntity two,
                                       boolean oneOnTop,
                                       boolean twoOnTop,
                                       boolean oneOnLeft,
                                       boolean twoOnLeft) {
        JMenu oMenu = new JMenu(one.getCurrentOption().getDescription());
        JMenu tMenu = new JMenu(two.getCurrentOption().getDescription());
        menu.add(oMenu);
        menu.add(tMenu);

        // oneOnTop offers both vertical alignments of one against two, and oneOnLeft offers both
        // horizontal ones; the flag names do not limit the direction.
        if (oneOnTop) oMenu.add(new AlignOnTopAction(solution, two, one));
        if (oneOnTop) oMenu.add(new AlignOnBottomAction(solution, two, one));
        if (oneOnLeft) oMenu.add(new AlignOnRightAction(solution, two, one));
        if (oneOnLeft) oMenu.add(new AlignOnLeftAction(solution, two, one));

        if (twoOnTop) tMenu.add(new AlignOnTopAction(solution, one, two));
        if (twoOnTop) tMenu.add(new AlignOnBottomAction(solution, one, two));
        if (twoOnLeft) tMenu.add(new AlignOnRightAction(solution, one, two));
        if (twoOnLeft) tMenu.add(new AlignOnLeftAction(solution, one, two));

    }

    private void moveX(TransformableEntity entityObject, float x) {
        lastX = x;
        entityObject.translateBasePoint(x,0,0,false);
    }

    private void moveZ(TransformableEntity entityObject, float z) {
        lastZ = z;
        entityObject.translateBasePoint(0,0,z,false);
    }

    public void gatherCooridinateMoveActions(Solution solution,
                                             JMenu menu,
                                             Collection<? extends TransformableEntity> moveOnZ,
                                             Collection<? extends TransformableEntity> moveOnX
                                             ) {
        // An action is added only for a non-empty collection; the collection itself is stored, so
        // the entities moved are those it holds when the command runs.
        if (moveOnZ.size() > 0) menu.add(new MoveUpAction(solution, "Move Up (Down)", moveOnZ));
        if (moveOnX.size() > 0) menu.add(new MoveRightAction(solution, "Move Right (Left)", moveOnX));
    }

    class MoveUpAction extends CommandIceEvent {

        Collection<? extends TransformableEntity> entities;

        public MoveUpAction(Solution solution, String name, Collection<? extends TransformableEntity> entities) {
            super(solution, name);
            this.entities = entities;
        }

        @Override
        public boolean commandActionPerformed(ActionEvent anActionEvent) {
            // When the dialog returns null, nothing moves and false is returned. Text that is not
            // a number makes Float.parseFloat throw NumberFormatException before any entity moves.
            // Each entity moves by the same amount, which then becomes lastZ.
            String z = IceOptionPane.showInputDialog("Amount to move up (negative for down):",lastZ);
            if (z != null) {
                float zSize = Float.parseFloat(z);
                for (TransformableEntity obj : entities) moveZ(obj, zSize);
                return true;
            }
            else return false;
        }
    }

    class MoveRightAction extends CommandIceEvent {

        Collection<? extends TransformableEntity> entities;

        public MoveRightAction(Solution solution, String name, Collection<? extends TransformableEntity> entities) {
            super(solution, name);
            this.entities = entities;
        }

        @Override
        public boolean commandActionPerformed(ActionEvent anActionEvent) {
            // Same flow as MoveUpAction on X: positive input moves right, negative moves left, and
            // the value becomes lastX.
            String x = IceOptionPane.showInputDialog("Amount to move right(negative for left):",lastX);
            if (x != null) {
                float xSize = Float.parseFloat(x);
                for (TransformableEntity obj : entities) moveX(obj, xSize);
                return true;
            }
            else return false;
        }
    }
}
