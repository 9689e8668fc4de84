/*
 * Shades the geometry of the selected entities as a command. getShadeAction picks the selected
 * entities that are shadeable and not yet shaded, then schedules this command through
 * ICEEventQueue. doAction shows a modal progress dialog, runs ModelShader on its own thread in
 * storing mode and waits until it finishes or is canceled. It then swaps each stored shaded model
 * into its entity, or refreshes the selected entities after an error or cancel. The update methods
 * post dialog changes onto the event dispatch thread, and cancelShading forwards to the running
 * shader.
 */
package com.dalmedex.icebox.icecore.icerender.commands;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.icerender.aspects.GeometryShaderAspect;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class ShadeEntityGeometryCommand extends Command {

    private List<IceEntity> entitiesToShade = null;
    private Solution solution = null;
    private ShadeGeometryCommandDialog progressDialog;
    private ModelShader shader;
    private Frame parentFrame;
    
    public ShadeEntityGeometryCommand(Solution solution, List<IceEntity> entitiesToShade, Frame parentFrame) {
        super(solution, true);
        this.entitiesToShade = entitiesToShade;
        this.solution = solution;
        this.parentFrame = parentFrame;
    }
        
    @Override
    protected boolean doAction() throws CommandException {
        
        // launch model import progress dialog
        final ShadeGeometryCommandDialog dialog = new ShadeGeometryCommandDialog(parentFrame, this);
        this.progressDialog = dialog;
        
        // Only the presence of the aspect is checked here; the shadeable and not-yet-shaded
        // filtering is done by getShadeAction.
        List<GeometryShaderAspect> list = new ArrayList<GeometryShaderAspect>();
        for (IceEntity e : this.entitiesToShade) {
            GeometryShaderAspect aspect = e.findAspect(GeometryShaderAspect.class);
            if (aspect != null) {
                list.add(aspect);
            }
        }
        // false makes the shader only store each result, so all models are swapped in here after
        // the dialog closes.
        this.shader = new ModelShader(list, dialog.getProgressLabel(), false);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // launch import process
                dialog.setLoadingText("Collecting model...");
                // The shader thread starts before the modal dialog is shown, because
                // setVisible(true) on a modal dialog does not return until the dialog is hidden.
                new Thread(shader).start();
                dialog.setModal(true);
                dialog.setVisible(true);
            }
        });
        
        // wait until import done
        while (!shader.isDone() && !shader.isCanceled()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        dialog.dispose();

        // A low-memory error always comes with cancelShading, so this branch is skipped on errors
        // as well as on user cancels.
        if (!shader.isCanceled()) {
        
            // for canceled shading, we do nothing
	        for (IceEntity e : this.entitiesToShade) {
	            GeometryShaderAspect aspect = e.findAspect(GeometryShaderAspect.class);
	            if (aspect != null) {
	                IceResource shadedModel = aspect.getStoredModel();
	                if (shadedModel != null) {
	                    // update the model with the shaded information
	                    aspect.updateModel(shadedModel);
	                    aspect.setShaded(true);
	                    // Clearing the stored model prevents a later run of this command from
	                    // applying it again.
	                    aspect.storeModel(null);
	                    if (e instanceof TransformableEntity) {
	                        TransformableEntity t = (TransformableEntity) e;
	                        // Both views are discarded because the underlying model has changed;
	                        // the entity is then marked modified and solved.
	                        t.destroy2D();
	                        t.destroy3D();
	                        IceModificationProvisoryAspect modAspect = t.getAspect(IceModificationProvisoryAspect.class);
	                        modAspect.setModified(true);
	                        t.solve();
	                    }
	                }
	            }
	        }
        }

        // Because errors always cancel, this runs exactly when the apply branch above was skipped.
        // It acts on the current selection, not on entitiesToShade.
        if (shader.getError() != null || shader.isCanceled()) {
            // refresh the model when there is a problem or it was canceled
            for (Selectable s : solution.getSelectedEntities()) {
                if (s instanceof IceEntity) {
                    if (s instanceof TransformableEntity) {
                        TransformableEntity t = (TransformableEntity) s;
                        t.destroy3D();
                    }
                    IceEntity iceEntity = (IceEntity) s;
                    IceSelectionProvisoryAspect aspect = iceEntity.getAspect(IceSelectionProvisoryAspect.class);
                    if (aspect != null) {
                        aspect.setSelected(false);
                    }
                    IceModificationProvisoryAspect modAspect = iceEntity.getAspect(IceModificationProvisoryAspect.class);
                    if (modAspect != null) {
                        modAspect.setModified(true);
                    }
                    IceSolveProvisoryAspect solveAspect = iceEntity.getAspect(IceSolveProvisoryAspect.class);
                    if (solveAspect != null) {
                        solveAspect.solve();
                    }
                }
            }
        }
        
        // Fired on every path, so listeners see the result whether shading was applied, failed or
        // was canceled.
        solution.fireModelEvents();
        return true;
    }
        
    /**
     * Dialog updates are posted to the event dispatch thread, since callers may be on background
     * threads.
     */
    public void updateLoadingText(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                progressDialog.setLoadingText(text);
            }
        });
    }

    public void updateProgress(final int current) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(current);
            }
        });
    }

    public void updateProgressMinMax(final int min, final int max) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgressMinMax(min, max);
            }
        });
    }    

    /**
     * The command is built and scheduled only when at least one selected entity passes the filter;
     * otherwise the action does nothing.
     */
    public static AbstractAction getShadeAction(final Solution solution, final Frame parentFrame) {
        AbstractAction action = new AbstractAction("Shade model") {
            @Override
            public void actionPerformed(ActionEvent e) {
                final List<IceEntity> entitiesToShade = new ArrayList<IceEntity>();
                GeometryShaderAspect aspect;
                for (IceEntity iceEntity : solution.getSelectedIceEntities()) {
                    aspect = iceEntity.findAspect(GeometryShaderAspect.class);
                    if (aspect != null && aspect.isShadeable() && !aspect.isShaded()) {
                        entitiesToShade.add(iceEntity);
                    }
                }
                if (entitiesToShade.size() > 0) {
                    // post a new event to launch the command
                    ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
                        @Override
                        public void executeTask() {
                            ShadeEntityGeometryCommand command = new ShadeEntityGeometryCommand(solution, entitiesToShade, parentFrame);
                            command.scheduleExecute(CommandModule.getIceConsole());
                        }
                    });
                }
            }
        };
        
        return action;
    }
    
    /**
     * Always false when the renderer is disabled; otherwise true as soon as one selected entity
     * passes the same filter as getShadeAction.
     */
    public static boolean hasShadeablesSelected(Solution solution) {
        if (IceBoxConfiguration.isRendererEnabled()) {        
	        GeometryShaderAspect aspect;
	        for (IceEntity iceEntity : solution.getSelectedIceEntities()) {
	            aspect = iceEntity.findAspect(GeometryShaderAspect.class);
	            if (aspect != null && aspect.isShadeable() && !aspect.isShaded()) {
	                return true;
	            }
	        }
        }
        return false;
    }

    public void cancelShading() {
        // shader is null until doAction has run, so a cancel before that does nothing.
        if (shader != null) {
            shader.cancelShading();
        }
    }
    
}
