package com.dalmedex.icebox.engine3d.neuron.interaction;

import com.dalmedex.icebox.engine3d.neuron.interaction.messages.NeuronGestureMessage;
import com.dalmedex.icebox.engine3d.neuron.poses.WallGesture;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

/**
 * Names of the Neuron events and registration of the receivers that react to them.
 */
public class NeuronEvents
{
    /**
     * These strings are the topic keys. Receivers match them with equals, so the exact text
     * matters.
     */
    public static final String NEURON_SKELETON_UPDATED = "Neuron Skeleton Updated";
    public static final String NEURON_GESTURE_DETECTED = "Neuron Gesture Detected";
    


    private NeuronEvents()
    {
        
    }

    /**
     * Subscribes the gesture receiver that starts drawing a wall when a wall gesture is detected.
     */
    public static void register( )
    {
            // Each call subscribes a fresh receiver instance.
            NeuronEventBroadcaster.get( ).subscribe( NEURON_GESTURE_DETECTED, new GestureReceiver( ) );
    }
    

    private static class GestureReceiver extends NeuronGestureReceiver 
    {
        @Override
        protected void onNeuronGestureReceived( NeuronGestureMessage arg )
        {
            // Create a wall
            if( arg.getGesture() instanceof WallGesture )
            {
            	// The command is built and scheduled on the ICE event queue rather than on the
            	// thread delivering the gesture. Every WallGesture schedules a new command.
            	ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
					@Override
					public void executeTask() {
						NeuronDrawWallCommand command = new NeuronDrawWallCommand( CommandModule.getInstance().getSolution() );
			            command.scheduleExecute( CommandModule.getIceConsole() );
					}
            	});
            }
        }
    }
}
