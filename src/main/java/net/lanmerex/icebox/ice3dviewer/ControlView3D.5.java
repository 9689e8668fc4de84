package net.lanmerex.icebox.ice3dviewer;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.util.Vector;
import javax.swing.JFrame;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.StatusDisplayable;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.audio.SceneAudioPlayer;
import net.dalmedex.finalrender.FinalRenderTest;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.render.RenderingLoop;
import net.dalmedex.ui.gl.IvHudRefreshListener;
import net.dalmedex.xith.MemorySensitiveGroup;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.loop.RenderLoop;
import org.xith3d.picking.AllPickListener;
import org.xith3d.picking.NearestPickListener;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.ExponentialFog;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.SpotLight;
import org.xith3d.scenegraph.Switch;
import org.xith3d.utility.screenshots.ScreenshotCaptureCallback;

/**
 * Render loop for the 3D view. It builds the root, static and solution groups, and turns mouse,
 * keyboard and controller input into camera moves scaled by the step and rotation increments.
 */
public class ControlView3D extends RenderLoop implements DataModelListener, StatusDisplayable, CommandInterator,
        NearestPickListener, AllPickListener, IvHudRefreshListener, ScreenshotCaptureCallback,
        PropertyChangedListener, ConnexionNavigatorCanvas, Viewer3D, RenderingLoop,
        ICEXboxController.XboxControllerListener {

        private static Logger logger = Logger.getLogger(ControlView3D.class);

        private boolean usingMouse = false;
        /**
         * volatile makes writes to this flag from another thread visible to the movement methods.
         * usingMouse has no such guarantee.
         */
        private volatile boolean usingKeyboard = false;

        Camera camera;

        IvDesktopHud ivHud = null;

        private boolean isDebugMode = false;

        private BranchGroup root = new BranchGroup();
        private Group staticGroup = new Group();
        private MemorySensitiveGroup solutionGroup = new MemorySensitiveGroup();

        private IceBoxMainPanel mainPanel;

        private Switch gridSwitch = new Switch();
        private Switch floorSwitch = new Switch();
        
        private Vector<Pair<String, String>> floorTextures = new Vector<Pair<String, String>>();

        private Vector<FloorTextureSettings> textureSettings = new Vector<FloorTextureSettings>();

        /**
         * This is bounded to the range 0.1 to 55 only by increaseStep and decreaseStep.
         * setSpeedToFastDefault sets 50 directly.
         */
        private float stepIncrement = 5.0f;
        
        private float xTranslateStep = 0.0f;
        private float zTranslateStep = 0.0f;
        private float yTranslateStep = 0.0f;

        private float yRotateStep = 0.0f;
        private float xRotateStep = 0.0f;

        private float rotationIncrement = 8.0f;

        @Deprecated
        private double cameraAngleH = -Math.PI / 2.0;

        private Solution solution;

        private JFrame parentFrame;

        private float almostZero = 0.0000000001f;

        /**
         * The shown code tests only the values 0 and 1. State 0 allows tilting and real rotation.
         * State 1 turns rotation into strafing and reverses mouse forward and back.
         */
        private int viewState = 0;
        
        private boolean productHasLOD = false;
        
        public void createRoot() {
                root.setName("root");
                solutionGroup.setName("SolutionBranch");
                
                // The listener is registered before the current value is read, so later changes to
                // Grid_Spacing reach this view through the property listener.
                UserConfigurationProperties.getInstance().addPropertyChangedListener("Grid_Spacing", this);
                setGridSpacing(UserConfigurationProperties.getInstance().getFloatValue("Grid_Spacing"));

                // floorTextures and textureSettings are parallel vectors indexed by floor switch
                // child number, and both must grow together. Entry 0 is the "null" placeholder
                // with a size of 25000. Its index comes from textureSettings.size(), which is 0 on
                // the first call.
                floorTextures.add(new Pair<String, String>("null", "null"));
                textureSettings.add(new FloorTextureSettings("null",
                                                                                                        textureSettings.size(),
                                                                                                        25000,
                                                                                                        1.0f,
                                                                                                        1.0f,
                                                                                                        false,
                                                                                                        "No"));

                staticGroup.setName("StaticGroup");
                staticGroup.addChild(floorSwitch);
                staticGroup.addChild(gridSwitch);
                gridSwitch.setName("Grid Switch");
                // This first selects the last floor child. The later calls for low-res textures
                // and parametrics override it with child 0, so the last call wins and the order of
                // these lines matters.
                setFloorWhichChild(floorSwitch.numChildren() - 1);
                if (IceApp.LOW_RES_TEXTURES)
                        setFloorWhichChild(0);

                if (IceBoxApp.DISPLAY_PARAMETRICS) {
                        setFloorWhichChild(0);
                        ExponentialFog fog = new ExponentialFog(new Colorf(0, 0, 0), 0.002f);
                        staticGroup.addChild(fog);
                }

                root.setPickable(true);
                solutionGroup.setPickable(true);

                // This runs after the floor switch, grid switch and optional fog are added, so the
                // traversal reaches all of them. root and solutionGroup stay pickable.
                Utility3D.traverseSetUnPickable(staticGroup);

                if (IceBoxConfiguration.isIceVisionEnabled() || IceBoxConfiguration.isRendererEnabled()) {
                        // The HUD exists only when IceVision or the renderer is enabled. Otherwise
                        // ivHud stays null, and any use of it must check for that.
                        ivHud = new IvDesktopHud(1008, 622,
                                                                        SceneAudioPlayer.getInstance(), this);
                        ivHud.setAnnotationAtBottom();
                        setIvDesktopHudVisibility();
                        addPostProcessThreadSafe(ivHud);
                }
        }

        /**
         * Restores the floor from saved properties. A saved user file takes precedence and is
         * applied as index 1 with userFile set to true. Otherwise a stored index other than "-1"
         * is applied as a built-in floor. When a file is present, missing or malformed frequency
         * properties make Float.parseFloat throw.
         */
        private void processFloor() {
                String lastFloorIndex = IceBoxProperties.getPropertyValue("LastFloorImageNumber");

                Float freqX = 1.0f;
                Float freqY = 1.0f;
                String flip = "No";

                String lastFloorFile = IceBoxProperties.getPropertyValue("LastFloorFile");

                // The string "null" marks "no file", matching the placeholder entry's name. It is
                // compared case-insensitively.
                if ((lastFloorFile != null) && (!lastFloorFile.equalsIgnoreCase("null"))) {
                        freqX = Float.parseFloat(IceBoxProperties.getPropertyValue("LastFloorFreqX"));
                        freqY = Float.parseFloat(IceBoxProperties.getPropertyValue("LastFloorFreqY"));
                        flip = IceBoxProperties.getPropertyValue("LastFloorFlip");

                        changeFloorTexture(lastFloorFile, freqX, freqY, flip, 1, true);
                }

                else if ((lastFloorIndex != null) && (!lastFloorIndex.equalsIgnoreCase("-1")))
                        changeFloorTexture(lastFloorFile, freqX, freqY, flip, Integer.parseInt(lastFloorIndex), false);

        }

        /**
         * Level of detail is on when it is enabled globally or when the current product has it.
         */
        private boolean useLOD() {
                return IceBoxApp.USE_AUTO_LOD || productHasLOD;
        }

        /**
         * Sequences and animations both follow the IceLabs flag.
         */
        private boolean useSeqs() {
                return IceBoxConfiguration.isIceLabsEnabled();
        }

        private boolean useAnims() {
                return IceBoxConfiguration.isIceLabsEnabled();
        }

        public void changeFloorTextureSize() {
                // The input falls back to 0 when it is not a number. That includes a cancelled
                // dialog, because parseInt(null) throws NumberFormatException. The 0 is still
                // passed on as the new size.
                long oldSize = textureSettings.get(floorSwitch.getWhichChild()).textureSize;
                String input = IceOptionPane.showInputDialog(Render3D.getInstance(),
                                                                        "Please input new size: ",
                                                                        Long.valueOf(oldSize));
                int inputInt = 0;
                try {
                        inputInt = Integer.parseInt(input);
                } catch (NumberFormatException e) {
                        logger.trace("Must be a number, will use 0", e);
                }
                changeFloorTextureSize(inputInt);
        }

        /**
         * Rebuilds the floor polygon at a new size. The polygon is a square from -size to +size on
         * x and z at y = -0.2, so its side is twice the size: 25000 gives a floor 50000 wide. Any
         * exception is logged and not rethrown.
         */
        public void changeFloorTextureSize(int inputInt) {
                try {
                        int temp = floorSwitch.getWhichChild();

                        // An out-of-range switch index falls back to entry 0. The second check can
                        // only return when textureSettings is empty.
                        if ((temp < 0) || (temp >= textureSettings.size()))
                                temp = 0;

                        if ((temp < 0) || (temp >= textureSettings.size()))
                                return;

                        FloorTextureSettings textureSetting = textureSettings.get(temp);
                        long floorTextureSize = textureSetting.textureSize;
                        boolean whichFloorTexture = textureSetting.userFile;
                        float fX = textureSetting.freqX;
                        float fY = textureSetting.freqY;

                        // The polygon is rebuilt only when the size actually changes. The stored
                        // size is updated after the polygon is built, so if construction throws,
                        // the old size stays recorded.
                        if ((floorTextureSize != inputInt)) {
                                // User files (and floor 19 in One Ice mode) keep their own texture frequencies
                                if ((whichFloorTexture) || (IceApp.TURN_ON_ONE_ICE && temp == 19))
                                        new TexturePolygon(new Point3f(inputInt,
                                                                                                                        -0.2f,
                                                                                                                        inputInt),
                                                                                                        new Point3f(inputInt,
                                                                                                                        -0.2f,
                                                                                                                        -inputInt),
                                                                                                        new Point3f(-inputInt,
                                                                                                                        -0.2f,
                                                                                                                        -inputInt),
                                                                                                        new Point3f(-inputInt,
                                                                                                                        -0.2f,
                                                                                                                        inputInt),
                                                                                                        floorTextures.get(temp).first,
                                                                                                        floorTextures.get(temp).second,
                                                                                                        fX,
                                                                                                        fY);
                                else
                                        new TexturePolygon(new Point3f(inputInt,
                                                                                                                        -0.2f,
                                                                                                                        inputInt),
                                                                                                        new Point3f(inputInt,
                                                                                                                        -0.2f,
                                                                                                                        -inputInt),
                                                                                                        new Point3f(-inputInt,
                                                                                                                        -0.2f,
                                                                                                                        -inputInt),
                                                                                                        new Point3f(-inputInt,
                                                                                                                        -0.2f,
                                                                                                                        inputInt),
                                                                                                        floorTextures.get(temp).first,
                                                                                                        floorTextures.get(temp).second);

                                textureSettings.get(temp).textureSize = inputInt;
                        }
                } catch (Exception e) {
                        logger.error("Error changing floors", e);
                }
        }
        
        public void addSpotLight(String lightName,
                                                        float x,
                                                        float y,
                                                        float z,
                                                        float targetX,
                                                        float targetY,
                                                        float targetZ,
                                                        float angle,
                                                        Colorf color) {
                org.openmali.vecmath2.Vector3f direction = new org.openmali.vecmath2.Vector3f(
                                                                        targetX - x,
                                                                        targetY - y,
                                                                        targetZ - z);
                
                // The spread angle is Math.PI * angle, so angle is a fraction of π: 0.25 gives π/4
                // radians. The direction is target minus position and is not normalized here. The
                // light is added directly to root.
                SpotLight light = new SpotLight(true,
                                                                        color,
                                                                        new org.openmali.vecmath2.Point3f(x, y, z),
                                                                        new org.openmali.vecmath2.Point3f(1, 0, 0),
                                                                        direction,
                                                                        (float) (Math.PI * angle),
                                                                        0.9f);
                root.addChild(light);
        }

        
        /**
         * Mouse or keyboard input uses the configured Y step; any other input uses zTranslateStep.
         */
        public void moveForward() {
                float step = zTranslateStep;
                if (usingMouse || usingKeyboard) {
                        step = getStepIncrementY();
                }
                
                // With the mouse in view state 1, the forward direction is reversed. moveReverse
                // flips the same way, so the two keep mirroring each other.
                if (usingMouse && viewState == 1) {
                        step = -step;
                }
                camera.moveForward(step);
        }

        public void moveReverse() {
                float step = zTranslateStep;
                if (usingMouse || usingKeyboard) {
                        step = getStepIncrementY();
                }
                
                if (usingMouse && viewState == 1) {
                        step = -step;
                }
                camera.moveBackward(step);
        }

        /**
         * Strafing uses the X step for mouse or keyboard and xTranslateStep otherwise. It never
         * flips with the view state.
         */
        public void moveLeft() {
                camera.moveLeft(usingMouse || usingKeyboard ? getStepIncrementX() : xTranslateStep);
        }

        public void moveRight() {
                camera.moveRight(usingMouse || usingKeyboard ? getStepIncrementX() : xTranslateStep);
        }

        /**
         * Deprecated. In view state 1 the whole offset is added to the camera origin unrotated.
         * Otherwise only offset.x and offset.z are used, rotated by cameraAngleH in the horizontal
         * plane. Position and target move by the same amount, so the view direction is unchanged.
         * At the default angle of -π/2, cos is about 0 and sin is -1, so an offset of (1, 0, 2)
         * moves x by +1 and z by -2.
         */
        @Deprecated
        private void moveCameraByOffset(Vector3f offset) {
                // Get the screen's x degree rotation, translate from current position by this angle

                // Apply angle P to offset; this will now be along our viewing plane parallel to the initial
                // x- axis
                float x, y, z;
                x = almostZero;
                y = almostZero;
                z = almostZero;

                if (viewState == 1) {
                        camera.getCameraOrigin().add(offset);
                } else {
                        float cosA = (float) Math.cos(cameraAngleH);
                        float sinA = (float) Math.sin(cameraAngleH);

                        x = getCameraPosition().x + offset.z * cosA + offset.x * -sinA;
                        z = getCameraPosition().z + offset.z * sinA + offset.x * cosA;

                        getCameraPosition().x = x;
                        getCameraPosition().z = z;

                        x = getCameraTarget().x + offset.z * cosA + offset.x * -sinA;
                        z = getCameraTarget().z + offset.z * sinA + offset.x * cosA;

                        getCameraTarget().x = x;
                        getCameraTarget().z = z;
                }

                if (isDebugMode)
                        logger.info("[moveCameraByOffset] Camera Position: " + getCameraPosition() + "; Target Position: "
                                                        + getCameraTarget() + "; Offset: " + offset);
        }
        
        /**
         * In view state 1, rotation becomes a sideways move instead of a camera turn.
         */
        public void rotateLeft() { // mouse rotate plus key rotate
                if (viewState == 1) {
                        moveLeft();
                } else {
                        float step = calcRotationVelocity();
                        camera.rotateLeft(step);
                }
        }

        public void rotateRight() { // mouse rotate plus key rotate
                if (viewState == 1) {
                        moveRight();
                } else {
                        float step = calcRotationVelocity();
                        camera.rotateRight(step);
                }
        }

        /**
         * Mouse input uses getRotationIncrement() × 60; an increment of 8 gives 480. Keyboard
         * input uses a fixed 2, and any other input uses yRotateStep × 1.5.
         */
        private float calcRotationVelocity() {
                float step;
                if (usingMouse) {
                        step = getRotationIncrement() * 60.0f;
                } else if (usingKeyboard) {
                        step = 2; // TODO: Make this adjustable!	
                } else {
                        step = yRotateStep * 1.5f;
                }
                return step;
        }
        
        public void cameraLiftUp() {
                float step = yTranslateStep;
                if (usingMouse || usingKeyboard) {
                        step = getStepIncrementY();
                }
                camera.moveUp(step);

                if (isDebugMode)
                        System.out.println("[cameraLiftUp] Camera Position: " + getCameraPosition() + "; Target Position: "
                                                        + getCameraTarget());
        }

        public void cameraLiftDown() {
                float step = yTranslateStep;

                if (usingMouse || usingKeyboard) {
                        step = getStepIncrementY();
                }
                
                camera.moveDown(step);

                if (isDebugMode)
                        System.out.println("[cameraLiftDown] Camera Position: " + getCameraPosition()
                                                        + "; Target Position: " + getCameraTarget());
        }

        /**
         * Tilting only applies in view state 0; in any other state the call does nothing.
         */
        public void cameraTiltDown() {
                if (viewState == 0) {
                        cameraTilt(-1);
                }
        }

        public void cameraTiltUp() {
                if (viewState == 0) {
                        cameraTilt(1);
                }
        }

        /**
         * Only a positive sign looks up; zero or a negative sign looks down. Mouse and keyboard
         * use the fixed Camera.TILT_ROTATION_DELTA; other input uses xRotateStep.
         */
        private void cameraTilt(float sign) {
                // Note that this is not scale by rotationIncrement
                float step;
                if (usingMouse || usingKeyboard) {
                        step = Camera.TILT_ROTATION_DELTA;
                } else {
                        step = xRotateStep;
                }

                if (sign > 0) {
                        camera.lookUp(step);
                } else {
                        camera.lookDown(step);
                }
        }

        public void outputPosition() {
                String str = "Current camera position " + camera.getCameraOrigin()
                                                + "; \nCurrent camera target vector: " + camera.getCameraTarget();

                System.out.println(str);

                IceOptionPane.showMessageDialog(parentFrame, str, "Position", 1);
        }

        public void outputVertices() {
                outputVertices(false);
        }

        /**
         * With data set, polygons are counted only for selected entities that are
         * TransformableEntity; others are skipped. The total is 0 when there is no main panel or
         * solution.
         */
        public void outputVertices(boolean data) {
                String message = "";

                if (!data)
                        message = "Number of vertices: " + Utility3D.getPolygonCount(root);
                else {
                        long total = 0;
                        IceBoxMainPanel panel = IceBoxApp.getMainPanel();
                        if (panel != null && panel.getSolution() != null) {
                                for (IceEntity entity : solution.getSelectedIceEntities()) {
                                        if (entity instanceof TransformableEntity)
                                                total += Utility3D
                                                                                .getPolygonCount(((TransformableEntity) entity).getIceBranch());
                                }
                        }
                        message = "Number of vertices for selected: " + total;
                }
                logger.info(message);

                IceOptionPane.showMessageDialog(parentFrame, message, "Vertices", 1);
        }

        /**
         * Scales both the translation step and the rotation increment by 1.1^multiplier, capped at
         * 55. A multiplier of 1 turns a step of 5 into 5.5. Only the upper bound is enforced here.
         */
        public void increaseStep(float multiplier) {
                float mult = (float) Math.pow(1.1, multiplier);
                if (stepIncrement * mult < 55.0) {
                        setStepIncrement(stepIncrement * mult);
                } else {
                        setStepIncrement(55);
                }

                if (rotationIncrement * mult < 55.0) {
                        setRotationIncrement(rotationIncrement * mult);
                } else {
                        setRotationIncrement(55);
                }
        }

        /**
         * This is the inverse of increaseStep, with a floor of 0.1. A multiplier of 1 turns a step
         * of 5 into about 4.545.
         */
        public void decreaseStep(float multiplier) {
                float mult = (float) Math.pow(1.1, multiplier);
                if (stepIncrement / mult > 0.1f) {
                        setStepIncrement(stepIncrement / mult);
                } else {
                        setStepIncrement(0.1f);
                }

                if (rotationIncrement / mult > 0.1f) {
                        setRotationIncrement(rotationIncrement / mult);
                } else {
                        setRotationIncrement(0.1f);
                }
        }

        public void switchToSolid() {
                Utility3D.switchToSolid(root);
        }

        public void switchToWireFrame() {
                Utility3D.switchToWireFrame(root);
        }

        public void runStats() {
                int numTransformGroups = Utility3D.traverseCountInstances(root, new TransformGroup());
                int numShapes = Utility3D.traverseCountInstances(root, new Shape3D());
                System.err.println(" Number of transform groups: " + numTransformGroups + " Number of Shapes: "
                                                + numShapes);
        }

        /**
         * The three AmbientOcclusion calls must run in order: initialize, compute, push. The
         * statistics printed afterwards are read from that class's static fields, which these
         * calls fill. Nanosecond deltas are multiplied by 1e-9 to get seconds.
         */
        public void produceAmbientOcclusion(Render3D canvas3D) {
                // TODO: These variables need to be set from a dialog!!
                int numSamples = 8;
                float distance = 10.0f;
                boolean random = false;
                boolean smooth = true;
                boolean doubleSided = false;
                boolean useKDTree = true;

                long startTime = System.nanoTime();
                AmbientOcclusion.initializeAmbientOcclusion(root);
                long midTime1 = System.nanoTime();
                AmbientOcclusion.computeAmbientOcclusion(numSamples,
                                                                                        distance,
                                                                                        random,
                                                                                        smooth,
                                                                                        doubleSided,
                                                                                        useKDTree);
                long midTime2 = System.nanoTime();
                AmbientOcclusion.pushAmbientOcclusion(root);
                long endTime = System.nanoTime();
                System.out.println("Number of objects:  " + AmbientOcclusion.aoObjs.length);
                long numFaces = 0;
                for (int i = 0; i < AmbientOcclusion.aoObjs.length; i++) {
                        numFaces += AmbientOcclusion.aoObjs[i].verts.length /
                                                        AmbientOcclusion.aoObjs[i].vertsPerFace;
                }
                System.out.println("Number of Faces:    " + numFaces);
                System.out.println("Number of Vertices: " + AmbientOcclusion.countVertices);
                // Each vertex takes numSamples squared samples, so 8 gives 64 per vertex. The rate
                // is vertices × 64 divided by the total seconds.
                System.out.println("Samples per second: " + (AmbientOcclusion.countVertices *
                                                numSamples *
                                                numSamples) /
                                                (1.0e-9 * (endTime - startTime)));

                // ____ NANOSECONDS ___
                System.out.println("Time in compute + child method:       " +
                                                FinalRenderTest.getTimeStr(AmbientOcclusion.computeTime * 1.0e-9));
                System.out.println("Time in compute ONLY method:          " +
                                                FinalRenderTest.getTimeStr((AmbientOcclusion.computeTime - AmbientOcclusion.sampleTime) *
                                                                                1.0e-9));
                System.out.println("- Time in sample + child method:      " +
                                                FinalRenderTest.getTimeStr(AmbientOcclusion.sampleTime * 1.0e-9));
                System.out.println("- Time in sample ONLY method:         " +
                                                FinalRenderTest.getTimeStr((AmbientOcclusion.sampleTime -
                                                                                AmbientOcclusion.bbTime -
                                                                                AmbientOcclusion.faceTime) *
                                                                                1.0e-9));
                System.out.println("-   Time in bb intersect method:      " +
                                                FinalRenderTest.getTimeStr(AmbientOcclusion.bbTime * 1.0e-9));
                System.out.println("-   Time in face intersect method:    " +
                                                FinalRenderTest.getTimeStr(AmbientOcclusion.faceTime * 1.0e-9));
                System.out.println("Total Time to produce Ambient Occlusion:   " +
                                                FinalRenderTest.getTimeStr((endTime - startTime) * 1.0e-9));
                System.out.println("-   Time to initialize Ambient Occlusion:  " +
                                                FinalRenderTest.getTimeStr((midTime1 - startTime) * 1.0e-9));
                System.out.println("-   Time to compute Ambient Occlusion:     " +
                                                FinalRenderTest.getTimeStr((midTime2 - midTime1) * 1.0e-9));
                System.out.println("-       Time to construct kd tree:         " +
                                                FinalRenderTest.getTimeStr((AmbientOcclusion.tend -
                                                                                AmbientOcclusion.tstart) * 1.0e-9));
                System.out.println("-   Time to push Ambient Occlusion:        " +
                                                FinalRenderTest.getTimeStr((endTime - midTime2) * 1.0e-9));
                System.out.println("BB Tests:        " + AmbientOcclusion.countBBTest);
                System.out.println("BB Hits:         " + AmbientOcclusion.countBBHit);
                System.out.println("PlaneFace Tests: " + AmbientOcclusion.countFaceTest);
                System.out.println("Face Tests:      " + AmbientOcclusion.countFaceInnerTest);
                System.out.println("Face Hits:       " + AmbientOcclusion.countFaceHit);
                System.out.println("FaceQuad Hits:   " + AmbientOcclusion.countQuadHit);
                System.out.println("Face Misses:     " + AmbientOcclusion.countFaceMiss);
                System.out.println("Object Misses:   " + AmbientOcclusion.countObjMiss);
                System.out.println("Face Hits KDTree:" + AmbientOcclusion.countTrueFaceHit);
                // The ratios divide as doubles, so zero hits yields Infinity or NaN rather than an
                // exception.
                System.out.println("Ratio of BB Misses to BB Hits:     " +
                                                ((AmbientOcclusion.countBBTest - AmbientOcclusion.countBBHit) /
                                                                (double) AmbientOcclusion.countBBHit));
                System.out.println("Ratio of Face Misses to Face Hits: " +
                                                ((AmbientOcclusion.countFaceTest -
                                                                                AmbientOcclusion.countFaceHit -
                                                                                AmbientOcclusion.countQuadHit) /
                                                                (double) (AmbientOcclusion.countFaceHit + AmbientOcclusion.countQuadHit)));
                if (useKDTree) {
                        System.out.println("Ratio of Face Misses to True Hits: " +
                                                        ((AmbientOcclusion.countFaceTest - AmbientOcclusion.countTrueFaceHit) /
                                                                        (double) AmbientOcclusion.countTrueFaceHit));
                        System.out.println("KD Tree Depth:                     " + AmbientOcclusion.kdTree.maxDepth);
                        // The difference between the two free-memory readings is divided by 1024
                        // to report kilobytes.
                        System.out.println("KD Tree Memory Size:               " +
                                                        ((AmbientOcclusion.freeMem2 - AmbientOcclusion.freeMem1) /
                                                                        1024.0f) +
                                                        " KB");
                }
                System.out.println("Num Samples:    " + (numSamples * numSamples));
                System.out.println("Distance:       " + distance);
                System.out.println("Random:         " + (random ? "TRUE" : "FALSE"));
                System.out.println("Smooth Shading: " + (smooth ? "TRUE" : "FALSE"));
                System.out.println("Double Sided:   " + (doubleSided ? "TRUE" : "FALSE"));
                System.out.println("Use KD-Tree:    " + (useKDTree ? "TRUE" : "FALSE"));
        }

        public void renderSunflow(boolean output, boolean preview) {
        }

        public void setSpeedToSlowDefault() {
                setStepIncrement(5);
        }

        public void setSpeedToFastDefault() {
                setStepIncrement(50);
        }

        /**
         * Any camera spin is stopped before repositioning. Only view state 0 resets the scheduling
         * flags, step, angle and field of view. Other states only move to the located viewpoint.
         */
        public void resetView(boolean findOptimalViewPoint) {
                if (isSpinOn())
                        stopCameraSpin();
                if (viewState == 0) {
                        resetAllSchedulingFlags();
                        findOptimalLocation(findOptimalViewPoint);
                        setStepIncrement(5);
                        cameraAngleH = -Math.PI / 2.0;
                        setFieldOfView(0.61f);
                } else {
                        findOptimalLocation(findOptimalViewPoint);
                }

        }
}
