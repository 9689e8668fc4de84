/*
 * Exposes the 3D engine to Java as a flat set of static native methods, so the class holds no Java
 * state and every call crosses JNI into native code. Any of these calls throws
 * UnsatisfiedLinkError unless a native library defining their symbols has been loaded first.
 * Engine objects are addressed by long handles that the caller supplies, such as entities, meshes,
 * lights, textures, probes and thumbnail requests. A few methods are paired by a shared key: the
 * texture hash, and the thumbnail request id.
 */
package com.dalmedex.icebox.engine3d;

/**
* Java wrapper/interface to Unigine3D engine.
*/
public class UnigineLibrary
{
	/* Core: Application, Window, Input */
	public static native void initialize(String platformlibPath, String[] unigineSharedPath, boolean renderToTexture, boolean vrEnabled, boolean gdbws0, boolean full_screen, int resolutionWidth, int resolutionHeight, String[] args);
	public static native boolean isDone();
	public static native void update();
	public static native void render(double[] viewMtx);
	public static native void shutdown();
	/**
	 * One long handle serves for both entities and lights, so the caller need not say which kind
	 * it is removing.
	 */
	public static native void destroyEntityOrLight(long object);


	/* Entities, Nodes, Models */
	public static native void initializeEntity(long entity, int type);
	/**
	 * Unlike updateEntityWithIndexedMesh, this takes no index array, and it also takes a transform
	 * and a type string.
	 */
	public static native void updateEntityWithMesh(long entity, long mesh, float[] vertices, float[] normals, float[] tangents, float[] colors, float[] uvs, String material, long texture, String shader, double[] transform, String type);
	public static native void updateEntityWithIndexedMesh(long entity, long mesh, float[] vertices, int[] indices, float[] normals, float[] tangents, float[] colors, float[] uvs, String material, long texture, String shader);
	/**
	 * The transform count is passed apart from the array, so a caller must keep txCount consistent
	 * with what tx holds.
	 */
	public static native void updateEntityTransforms(long entity, int txCount, double[] tx);
	public static native void updateLight(long light, int type, double[] lightMatrix, double[] lightData);
	/**
	 * The entity is an int here, unlike the long handles elsewhere, so a caller holding a long id
	 * must narrow it to call this.
	 */
	public static native void updateNodeParameter(int entity, int parameter, double value);
	public static native double getGameTime();

	/* Textures */
	public static native boolean hasTexture(long hash);
	/**
	 * Keyed by the same long hash that hasTexture checks, so a caller can test with hasTexture
	 * before sending the pixel bytes again.
	 */
	public static native void addTexture(long hash, int width, int height, int components, byte[] bytes);

	/* Engine */

	public static native void initializeEntityWithLines(long id, double[] points, float[] colors);
	public static native void updateEnvironmentProbe(long id, int messageType, double[] position, double[] parameters);
	/* Camera */
	//To set camera to default position at site
	public static native void resetCameraAtSite();

	//TODO: Might want to move these or rework them.
	public static native double[] setSunTimeAndPosition(int year, int month, int day, double hours, double minutes, double seconds, double latitude, double longitude, double timezone);
	public static native void loadLevel(String levelFolderName, String levelName);
	
	public static native void setIceWorldLocation(String locationId, float x, float y, float z);
	public static native void setIceWorldOrigin(float x, float y, float z, float rotation);
	
	public static native int getWindowX();
	public static native int getWindowY();
	public static native int getWindowWidth();
	public static native int getWindowHeight();
	public static native void executeConsoleCommand(String command);
	
	public static native void setAmbientOcclusionSettings(int parameter, double value);
	
	public static native void set3DMouseTranslateStep(float xStep, float yStep, float zStep);
	
	public static native void set3DMouseRotateStep(float xStep, float yStep);
	
	public static native void schedule3DMouseMoveEvent();
	
	public static native void schedule3DMouseRotateEvent();
	
	public static native void bringWindowToFront();

	public static native void levelCameraView(double axis);	
	
	public static native void updateRenderSettings(double [] tuples);

	public static native boolean initializeAndConnectNeuron(String clientId, int token);

	public static native boolean disconnectNeuron();

	public static native int getNeuronPositionData(float[] bytes, int[] ints);

	public static native int getNeuronStatus();

	public static native void setIsCameraControlledByNeuron(boolean isCameraControlledByNeuron);

	public static native void setNeuronViewMatrix(double[] matrix);

	public static native void setFadeColor(double[] fadeColor);
	
	public static native void setCamera(int type, double[] position, double[] direction, double fov);	
	public static native void focus();
	
	public static native void getPlayerPose(double[] position, double[] rotation);	
	
	/**
	 * The requestId ties this request to a later getThumbnailResult call with the same id, which
	 * returns the result as a byte array.
	 */
	public static native void requestThumbnail(long requestId, double[] position, double[] direction, double[] up, int width, int height, double fov, boolean tex);
	public static native byte[] getThumbnailResult(long requestId);

	public static native void setOculusCameraHeightOffFloor(float height);
	
	public static native void saveWorld();
	
	public static native void setUnigineCamera(float x, float y, float z, float fx, float fy, float fz, float fo);
}
