package net.lanmerex.icebox.canvas2d;
import com.dalmedex.icebox.icecore.tweaker.LocalClientTweakerManager;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.Printable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.canvas2d.tweakers.Render2DClientTweakerManager;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.menus.actions.CommandIceAction;
import net.lanmerex.menus.actions.IceEventAction;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.interfaces.panels.MoveableInterface;
import net.dalmedex.icecore.move.IceCorePseudoMoveSystem;

public class Render2D extends JPanel implements DataModelListener, CursorConstants, WindowListener, Printable,
        Render2DInterface, ComponentListener, SelectionListener, CommandModuleStateListener, PropertyChangedListener,
        StatusGuiInterface, LayerPropertiesListener {
    /**
     * viewRect is static, so every Render2D instance and all of the static in-view checks share
     * the same rectangle.
     */
    public static Rectangle2D.Float viewRect = new Rectangle2D.Float();
    private Render2DClientTweakerManager clientTweakerManager;
    private static int x;
    private static int y;
    private Solution solution;
    private Ice2DRootNode stampable2DNode;
    private float rotation;
    private float currentPseudoRotation;
    private float oldPseudoRotation;
    private boolean boxSelection = false;
    private boolean pseudoRotateTwoStepInProgress = false;
    private boolean pseudoRotateDragMethod = false;
    private Point3f pseudoRotateTwoStepStartPoint = new Point3f(0.0F, 0.0F, 0.0F);
    private ILine iLine;
    private Matrix4f viewMatrix;
    private Selectable mouseOverEntity = null;
    private Vector<MoveableInterface> previewMoveableList = new Vector<>();
    private IceCorePseudoMoveSystem pseudoMoveSystem = null;
    private boolean firstHeightChange = true;

    public IceCorePseudoMoveSystem getPseudoMoveSystem() {
        return pseudoMoveSystem;
    }

    public Ice2DRootNode getStampable2DNode() {
        return stampable2DNode;
    }

    public float getCurrentPseudoRotation() {
        return currentPseudoRotation;
    }

    public float getOldPseudoRotation() {
        return oldPseudoRotation;
    }

    public void setCurrentPseudoRotation(float currentPseudoRotation) {
        this.currentPseudoRotation = currentPseudoRotation;
    }

    public boolean getPseudoRotateStarted() {
        return false;
    }

    public boolean getPseudoRotateTwoStepInProgress() {
        return pseudoRotateTwoStepInProgress;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean getPseudoRotateDragMethod() {
        return pseudoRotateDragMethod;
    }

    public Point3f getPseudoRotateTwoStepStartPoint() {
        return pseudoRotateTwoStepStartPoint;
    }

    public boolean isFirstHeightChange() {
        return firstHeightChange;
    }

    public void setFirstHeightChange(boolean firstHeightChange) {
        this.firstHeightChange = firstHeightChange;
    }

    public void clearPreviewMoveableList() {
        // previewMoveableList is only emptied here, never replaced, so an existing reference still
        // sees the cleared list.
        if (previewMoveableList != null) {
            previewMoveableList.clear();
        }
    }

    public void setILine(ILine iLine) {
        this.iLine = iLine;
    }

    public void resetPaintedFields() {
        boxSelection = false;
    }

    public static boolean lineInView(double x1, double y1, double x2, double y2) {
        return viewRect.intersectsLine(x1, y1, x2, y2);
    }

    public static boolean boundsInView(float[] coords) {
        // The array needs at least four values, read as two corners (x0, y0, x1, y1). Only these
        // two points are tested against viewRect.
        return viewRect.contains(coords[0], coords[1]) || viewRect.contains(coords[2], coords[3]);
    }

    public static boolean boundsInView(float px, float py) {
        return viewRect.contains(px, py);
    }

    public LocalClientTweakerManager getClientTweakerManager() {
        return clientTweakerManager;
    }

    public Matrix4f getViewMatrix() {
        return viewMatrix;
    }

    public void resetMouseOverEntity() {
        mouseOverEntity = null;
    }

    private class MoveWindowKeyListener implements KeyListener {
        JButton okButton = null;

        public MoveWindowKeyListener(JButton okButton) {
            this.okButton = okButton;
        }

        @Override
        public void keyTyped(KeyEvent event) {
        }

        @Override
        public void keyReleased(KeyEvent event) {
        }

        @Override
        public void keyPressed(KeyEvent event) {
            // Enter triggers the OK button as if it had been clicked. If no button was given, the
            // key is ignored.
            if (okButton != null && event.getKeyCode() == KeyEvent.VK_ENTER) {
                okButton.doClick();
            }
        }
    }

    private class AddStackAction extends IceEventAction {
        float height = 0;

        public AddStackAction(float height) {
            // The action label is the height as text; for example, 2.5f gives "2.5".
            super(height + "");
            this.height = height;
        }

        @Override
        public void iceEventActionPerformed(ActionEvent e) {
            CommandModule.getInstance().executeAddAdditionalPanelCommand(height);
        }
    }

    class SetDimensionsFrom3DModel extends CommandIceAction {
        char fromDim;
        char toDim;
        boolean fromBP;
        boolean fireModelEvents;

        SetDimensionsFrom3DModel(char fromDim, char toDim, boolean fromBP, boolean fireModelEvents) {
            // The action label is the single target dimension character.
            super(toDim + "", null);
            this.fromDim = fromDim;
            this.toDim = toDim;
            this.fromBP = fromBP;
            this.fireModelEvents = fireModelEvents;
        }

        @Override
        public boolean commandActionPerformed(AppView appView) {
            Render2D.this.setDimensionsFrom3dModel(this.fromDim, this.toDim, this.fromBP, this.fireModelEvents);
            return true;
        }
    }

    class FixEmagineOffsets extends CommandIceAction {
        public FixEmagineOffsets() {
            super("Fix E-Magine offsets", null);
        }

        @Override
        public boolean commandActionPerformed(AppView appView) {
            Iterator sIt = solution.getSelectedEntityIterator();
            while (sIt.hasNext()) {
                Selectable tempSelectable = (Selectable) sIt.next();
                // Selected items that are not TransformableEntity are ignored by this command.
                if (tempSelectable instanceof TransformableEntity) {
                    TransformableEntity tempTransformableEntity = (TransformableEntity) tempSelectable;
                    BoundingCube basePointHolderBoundingCube = Render2D.this.getBoundingCubeInEntitySpace(tempTransformableEntity);
                    // Entities with no bounding cube in entity space keep their current base
                    // point.
                    if (basePointHolderBoundingCube == null)
                        continue;
                    org.openmali.vecmath2.Point3f upper = basePointHolderBoundingCube.getUpper();
                    org.openmali.vecmath2.Point3f lower = basePointHolderBoundingCube.getLower();
                    // The new base point is the negated corner with the smallest x, largest y and
                    // smallest z of the entity-space bounding cube. For example, lower (1, 2, 3)
                    // and upper (5, 6, 7) give x = 1, y = 6, z = 3, so the base point is (-1, -6,
                    // -3).
                    float x = upper.getX() < lower.getX() ? upper.getX() : lower.getX();
                    float y = upper.getY() > lower.getY() ? upper.getY() : lower.getY();
                    float z = upper.getZ() < lower.getZ() ? upper.getZ() : lower.getZ();
                    tempTransformableEntity.setBasePointLocal(new Point3f(-x, -y, -z));
                    tempTransformableEntity.setModified(true);
                }
            }
            // The solution is solved and its model events fired once, after every selected entity
            // has been updated, rather than once per entity.
            solution.solve();
            solution.fireModelEvents();
            return true;
        }
    }

    class SetGeoMetricCenterFrom3DModel extends CommandIceAction {
        boolean fireModelEvents;

        SetGeoMetricCenterFrom3DModel(String command, boolean fireModelEvents) {
            super(command, null);
            this.fireModelEvents = fireModelEvents;
        }

        @Override
        public boolean commandActionPerformed(AppView appView) {
            Iterator sIt = solution.getSelectedEntityIterator();
            while (sIt.hasNext()) {
                Selectable tempSelectable = (Selectable) sIt.next();

                if (tempSelectable instanceof TransformableEntity) {
                    TransformableEntity tempTransformableEntity = (TransformableEntity) tempSelectable;
                    BoundingCube modelBoundingCube = Render2D.this.getBoundingCubeInEntitySpace(tempTransformableEntity);
                    if (modelBoundingCube == null) continue;
                    // The center comes from the bounding cube in entity space, so it is local to
                    // the entity, not a world position.
                    Point3f geoMetricCenterPoint = new Point3f(modelBoundingCube.getCenterX(), modelBoundingCube.getCenterY(), modelBoundingCube.getCenterZ());
                    // The named point is deleted and then added again under the same name, so the
                    // option holds the center from this run.
                    tempTransformableEntity.getCurrentOption().deleteNamedPointFromEditor("geometricCenterPoint");
                    tempTransformableEntity.getCurrentOption().addNamedPointFromEditor("geometricCenterPoint", geoMetricCenterPoint.x + "", geoMetricCenterPoint.y + "", geoMetricCenterPoint.z + "", "Geometric Center (set from 3d model)");
                    tempTransformableEntity.addNamedPoint("geometricCenterPoint", geoMetricCenterPoint);
                    tempTransformableEntity.setModified(true);
                    // Each entity is solved as soon as it is updated. Model events are fired only
                    // once, at the end, and only if the caller asked for them.
                    tempTransformableEntity.solve();
                }
            }
            if (fireModelEvents) {
                solution.fireModelEvents();
            }
            return true;
        }
    }
}
