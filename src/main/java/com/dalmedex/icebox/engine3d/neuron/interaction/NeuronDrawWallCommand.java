/*
 * Lets the user draw a wall with Neuron gestures while the GUI is running. doAction enables three
 * panel actions, then subscribes a click receiver and a skeleton receiver. It prepares a wall by
 * cloning the single selected wall or creating a new one, and adds it to the model under the write
 * lock. It then polls every 100 ms. Meanwhile the receivers fill in the start point, the end point
 * and flags as events arrive. The loop pushes each new pair of points into the wall and redraws.
 * The finally block undoes the subscriptions and render settings, even if drawing fails.
 */
package com.dalmedex.icebox.engine3d.neuron.interaction;

import com.dalmedex.icebox.engine3d.neuron.interaction.messages.NeuronGestureMessage;
import com.dalmedex.icebox.engine3d.neuron.interaction.messages.NeuronSkeletonDataMessage;
import com.dalmedex.icebox.engine3d.neuron.poses.ClickGesture;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas3d.Render3DCanvas;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.industry.walls.AbstractWallSet;

/**
 * 
 * Listens for Neuron Data / Gestures to fire off and draw a wall.
 * 
 * Prior to this command, the GUI must be running.
 */
@SuppressWarnings("unused")
public class NeuronDrawWallCommand extends Command
{
    private Render2D render2D;
    private Render3D render3D;
    private Render3DCanvas render3DCanvas;
    boolean cancelled = false;

    /**
     * These fields are written by the two receivers and read by the polling loop in doAction; they
     * are the only link between them.
     */
    private boolean terminateWall = false;
    private Point3f wallStartPoint;
    private Point3f wallEndPoint;
    private AbstractWallSet archWall;
    private boolean needsUpdate = false;
    private boolean gestureClicked = false;
    private boolean gesturePointed = false;
    
    public NeuronDrawWallCommand( net.lanmerex.icelib.main.Solution solution )
    {
        super( solution, false );
        render2D = IceBoxApp.getMainPanel().getRender2D();
        render3D = IceBoxApp.getMainPanel().getRender3D();
        render3DCanvas = new Render3DCanvas( render3D );
    }

    /**
     * Returns false, and changes nothing, when any of the three panel actions is null. Otherwise
     * it sets the same flag on all three.
     */
    protected boolean setActionControl(boolean bol)
    {
        if(IceBoxMainPanel.eraseAction != null && IceBoxMainPanel.raiseHeightAction != null &&  IceBoxMainPanel.lowerHeightAction != null)
        {
            IceBoxMainPanel.eraseAction.setSpawnedChildIceEventQueueExecAllow(bol);
            IceBoxMainPanel.raiseHeightAction.setSpawnedChildIceEventQueueExecAllow(bol);
            IceBoxMainPanel.lowerHeightAction.setSpawnedChildIceEventQueueExecAllow(bol);
            return true;
        }
        return false;
    }
    
