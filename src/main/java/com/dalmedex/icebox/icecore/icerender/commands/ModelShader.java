/*
 * Runs ambient-occlusion shading for a list of GeometryShaderAspect objects inside a SwingWorker,
 * in three phases that each stop once canceled is set. First it loads each aspect's model group
 * and calls prepareToShade. Next it builds one AOWorkerThread per group. Last it runs each worker
 * on its own daemon thread, polling once a second to show progress and an estimated time left,
 * then exports the shaded group to a temporary i3dx resource. That resource is either applied to
 * the aspect at once or kept through storeModel for the caller. The fields canceled, done and
 * error are shared between the background worker, cancelShading and callers that poll isDone and
 * isCanceled.
 */
package com.dalmedex.icebox.icecore.icerender.commands;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ModelImportPropertyChangedEvent;
import com.dalmedex.icebox.icecore.iceblender.importing.utils.ICE3DModelImportUtils;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelProgressBar;
import com.dalmedex.icebox.icecore.icerender.aspects.GeometryShaderAspect;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.render.ao.AOWorkerThread;
import net.lanmerex.icebox.ice3dviewer.render.ao.AmbientOcclusionShading;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.common.utilities.MemoryWarningSystem;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.render.baking.ao.AmbientOcclusionOptions;
import net.dalmedex.render.baking.ao.AmbientOcclusionStatus;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;

public class ModelShader implements Runnable {

    private static Logger logger = Logger.getLogger(ModelShader.class);
    
    /**
     * Seconds between recalculations of the time estimate; also used as the divisor for the
     * progress rate.
     */
    protected static final double PROGRESS_UPDATE_FREQUENCY_SECONDS = 5; //Amount of time between progress updates
    /**
     * 10800 seconds, three hours; smoothTimeRemaining uses it in place of an infinite previous
     * estimate.
     */
    protected static final double PROGRESS_UPDATE_MAX_TIME_SECONDS = 1.0800000E4;     //Entire time allowed for the overall shading process
    
    /**
     * Created in run; nothing is shaded until run is called.
     */
    private SwingWorker<Object, Object> swingWorker = null;
    private List<GeometryShaderAspect> itemsToShade;
    private JLabel progressText;
    /**
     * Checked between phases and on every pass of the polling loop, so a cancel takes effect at
     * the next check rather than at once.
     */
    private boolean canceled = false;
    /**
     * Becomes true either in the worker's done() or in cancelShading; ShadeEntityGeometryCommand
     * waits on it.
     */
    private boolean done = false;
    private ImportModelProgressBar progressBar;
    /**
     * true makes each shaded model go straight into updateModel and setShaded(true); false only
     * passes it to storeModel for the caller to apply.
     */
    private boolean setShadedModelDirectly;
    /**
     * Set only when an AOWorkerThread reports ERROR status; it suppresses refreshAfterShading and
     * triggers the low-memory dialog in done().
     */
    private String error = null;
        
    /**
     * The progress bar is created here and shared by every worker; the polling loop reads its
     * value as the percentage done.
     */
    public ModelShader(List<GeometryShaderAspect> aspectsToShade, JLabel progressText, boolean setShadedModelDirectly) {
        this.itemsToShade = aspectsToShade;
        this.progressText = progressText;
        this.progressBar = new ImportModelProgressBar();
        this.setShadedModelDirectly = setShadedModelDirectly;
    }
    
