/*
 * Connects the application to an OpenVR runtime through static native methods, and converts the
 * runtime's pose data into the application's coordinate space. loadLibraries must run before any
 * native call; startOpenVR then initializes the device, reads the render size, distortion mesh and
 * per-eye matrices, and starts one daemon loop thread. On each pass the loop polls input, renders,
 * fetches headset and controller poses into 16-element arrays, and converts them into row-major
 * Matrix4d fields with translations scaled to inches. It then composes those fields with the
 * calibration and lock matrices into world-space matrices, which the dialog labels, view
 * transforms and camera override read. All state is static and shared between that thread and
 * callers, guarded by locking on the individual matrix objects.
 */
package com.dalmedex.icebox.engine3d.vr;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;

import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.CameraOverride;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Transform3D;

/**
 * This class loads an external JNI library for making ICE BOX compatible with
 * SteamVR, and it gives ICE BOX the ability to talk with other VR devices.
 */
public class OpenVRLibrary {
    private static Logger logger = Logger.getLogger(OpenVRLibrary.class);

    /**
     * Applied by arrayToMatrix to the translation column when scaling is requested; for example a
     * 1.5 m offset becomes about 59.06 inches.
     */
    protected static final double METERS_TO_INCHES = 39.370078740157474;

    /**
     * Makes loadLibraries attempt the library loads at most once, whether or not those loads
     * succeeded.
     */
    private static boolean triedToLoad = false;
    /**
     * Set from the native initialize result and cleared by shutdownLibrary; the loop thread
     * requires both this flag and compositorInitialized.
     */
    private static boolean initialized = false;
    private static boolean compositorInitialized = false;

    private static GLSLContext distortionShader;

    /**
     * Created lazily by the first startOpenVR call and reused by later calls.
     */
    private static OpenVRViewerWindow viewerWindow = null;
    /**
     * Stays -1 until startOpenVR receives a usable recommended render target size.
     */
    private static int hmdDeviceWidth = -1;
    private static int hmdDeviceHeight = -1;

    // data for the distortion shader
    private static float[] distortionData = null;
    /**
     * Both arrays stay null until startOpenVR reads the mesh; isDistortionMeshCalculated requires
     * both to be non-null.
     */
    private static int[] distortionIndices = null;

    /**
     * Checked on every loop pass; the loop thread resets it to false after exiting, so a later
     * thread starts unstopped.
     */
    private static boolean requestStop = false;

    // These arrays receive what is emitted by the OpenVR C++ code through
    // JNI
    // They get shared with the Java code after they are converted into ICE BOX
    // friendly Matrix4d objects
    private static double[] headsetMatrixOpenVR = new double[16];
    private static double[] controller1MatrixOpenVR = new double[16];
    private static double[] controller2MatrixOpenVR = new double[16];
    private static double[] projLeftMatrixOpenVR = new double[16];
    private static double[] projRightMatrixOpenVR = new double[16];
    private static double[] headsetLeftMatrixOpenVR = new double[16];
    private static double[] headsetRightMatrixOpenVR = new double[16];

    /**
     * Row-major copies of the arrays above, written by arrayToMatrix while it holds the lock on
     * each target, and copied under the same lock by the getters.
     */
    private static Matrix4d headsetMatrix = new Matrix4d();
    private static Matrix4d controller1Matrix = new Matrix4d();
    private static Matrix4d controller2Matrix = new Matrix4d();
    private static Matrix4d projLeftMatrix = new Matrix4d();
    private static Matrix4d projRightMatrix = new Matrix4d();
    private static Matrix4d headsetLeftMatrix = new Matrix4d();
    private static Matrix4d headsetRightMatrix = new Matrix4d();

    /**
     * Rebuilt on every loop pass as the calibration matrix times the headset pose.
     */
    private static Matrix4d headsetToIceWorldSpace = new Matrix4d();
    /**
     * Per-eye view matrices rebuilt on every loop pass; the getters hand out these live objects,
     * not copies.
     */
    private static Matrix4d headsetLeftToIceWorldSpace = new Matrix4d();
    private static Matrix4d headsetRightToIceWorldSpace = new Matrix4d();
    /**
     * Calibration times controller 1 pose times lock matrix, rebuilt on every loop pass and read
     * by OpenVRControllerCamera.
     */
    private static Matrix4d controllerToIceWorldSpace = new Matrix4d();

