/*
 * Zooms the 2D plan view onto a set of entities, or onto world bounding cubes when the entity list
 * is empty. Without animation, the app view is asked to show the first entity in each non-null
 * view. With animation, one background thread locks camera movement and gets the target centre and
 * size from calculateCenterPointAndDimensions. It then queues a command that adds temporary
 * highlight rectangles and moves the camera over the configured flight time. Last, it fades the
 * highlights over their lifetime and queues destroyCommand to remove them. The thread and
 * destroyCommand share the highlights list, and the thread reads the fields that
 * calculateCenterPointAndDimensions writes.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.entity.primitive.TemporaryHighlight;
import com.dalmedex.icebox.icecore.ui.ZoomToEntitySettingsDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.Utility3D;

public class ShowEntityInAllViewsCommand extends Command implements IceViews {
    /**
     * When built from bounding cubes this is an empty list, which makes both the size calculation
     * and the highlight code fall through to worldXithCubes.
     */
    Collection<TransformableEntity> entitiesToShow;
    Collection<ICE_VIEW> views;
    AppView appView;
    boolean animateSmoothly;
    /**
     * Plan-view coordinates written by calculateCenterPointAndDimensions: x comes from world x and
     * y from negated world z; the two dimensions are the combined cube's x and z extents.
     */
    Point3f targetCenter;
    float xDimension;
    float yDimension;
    /**
     * Built by the flight thread, one entry per entity or cube, and read later by destroyCommand;
     * it stays null if that thread never got as far as building it.
     */
    private List<TemporaryHighlight> highlights = null;
    /**
     * Set when camera movement is unlocked; the fade loop measures elapsed time from it.
     */
    private long fadeStartTime = 0;

    /**
     * Queued from the flight thread's finally block, so it runs even when the flight is
     * interrupted.
     */
    private final Command destroyCommand = new Command(solution, true)
    {
        @Override
		protected boolean doAction() throws CommandException {
        	   // Guards the case where no highlight list was ever created.
        	   if(highlights !=null)
   		    {
   		    	for(Iterator<TemporaryHighlight>iter = highlights.iterator();iter.hasNext();)
   				{
   					TemporaryHighlight highlight = iter.next();
   					highlight.destroy();
   				}
   		    }
            return(true);
        }
        
        @Override
		public boolean refreshAttributeExplorer()
        {
            return(true);
        }
    };

    
    public ShowEntityInAllViewsCommand(Solution solution, TransformableEntity entityToShow, AppView appView, Collection<ICE_VIEW> views) {
        super(solution, false);
        needStartNewTurn = false;
        this.views = views;
        // The single-entity form wraps the entity in a new list and never animates.
        entitiesToShow = new ArrayList<TransformableEntity>();
        entitiesToShow.add(entityToShow);
        this.appView = appView;
        this.animateSmoothly = false;
    }

    public ShowEntityInAllViewsCommand(Solution solution, Collection<TransformableEntity> entitiesToShow, AppView appView, Collection<ICE_VIEW> views) {
        this(solution, entitiesToShow, appView, views, false);
    }

    /**
     * Used only when entitiesToShow is empty.
     */
    private List<BoundingCube> worldXithCubes;

    public ShowEntityInAllViewsCommand(Solution solution, List<BoundingCube> worldXithCubes, AppView appView, Collection<IceViews.ICE_VIEW> views, boolean animateSmoothly) {
        // An empty entity list is passed on purpose so the cubes are used for both sizing and
        // highlights.
        this(solution, new ArrayList<TransformableEntity>(), appView, views, animateSmoothly);
        this.worldXithCubes = worldXithCubes;
    }

    public ShowEntityInAllViewsCommand(Solution solution, Collection<TransformableEntity> entitiesToShow, AppView appView, Collection<ICE_VIEW> views, boolean animateSmoothly) {
        super(solution, false);
        needStartNewTurn = false;
        this.views = views;
        this.entitiesToShow = entitiesToShow;
        this.appView = appView;
        this.animateSmoothly = animateSmoothly;
    }

    /**
     * Always returns false. Smooth animation starts a single flight thread, for the first non-null
     * view, since it drives the main renderer. Without animation, only the first entity is shown.
     */
    protected boolean doAction() {
        boolean result = false;
        if (views != null) {
            for (IceViews.ICE_VIEW view : views) {
                // The animated path also requires a non-null appView, although the thread works
                // only on the main panel's renderer.
                if ((view != null) && (appView != null)) {
                    if (animateSmoothly) {
                        new Thread("ZoomTo") {
                            public void run() {
                                Render2D render2D = IceBoxApp.getMainPanel().getRender2D();
                                try {
                                    // Locked here and unlocked both after the flight and again in
                                    // finally, so an exception or interrupt never leaves the
                                    // camera locked.
                                    render2D.lockUserCameraMovement();
                                    //get starting values
                                    Point3f startingCenterPoint = render2D.getCurrentCenterPoint();
                                    final float startingHeight = render2D.getHeight();
                                    final float startingWidth = render2D.getWidth();
                                    float scale = render2D.getScale();
                                    // Must run before targetCenter is read below.
                                    calculateCenterPointAndDimensions(entitiesToShow, worldXithCubes);
                                    //find out which axis is the bigger one and use that
                                    float startingAxis = startingHeight / scale;
                                    int compareAxis = 1;
                                    float gapX = Math.abs(targetCenter.x - startingCenterPoint.x);
                                    float gapY = Math.abs(targetCenter.y - startingCenterPoint.y);
                                    // Picks the axis with the larger centre gap; compareAxis 1
                                    // means width (x), 0 means height (y). Example: start (0,0),
                                    // target (10,3) gives gapX 10 > gapY 3, so the visible world
                                    // width is used as startingAxis.
                                    if (gapX > gapY) {
                                        compareAxis = 1;
                                        startingAxis = startingWidth / scale;
                                    } else {
                                        compareAxis = 0;
                                        startingAxis = startingHeight / scale;
                                    }
                                    float milestone = 1.0f;
                                    float zoomValue;
                                    // Extra span added over the second half of the flight, based
                                    // on the larger target dimension. Example: zoom factor 1.5,
                                    // xDimension 8, startingAxis 20, gapX 10 gives 12 - 20 - 10 =
                                    // -18, so the span goes from 30 at the halfway point down to
                                    // 12, which is 1.5 × 8.
                                    if(xDimension > yDimension) {
                                         zoomValue = ZoomToEntitySettingsDialog.getZoomFactor() * xDimension - startingAxis - (compareAxis!= 0 ? gapX : gapY);
                                    }else{
                                         zoomValue = ZoomToEntitySettingsDialog.getZoomFactor() * yDimension - startingAxis - (compareAxis!= 0 ? gapX : gapY);
                                    }

                                   //add the shadows
                                   if(entitiesToShow.size() >0){
                                    highlights= new ArrayList<TemporaryHighlight>(entitiesToShow.size());
                                    for(final TransformableEntity entity :entitiesToShow ){
                                        addHighlight(Utility3D.calculateWorldBoundingCube(entity));
                                        }
                                   }else{
                                       highlights= new ArrayList<TemporaryHighlight>(worldXithCubes.size());
                                        for(final BoundingCube cube :worldXithCubes ){
                                            addHighlight(Utility3D.calculateWorldBoundingCube(cube));
                                        }
                                   }
                                    // Adds each highlight to the solution tree, marks it dirty,
                                    // then tells the renderer the data model changed; it is run
                                    // through the event queue rather than directly from this
                                    // thread.
                                    final Command command = new Command(solution, true) {
                                        protected boolean doAction() throws CommandException {
                                            for(Iterator<TemporaryHighlight>iter = highlights.iterator();iter.hasNext();)
                                            {
                                                TemporaryHighlight highlight = iter.next();
                                                solution.addToTree(highlight);
                                                highlight.setDirty();
                                            }
                                            render2D.dataModelChanged(null);
                                            return(true);
                                        }

                                         public boolean refreshAttributeExplorer()
                                        {
                                            return(true);
                                        }
                                    };

                                    ICEEventQueue.scheduleEvent(new IceQueueExecutable("Highlight") {
                                        public void executeTask() {
                                            command.scheduleExecute(CommandModule.getIceConsole());
                                        }
                                    });
                                    long startTime = System.currentTimeMillis();
                                    // Progress is elapsed time over flight time, clamped to 1, so
                                    // the loop stops on the first step taken after the flight time
                                    // has passed.
                                    long stopTime = startTime + ZoomToEntitySettingsDialog.getFlightTime2d();
                                    float percentOfMove = 0;
                                    while(percentOfMove < 1.0f){
                                        percentOfMove = Math.min((float)(System.currentTimeMillis()-startTime)/(float)(stopTime-startTime),1.0f);
                                        // Cloned so startingCenterPoint stays fixed while each
                                        // step interpolates from it.
                                        Point3f interpolatedPoint = (Point3f) startingCenterPoint.clone();
                                        interpolatedPoint.interpolate(targetCenter,percentOfMove);
                                        //Algorithm to set zoom to minimum viewable area for the first half of zoom action and then to always be the min viewable area for the center area plus a zoom factor of the total points area for its gap.
                                        float scaleOut = 1.0f;
                                        // First half zooms out: span = startingAxis + 2 × distance
                                        // moved on the chosen axis. At 0.5 the point has moved
                                        // half the gap, so the span equals startingAxis + gap,
                                        // which is where the second-half formula starts. This
                                        // keeps the zoom continuous.
                                        if (percentOfMove < 0.5f) {
                                            if (compareAxis != 0) {
                                                scale = startingWidth / (startingAxis + (2f * Math.abs(interpolatedPoint.x - startingCenterPoint.x)));
                                            } else {
                                                scale = startingHeight / (startingAxis + (2f * Math.abs(interpolatedPoint.y - startingCenterPoint.y)));
                                            }
                                        } else {
                                            if (compareAxis != 0) {
                                                scale = startingWidth / (startingAxis + (gapX) + (zoomValue * ((percentOfMove-.5f)*2f)));
                                            } else {
                                                scale = startingHeight / (startingAxis + (gapY) + (zoomValue * ((percentOfMove-.5f)*2f)));
                                            }
                                        }
                                        // Scale is the panel's pixel size on that axis divided by
                                        // the world span to show.
                                        render2D.setScaleWithCenterPoint(scale, interpolatedPoint);
                                        // About 16 ms per step, roughly 60 updates a second.
                                        Thread.sleep(16);
                                    }
                                   
                                    // Unlocked before the fade so the user can move the camera
                                    // while highlights fade.
                                    render2D.unlockUserCameraMovement();
                                    fadeStartTime = System.currentTimeMillis(); 
                                    while (System.currentTimeMillis() - fadeStartTime < ZoomToEntitySettingsDialog.getHighlightLifetime())
                                    {
                                    	Thread.sleep(16);
                                        if(highlights!= null)
                                    	{
                                            for(Iterator<TemporaryHighlight>iter = highlights.iterator();iter.hasNext();)
                                            {
                                                TemporaryHighlight highlight = iter.next();
                                                // Opacity is the starting opacity minus elapsed time
                                                // divided by the lifetime, floored at 0 by Math.max.
                                                highlight.setOpacity( Math.max( (float)0, ZoomToEntitySettingsDialog.getStartingOpacity() -
                                                		( 	(System.currentTimeMillis() - fadeStartTime) / 
                                                				ZoomToEntitySettingsDialog.getHighlightLifetime()
                                                		)
                                                ));
                                            }
                                            render2D.repaint();
                                        }

                                    }
                                } catch (InterruptedException ex) {
                                    // On interrupt the thread returns, but the finally block still
                                    // unlocks the camera and queues highlight removal.
                                    return;
                                } finally {
                                    render2D.unlockUserCameraMovement();
                                    //destroy the highlight shadows
                                    ICEEventQueue.scheduleEvent(new IceQueueExecutable("DestroyHighlight") {
                                        public void executeTask() {
                                        	destroyCommand.scheduleExecute(CommandModule.getIceConsole());
                                        }
                                    });
                                }
                            }
                            
                            // Turns a cube into a plan rectangle centred on (x, -z) and sized by
                            // its x and z dimensions; highlights must already exist.
                            public void addHighlight ( BoundingCube cube ) {
                            	Point3f center = cube.getGeometricCenterPoint();
                                TemporaryHighlight highlight = new TemporaryHighlight(center.x, -center.z, cube.getXDimension(), cube.getZDimension());
                                highlight.setOpacity(ZoomToEntitySettingsDialog.getStartingOpacity());
                                highlights.add(highlight);
                            };
                        }.start();
                        // Only one flight thread is started, for the first usable view.
                        break;
                    } else {
                        // Only the first entity is shown, once for each view.
                        Iterator<TransformableEntity> it = entitiesToShow.iterator();
                        if (it.hasNext()) {
                            appView.showEntity(it.next(), view);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Leaves the target fields unchanged when neither entities nor cubes are present.
     */
    protected void calculateCenterPointAndDimensions(Collection<TransformableEntity> entities, List<BoundingCube> cubes) {
        BoundingCube totalCube = null;
        if (entities != null && entities.size() > 0) {
            totalCube = Utility3D.calculateTotalWorldBoundingCube(entitiesToShow);
        }else if (cubes != null && cubes.size() >0){
            totalCube = Utility3D.calculateTotalWorldBoundingCube(cubes);
        }    
        if (totalCube != null) {
            Point3f totalCenter = totalCube.getGeometricCenterPoint();
            // World z is negated to become plan y, and plan z is fixed at 0.
            targetCenter = new Point3f(totalCenter.x, -totalCenter.z, 0.0f);
            xDimension = totalCube.getXDimension();
            yDimension = totalCube.getZDimension();
        }
    }
}