    @Override
    public void run() {
    
        final List<Group> models = new ArrayList<Group>();
        // Each entry pairs an aspect with its loaded group; itemsToImport later adds the worker as
        // a third element.
        final List<Object[]> itemsToAO = new ArrayList<Object[]>();
        final List<Object[]> itemsToImport = new ArrayList<Object[]>();
        
        swingWorker = new SwingWorker<Object, Object>() {
        
            @Override
            protected Group doInBackground() throws Exception {
                // Progress events go through this listener so they reach the label on the event
                // dispatch thread.
                final PropertyChangeListener progressListener = initChangeListener();

                // first load all models needed to be shaded
                if (!canceled) {
                    ICE3DModelImportUtils.updateProgress(this, progressListener, "Preparing to shade", 0, 100, 0, false);
                    for (GeometryShaderAspect aspect : itemsToShade) {
                        try {
                            // A null group from getModelGroup is still paired with its aspect.
                            Group g = aspect.getModelGroup();
                            models.add(g);
                            itemsToAO.add(new Object[]{aspect, g});
                            aspect.prepareToShade();
                        } catch (IOException e) {
                            JOptionPane.showMessageDialog(IceBoxApp.getMainPanel().getMainFrame(), 
                                    "There was an error loading one or models from disk. Shading has been canceled", 
                                    "Error", 
                                    JOptionPane.ERROR_MESSAGE);
                            // The loop does not break here, so later aspects are still loaded and
                            // prepared, but every later phase is skipped.
                            cancelShading();
                        }
                    }
                }
                
                double totalPixelCount = 0;

                // shade each model group (shade3dShapes returns the AOWorkerThreads so they can
                //                         be run one after another)
                if (!canceled) {
                    ICE3DModelImportUtils.updateProgress(this, progressListener, "Analyzing geometry", 0, 100, 0, false);
                    final List<AOWorkerThread> threads = new ArrayList<AOWorkerThread>();
                    for (Object[] items : itemsToAO) {
                        if (!canceled) {
                            Group group = (Group) items[1];
                            // A single-group list gives each model its own worker, so models are
                            // shaded and exported one after another.
                            final List<Group> list = new ArrayList<Group>(1);
                            list.add(group);
                            final AOWorkerThread t = AmbientOcclusionShading.shade3dShapes(list, new AmbientOcclusionOptions(), true, true);
                            if (t != null) {
                                // An ERROR status right after creation is reported as low memory;
                                // the worker is still recorded, but the canceled flag stops the
                                // run phase.
                                if (t.getShadingStatus() == AmbientOcclusionStatus.ERROR) {
                                    cancelShading();
                                    error = "Model was not shaded due to low memory";
                                }
	                            threads.add(t);
	                            itemsToImport.add(new Object[]{items[0], items[1], t});
                            }
                        }
                    }
                    
                    for (AOWorkerThread t : threads) {
                        totalPixelCount+= (double)t.getTotalPixelCount();
                    }
                }

                if (!canceled) {
                    // Track the update times on a regular schedule
                    long lastUpdateTime = System.currentTimeMillis();
                    for (Object[] itemToImport : itemsToImport) {
                        if (!canceled) {
                            // now update each model to have it's own model
                            AOWorkerThread t = (AOWorkerThread) itemToImport[2];
                            // All workers report into the same bar, which the loop below reads
                            // back.
                            t.setProgress(progressBar);
                            // Run / process the thread:
                            Thread runningThread = new Thread(t);
                            runningThread.setName("AOWorkerThread");
                            // A daemon thread does not keep the application alive if it exits
                            // while shading.
                            runningThread.setDaemon(true);
                            runningThread.start();
                            
                            // Shown until the first estimate is made, at least five seconds after
                            // lastUpdateTime.
                            String timeRemaining = " - calculating time remaining" ; // used to display in UI
                            
                            // Track the progress history of this thread:
                            double lastPercentageProgress = 0.0;
                            Double lastEstimatedSecondsRemaining = null;
                            long startTime = System.currentTimeMillis();
                            // Runs until the worker stops shading or the user cancels; each pass
                            // sleeps one second, so the label refreshes every second while the
                            // estimate changes only every five.
                            while (t.isShading() && !canceled) {
                            
                                // The user may cancel, report progress, or check for time completion:
                                try {
                                    // Get the current system time:
                                    long currentTime = System.currentTimeMillis() + 1; // we add one so that we don't hit divide by zero anywhere
                                    
                                    //Calculate the time since the last progress update:
                                    long deltaUpdateTime = (currentTime - lastUpdateTime ) / 1000;
                                    
                                    // Grab the current progress percentage:
                                    int currentPercentageProgress = progressBar.getValue();
                                    
                                    //If the progress update frequency has been elapsed, update the progress bar and progress notation (notify the user)
                                    double progress = (double) currentPercentageProgress;
                                    if(deltaUpdateTime >= PROGRESS_UPDATE_FREQUENCY_SECONDS) {
                                    
                                        //Calculate the delta between the last progress update
                                        double deltaProgress = progress - lastPercentageProgress;
                                        // Example: progress went from 20 to 30 over the interval,
                                        // so the rate is 10 / 5 = 2 percent per second, and 70
                                        // percent left gives 35 seconds.
                                        double deltaProgressPerSecond = deltaProgress / PROGRESS_UPDATE_FREQUENCY_SECONDS;
                                        
                                        
                                        //Calculate the estimated time remaining:
                                        if( deltaProgressPerSecond != 0.0){
	                                        // percentage per second:
	                                        double pixelCompletionRate = deltaProgressPerSecond;
	                                        
	                                      //Calculate the estimated time left (assume on going when start slow)
	                                        double percentageRemaining = 100 - progress;
	                                        double estimatedRemainingTime = percentageRemaining / pixelCompletionRate;
	                                        
	                                        
	                                        //Smooth the time remaining:
	                                        if(lastEstimatedSecondsRemaining != null){
	                                            estimatedRemainingTime = smoothTimeRemaining(lastEstimatedSecondsRemaining, estimatedRemainingTime);
	                                        }
	                                        //Update the displayed time remaining label
	                                        timeRemaining = generateEstimatedLabel(estimatedRemainingTime);
	                                        lastEstimatedSecondsRemaining = estimatedRemainingTime;
                                        } else {
                                            // in this case the time remaining is unknown since it hasn't progress since the last update. 
                                        	//We can estimate by averaging how much progress has been made so far
                                        	
                                        	// how long have we been running?
                                        	long runningTime = (currentTime - startTime) / 1000;
                                        	// Example: 40 percent after 100 seconds gives 0.4
                                        	// percent per second and 60 / 0.4 = 150 seconds. If
                                        	// progress is still 0, the rate is 0 and the estimate
                                        	// becomes infinite, which the label shows as a few
                                        	// hours.
                                        	double overallProgressRate = progress / runningTime;
                                        	
                                        	// with this processing rate, how long until it completes?
                                        	double percentageRemaining = 100 - progress;
                                        	
                                        	double estimatedRemainingTime = percentageRemaining / overallProgressRate;
                                        
                                        	//Smooth the time remaining:
	                                        if(lastEstimatedSecondsRemaining != null){
	                                            estimatedRemainingTime = smoothTimeRemaining(lastEstimatedSecondsRemaining, estimatedRemainingTime);
	                                        }
	                                        
                                        	//Update the displayed time remaining label
                                        	timeRemaining = generateEstimatedLabel(estimatedRemainingTime);
                                        	lastEstimatedSecondsRemaining = estimatedRemainingTime;
                                        }
                                        
                                        lastUpdateTime = System.currentTimeMillis();
                                        lastPercentageProgress = progress;
                                        
                                    }
                                    
                                    
                                    //Update the progress bar UI:
                                    ICE3DModelImportUtils.updateProgress(this, progressListener, progress + "% complete " + timeRemaining, 0, 100, currentPercentageProgress, false);
                                    
                                    // Any exception during a pass, including an interrupt, is
                                    // ignored and the loop simply polls again.
                                    Thread.sleep(1000);
                                } catch (Exception e) {}
                            }
                            if (!canceled) {
                                // An ERROR after the run also cancels, so continue skips this
                                // export, and every remaining item is skipped by the canceled
                                // check.
                                if (t.getShadingStatus() == AmbientOcclusionStatus.ERROR) {
                                    cancelShading();
                                    error = "Model was not shaded due to low memory";
                                    continue;
                                }
                                // Results are stored back into the shaded objects before export,
                                // so the exported i3dx carries the shading.
                                AmbientOcclusionShading.storeShadingResults(t.getObjectList());
                                ControlView3D controlView = ControlView3D.getControlView3D();
                                try {
                                    if (controlView != null) {
                                        // The scene graph stays locked while the group is exported
                                        // and the aspect's model is replaced; the finally block
                                        // unlocks it even if export or loading throws.
                                        controlView.lockSceneGraph();
                                    }
                                    
                                    GeometryShaderAspect gsa = (GeometryShaderAspect) itemToImport[0];
                                    Group g = (Group) itemToImport[1];
                                    List<Group> list = new ArrayList<>();
                                    list.add(g);
                                    if (!canceled) {
                                    	ICE3DModelImportUtils.updateProgress(this, progressListener, "Finalizing i3Dx - initializing...", 0, 100, progressBar.getValue(), false);
                                    	// The current time in the name gives each exported
                                    	// temporary file a distinct name.
                                    	File tempI3dxFile = Utility3D.export3dToI3dx(list, "shadedModel_" + System.currentTimeMillis(), null, progressListener, progressBar, null);
	                                    if (tempI3dxFile != null) {
	                                        IceResource model = Utility3D.processResource(tempI3dxFile.getAbsolutePath(), "Problem reading model file. Try using a different file");
	                                        // Checked again because a cancel can arrive during the
	                                        // export; in that case the new resource is neither
	                                        // applied nor stored.
	                                        if (!canceled) {
		                                        if (setShadedModelDirectly) {
		                                            gsa.updateModel(model);
		                                            gsa.setShaded(true);
		                                        } else {
		                                            gsa.storeModel(model);
		                                        }
	                                        }
	                                    }
                                    }
                                } finally {
                                    if (controlView != null) {
                                        controlView.unlockSceneGraph();
                                    }
                                }
                                
                            } else {
                                // Stops a worker that was still running when the user canceled.
                                t.cancel();
                            }
                        }
                    }
                }
                // Runs for every aspect whenever no error was recorded, including after a user
                // cancel or a load failure.
                if (error == null) {
                    // refresh here only when no problems occurred during shading
	                for (GeometryShaderAspect gsa : itemsToShade) {
	                    gsa.refreshAfterShading(); 
	                }
                }
                return null;
             
            }
            
            /**
             * Calculates the time remaining, factoring the last remaining time and current remaining time
             * as a guide, to smooth the value a bit, decrease fluxuation, and provide a better experience
             * for users.
             */
            public double smoothTimeRemaining(Double lastSecondsRemaining, double currentSecondsRemaining){
                double smoothedTimeRemaining;
                // Example: a previous estimate of 40 and a current one of 20 give 30; an infinite
                // previous estimate gives (10800 + 20) / 2 = 5410.
                if( !Double.isInfinite(lastSecondsRemaining) ){
                    smoothedTimeRemaining = (lastSecondsRemaining + currentSecondsRemaining ) / 2;
                } else {
                    smoothedTimeRemaining = ( PROGRESS_UPDATE_MAX_TIME_SECONDS + currentSecondsRemaining ) / 2;
                }
                return smoothedTimeRemaining;
            }
            
            
            // Examples: 8 gives the "< 10 seconds" text, 45 gives 45 seconds, 150 truncates to 2
            // minutes, and 10800 or more (180 minutes) gives "a few hours".
            public String generateEstimatedLabel(double estimatedRemainingTime){
        
                String estimatedLabel;
                
                if( estimatedRemainingTime < 60 ){
                    if( estimatedRemainingTime < 10){
                        estimatedLabel = "- about < 10 seconds left";
                    } else {
                        int remainingSeconds = (int) estimatedRemainingTime;
                        estimatedLabel = " - about " + remainingSeconds + " second(s) left";
                    }           
                } else {
                    int estimatedRemainingMinutes = (int) (estimatedRemainingTime / 60);
                    
                    if( estimatedRemainingMinutes >= 3 * 60){
                        estimatedLabel = " - about a few hours left";
                    } else {
                        estimatedLabel = " - about " + estimatedRemainingMinutes + " minute(s) left";
                    }
                }
                return estimatedLabel;
            }
            
            public PropertyChangeListener initChangeListener(){
                
                //register a property change listener for the thread.  This will provide a mechanism
                //for updating the progress bar in the UI as threads report progress.
                PropertyChangeListener listener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent pc) {
                        // publish hands the event to process, which the SwingWorker runs on the
                        // event dispatch thread.
                        publish(pc);
                    }
                    
                };
                
                return listener;
                
            }
            