    /**
     * Non-null while the loop thread runs, which stops launchOpenVRThread from starting a second
     * one; the thread clears it on exit.
     */
    private static Thread openVRThread = null;

    // exposed for other classes to consume
    private static Point3d worldPosition = new Point3d();
    private static Vector3d viewDirection = new Vector3d();

    // used by the camera controls to snap to the controller
    public static OpenVRControllerCamera controllerOverride = new OpenVRControllerCamera();

    // Pivot location, offset distance and pivot rotation used to move the
    // headset camera
    private static Point3d pivotLocation = new Point3d();
    private static Point3d offsetDistance = new Point3d();
    private static Vector3d pivotRotation = new Vector3d();

    // Alignment matrix for aligning the origin of OpenVR to ICE BOX
    private static Matrix4d openVRToIceWorldSpace = new Matrix4d();

    // If the ICE-camera is locked to the OpenVR controller 1, this is the
    // alignment matrix for it
    private static Matrix4d controllerCameraLockMatrix = new Matrix4d();

    /**
     * True only after both recommended dimensions came back as values other than -1.
     */
    private static boolean hmdDeviceKnown = false;
    /**
     * While true, the eye matrices skip the view transform and calibration factors;
     * saveSpacesCalibrationMatrix clears it and resetSpaces sets it again.
     */
    private static boolean openVRToIceWorldSpaceIsIdentity = true;

    static {
        // A default Matrix4d is all zeros, so every pose and derived matrix starts as identity;
        // compositions done before the first native update then stay neutral.
        headsetMatrix.setIdentity();
        controller1Matrix.setIdentity();
        controller2Matrix.setIdentity();
        projLeftMatrix.setIdentity();
        projRightMatrix.setIdentity();
        headsetLeftMatrix.setIdentity();
        headsetRightMatrix.setIdentity();

        headsetLeftToIceWorldSpace.setIdentity();
        headsetRightToIceWorldSpace.setIdentity();
        headsetToIceWorldSpace.setIdentity();
        controllerToIceWorldSpace.setIdentity();

        openVRToIceWorldSpace.setIdentity();
        controllerCameraLockMatrix.setIdentity();
    }

    /**
     * The openvr_api library is loaded before the OpenVRLibrary binding, and each loadDll call is
     * given two candidate names.
     */
    public static void loadLibraries() {
        if (!triedToLoad) {
            triedToLoad = true;

            SceneGraphTransmitter.loadDll("x86/openvr_api", "x64/openvr_api");

            SceneGraphTransmitter.loadDll("OpenVRLibrary",
                    "OpenVRLibrary64");
        }
    }

    public native static boolean isHmdPresent();

    /**
     *
     * @return True if loaded successfully
     */
    private native static boolean initialize(int programMode);

    native static String getDeviceDriverName();

    native static String getdeviceDisplayName();

    private native static void setupCameras();

    /**
     * Fills four 16-element arrays, which startOpenVR then converts with arrayToMatrix.
     */
    private native static void getViewMatrices(double[] projLeftData,
                                               double[] projRightData, double[] headsetLeftData,
                                               double[] headsetRightData);

    private native static boolean initializeCompositor();

    private native static void shutdown();

    /**
     *
     * @return returns true when the user is done looking in VR
     */
    public native static boolean handleInput();

    private native static void renderFrame();

    /**
     * Fills the three 16-element pose arrays that updateHMDValues converts right afterwards.
     */
    private native static void updateHMD(double[] headsetMatrixOpenVR,
                                         double[] controller1MatrixOpenVR, double[] controller2MatrixOpenVR);

    /**
     * One-element arrays serve as out parameters, and both are preset to -1 so an unset value can
     * be detected.
     */
    private native static void getRecommendedRenderTargetSize(int[] width,
                                                                                     int[] height);

    private native static void setupDistortionVertices();

    /**
     * Out parameters; the data count is multiplied by 8 floats when the data buffer is allocated.
     */
    private native static void getDistortionDataSizes(int[] dataSize,
                                                      int[] indexSize);

    private native static void getDistortionData(float[] data, int[] indices);

    public native static void submitTextureToCompositor(int id, int eyeEnum);

    public native static void getPlayAreaRect(double[] data);

    public static int getHmdDeviceWidth() {
        return hmdDeviceWidth;
    }

    public static int getHmdDeviceHeight() {
        return hmdDeviceHeight;
    }

