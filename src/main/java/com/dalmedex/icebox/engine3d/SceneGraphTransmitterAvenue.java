/*
 * Defines the full set of scene, camera, texture, VR and session calls that a rendering backend
 * must accept, so callers can drive either backend through one type. LocalSceneGraphTransmitter
 * meets it by calling an in-process library, and the manager also stores a
 * RemoteSceneGraphTransmitter under this type. The manager can hold one of each at once, so a
 * caller can send the same call to every backend listed by getAvenues. Parameters are matched by
 * position, and implementations may give them different names.
 */
package com.dalmedex.icebox.engine3d;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.SetGeometryClassRenderStateCommandInvoker;
import com.dalmedex.icebox.engine3d.multiplayer.Player;
import com.dalmedex.icebox.engine3d.vr.VRDestination;
import com.dalmedex.icebox.icecore.tweaker.TweakerCommandInvocation;

import java.util.ArrayList;
import java.util.HashSet;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.licensing.IceLicense;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * Interface through which the scene graph is sent to a local or remote
 * rendering backend.
 */
public interface SceneGraphTransmitterAvenue {

   /**
    * In the local implementation the nine arguments reach the library unchanged and in the same
    * order.
    */
   void initialize(String windowTitle, String[] argumentList, boolean disableTools, boolean disableVR, boolean disableNetwork, boolean disableTracker, int canvasWidth, int canvasHeight, String[] arguments);

   void update();

   boolean isDone();

   void shutdown();

   void render(double[] modelViewMatrix);

   void destroyEntityOrLight(long id);

   /**
    * Takes a whole message rather than unpacked fields; the local implementation reads "ID" and
    * "LM" from it and skips the call when containsBoolean("U") is true.
    */
   void initializeEntity(MessageData data);

   void addMesh(
         long meshId,
         float[] positions,
         int[] indices,
         float[] normals,
         float[] textureCoordinates,
         float[] tangents);

   /**
    * The local implementation has an empty body and names these parameters differently, starting
    * with entityId and meshId; binding is positional, so any reordering here must be mirrored
    * there.
    */
   void updateEntityWithMeshInstance(
         long meshId,
         long instanceId,
         int meshCount,
         float[] positions,
         float[] tangents,
         String materialName,
         long matID,
         long materialHashCode,
         String materialDomain,
         double[] attributes,
         String shader);

   /**
    * Deprecated, yet still forwarded by the local implementation, which drops three of the fifteen
    * arguments.
    */
   @Deprecated
   void updateEntityWithMesh(
         long entityId,
         long meshId,
         int lodLevel,
         float[] vertices,
         float[] normals,
         float[] colors,
         float[] uvs,
         float[] uv2,
         float[] attributes,
         String name,
         long nameID,
         long nameHash,
         String name2,
         double[] transform,
         String shader);

   /**
    * Also deprecated and still forwarded locally, without uv2 and nameHash.
    */
   @Deprecated
   void updateEntityWithIndexedMesh(
         long entityId,
         long meshId,
         float[] vertices,
         int[] indices,
         float[] normals,
         float[] colors,
         float[] uvs,
         float[] uv2,
         float[] attributes,
         String name,
         long nameID,
         long nameHash,
         String name2);

   /**
    * The local implementation passes the int on as a transform count for the given entity.
    */
   void updateEntityTransforms(long entityId, int shapeIndex, double[] transform);

   void updateLight(long lightId, int lightState, double[] lightMatrix, double[] lightData);

   /**
    * Takes int identifiers, unlike the long ids used by the entity calls above.
    */
   void updateNodeParameter(int nodeType, int parameterIndex, double value);

   double getGameTime();

   boolean hasTexture(long textureId);

   /**
    * The local implementation forwards id, width, height and the pixel buffer, at four bytes per
    * pixel; mipCount is not forwarded there.
    */
   void addTexture(long textureId, int mipCount, int width, int height, byte[] data);

   /**
    * Named-texture variant; the local implementation gives it an empty body.
    */
   void addTexture(long textureId, String name);

   /**
    * The local implementation leaves references untouched.
    */
   void replaceTextureReferences(long oldTextureId, long newTextureId);

   void initializeEntityWithLines(long entityId, double[] points, float[] colors);

   void updateEnvironmentProbe(long probeId, int messageType, double[] position, double[] parameters);

   void resetCameraAtSite();