    @Override
    protected boolean doAction( ) throws CommandException
    {
        // Returns before anything is subscribed or created, so there is nothing to undo in this
        // case.
        if( !setActionControl(true) )
        {
            return true;
        }
        DrawWallGestureReceiver gestureReceiver = new DrawWallGestureReceiver();
        DrawWallSkeletonReceiver skeletonReceiver = new DrawWallSkeletonReceiver();
        // Subscribed before the try block; the finally block unsubscribes both receivers.
        NeuronEventBroadcaster.get().subscribe( NeuronEvents.NEURON_GESTURE_DETECTED, gestureReceiver );
        NeuronEventBroadcaster.get().subscribe( NeuronEvents.NEURON_SKELETON_UPDATED, skeletonReceiver );
        try
        {
        
        if( render3D != null )
        {
            // Turned back on in the finally block.
            render3D.getControlView3D().setDisableRenderClock( true );
        }
        
        // If an architectural wall is selected, clone it to use in our preview.
        if( solution.getSelectedEntities().size() == 1 )
        {
            archWall = (AbstractWallSet) (( (AbstractWallSet) solution.getSelectedEntities().get( 0 ) ).clone( ));
        }
        // If no architectural wall is selected, create a new one.
        else
        {
            // A new wall gets the type's default option and a fixed frame style.
            TypeObject object = Solution.typeObjectByName( "DWL_WallSetType" );
            archWall = (AbstractWallSet) EntityObject.createNewEntity( "DWL_WallSetType", object,
                                                                       object.getDefaultOption( ) );
            archWall.applyChangesForAttribute( "DWL_Frame_Style_Name", "Stack_Wall_24-in_Clerestory_a" );
        }
        
        try
        {
            // The lock is released in finally, even if adding the wall or solving it throws.
            solution.getWriteLock( );
            solution.addToTree( archWall );
            archWall.solve( );
        }
        finally
        {
            solution.releaseWriteLock( );
        }

        while( userStillInCommand( ) )
        {
            if( wallStartPoint != null && wallEndPoint != null && needsUpdate )
            {
                // Cleared before the points are applied. A receiver update that arrives during the
                // rebuild therefore raises the flag again and is applied on the next pass instead
                // of being lost.
                needsUpdate = false;
                archWall.getILine().setStartPoint( wallStartPoint );
                archWall.getILine().setEndPoint( wallEndPoint );
                archWall.setFromILine( );
                archWall.modifyIntersections( );

                archWall.setModified( true );
                archWall.getParentEntity( ).setModified( true );
                archWall.getParentEntity( ).solve( );

                // The scene is rebuilt before the view is updated, so the preview shows the
                // re-solved wall.
                render3D.getControlView3D().rebuildScene();
                // update render canvas so the user gets the correct preview of the wall
                render3D.getControlView3D().updateView( );
            }

            try
            {
                // Sets the polling interval. Point changes reach the screen at most once every 100
                // ms.
                Thread.sleep( 100 );
            }
            catch( InterruptedException e )
            {
                e.printStackTrace( );
            }
            // Ends the loop right after the sleep once the second click has been seen.
            if( terminateWall )
            {
                break;
            }
        }

        }
        finally
        {
        // Runs whether the loop ends normally or throws. Model events are fired and the panel
        // actions are disabled again only after the receivers are gone.
        if( render3D != null )
        {
            render3D.destroyPreviews( );
            render3D.getControlView3D().setDisableRenderClock( false );
        }
        NeuronEventBroadcaster.get().unsubscribe( NeuronEvents.NEURON_GESTURE_DETECTED, gestureReceiver );
        NeuronEventBroadcaster.get().unsubscribe( NeuronEvents.NEURON_SKELETON_UPDATED, skeletonReceiver );
        solution.fireModelEvents( );
        
        setActionControl(false);
        }

        // Returns true on every path that does not throw.
        return true;
    }

    public boolean userStillInCommand( )
    {
        return !terminateWall;
    }

    /**
     * This classes drives off the Neuron's changes in skeleton to move a piece of geometry around the screen.
     */
    private class DrawWallSkeletonReceiver extends NeuronSkeletonDataReceiver
    {

        @Override
        protected void onNeuronSkeletonDataReceived( NeuronSkeletonDataMessage arg ) 
        {
            // Messages without a valid floor intersection are ignored. A pending click waits until
            // a valid one arrives.
            if( arg.getNeuronEntity().isFloorIntersectionValid() )
            {
                Point3f P = new Point3f( arg.getNeuronEntity().getFloorIntersection() );
                // Moves the floor point from the entity's own space into world space.
                new Matrix4d( arg.getNeuronEntity().getEntWorldSpaceMatrix() ).transform( P );

                // The first click fixes the start point. Any later click marks the wall finished;
                // the same message still sets the end point below.
                if( gestureClicked )
                {
                    if( wallStartPoint == null )
                    {
                        wallStartPoint = new Point3f( P );
                    }
                    else
                    {
                        terminateWall = true;
                        needsUpdate = true;
                    }
                    // Each click is consumed once, so one gesture never sets the start point and
                    // finishes the wall together.
                    gestureClicked = false;
                }
                
                if( wallStartPoint != null )
                {
                    // After the start is fixed, the end point follows the current floor point, so
                    // the preview stretches from the start point to wherever the user points.
                    wallEndPoint = new Point3f( P );
                }
                
                if( wallStartPoint != null && wallEndPoint != null )
                {
                    needsUpdate = true;
                }
            }
        }
    }

    /**
     * This class listens for click gestures; the first click sets the wall's start point and the
     * next one finishes the wall.
     */
    private class DrawWallGestureReceiver extends NeuronGestureReceiver
    {
        @Override
        protected void onNeuronGestureReceived( NeuronGestureMessage arg )
        {
            // Only sets a flag; the skeleton receiver acts on it with the next valid floor point.
            if( arg.getGesture() instanceof ClickGesture )
            {
                gestureClicked = true;
            }
        }
    }
}