    /**
     * Initializes with mode 1 and does no render-target, distortion, camera or compositor setup,
     * and starts no loop thread; once initialized, it does nothing further.
     */
    public static void startBackgroundOpenVR() {
        loadLibraries();
        if (!initialized) {
            initialized = initialize(1);
            if (!initialized) {
                logger.info("OpenVRLibrary failed to initialize.");
                shutdownLibrary(); // Shutdown, just in case
            } else {
                logger.info("OpenVRLibrary successfully initialized.");
            }
        }
    }

    public static void shutdownBackgroundVR() {
        logger.info("OpenVRLibrary shutdown.");
        shutdownLibrary();
    }

    /**
     * Initializes OpenVR, queries device settings and opens the OpenVR dialog.
     */
    public static void startOpenVR() {
        loadLibraries();
        if (viewerWindow == null) {
            viewerWindow = new OpenVRViewerWindow(IceBoxApp.getCurrentSolution());
        }
        viewerWindow.setVisible(true);

        // Setup runs only while initialized is false, so repeated calls skip it until
        // shutdownLibrary clears the flag, but the window and dialog are still shown on every
        // call.
        if (!initialized) {
            initialized = initialize(0);
            if (initialized) {
                int[] w = new int[] {-1};
                int[] h = new int[] {-1};
                getRecommendedRenderTargetSize(w, h);
                // The size is kept only when both dimensions were filled in; otherwise
                // hmdDeviceKnown stays false.
                if (w[0] != -1 && h[0] != -1) {
                    hmdDeviceWidth = w[0];
                    hmdDeviceHeight = h[0];
                    hmdDeviceKnown = true;
                }

                // The mesh must be set up natively before its sizes and contents can be queried
                // below.
                setupDistortionVertices();

                int[] xithDistortionDataSize = new int[] {-1};
                int[] xithDistortionIndexSize = new int[] {-1};
                getDistortionDataSizes(xithDistortionDataSize,
                        xithDistortionIndexSize);

                if (xithDistortionDataSize[0] != -1
                       && xithDistortionIndexSize[0] != -1) {
                    // Allocates 8 floats per reported vertex, so 100 vertices give an 800-float
                    // buffer; the fields are assigned only after both buffers are filled, so a
                    // partial mesh is never exposed.
                    float[] xithDistortionData = new float[xithDistortionDataSize[0] * 8];
                    int[] xithDistortionIndices = new int[xithDistortionIndexSize[0]];
                    getDistortionData(xithDistortionData,
                            xithDistortionIndices);
                    distortionData = xithDistortionData;
                    distortionIndices = xithDistortionIndices;
                }

                // Cameras are set up before the view matrices are requested.
                setupCameras();
                getViewMatrices(projLeftMatrixOpenVR, projRightMatrixOpenVR,
                        headsetLeftMatrixOpenVR, headsetRightMatrixOpenVR);
                // The projections are copied unscaled, while the eye matrices have their
                // translations converted from meters to inches.
                arrayToMatrix(projLeftMatrix, projLeftMatrixOpenVR, false);
                arrayToMatrix(projRightMatrix, projRightMatrixOpenVR, false);
                arrayToMatrix(headsetLeftMatrix, headsetLeftMatrixOpenVR, true);
                arrayToMatrix(headsetRightMatrix, headsetRightMatrixOpenVR, true);

                compositorInitialized = initializeCompositor();
            }

            // The loop starts only when both initialize and compositor setup succeeded; otherwise
            // everything is shut down, and the next call retries from the start.
            if (initialized && compositorInitialized) {
                logger.info("OpenVRLibrary successfully initialized.");
                launchOpenVRThread();
            } else {
                logger.info("OpenVRLibrary failed to initialize.");
                shutdownLibrary(); // Shutdown, just in case
            }
        }
        OpenVRLibraryDialog.open();
    }

    /**
     * Shuts down OpenVR
     */
    static void shutdownLibrary() {
        // The flags are cleared before the native shutdown, so isDeviceReady already reports false
        // while shutdown runs.
        initialized = false;
        compositorInitialized = false;
        shutdown();
    }

    public static void requestStop() {
        requestStop = true;
    }