            @Override
            protected void process(List<Object> chunkList) {

                //Chunk list should contain only one object:
                ModelImportPropertyChangedEvent event = (ModelImportPropertyChangedEvent) chunkList.get(0);
                
                progressText.setText( event.getProgressText() );
                progressText.repaint();
                
            }
            
            @Override
            protected void done() {
                if (error != null) {
                    logger.error("shading was canceled because of low memory");
                    // Memory warning flags are reset before the dialog so a later shading attempt
                    // starts without the earlier low-memory state.
                    MemoryWarningSystem.resetFlags();
                    JOptionPane.showMessageDialog(
                        IceBoxApp.getMainPanel().getMainFrame(), 
                        "Shading was stopped because of insufficient memory.\nTry increasing the memory allocated to ICE and closing other\napplications, then try again.", 
                        "Stopped Shading", 
                        JOptionPane.ERROR_MESSAGE);
                }
                // Set whether the work finished or was canceled, so anything waiting on isDone
                // stops polling.
                done = true;
            }
            
        };
        
        // Returns at once; callers learn of completion through isDone, isCanceled and getError.
        swingWorker.execute();
        
    }

    public String getError() {
        return error;
    }
    
    public void cancelShading() {
        // Setting done as well lets a waiting caller return immediately, even though the
        // background thread only sees canceled at its next check.
        canceled = true;
        done = true;
    }
    
    public boolean isCanceled() {
        return canceled;
    }
    
    public boolean isDone() {
        return done;
    }

    /**
     * Keeps only selected entities that have the aspect, are shadeable and are not yet shaded;
     * ShadeEntityGeometryCommand uses the same filter.
     */
    public static List<GeometryShaderAspect> collectEntitiesToShade(Solution solution) {
        List<GeometryShaderAspect> list = new ArrayList<>();
        GeometryShaderAspect aspect;
        for (IceEntity iceEntity : solution.getSelectedIceEntities()) {
            aspect = iceEntity.findAspect(GeometryShaderAspect.class);
            if (aspect != null && aspect.isShadeable() && !aspect.isShaded()) {
                list.add(aspect);
            }
        }
        return list;
    }

    /**
     * Does nothing if the list is null; otherwise it applies the flag to every aspect in the list,
     * whether or not that aspect was shaded.
     */
    public void setShaded(boolean shaded) {
        if (itemsToShade != null) {
            for (GeometryShaderAspect g : itemsToShade) {
                g.setShaded(shaded);
            }
        }
    }
    
}
