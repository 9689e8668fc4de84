/*
 * Builds the standard set of scene-graph invokers for a command context. One invoker of each
 * command type is created around a single RemoteSceneGraphTransmitter and added to a
 * caller-supplied collection. Concrete subclasses decide how that collection is created and used,
 * which is why this class stays abstract. Every invoker built here shares the transmitter and,
 * through their common base, the static command index.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.messaging.ResetCompositeSubtractionBackgroundCommandInvoker;

import java.util.Collection;

import net.dalmedex.icecore.namedpipe.messaging.CommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.command.CommandInvokersContext;

/**
 * T is the invoker type that the caller's collection holds.
 */
public abstract class AbstractSceneGraphTransmitterCommandInvokersContext<T extends CommandInvoker> implements CommandInvokersContext<T> {
	/**
	 * Passed to every invoker built in addInvokers, so all of them act on the same connection.
	 */
	private final RemoteSceneGraphTransmitter transmitter;
	
	public AbstractSceneGraphTransmitterCommandInvokersContext(RemoteSceneGraphTransmitter transmitter) {
		this.transmitter = transmitter;
	}
	
	/**
	 * Adds 62 new invokers, one per command type, with no duplicates. The collection must accept
	 * adds. Because of erasure, the cast to T is not checked when each invoker goes in. A caller's
	 * T must therefore be a supertype of every invoker type listed here, or reading the elements
	 * back as T fails. Each call creates fresh instances, so calling it twice on the same
	 * collection adds a second set. If the collection keeps insertion order, that order matches
	 * the order of these calls.
	 */
	@SuppressWarnings("unchecked")
	protected void addInvokers(Collection<T> invokers)
	{
		// Shutdown is the first entry and Initialize the second. Any consumer that walks the
		// collection in order meets them before the rest.
		invokers.add((T)new ShutdownCommandInvoker(transmitter));
		
		invokers.add((T)new InitializeCommandInvoker(transmitter));
		
		invokers.add((T)new UpdateRenderSettingsCommandInvoker(transmitter));
		
		invokers.add((T)new GetGameTimeCommandInvoker(transmitter));
		
		invokers.add((T)new IsDoneCommandInvoker(transmitter));
		
		invokers.add((T)new UpdateCommandInvoker(transmitter));
		
		invokers.add((T)new RenderCommandInvoker(transmitter));
		
		invokers.add((T)new DestroyEntityOrLightCommandInvoker(transmitter));
		
		invokers.add((T)new UpdateLightCommandInvoker(transmitter));
		
		invokers.add((T)new UpdateEntityWithMeshCommandInvoker(transmitter));
		
		invokers.add((T)new UpdateEntityWithIndexedMeshCommandInvoker(transmitter));	
		
		invokers.add((T)new SetAmbientOcclusionSettingsCommandInvoker(transmitter));
		
		invokers.add((T)new Set3DMouseRotateStepCommandInvoker(transmitter));
		
		invokers.add((T)new Schedule3DMouseMoveEventCommandInvoker(transmitter));	
		
		invokers.add((T)new SetIceWorldOriginCommandInvoker(transmitter));		
		
		invokers.add((T)new Schedule3DMouseRotateEventCommandInvoker(transmitter));
		
		invokers.add((T)new InitializeEntityCommandInvoker(transmitter));
		
		invokers.add((T)new ResetCameraAtSiteCommandInvoker(transmitter));
		
		invokers.add((T)new GetWindowWidthCommandInvoker(transmitter));
		
		invokers.add((T)new InitializeEntityWithLinesCommandInvoker(transmitter));	
		
		invokers.add((T)new UpdateEnvironmentProbeCommandInvoker(transmitter));
		
		invokers.add((T)new SetSunTimeAndPositionCommandInvoker(transmitter));
		
		invokers.add((T)new GetWindowHeightCommandInvoker(transmitter));
		
		invokers.add((T)new BringWindowToFrontCommandInvoker(transmitter));
		
		invokers.add((T)new Set3DMouseTranslateStepCommandInvoker(transmitter));
		
		invokers.add((T)new LevelCameraViewCommandInvoker(transmitter));
		
		invokers.add((T)new UpdateNodeParameterCommandInvoker(transmitter));		
		
		invokers.add((T)new SetIceWorldLocationCommandInvoker(transmitter));	
				
		invokers.add((T)new UpdateEntityTransformsCommandInvoker(transmitter));

		invokers.add((T)new ExecuteConsoleCommandCommandInvoker(transmitter));
				
		invokers.add((T)new SetNeuronViewMatrixCommandInvoker(transmitter));
		
		invokers.add((T)new GetNeuronStatusCommandInvoker(transmitter));
		
		invokers.add((T)new GetNeuronPositionDataCommandInvoker(transmitter));
		
		invokers.add((T)new SetIsCameraControlledByNeuronCommandInvoker(transmitter));
		
		invokers.add((T)new SetUnigineCameraCommandInvoker(transmitter));
		
		invokers.add((T)new InitializeAndConnectNeuronCommandInvoker(transmitter));
		
		invokers.add((T)new DisconnectNeuronCommandInvoker(transmitter));
		
		invokers.add((T)new GetWindowXCommandInvoker(transmitter));
		
		invokers.add((T)new LoadLevelCommandInvoker(transmitter));
		
		invokers.add((T)new AddTextureByNameCommandInvoker(transmitter));
		
		invokers.add((T)new GetWindowYCommandInvoker(transmitter));

		invokers.add((T)new ReplaceTextureReferencesCommandInvoker(transmitter));
		
		invokers.add((T)new SetGlassSettingCommandInvoker(transmitter));
		
		invokers.add((T)new SetHololensCameraOffsetCommandInvoker(transmitter));
		
		invokers.add((T)new StartTransitionToCommandInvoker(transmitter));
		
		invokers.add((T)new SetWorldCalibrationMarkerCommandInvoker(transmitter));
		
		// The only invoker here taken from the parent messaging package, which is why it has its
		// own import.
		invokers.add((T)new ResetCompositeSubtractionBackgroundCommandInvoker(transmitter));
	
		invokers.add((T)new SetCameraParametersCommandInvoker(transmitter));

		invokers.add((T)new SetEntitySelectionCommandInvoker(transmitter));
	
		invokers.add((T)new UpdateTrackerPositionCommandInvoker(transmitter));
		
		invokers.add((T)new UpdateListOfPlayersCommandInvoker(transmitter));

		invokers.add((T)new UpdatePlayerCommandInvoker(transmitter));
		
		invokers.add((T)new Activate360VideoCommandInvoker(transmitter));
		
		invokers.add((T)new AttachEntityToAvatarCommandInvoker(transmitter));
		
		invokers.add((T)new UpdateVRDestinationCommandInvoker(transmitter));
		
		invokers.add((T)new InitializeExperienceCommandInvoker(transmitter));
		
		invokers.add((T)new SetIceFileNameCommandInvoker(transmitter));
		
		invokers.add((T)new DestroyVRDestinationCommandInvoker(transmitter));
				
		invokers.add((T)new UpdateGenericDataCommandInvoker(transmitter));			
		
		invokers.add((T)new UpdateIcePresenceInfoCommandInvoker(transmitter));

		invokers.add((T)new UncachedGenericCommandInvoker(transmitter));
		
		// The last entry. DisplayManufacturingInfoCommandInvoker is not built here, because it
		// does not take a transmitter.
		invokers.add((T)new InitializeEntityDraggableCommandInvoker(transmitter));
	}
}