    /**
     * This is the main OpenVR render/input loop and is launched in a separate
     * thread.
     */
    private static void launchOpenVRThread() {
        // The guard makes a second call while a loop is running do nothing.
        if (initialized && compositorInitialized && openVRThread == null) {

            openVRThread = new Thread("OpenVRLibrary") {
                @Override
                public void run() {
                    boolean done = false;
                    // The loop ends when handleInput reports that the user is done, or when
                    // requestStop has been called.
                    while (!done && !requestStop) {
                        // Update the input
                        done = handleInput();
                        // Each pass runs in a fixed order: input is polled, the frame is rendered,
                        // and then the poses are pulled, so the derived matrices reflect the poses
                        // read after rendering.
                        renderFrame();

                        // Grab the latest matrices from OpenVR and share them
                        // with ICE BOX
                        updateHMDValues();

                        try {
                            // The 1 ms sleep yields between passes; interrupts are swallowed, so
                            // only the two stop conditions end the loop.
                            Thread.sleep(1);
                        } catch (InterruptedException ex) {
                        }
                    }
                    // Shutting down, then resetting the stop flag and clearing the thread field,
                    // lets a later startOpenVR launch a fresh loop.
                    shutdownLibrary();
                    requestStop = false;
                    openVRThread = null;
                }
            };
            // As a daemon, this thread does not keep the JVM running on its own.
            openVRThread.setDaemon(true);
            openVRThread.start();
        }
    }

    /**
     * Convert OpenVR's coordinate into an ICE BOX coordinate space.
     * <p>
     * This is a hammering in of a matrix for now.
     */
    private static void calculateHeadsetCameraMatrix() {
        Matrix4d headsetCameraMatrix = new Matrix4d();
        headsetCameraMatrix.setIdentity();

        Matrix4d initialViewMatrix = new Matrix4d();
        initialViewMatrix.setIdentity();
        initialViewMatrix.rotX(Math.toRadians(90));

        Matrix4d suitCase = new Matrix4d();
        suitCase.setIdentity();
        // The translation (12, 0, 2) is one fixed factor in the camera composition below.
        suitCase.setTranslation(new Vector3d(12, 0, 2));

        Matrix4d headsetCameraToICERotation = new Matrix4d();
        headsetCameraToICERotation.setIdentity();

        // Put into ICE BOX space
        Vector3d down = new Vector3d(0, -1, 0);
        Vector3d along = new Vector3d(0, 0, 1);
        // The axes passed here are (0,-1,0), (0,0,1) and the negated (-1,0,0), with the origin at
        // zero.
        Vector3d right = new Vector3d(1, 0, 0);
        right.scale(-1);
        Point3d sensorLocation = new Point3d();
        Matrix4d matrixToNewSystem = MathUtilities.getMatrixToNewSpace(sensorLocation,
                down, along, right);

        Matrix4d pivotRotationMatrix = new Matrix4d();
        pivotRotationMatrix.setIdentity();
        pivotRotationMatrix.rotZ(pivotRotation.z);

        Matrix4d pivotMatrix = new Matrix4d();
        pivotMatrix.setIdentity();
        pivotMatrix.setTranslation(new Vector3d(pivotLocation));
        Matrix4d pivotInverse = new Matrix4d(pivotMatrix);

        pivotInverse.invert();
        Matrix4d offsetMatrix = new Matrix4d();
        offsetMatrix.setIdentity();
        offsetMatrix.setTranslation(new Vector3d(offsetDistance));

        // Each derived matrix is rebuilt inside its own lock, so copying readers such as
        // getHeadsetIceWorldMatrix never see a half-built result.
        synchronized (headsetToIceWorldSpace) {
            headsetToIceWorldSpace.setIdentity();
            headsetToIceWorldSpace.mul(openVRToIceWorldSpace);
            headsetToIceWorldSpace.mul(headsetMatrix);
        }
        synchronized (headsetLeftToIceWorldSpace) {
            headsetLeftToIceWorldSpace.setIdentity();
            // Since mul post-multiplies, a calibrated eye matrix becomes view transform ×
            // calibration × eye offset × head pose, and an uncalibrated one becomes eye offset ×
            // head pose.
            if (!openVRToIceWorldSpaceIsIdentity) {
                headsetLeftToIceWorldSpace.mul(Xith3DViewTransform.getViewMatrix4d());
                headsetLeftToIceWorldSpace.mul(openVRToIceWorldSpace);
            }
            headsetLeftToIceWorldSpace.mul(headsetLeftMatrix);
            headsetLeftToIceWorldSpace.mul(headsetMatrix);
        }
        synchronized (headsetRightToIceWorldSpace) {
            headsetRightToIceWorldSpace.setIdentity();
            if (!openVRToIceWorldSpaceIsIdentity) {
                headsetRightToIceWorldSpace.mul(Xith3DViewTransform.getViewMatrix4d());
                headsetRightToIceWorldSpace.mul(openVRToIceWorldSpace);
            }
            headsetRightToIceWorldSpace.mul(headsetRightMatrix);
            headsetRightToIceWorldSpace.mul(headsetMatrix);
        }

        // The result is pushed to the control view only when the dialog gives the headset camera
        // control; it composes view transform × suitCase × matrixToNewSystem ×
        // headsetToIceWorldSpace and converts that to a float matrix.
        if (OpenVRLibraryDialog.headsetControlsCamera()) {
            headsetCameraMatrix.mul(Xith3DViewTransform.getViewMatrix4d());
            headsetCameraMatrix.mul(suitCase);
            headsetCameraMatrix.mul(matrixToNewSystem);
            headsetCameraMatrix.mul(headsetToIceWorldSpace);

            Transform3D transform3D = new Transform3D();
            transform3D.set(MathLibraryConversions.toXithMatrix4f(headsetCameraMatrix));
            ControlView3D.getControlView3D().getView().setTransform(transform3D);
        }
    }

