/*
 * Sends a 3D scene over a named-pipe or network link to a remote renderer, acting as one avenue
 * among the scene graph transmitter's avenues. Most interface calls look up a command invoker by
 * class on the connection and pass their arguments straight to it. Some calls do nothing here, and
 * the window getters return -1. Mesh and texture data are not pushed eagerly; addMesh and
 * addTexture store them in two id-keyed caches that the remote side later reads back through
 * requestMesh and requestTexture. On a new client connection, model events are fired again on the
 * event queue so that the client receives the whole current scene.
 */
package com.dalmedex.icebox.engine3d.messaging;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenue;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.Activate360VideoCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.AddTextureByNameCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.AttachEntityToAvatarCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.BringWindowToFrontCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.DestroyEntityOrLightCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.DestroyVRDestinationCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.ExecuteConsoleCommandCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.GetGameTimeCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.InitializeEntityCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.InitializeEntityDraggableCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.InitializeEntityWithLinesCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.InitializeExperienceCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.ReplaceTextureReferencesCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.ResetCameraAtSiteCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.SetAmbientOcclusionSettingsCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.SetCameraParametersCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.SetEntitySelectionCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.SetGeometryClassRenderStateCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.SetGlassSettingCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.SetHololensCameraOffsetCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.SetIceFileNameCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.SetSunTimeAndPositionCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.SetUnigineCameraCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.SetWorldCalibrationMarkerCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.StartTransitionToCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.UncachedGenericCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.UpdateEntityTransformsCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.UpdateEntityWithMeshCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.UpdateEnvironmentProbeCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.UpdateGenericDataCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.UpdateIcePresenceInfoCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.UpdateLightCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.UpdateListOfPlayersCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.UpdatePlayerCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.UpdateRenderSettingsCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.UpdateTrackerPositionCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.UpdateVRDestinationCommandInvoker;
import com.dalmedex.icebox.engine3d.multiplayer.Player;
import com.dalmedex.icebox.engine3d.unigine.IceScapesControlDialog;
import com.dalmedex.icebox.engine3d.vr.VRDestination;
import com.dalmedex.icebox.icecore.tweaker.TweakerCommandInvocation;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.licensing.IceLicense;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.log4j.Logger;

/**
 * Purpose: Send scene graphs across a connection.
 */
public class RemoteSceneGraphTransmitter implements SceneGraphTransmitterAvenue {
    /**
     * Shared by the outer class and the nested TextureInfo, which logs JPEG write failures through
     * it.
     */
    private static Logger logger = Logger.getLogger(RemoteSceneGraphTransmitter.class);

    /**
     * Set once in the constructor to either a RemoteServer or a RemoteClient; every forwarding
     * method below goes through it, so it must be started before commands are sent.
     */
    private final RemoteConnection remoteConnection;

    /**
     * Only changed through setClosed; shutdown closes the connection but does not touch this flag.
     */
    public boolean closed = false;

    // mesh and texture data kept here so the remote side can request it by id
    private HashMap<Long, MeshData> meshDataCache = new HashMap<>();
    /**
     * Keyed by texture id; addTexture overwrites an existing entry, unlike the mesh cache, so the
     * latest data for an id is what the remote side receives.
     */
    private Map<Long, TextureInfo> textureDataCache = new HashMap<>();

    /**
     * Opens a server or a client connection, depending on isServer, and starts it.
     */
    public RemoteSceneGraphTransmitter(String endpoint, String pipeName, int port, boolean isServer) throws MessageException {
        logger.info("Creating mesh and texture caches for this RemoteSceneGraphTransmitter.");

        // The connection gets this transmitter as a back-reference, so it can reach requestMesh,
        // requestTexture and newClientConnected on it.
        if(isServer) {
            remoteConnection = new RemoteServer(endpoint, pipeName, port, this);
        } else {
            remoteConnection = new RemoteClient(endpoint, pipeName, port, this);
        }

        // Started only after the connection object is fully built, so the connection runs with its
        // callback target already set.
        remoteConnection.start();
    }

