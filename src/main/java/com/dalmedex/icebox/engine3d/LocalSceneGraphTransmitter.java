/*
 * Implements the transmitter contract in-process by passing each supported call straight to static
 * UnigineLibrary methods, so no messaging sits between the caller and the engine. Most methods
 * forward their arguments unchanged, and a few drop or reorder arguments on the way. The second
 * block of members has empty bodies. The two request methods return null and initializeExperience
 * returns true, so callers get fixed answers there rather than engine data.
 * SceneGraphTransmitterAvenueManager builds one instance and calls loadLibraries on it right after
 * construction, before handing it out.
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

import org.apache.log4j.Logger;

public class LocalSceneGraphTransmitter implements SceneGraphTransmitterAvenue {

	public static Logger logger = Logger.getLogger(LocalSceneGraphTransmitter.class);
	
	private boolean triedToLoad;
	
	/**
	 * Only sets up the object; native libraries are loaded separately through loadLibraries.
	 */
	public LocalSceneGraphTransmitter() {
		super();
		triedToLoad = false;
	}
	
	/**
	 * Passes all nine arguments through in the same order, including both string arrays.
	 */
	public void initialize(String windowTitle, String[] argumentList, boolean disableTools, boolean disableVR, boolean disableNetwork, boolean disableTracker, int canvasWidth, int canvasHeight, String[] arguments) {
		UnigineLibrary.initialize(windowTitle, argumentList, disableTools, disableVR, disableNetwork, disableTracker, canvasWidth, canvasHeight, arguments);
	}
	
	/**
	 * A plain static call, so the engine step runs on whichever thread calls this method; no queue
	 * or thread is involved here.
	 */
	public void update() {
		UnigineLibrary.update();
	}

	/**
	 * Reports the library's own result; this class keeps no completion state of its own.
	 */
	public boolean isDone() {
		return UnigineLibrary.isDone();
	}
	
	public void shutdown() {
		UnigineLibrary.shutdown();
	}
	
	public void render(double[] modelViewMatrix) {
		UnigineLibrary.render(modelViewMatrix);
	}
	
	public void destroyEntityOrLight(long id) {
		UnigineLibrary.destroyEntityOrLight(id);
	}
	
	/**
	 * Acts only when data.containsBoolean("U") is false; otherwise it reads a long under "ID" and
	 * an int under "LM" and passes both to the library.
	 */
	public void initializeEntity(MessageData data) {
		if(!data.containsBoolean("U"))	{
			UnigineLibrary.initializeEntity(data.getLong("ID"), data.getInt("LM"));
		}
	}
	
	/**
	 * Empty body: mesh data sent through this method reaches nothing locally.
	 */
	public void addMesh(
		long meshId,
		float[] positions,
		int[] indices,
		float[] normals,
		float[] textureCoordinates,
		float[] tangents) {
	}
	
	/**
	 * Also empty, so this backend shows nothing for instanced meshes; the parameter names differ
	 * from the interface's, but Java binds arguments by position only.
	 */
	public void updateEntityWithMeshInstance(
			long entityId,
			long meshId,
			int lodMode,
			float[] boundingBox,
			float[] boundingSphere,
			String materialName,
			long materialNameId,
			long materialId,
			String shader,
			double[] transforms,
			String cameraName) {		
	}
	
	/**
	 * Still forwarded locally even though the interface marks it deprecated.
	 */
	public void updateEntityWithMesh(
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
			String shader) {		
	// lodLevel, uv2 and nameHash are accepted but not forwarded. The library gets the remaining
	// arguments in this order, with shader last.
	UnigineLibrary.updateEntityWithMesh(entityId, meshId, vertices, normals, colors, uvs, attributes, name, nameID, name2, transform, shader);
	}
	
	/**
	 * Drops uv2 and nameHash and forwards the other eleven arguments in their original order, with
	 * indices right after vertices.
	 */
	public void updateEntityWithIndexedMesh(long entityId, long meshId, float[] vertices, int[] indices, float[] normals, float[] colors, float[] uvs, float[] uv2, float[] attributes, String name, long nameID, long nameHash, String name2) {
		UnigineLibrary.updateEntityWithIndexedMesh(entityId, meshId, vertices, indices, normals, colors, uvs, attributes, name, nameID, name2);
	}
	
	/**
	 * Passes the id, the int and the array through unchanged; this class treats the int as a count
	 * of transforms.
	 */
	public void updateEntityTransforms(long entityId, int transformCount, double[] transforms) {
		UnigineLibrary.updateEntityTransforms(entityId, transformCount, transforms);
	}
	
	public void updateLight(long lightId, int lightState, double[] lightMatrix, double[] lightData) {
		UnigineLibrary.updateLight(lightId, lightState, lightMatrix, lightData);
	}
	
	public void updateNodeParameter(int nodeId, int parameterId, double parameterValue) {
		UnigineLibrary.updateNodeParameter(nodeId, parameterId, parameterValue);
	}
	
	public double getGameTime() {
		return UnigineLibrary.getGameTime();
	}
	
	public boolean hasTexture(long textureId) {
		return UnigineLibrary.hasTexture(textureId);
	}
	
	/**
	 * The buffer holds four bytes (RGBA) per pixel, as the callers fill it; mipCount is accepted
	 * but not forwarded.
	 */
	public void addTexture(long textureId, int mipCount, int width, int height, byte[] buffer) {
		UnigineLibrary.addTexture(textureId, width, height, 4, buffer);
	}
	
	/**
	 * Empty: a texture given by name rather than by pixels is not handled by this backend.
	 */
	public void addTexture(long textureId, String name) {
	
	}
	
	/**
	 * Empty: existing texture references are left as they were.
	 */
	public void replaceTextureReferences(long oldId, long newId) {
	
	}
	
	public void initializeEntityWithLines(long entityId, double[] points, float[] colors) {
		UnigineLibrary.initializeEntityWithLines(entityId, points, colors);
	}
	
	public void updateEnvironmentProbe(long probeId, int probeType, double[] position, double[] size) {
		UnigineLibrary.updateEnvironmentProbe(probeId, probeType, position, size);
	}
	
	public void resetCameraAtSite() {
		UnigineLibrary.resetCameraAtSite();
	}
	
	public double[] setSunTimeAndPosition(int year, int month, int day, double hour, double minute, double second, double gmtOffset, double latitude, double longitude) {
		// gmtOffset moves from seventh place to last, after latitude and longitude; all three are
		// doubles, so a slip in this order would still compile and would silently send the offset
		// in as a coordinate.
		return UnigineLibrary.setSunTimeAndPosition(year, month, day, hour, minute, second, latitude, longitude, gmtOffset);
	}
	
	public void loadLevel(String levelFolderName, String levelName) {
		UnigineLibrary.loadLevel(levelFolderName, levelName);
	}
	
	public void setIceWorldLocation(String siteName, float x, float y, float z) {
		UnigineLibrary.setIceWorldLocation(siteName, x, y, z);
	}
	
	public void setIceWorldOrigin(float originX, float originY, float originZ, float rotationZ) {
		UnigineLibrary.setIceWorldOrigin(originX, originY, originZ, rotationZ);
	}
	
	public int getWindowX() {
		return UnigineLibrary.getWindowX();
	}
	
	public int getWindowY()	{
		return UnigineLibrary.getWindowY();
	}
	
	public int getWindowWidth() {
		return UnigineLibrary.getWindowWidth();
	}
	
	public int getWindowHeight() {
		return UnigineLibrary.getWindowHeight();
	}
	
	public void executeConsoleCommand(String command) {
		UnigineLibrary.executeConsoleCommand(command);
	}
	
	public void setAmbientOcclusionSettings(int parameter, double value) {
		UnigineLibrary.setAmbientOcclusionSettings(parameter, value);
	}
	
	public void set3DMouseTranslateStep(float x, float y, float z) {
		UnigineLibrary.set3DMouseTranslateStep(x, y, z);
	}
	
	public void set3DMouseRotateStep(float x, float y) {
		UnigineLibrary.set3DMouseRotateStep(x, y);
	}
	
	public void schedule3DMouseMoveEvent() {
		UnigineLibrary.schedule3DMouseMoveEvent();
	}
	
	public void schedule3DMouseRotateEvent() {
		UnigineLibrary.schedule3DMouseRotateEvent();
	}
	
	public void bringWindowToFront() {
		UnigineLibrary.bringWindowToFront();
	}
	
	public void levelCameraView(double minDistance) {
		UnigineLibrary.levelCameraView(minDistance);
	}
	
	public void updateRenderSettings(double[] renderSettings) {
		UnigineLibrary.updateRenderSettings(renderSettings);
	}
	
	/**
	 * The seven floats go through positionally; here the last four are named as a quaternion,
	 * while the interface names them as a target point and fov.
	 */
	public void setUnigineCamera(float x, float y, float z, float qX, float qY, float qZ, float qW) {
		UnigineLibrary.setUnigineCamera(x, y, z, qX, qY, qZ, qW);
	}
	
	public void setFadeColor(double[] fadeColor) {
		UnigineLibrary.setFadeColor(fadeColor);
	}
	
	public void setCamera(int cameraType, double[] translation, double[] rotation, double fov) {
		UnigineLibrary.setCamera(cameraType, translation, rotation, fov);
	}
	
	public void focus() {
		UnigineLibrary.focus();
	}
	
	/**
	 * The method returns void, so the caller only gets pose data back if the library writes into
	 * the two arrays it was given.
	 */
	public void getPlayerPose(double[] translation, double[] rotation) {
		UnigineLibrary.getPlayerPose(translation, rotation);
	}
	
	/**
	 * A thumbnail is requested under an id and later collected with getThumbnailResult using that
	 * same id.
	 */
	public void requestThumbnail(long id, double[] eyePosition, double[] viewDirection, double[] upVector, int width, int height, double fov, boolean orthographic) {
		UnigineLibrary.requestThumbnail(id, eyePosition, viewDirection, upVector, width, height, fov, orthographic);
	}
	
	public byte[] getThumbnailResult(long id) {
		return UnigineLibrary.getThumbnailResult(id);
	}
	
	public void setOculusCameraHeightOffFloor(float offset) {
		UnigineLibrary.setOculusCameraHeightOffFloor(offset);
	}
	
	public void saveWorld() {
		UnigineLibrary.saveWorld();
	}
	
	public void setNeuronViewMatrix(double[] viewMatrix) {
		UnigineLibrary.setNeuronViewMatrix(viewMatrix);
	}
	
	// The following members are not supported by the local library and do nothing.
		
	public void updatePlayer(Player player, String name, String cameraName) {
	
	}
	
	public void setGlassSetting(int setting, double value) {
	
	}
	
	public void setHololensCameraOffset(double x, double y, double z) {
	}
	
	public void set360VideoActive(Player player, boolean active) {
	
	}
	
	public void attachEntityToAvatar(Player player, long id, boolean ignored) {
	
	}
	
	public void updateVRDestination(VRDestination destination, boolean first) {
	
	}
	
	public void destroyVRDestination(long destinationId) {
	
	}
	
	public void startTransitionTo(
		String name,
		long destinationId,
		int destinationType,
		double[] position,
		double[] direction,
		double floorLevel,
		long[] attachmentIds) {
	
	}
	
	public void initializeEntityDragState(long entityId, Vector3f[] rawPointData) {
	
	}
	
	public void setWorldCalibrationMarkerCommandInvoker(String kvId, Point3f kvIndex, float indexOffset) {
	
	}
	
	public void updateTrackerPosition(String deviceId, Point3d position) {
	
	}
	
	public void resetCompositeSubtractionBackground(String deviceId) {
	
	}
	
	public void setCameraParameters(
		String name, Point3f eyeCamera, Point3f centerCameraPos, float cameraSize) {
	
	}
	
	public void setWorldCalibrationMarker(
		String compositeId, long entityId, String tagName, Point3f markerPosition, float markerRotation) {
	
	}
	
	public void setEntitySelection(HashSet<Long> entityIds) {
	
	}
	
	public void setGeometryClassRenderState(
		SetGeometryClassRenderStateCommandInvoker.GeometryClassRenderState renderState) {
	
	}
	
	
	/**
	 * Delegates to the static loader on SceneGraphTransmitter; the manager calls this straight
	 * after construction, before the instance is returned to anyone.
	 */
	public void loadLibraries() {
			SceneGraphTransmitter.loadLibraries();
	}
	
	
	/**
	 * Returns null for every id, so callers using this backend must handle a null texture.
	 */
	public RemoteSceneGraphTransmitter.TextureInfo requestTexture(long textureId) {
		return null;
	}
	
	/**
	 * Same for meshes: null for every id.
	 */
	public RemoteSceneGraphTransmitter.MeshData requestMesh(long meshId) {
		return null;
	}
	
	public void updateIcePresenceInfo(String centralizedTelemetryPlayerAddress, int centralizedTelemetryPlayerPort, String tan) {
	
	}
	
	public void updateGenericData(String key, String value) { }
	
	
	/**
	 * Returns true without looking at its arguments, so the call reports success for any license,
	 * including null.
	 */
	public boolean initializeExperience(IceLicense license, String kvIndex, boolean kvId) {
		return true;
	}
	
	public void pauseVideoPlayback(long entityId) {
	}
	
	public void startVideoPlayback(long entityId) {
	}
	
	public void syncAndRestartVideoPlayback(long entityId) {
	
	}
	
	/**
	 * Empty: the file name and license are not passed on.
	 */
	public void setIceFileName(String kvIndex, IceLicense kvId, boolean iceId, ArrayList<String> index) {
	
	}
	
	public void sendUncachedGenericCommand(String key, String value) {
	
	}
	
	/**
	 * Tweaker commands are dropped by this backend.
	 */
	public void invokeTweakerCommand(TweakerCommandInvocation<?> tweakerCommandInvocation, long entity) {
	
	}
	
	/**
	 * Empty: the player list is not refreshed here.
	 */
	public void updateListOfPlayers() {
	
	}
}