    private static void calculateControllerCameraMatrix() {
        // Post-multiplication gives calibration × controller 1 pose × lock matrix.
        synchronized (controllerToIceWorldSpace) {
            controllerToIceWorldSpace.setIdentity();
            controllerToIceWorldSpace.mul(openVRToIceWorldSpace);
            controllerToIceWorldSpace.mul(controller1Matrix);
            controllerToIceWorldSpace.mul(controllerCameraLockMatrix);
        }
    }

    public static Matrix4d getHeadsetMatrix() {
        synchronized (headsetMatrix) {
            return new Matrix4d(headsetMatrix);
        }
    }

    /**
     * Copies the coordinates, so the caller's point can change later without effect.
     */
    public static void setPivotLocation(Point3d newPivotLocation) {
        pivotLocation.set(newPivotLocation);
    }

    /**
     * Sets the offset distance to the difference of the two points in the
     * XY plane.
     */
    public static void setOffsetDistance(Point3d hmdPoint,
                                         Point3d hmdReferencePoint) {
        // Where hmdReferencePosition represents the (0,0,0) point in the user's
        // context
        offsetDistance.x = hmdPoint.x - hmdReferencePoint.x;
        // Only the XY difference is kept; for example, hmdPoint (10,4,7) with reference (3,1,2)
        // gives (7,3,0).
        offsetDistance.y = hmdPoint.y - hmdReferencePoint.y;
        offsetDistance.z = 0;
    }

    public static void setPivotRotation(Vector3d newPivotRotation) {
        pivotRotation.set(newPivotRotation);
    }

    /**
     * Returns the pivot, offset and rotation to zero.
     */
    public static void resetHeadsetMatrix() {
        pivotLocation.set(0, 0, 0);
        offsetDistance.set(0, 0, 0);
        pivotRotation.set(0, 0, 0);
    }

    /**
     * With an identity lock, the controller camera follows the calibrated controller pose
     * directly.
     */
    public static void resetControllerMatrix() {
        controllerCameraLockMatrix.setIdentity();
    }

    /**
     * Returns the live shared point rather than a copy.
     */
    public static Point3d getWorldPosition() {
        return worldPosition;
    }

    /**
     * @return The direction of the headsets, in OpenVR Space.
     * @see getIceSpaceCameraForwardDirection
     */
    public static Vector3d getWorldDirection() {
        return viewDirection;
    }

    public static Matrix4d getController1Matrix() {
        synchronized (controller1Matrix) {
            return new Matrix4d(controller1Matrix);
        }
    }

    public static Matrix4d getController2Matrix() {
        synchronized (controller2Matrix) {
            return new Matrix4d(controller2Matrix);
        }
    }

    /**
     * Get the matrix for the headset that conforms to ICE BOX space.
     */
    public static Matrix4d getHeadsetIceWorldMatrix() {
        // Copies under the lock so the caller gets a consistent snapshot.
        Matrix4d result = new Matrix4d();
        synchronized (headsetToIceWorldSpace) {
            result.set(headsetToIceWorldSpace);
        }
        return result;
    }

