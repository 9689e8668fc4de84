/*
 * Moves the VR camera to a destination, either from a Swing menu action or from the static entry
 * point. actionPerformed always passes the stored destination with GO_TO_CURRENT. The static
 * method wraps the work in a Command whose doAction picks the target, reads facing and position
 * from the target's world matrix, collects the identifiers of selected avatars' players, and hands
 * everything to SceneGraphTransmitter. The command is not run in place; a task on ICEEventQueue
 * runs it and waits for it.
 */
package com.dalmedex.icebox.engine3d.vr.actions;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.entities.AvatarEntity;
import com.dalmedex.icebox.engine3d.vr.VRDestination;
import com.dalmedex.icebox.engine3d.vr.movement.ui.VRMovementDialog;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.SnapshotVector;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class GoToVRDestinationAction extends AbstractAction {

    Solution solution;
    VRDestination vrDestination;
    /**
     * Kept alongside the Swing action name that super receives; both come from the same
     * constructor argument.
     */
    String actionString;

    /**
     * GO_TO_CURRENT uses the given destination as is; the other three pick an entry from the
     * sorted destination list.
     */
    public enum GoToVRDestinationType {
        GO_TO_CURRENT,
        GO_TO_FIRST,
        GO_TO_PREVIOUS,
        GO_TO_NEXT
    }

    public GoToVRDestinationAction(String actionString, Solution solution, VRDestination vrDestination) {
        super(actionString);
        this.solution = solution;
        this.vrDestination = vrDestination;
        this.actionString = actionString;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        executeGoToVRDestinationAction(solution, vrDestination, GoToVRDestinationType.GO_TO_CURRENT);
    }

    public static void executeGoToVRDestinationAction(final Solution solution, final VRDestination vrDestination, final GoToVRDestinationType goToType) {
        final Command command = new Command(solution, true) {
            @Override
            protected boolean doAction() throws CommandException {
                // A local copy is needed because the captured parameter is final and may be
                // replaced by a list entry below.
                VRDestination destination = vrDestination;
                if (goToType != GoToVRDestinationType.GO_TO_CURRENT) {
                    ArrayList sortedVRDestinationList = VRMovementDialog.getSortedVRDestinationList(solution);

                    // Stays 0 when the destination is null or absent from the list, so every
                    // non-current type then falls back to the first entry.
                    int index = 0;
                    if (destination != null) {
                        int currentIndex = sortedVRDestinationList.indexOf(destination);
                        if (currentIndex != -1) {
                            if (goToType == GoToVRDestinationType.GO_TO_PREVIOUS) {
                                // Wraps backwards: with currentIndex 0 in a list of 4, index
                                // becomes -1 + 4 = 3, the last entry.
                                index = currentIndex - 1;
                                if (index < 0) {
                                    index = index + sortedVRDestinationList.size();
                                }
                            } else if (goToType == GoToVRDestinationType.GO_TO_NEXT) {
                                // Wraps forwards: with currentIndex 3 in a list of 4, index
                                // becomes 4 % 4 = 0, the first entry.
                                index = currentIndex + 1;
                                index = index % sortedVRDestinationList.size();
                            } else {
                                index = 0; // go to the first entry
                            }
                        }
                    }
                    // On an empty list the destination is left unchanged, possibly null, in which
                    // case the command returns false below.
                    if (!sortedVRDestinationList.isEmpty()) {
                        destination = (VRDestination) sortedVRDestinationList.get(index);
                    }
                }

                if (destination == null) {
                    return false;
                }


                // Relies on every destination also being a TransformableEntity, as VRViewPoint is.
                TransformableEntity goToEntity = (TransformableEntity)destination;

                // We need to know where the camera is going and which way it should be facing.
                Matrix4d rotateMatrix = new Matrix4d(goToEntity.getEntWorldSpaceMatrix());
                // Column 1 of the world matrix, the entity's local Y axis in world space, serves
                // as the camera's facing direction.
                Vector3d vrCamRotation = new Vector3d(rotateMatrix.m01, rotateMatrix.m11, rotateMatrix.m21);
                
                Point3d destinationOffset = new Point3d(goToEntity.getGeometricCenterPointLocal());
                // The full transform applies rotation and translation; for a VRViewPoint the local
                // centre is the origin, so the offset becomes its world position.
                rotateMatrix.transform(destinationOffset);

                // Here we need to see which assets in C3D and IceBox are selected.  If they're avatars,
                // capture the player ID so Unigine knows to look up their attached FP Camera and move it.
                SnapshotVector selectedEntities = solution.getSelectedEntities();
                // Holds the flurryIdentifier of each selected avatar that has a player; avatars
                // without one are skipped, leaving an empty list when none qualify.
                ArrayList players = new ArrayList();
                for (int i = 0; i < selectedEntities.size(); ++i) {
                    Selectable selectable = (Selectable) selectedEntities.get(i);
                    if (selectable instanceof AvatarEntity) {
                        AvatarEntity av = (AvatarEntity) selectable;
                        if (av.getPlayer() != null) {
                            players.add(av.getPlayer().flurryIdentifier);
                        }
                    }
                }

                SceneGraphTransmitter.focus();
                SceneGraphTransmitter.startTransitionTo(destination, destinationOffset, vrCamRotation, players);
                return true;
            }
        };
        // The command runs from this queued task rather than directly, via scheduleExecuteAndWait
        // on the console from CommandModule.
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("Go to VR Destination") {
            @Override
            public void executeTask() {
                command.scheduleExecuteAndWait(CommandModule.getIceConsole());
            }
        });
    }
}