   /**
    * The local implementation forwards these as year, month, day, hour, minute, second, latitude,
    * longitude and time zone, in that order, with gmtOffset as the time zone.
    */
   double[] setSunTimeAndPosition(int year, int month, int day, double hour, double minute, double second, double gmtOffset, double latitude, double longitude);

   void loadLevel(String levelFolderName, String levelName);

   void setIceWorldLocation(String siteName, float x, float y, float z);

   void setIceWorldOrigin(float x, float y, float z, float rotation);

   int getWindowX();

   int getWindowY();

   int getWindowWidth();

   int getWindowHeight();

   void executeConsoleCommand(String command);

   void setAmbientOcclusionSettings(int parameter, double value);

   void set3DMouseTranslateStep(float x, float y, float z);

   void set3DMouseRotateStep(float x, float y);

   void schedule3DMouseMoveEvent();

   void schedule3DMouseRotateEvent();

   void bringWindowToFront();

   void levelCameraView(double multiplier);

   void updateRenderSettings(double[] renderSettings);

   /**
    * The local implementation names the last four floats qX, qY, qZ and qW and forwards all seven
    * positionally.
    */
   void setUnigineCamera(float x, float y, float z, float targetX, float targetY, float targetZ, float fov);

   void setFadeColor(double[] fadeColor);

   void setCamera(int cameraType, double[] translation, double[] rotation, double fov);

   void focus();

   /**
    * Returns void, so pose data can only reach the caller through the two arrays.
    */
   void getPlayerPose(double[] pose, double[] absolutePose);

   /**
    * Pairs with getThumbnailResult, which is called with the same transaction id to collect the
    * bytes.
    */
   void requestThumbnail(long transaction, double[] eyePosition, double[] viewDirection, double[] upVector, int width, int height, double fov, boolean orthographic);

   byte[] getThumbnailResult(long transaction);

   void setOculusCameraHeightOffFloor(float offset);

   void saveWorld();

   void setNeuronViewMatrix(double[] viewMatrix);

   void setGlassSetting(int setting, double value);

   void setHololensCameraOffset(double x, double y, double z);

   void startTransitionTo(
         String type,
         long destinationId,
         int destinationType,
         double[] position,
         double[] direction,
         double floorLevel,
         long[] attachmentIds);

   void updateTrackerPosition(String deviceId, Point3d position);

   void resetCompositeSubtractionBackground(String deviceId);

   void setCameraParameters(
         String type, Point3f eyeCamera, Point3f centerCameraPos, float cameraSize);

   void setWorldCalibrationMarker(
         String compositeId, long entityId, String tagName, Point3f markerPosition, float markerRotation);

   void setEntitySelection(HashSet<Long> entityIds);

   void setGeometryClassRenderState(
         SetGeometryClassRenderStateCommandInvoker.GeometryClassRenderState state);

   /**
    * In the local implementation, every member from here to the end either has an empty body or,
    * for initializeExperience and the two request methods, returns a fixed value.
    */
   void updatePlayer(Player player, String name, String data);

   void set360VideoActive(Player player, boolean active);

   void attachEntityToAvatar(Player player, long entityId, boolean attach);

   void updateVRDestination(VRDestination destination, boolean first);

   void updateListOfPlayers();

   void destroyVRDestination(long destinationId);

   /**
    * The local implementation returns true for any input.
    */
   boolean initializeExperience(IceLicense license, String kvIndex, boolean kvId);

   void updateIcePresenceInfo(String centralizedTelemetryPlayerAddress, int centralizedTelemetryPlayerPort, String tan);

   void sendUncachedGenericCommand(String key, String value);

   void updateGenericData(String key, String value);

   void setIceFileName(String workItemName, IceLicense iceLicense, boolean useDatabaseId, ArrayList<String> fileName);

   void pauseVideoPlayback(long entityId);

   void startVideoPlayback(long entityId);

   void syncAndRestartVideoPlayback(long entityId);

   void invokeTweakerCommand(TweakerCommandInvocation<?> tweakerCommandInvocation, long entity);

   /**
    * The local implementation returns null, so callers must treat null as no texture available.
    */
   RemoteSceneGraphTransmitter.TextureInfo requestTexture(long textureId);

   /**
    * Likewise null locally for every mesh id.
    */
   RemoteSceneGraphTransmitter.MeshData requestMesh(long meshId);

   /**
    * The local implementation ignores the drag point data.
    */
   void initializeEntityDragState(long entityId, Vector3f[] rawPointData);
}