    /**
     * Returns the negated Z axis of the matrix as the camera's forward
     * direction.
     */
    public static Vector3d getIceSpaceCameraForwardDirection(Matrix4d in) {
        // Column 2 of the rotation is the local Z axis; negating it gives the forward direction,
        // so an identity matrix yields (0,0,-1).
        double forwardX = in.m02;
        double forwardY = in.m12;
        double forwardZ = in.m22;
        Vector3d cameraVector = new Vector3d(forwardX, forwardY,
                forwardZ);
        cameraVector.scale(-1);
        return cameraVector;
    }

    /**
     * Remove the alignment displacement in ICE Space.
     */
    public static void resetSpaces() {
        // Sets the flag back, so the eye matrices drop the view transform and calibration factors
        // again.
        openVRToIceWorldSpace.setIdentity();
        openVRToIceWorldSpaceIsIdentity = true;
    }

    public static void saveSpacesCalibrationMatrix(Matrix4d calibratedMatrix) {
        // The matrix and its flag are updated together under the lock that also guards the
        // calibration writes.
        synchronized (openVRToIceWorldSpace) {
            openVRToIceWorldSpace.set(calibratedMatrix);
            openVRToIceWorldSpaceIsIdentity = false;
        }
    }

    /**
     * The lock matrix becomes present × cameraInICESpace, where cameraInICESpace is built from the
     * dialog's real-camera sensor location, its right and up directions, and its negated view
     * direction.
     */
    public static void calculateControllerCameraLockMatrix(Matrix4d present) {
        Matrix4d cameraInICESpace = new Matrix4d();
        cameraInICESpace.setIdentity();
        Vector3d down = new Vector3d(0, -1, 0);
        Vector3d along = new Vector3d(0, 0, 1);
        Vector3d negatedViewMatrix  = new Vector3d(OpenVRLibraryDialog.getRealCameraViewDirection());
        negatedViewMatrix.scale(-1);
        cameraInICESpace = MathUtilities.getMatrixToNewSpace(OpenVRLibraryDialog.getRealCameraSensorLocation(),
                OpenVRLibraryDialog.getRealCameraRightDirection(), OpenVRLibraryDialog.getRealCameraUpDirection(), negatedViewMatrix);
        synchronized (controllerCameraLockMatrix) {
            controllerCameraLockMatrix.setIdentity();
            controllerCameraLockMatrix.mul(present);
            controllerCameraLockMatrix.mul(cameraInICESpace);
        }
    }

    /**
     * Returns the live calibration matrix, so changes made through it take effect directly.
     */
    public static Matrix4d getOpenVRToIceWorldSpace() {
        return openVRToIceWorldSpace;
    }

    public static boolean isHmdDeviceKnown() {
        return hmdDeviceKnown;
    }

    public static boolean isDistortionMeshCalculated() {
        return distortionData != null && distortionIndices != null;
    }

    public static float[] getDistortionData() {
        return distortionData;
    }

    public static int[] getDistortionIndices() {
        return distortionIndices;
    }

    /**
     * True only while both native initialize and compositor setup have succeeded.
     */
    public static boolean isDeviceReady() {
        return initialized && compositorInitialized;
    }

    public static GLSLContext getDistortionShader() {
        return distortionShader;
    }