    /**
     * Any time a new client connects, the glass settings are re-initialized and model events are fired
     * so that the new client loads all the entities that currently exist.
     */
    public void newClientConnected() {
        // The work is handed to the ICE event queue instead of running on the caller's thread,
        // which is presumably the connection's own thread.
        ICEEventQueue.scheduleEvent(new IceQueueExecutable(){
            @Override
            public void executeTask() {
                // Wrapping the steps in a Command scheduled on the ICE console runs them as a
                // solution command; doAction returns true to report success.
                new Command(IceBoxApp.getMainPanel().getSolution(), true) {
                    @Override
                    protected boolean doAction() throws CommandException {
                        // Glass settings are sent again first, so a client that has just joined
                        // starts from the current glass state before any entities arrive.
                        IceScapesControlDialog.initGlassSettings();
                        this.solution.setDirtyForSolutionRedraw();
                        this.solution.fireModelEvents(); // make sure everything gets created.
                        return true;
                    }
                }.scheduleExecute(CommandModule.getIceConsole());
            }
        });
    }


    /**
     * Registers a selection listener that forwards the selected entities to every avenue,
     * then sends the calibration markers and VR destinations of the current solution.
     */
    @Override
    public void initialize(String schoolName, String[] solutionName, boolean usingOculus, boolean shouldLoadWorld, boolean shouldUseMsaa, boolean shouldLoadStudyPlans, int width, int height, String[] info) {
        // The listener keeps every registered avenue in step with the selection, not just this
        // remote one, so one listener can update several renderers at once.
        SelectionListener selectionListener = new SelectionListener() {
            @Override
            public void selectionChanged(SelectionEvent evt) {
                // The selection is read again at each event rather than taken from the event
                // object; the true argument is passed through unchanged to the solution.
                HashSet<Long> selectedEntityIDs = IceBoxApp.getCurrentSolution().getSelectedEntityIDs(true);

                for (SceneGraphTransmitterAvenue remote : SceneGraphTransmitterAvenueManager.getAvenues()) {
                    remote.setEntitySelection(selectedEntityIDs);
                }
            }
        };

        // Each call to initialize registers a new listener on the current solution.
        IceBoxApp.getCurrentSolution().addSelectionListener(selectionListener);


        // Calibration markers and VR destinations are sent later from the event queue, not inside
        // initialize, so the caller is not blocked while the solution is read.
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("initialize and send entities") {
            @Override
            public void executeTask() {
                Solution solution = IceBoxApp.getCurrentSolution();
                try{
                    // The read lock keeps the solution from being changed while markers and
                    // destinations are gathered and sent.
                    solution.getReadLock();

                    SceneGraphTransmitter.updateCalibrationMarkers(solution);
                    SceneGraphTransmitter.updateVRDestinations(solution);
                } finally {
                    // Released in finally so that an exception while sending cannot leave the
                    // solution locked.
                    solution.releaseReadLock();
                }
            }
        });
    }

    /**
     * Always returns false, so this avenue never reports itself as finished.
     */
    @Override
    public boolean isDone() {
        return false;
    }

    /**
     * Closes the connection.
     */
    @Override
    public void shutdown() {
        // Only the connection is closed; the mesh and texture caches stay as they are until this
        // object is collected.
        remoteConnection.close();
    }

    @Override
    public void destroyEntityOrLight(long entityId) {
        // Every forwarding method uses this pattern: getCommand takes the invoker class, returns
        // an instance typed to it, and the arguments are passed on without change.
        remoteConnection.<DestroyEntityOrLightCommandInvoker>getCommand(DestroyEntityOrLightCommandInvoker.class).destroyEntity(entityId);
    }

    @Override
    public void initializeEntity(MessageData msgData) {
        remoteConnection.<InitializeEntityCommandInvoker>getCommand(InitializeEntityCommandInvoker.class).initializeEntity(msgData);
    }

    /**
     * Lets callers skip building mesh arrays when the id is already cached.
     */
    public boolean hasMesh(long meshId) {
        return meshDataCache.containsKey(meshId);
    }

    /**
     * The first arrays stored under an id win: a second call with the same meshId is ignored, so
     * changed geometry needs a new id to reach the remote side. The arrays are kept as passed, not
     * copied.
     */
    @Override
    public void addMesh(long meshId, float[] verts, int[] indices, float[] normals, float[] uvsForGeneralPurpose, float[] uvsForEnvironmentBaking) {
        // add mesh only if it is not in the cache yet; entries are never removed here.
        if(!meshDataCache.containsKey(meshId)) {
            meshDataCache.put(meshId, new MeshData(meshId, verts, indices, normals, uvsForGeneralPurpose, uvsForEnvironmentBaking));
        }
    }

    /**
     * Only the mesh id travels with the entity update; the remote side is expected to fetch the
     * geometry itself through requestMesh, so addMesh should have been called for meshId
     * beforehand.
     */
    @Override
    public void updateEntityWithMeshInstance(long entityId, long meshId, int height, float[] playerPosition, float[] rotation, String materialName, long usageFlag, long order, String iceIndexedEntityType, double[] cachedRotationMatrix, String unigineFileName) {
        remoteConnection.<UpdateEntityWithMeshCommandInvoker>getCommand(UpdateEntityWithMeshCommandInvoker.class).updateEntityWithMesh(entityId, meshId, height, playerPosition, rotation, materialName, usageFlag, order, iceIndexedEntityType, cachedRotationMatrix, unigineFileName);
    }

    /**
     * Both deprecated variants that carry full geometry do nothing for this avenue; geometry flows
     * through addMesh and updateEntityWithMeshInstance instead.
     */
    @Deprecated
    @Override
    public void updateEntityWithMesh(long entityId, long meshId, int height, float[] playerPosition, float[] vertices, float[] indices, float[] normals, float[] uvsForGeneralPurpose, float[] uvsForEnvironmentBaking, String materialName, long usageFlag, long order, String iceIndexedEntityType, double[] rotationMatrix, String unigineFileName) {}

    @Deprecated
    @Override
    public void updateEntityWithIndexedMesh(long entityId, long meshId, float[] indexArrayData, int[] indexIndexData, float[] indexPosData, float[] indexNormData, float[] indexUvData, float[] indexTangentData, float[] indexBinormalData, String materialName, long scalarData0, long scalarData1, String materialClass) {}

    @Override
    public void updateEntityTransforms(long entityId, int shapeIndex, double[] transformationMatrix) {
        remoteConnection.<UpdateEntityTransformsCommandInvoker>getCommand(UpdateEntityTransformsCommandInvoker.class).updateEntityTransforms(entityId, shapeIndex, transformationMatrix);
    }

    @Override
    public void update() {
    }

    @Override
    public void updateLight(long lightId, int lightState, double[] lightMatrix, double[] lightData) {
        remoteConnection.<UpdateLightCommandInvoker>getCommand(UpdateLightCommandInvoker.class).updateLight(lightId, lightState, lightMatrix, lightData);
    }

    @Override
    public void updateNodeParameter(int nodeType, int parameterIndex, double value) {
        // The value is tagged as DOUBLE so the generic data invoker knows how to encode it
        // alongside nodeType and parameterIndex.
        remoteConnection.<UpdateGenericDataCommandInvoker>getCommand(UpdateGenericDataCommandInvoker.class).updateGenericData(nodeType, parameterIndex, UpdateGenericDataCommandInvoker.GenericDataParameterType.DOUBLE, value);
    }

    @Override
    public double getGameTime() {
        // Returns whatever the invoker reports from the remote side; this is one of the few
        // forwarding calls that yields a value.
        return remoteConnection.<GetGameTimeCommandInvoker>getCommand(GetGameTimeCommandInvoker.class).getGameTime();
    }

    @Override
    public void render(double[] transformationMatrix) {}

    @Override
    public TextureInfo requestTexture(long textureId) {
        // Returns null when the id was never added through addTexture(long, int, int, int,
        // byte[]); the path-based addTexture overload forwards to the remote side and does not
        // fill this cache.
        if(textureDataCache.containsKey(textureId)) {
            return textureDataCache.get(textureId);
        }
        else {
            // texture data was requested by the server, but the texture was never stored in the textureDataCache.
            logger.error("Server is requesting a texture with textureId " + textureId + " which is NOT in the cache.");
            return null;
        }
    }

    @Override
    public MeshData requestMesh(long meshId) {
        // Same lookup as requestTexture: the cached MeshData for a known id, otherwise null plus
        // an error log.
        if(meshDataCache.containsKey(meshId)) {
            return meshDataCache.get(meshId);
        }
        else {
            // warn error when mesh data was requested by the server, but we didn't store the mesh to the meshDataCache.
            logger.error("Server is requesting a mesh with meshId " + meshId + " which is NOT in the cache.");
            return null;
        }
    }

    @Override
    public void setFadeColor(double[] floatData) {}

    @Override
    public boolean hasTexture(long textureId) {
        return textureDataCache.containsKey(textureId);
    }

    @Override
    public void addTexture(long textureId, int format, int width, int height, byte[] data) {
        // Building TextureInfo compresses the pixels at once, so each call costs a full PNG or
        // JPEG encode, even when an existing entry is being replaced.
        textureDataCache.put(textureId, new TextureInfo(textureId, format, width, height, data));
    }

    @Override
    public void setCamera(int cameraId, double[] position, double[] direction, double nearPlane) {
    }

    @Override
    protected void finalize() throws Throwable {
        // Only logs; nothing is cleared explicitly, and the caches go away with this object.
        logger.info("Garbage Collecting this RemoteSceneGraphTransmitter, and therefore clearing its mesh and texture caches.");
        super.finalize();
    }

    @Override
    public void addTexture(long textureId, String texturePath) {
        // Sends the path only; the remote side resolves it, and nothing enters the local texture
        // cache.
        remoteConnection.<AddTextureByNameCommandInvoker>getCommand(AddTextureByNameCommandInvoker.class).addTexture(textureId, texturePath);
    }

    @Override
    public void focus() {
    }

    @Override
    public void replaceTextureReferences(long oldTextureId, long newTextureId) {
        remoteConnection.<ReplaceTextureReferencesCommandInvoker>getCommand(ReplaceTextureReferencesCommandInvoker.class).replaceTextureReferences(oldTextureId, newTextureId);
    }

    @Override
    public void initializeEntityWithLines(long entityId, double[] points, float[] colors) {
        remoteConnection.<InitializeEntityWithLinesCommandInvoker>getCommand(InitializeEntityWithLinesCommandInvoker.class).initializeEntityWithLines(entityId, points, colors);
    }

    @Override
    public void updateEnvironmentProbe(long probeId, int messageType, double[] position, double[] parameters) {
        remoteConnection.<UpdateEnvironmentProbeCommandInvoker>getCommand(UpdateEnvironmentProbeCommandInvoker.class).updateEnvironmentProbe(probeId, messageType, position, parameters);
    }

    @Override
    public void resetCameraAtSite() {
        remoteConnection.<ResetCameraAtSiteCommandInvoker>getCommand(ResetCameraAtSiteCommandInvoker.class).resetCameraAtSite();
    }

    @Override
    public double[] setSunTimeAndPosition(int year, int month, int day, double hour, double minute, double second, double gmtOffset, double latitude, double longitude) {

        // The date, time, offset and location are forwarded as given.
        remoteConnection.<SetSunTimeAndPositionCommandInvoker>getCommand(SetSunTimeAndPositionCommandInvoker.class).setSunTimeAndPosition(year, month, day, hour, minute, second, gmtOffset, latitude, longitude);

        // Callers always get an empty array from this avenue, whatever the remote side computes.
        return new double[0];
    }

    @Override
    public void loadLevel(String unigineLevelFolderName, String unigineMasterLevelFileName) {
        // Only the master level file name is sent, under the key "iceScapesLevel".
        remoteConnection.<UpdateGenericDataCommandInvoker>getCommand(UpdateGenericDataCommandInvoker.class).updateGenericData("iceScapesLevel", unigineMasterLevelFileName);
    }

    @Override
    public void setIceWorldLocation(String siteName, float x, float y, float z) {
        // Only the site name is sent, under "iceScapesSite"; the coordinates are not part of the
        // message.
        remoteConnection.<UpdateGenericDataCommandInvoker>getCommand(UpdateGenericDataCommandInvoker.class).updateGenericData("iceScapesSite", siteName);
    }

    @Override
    public void setIceWorldOrigin(float x, float y, float z, float rotation) {
        // The four floats are joined with commas using Java's float-to-string form, e.g. x=1, y=2,
        // z=3, rotation=90 gives "1.0,2.0,3.0,90.0".
        remoteConnection.<UpdateGenericDataCommandInvoker>getCommand(UpdateGenericDataCommandInvoker.class).updateGenericData("iceScapesOrigin", x + "," + y + "," + z + "," + rotation);
    }

    @Override
    public void saveWorld() {
    }

    @Override
    public void setNeuronViewMatrix(double[] m16) {
    }

    @Override
    public void setGlassSetting(int settingIndex, double value) {
        remoteConnection.<SetGlassSettingCommandInvoker>getCommand(SetGlassSettingCommandInvoker.class).setGlassSetting(settingIndex, value);
    }

    @Override
    public void setHololensCameraOffset(double x, double y, double z) {
        remoteConnection.<SetHololensCameraOffsetCommandInvoker>getCommand(SetHololensCameraOffsetCommandInvoker.class).setHololensCameraOffset(x, y, z);
    }

    @Override
    public void startTransitionTo(String fileName, long destinationId, int destinationType, double[] position, double[] direction, double floorLevel, long[] attachmentIds) {
        remoteConnection.<StartTransitionToCommandInvoker>getCommand(StartTransitionToCommandInvoker.class).startTransitionTo(fileName, destinationId, destinationType, position, direction, floorLevel, attachmentIds);
    }

    @Override
    public void setCameraParameters(String attachedEntity, Point3f position, Point3f rotation, float fov) {
        remoteConnection.<SetCameraParametersCommandInvoker>getCommand(SetCameraParametersCommandInvoker.class).setCameraParameters(attachedEntity, position, rotation, fov);
    }

    @Override
    public void updateTrackerPosition(String objectName, Point3d position) {
        remoteConnection.<UpdateTrackerPositionCommandInvoker>getCommand(UpdateTrackerPositionCommandInvoker.class).updateTrackerPosition(objectName, position);
    }

    @Override
    public void resetCompositeSubtractionBackground(String entityName) {
        remoteConnection.<ResetCompositeSubtractionBackgroundCommandInvoker>getCommand(ResetCompositeSubtractionBackgroundCommandInvoker.class).resetCompositeSubtractionBackground(entityName);
    }

    @Override
    public void setWorldCalibrationMarker(String name, long entityId, String entityName, Point3f centerShift, float yRotShift) {
        remoteConnection.<SetWorldCalibrationMarkerCommandInvoker>getCommand(SetWorldCalibrationMarkerCommandInvoker.class).updateTrackerPosition(name, entityId, entityName, centerShift, yRotShift);
    }

    @Override
    public void setEntitySelection(HashSet<Long> entityIds) {
        remoteConnection.<SetEntitySelectionCommandInvoker>getCommand(SetEntitySelectionCommandInvoker.class).setEntitySelection(entityIds);
    }

    @Override
    public void setGeometryClassRenderState(SetGeometryClassRenderStateCommandInvoker.GeometryClassRenderState state) {
        remoteConnection.<SetGeometryClassRenderStateCommandInvoker>getCommand(SetGeometryClassRenderStateCommandInvoker.class).setGeometryClassRenderState(state);
    }

    @Override
    public void updateListOfPlayers() {
        remoteConnection.<UpdateListOfPlayersCommandInvoker>getCommand(UpdateListOfPlayersCommandInvoker.class).updateListOfPlayers();
    }

    @Override
    public void updatePlayer(Player player, String headMeshFilename, String gloveMeshFilename) {
        remoteConnection.<UpdatePlayerCommandInvoker>getCommand(UpdatePlayerCommandInvoker.class).updatePlayer(player, headMeshFilename, gloveMeshFilename);
    }

    @Override
    public void set360VideoActive(Player player, boolean is360VideoActive) {
        remoteConnection.<Activate360VideoCommandInvoker>getCommand(Activate360VideoCommandInvoker.class).set360VideoActive(player, is360VideoActive);
    }

    @Override
    public void attachEntityToAvatar(Player player, long entityId, boolean attach) {
        remoteConnection.<AttachEntityToAvatarCommandInvoker>getCommand(AttachEntityToAvatarCommandInvoker.class).attachEntityToAvatar(player, entityId, attach);
    }

    @Override
    public void updateVRDestination(VRDestination vrDestination, boolean first) {
        remoteConnection.<UpdateVRDestinationCommandInvoker>getCommand(UpdateVRDestinationCommandInvoker.class).updateVRDestination(vrDestination, first);
    }

    @Override
    public void destroyVRDestination(long vrDestinationEntityId) {
        remoteConnection.<DestroyVRDestinationCommandInvoker>getCommand(DestroyVRDestinationCommandInvoker.class).destroyVRDestination(vrDestinationEntityId);
    }

    @Override
    public boolean initializeExperience(IceLicense license, String experienceName, boolean isKiosk) {
        // Returns the invoker's boolean result to the caller.
        return remoteConnection.<InitializeExperienceCommandInvoker>getCommand(InitializeExperienceCommandInvoker.class).intializeExperience(license, experienceName, isKiosk);
    }

    @Override
    public void setIceFileName(String iceFilePath, IceLicense license, boolean plainLanguageTags, ArrayList<String> commaDelimitedUserTagsList) {
        remoteConnection.<SetIceFileNameCommandInvoker>getCommand(SetIceFileNameCommandInvoker.class).setIceFileName(iceFilePath, license, plainLanguageTags, commaDelimitedUserTagsList);
    }

    @Override
    public void updateGenericData(String fieldName, String value) {
        remoteConnection.<UpdateGenericDataCommandInvoker>getCommand(UpdateGenericDataCommandInvoker.class).updateGenericData(fieldName, value);
    }

    @Override
    public void updateIcePresenceInfo(String centralizedTelemetryPlayerAddress, int centralizedTelemetryPlayerPort, String tan) {
        remoteConnection.<UpdateIcePresenceInfoCommandInvoker>getCommand(UpdateIcePresenceInfoCommandInvoker.class).updateIcePresenceInfo(centralizedTelemetryPlayerAddress, centralizedTelemetryPlayerPort, tan);
    }

    @Override
    public void pauseVideoPlayback(long videoPlayerId) {
        // The three playback methods share the key "videoPlayback:" plus the player id, for
        // example "videoPlayback:42", and differ only in the value: "pause", "start" or "sync".
        remoteConnection.<UpdateGenericDataCommandInvoker>getCommand(UpdateGenericDataCommandInvoker.class).updateGenericData("videoPlayback:" + videoPlayerId, "pause");
    }

    @Override
    public void startVideoPlayback(long videoPlayerId) {
        remoteConnection.<UpdateGenericDataCommandInvoker>getCommand(UpdateGenericDataCommandInvoker.class).updateGenericData("videoPlayback:" + videoPlayerId, "start");
    }

    @Override
    public void syncAndRestartVideoPlayback(long videoPlayerId) {
        remoteConnection.<UpdateGenericDataCommandInvoker>getCommand(UpdateGenericDataCommandInvoker.class).updateGenericData("videoPlayback:" + videoPlayerId, "sync");
    }

    @Override
    public void sendUncachedGenericCommand(String commandKey, String commandValue) {
        // Uses its own invoker, separate from the updateGenericData path, with the key and value
        // passed through.
        remoteConnection.<UncachedGenericCommandInvoker>getCommand(UncachedGenericCommandInvoker.class).sendGenericCommand(commandKey, commandValue);
    }

    @Override
    public void invokeTweakerCommand(TweakerCommandInvocation<?> invocation, long id) {

    }

    /**
     * Holds one texture in two forms: the raw 4-bytes-per-pixel array as given, and an encoded
     * copy made in the constructor.
     */
    public static class TextureInfo {
        /**
         * Replaced by the constructor argument; -1 only stays if the object could be built another
         * way.
         */
        public long id = -1;
        /**
         * addTexture passes its format argument into this slot.
         */
        public int numMipMaps;
        public int width;
        public int height;
        public byte[] data;
        /**
         * Stays null if PNG encoding throws; it is filled once encoding finishes.
         */
        public byte[] compressedData;

        public TextureInfo(long id, int numMipMaps, int width, int height, byte[] data) {
            this.id = id;
            this.numMipMaps = numMipMaps;
            this.width = width;
            this.height = height;
            this.data = data;
            // Runs during construction, so data must already hold width*height*4 bytes; a shorter
            // array throws ArrayIndexOutOfBoundsException from the pixel loop.
            storeAsCompressed(data);
        }

        private void storeAsCompressed(byte[] data) {
            // PNG if any pixel is not fully opaque, otherwise JPEG
            boolean alpha = false;
            // Starting at index 3 and stepping by 4 visits only the fourth byte of each pixel; the
            // first value below 255 ends the scan. For example, bytes 10,20,30,255,10,20,30,128
            // set alpha at index 7.
            for (int i = 3; i < data.length; i += 4)
                if ((data[i] & 255) < 255) {
                    alpha = true;
                    break;
                }

            // ARGB keeps the fourth byte; with RGB, setRGB drops the top 8 bits, so fully opaque
            // images lose nothing.
            BufferedImage im = new BufferedImage(width, height, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            int idx = 0;
            byte r;
            byte g;
            byte b;
            byte a;
            // Bytes are read in R, G, B, fourth-byte order, row by row, and idx advances 4 per
            // pixel.
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++) {
                    r = data[idx++];
                    g = data[idx++];
                    b = data[idx++];
                    a = data[idx++];
                    // Source row y is written to image row height-1-y, which flips the image
                    // vertically: with height 4, the first row in data becomes the bottom row (3).
                    // The pixel packs as a<<24 | r<<16 | g<<8 | b.
                    im.setRGB(x, height - 1 - y, ((a & 0xFF) << 24) | (((r & 0xFF) << 16) | ((g & 0xFF) << 8) | ((b & 0xFF) << 0)));
                }

            // Both encoders write into the same in-memory buffer, which becomes compressedData
            // below.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // PNG keeps the alpha channel; JPEG cannot, so it is used only when every pixel is
                // fully opaque.
                if (alpha) {
                    ImageIO.write(im, "png", baos);
                } else {
                    // The JPEG writer needs an ImageOutputStream, so the byte buffer is wrapped in
                    // an in-memory cache stream that is closed after writing.
                    MemoryCacheImageOutputStream compressedOutputStream = new MemoryCacheImageOutputStream(baos);
                    ImageWriter jpgWriter = ImageIO.getImageWritersByFormatName("jpg").next();
                    ImageWriteParam jpgWriterParams = jpgWriter.getDefaultWriteParam();
                    jpgWriterParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    // Quality 1f asks for the least lossy JPEG setting, trading size for fidelity.
                    jpgWriterParams.setCompressionQuality(1f);
                    try {
                        jpgWriter.setOutput(compressedOutputStream);
                        jpgWriter.write(null, new IIOImage(im, null, null), jpgWriterParams);
                        jpgWriter.dispose();
                        compressedOutputStream.close();
                    } catch (IOException e) {
                        logger.info("Problem writing image to byte array");
                    }
                }
                // Also reached after a caught JPEG write error, in which case compressedData holds
                // whatever bytes reached the buffer before the failure.
                compressedData = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Plain holder for one mesh, keyed by meshId in meshDataCache and returned as is to
     * requestMesh callers.
     */
    public static class MeshData {
        public long meshId = -1;
        public float[] verts;
        public int[] indices;
        public float[] normals;
        /**
         * addMesh fills texCoords from the general-purpose UVs and texCoords2 from the
         * environment-baking UVs.
         */
        public float[] texCoords;
        public float[] texCoords2;

        /**
         * Stores references to the given arrays, so later changes by the caller show up in the
         * cached mesh.
         */
        public MeshData(long meshId, float[] verts, int[] indices, float[] normals, float[] texCoords, float[] texCoords2) {
            this.meshId = meshId;
            this.verts = verts;
            this.indices = indices;
            this.normals = normals;
            this.texCoords = texCoords;
            this.texCoords2 = texCoords2;
        }
    }


    /**
     * The only way the closed flag is changed inside this class; isClosed reports it.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void levelCameraView(double duration) {
    }

    @Override
    public void set3DMouseTranslateStep(float xStep, float yStep, float zStep) {
    }

    @Override
    public void set3DMouseRotateStep(float xStep, float yStep) {
    }

    @Override
    public void schedule3DMouseMoveEvent() {
    }

    @Override
    public void schedule3DMouseRotateEvent() {
    }

    @Override
    public void bringWindowToFront() {
        remoteConnection.<BringWindowToFrontCommandInvoker>getCommand(BringWindowToFrontCommandInvoker.class).bringWindowToFront();
    }

    /**
     * No local window exists for a remote renderer, so all four window getters return -1.
     */
    @Override
    public int getWindowX() {
        return -1;
    }

    @Override
    public int getWindowY() {
        return -1;
    }

    @Override
    public int getWindowWidth() {
        return -1;
    }

    @Override
    public int getWindowHeight() {
        return -1;
    }

    @Override
    public void executeConsoleCommand(String command) {
        remoteConnection.<ExecuteConsoleCommandCommandInvoker>getCommand(ExecuteConsoleCommandCommandInvoker.class).executeConsoleCommand(command);
    }

    @Override
    public void updateRenderSettings(double[] floats) {
        remoteConnection.<UpdateRenderSettingsCommandInvoker>getCommand(UpdateRenderSettingsCommandInvoker.class).updateRenderSettings(floats);
    }

    @Override
    public void setAmbientOcclusionSettings(int settingIndex, double value) {
        remoteConnection.<SetAmbientOcclusionSettingsCommandInvoker>getCommand(SetAmbientOcclusionSettingsCommandInvoker.class).setAmbientOcclusionSettings(settingIndex, value);
    }

    @Override
    public void getPlayerPose(double[] getPlayerPosDataArray, double[] getPlayerRotDataArray) {
    }

    @Override
    public void requestThumbnail(long id, double[] eyePosition, double[] viewDirection, double[] upVector, int width, int height, double fov, boolean orthographic) {
    }

    @Override
    public byte[] getThumbnailResult(long entityId) {
        // Thumbnails are not supported over this link; requestThumbnail does nothing and this
        // always returns null.
        return null;
    }

    @Override
    public void setOculusCameraHeightOffFloor(float heightInFeet) {
    }

	@Override
	public void initializeEntityDragState(long infoEntityID, Vector3f[] infoUP) {
		// The entity id and the vector array are forwarded unchanged to the drag-state invoker.
		remoteConnection.<InitializeEntityDraggableCommandInvoker>getCommand(InitializeEntityDraggableCommandInvoker.class).intializeEntityDragState(infoEntityID, infoUP);
	}

    @Override
    public void setUnigineCamera(float x, float y, float z, float targetX, float targetY, float targetZ, float fov) {
        remoteConnection.<SetUnigineCameraCommandInvoker>getCommand(SetUnigineCameraCommandInvoker.class).setUnigineCamera(x, y, z, targetX, targetY, targetZ, fov);
    }
}