    /*
     * Data conversions
     */
    public static void updateHMDValues() {
        // Called on every loop pass; it converts the three poses with scaling, then reports the
        // raw headset, the ICE-space headset and the controller to the dialog, recomputing each
        // derived matrix right before it is reported.
        updateHMD(headsetMatrixOpenVR, controller1MatrixOpenVR,
                controller2MatrixOpenVR);

        arrayToMatrix(headsetMatrix, headsetMatrixOpenVR, true);
        arrayToMatrix(controller1Matrix, controller1MatrixOpenVR, true);
        arrayToMatrix(controller2Matrix, controller2MatrixOpenVR, true);

        // Update the display
        Vector3d viewX = new Vector3d(headsetMatrix.m00, headsetMatrix.m10,
                headsetMatrix.m20);
        Vector3d viewY = new Vector3d(headsetMatrix.m01, headsetMatrix.m11,
                headsetMatrix.m21);
        Vector3d viewZ = getIceSpaceCameraForwardDirection(headsetMatrix);

        OpenVRLibraryDialog.updateCurrentHeadsetLocationOpenVRSpaceLabels(
                new Point3d(headsetMatrix.m03, headsetMatrix.m13,
                        headsetMatrix.m23), viewX, viewZ, viewY);

        calculateHeadsetCameraMatrix();
        Vector3d viewX2 = new Vector3d(headsetToIceWorldSpace.m00,
                headsetToIceWorldSpace.m10, headsetToIceWorldSpace.m20);
        Vector3d viewY2 = new Vector3d(headsetToIceWorldSpace.m01,
                headsetToIceWorldSpace.m11, headsetToIceWorldSpace.m21);
        Vector3d viewZ2 = getIceSpaceCameraForwardDirection(headsetToIceWorldSpace);

        OpenVRLibraryDialog.updateCurrentHeadsetLocationLabels(
                new Point3d(headsetToIceWorldSpace.m03,
                        headsetToIceWorldSpace.m13,
                        headsetToIceWorldSpace.m23), viewX2, viewZ2, viewY2);

        calculateControllerCameraMatrix();
        Vector3d viewX3 = new Vector3d(controllerToIceWorldSpace.m00,
                controllerToIceWorldSpace.m10, controllerToIceWorldSpace.m20);
        Vector3d viewY3 = new Vector3d(controllerToIceWorldSpace.m01,
                controllerToIceWorldSpace.m11, controllerToIceWorldSpace.m21);
        Vector3d viewZ3 = getIceSpaceCameraForwardDirection(controllerToIceWorldSpace);

        OpenVRLibraryDialog.updateCurrentControllerLocationLabels(
                new Point3d(controllerToIceWorldSpace.m03,
                        controllerToIceWorldSpace.m13,
                        controllerToIceWorldSpace.m23), viewX3, viewZ3, viewY3);
    }

    /**
     * Convert from the OpenVR matrices to the ICE BOX matrices.
     * <p> Note that the array represents a serialized matrix.
     *
     * @param scale Whether to scale the translation from meters to inches
     */
    public static void arrayToMatrix(Matrix4d matrix, double[] array,
            boolean scale) {
        // The array is read row-major, and only elements 3, 7 and 11, the translations, are
        // multiplied; for example 0.5 at index 3 with scaling gives m03 ≈ 19.685, while the bottom
        // row is never scaled.
        double multiple = (scale ? METERS_TO_INCHES : 1);
        synchronized (matrix) {
            matrix.m00 = array[0];
            matrix.m01 = array[1];
            matrix.m02 = array[2];
            matrix.m03 = array[3] * multiple;

            matrix.m10 = array[4];
            matrix.m11 = array[5];
            matrix.m12 = array[6];
            matrix.m13 = array[7] * multiple;

            matrix.m20 = array[8];
            matrix.m21 = array[9];
            matrix.m22 = array[10];
            matrix.m23 = array[11] * multiple;

            matrix.m30 = array[12];
            matrix.m31 = array[13];
            matrix.m32 = array[14];
            matrix.m33 = array[15];
        }
    }

    /**
     * Returns the live matrix; any value other than LeftEye, including null, selects the right
     * eye.
     */
    public static Matrix4d getProjectionMatrix(EyeRenderTarget.OpenVREyeEnum e) {
        Matrix4d result = null;

        if (e == EyeRenderTarget.OpenVREyeEnum.LeftEye) {
            result = projLeftMatrix;
        } else {
            result = projRightMatrix;
        }

        return result;
    }

    public static Matrix4d getLeftViewMatrix() {
        return headsetLeftToIceWorldSpace;
    }

    public static Matrix4d getRightViewMatrix() {
        return headsetRightToIceWorldSpace;
    }

    /**
     * A camera override that is active while the dialog gives the controller camera control; each
     * movement update composes the view transform × controllerToIceWorldSpace and passes it on as
     * a float matrix.
     */
    public static class OpenVRControllerCamera implements CameraOverride {
        @Override
        public boolean hasCameraControl() {
            return OpenVRLibraryDialog.controllerControlsCamera();
        }

        @Override
        public void handleCameraMovement() {
            Matrix4d cameraMatrix = new Matrix4d();
            cameraMatrix.setIdentity();
            cameraMatrix.mul(Xith3DViewTransform.getViewMatrix4d());
            cameraMatrix.mul(controllerToIceWorldSpace);
            ControlView3D.setCameraMatrixToXithViewWithCorrection(new Matrix4f(cameraMatrix));
        }
    }
}
