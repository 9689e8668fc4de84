/*
 * Shows a loaded 3D model over a switchable ground grid inside a Swing panel, using a Xith3D
 * render loop that runs on its own thread. init builds the scene graph (root, then rootTransform,
 * then the grid group, with the model and a marker cross added later by setModel), the sky pass
 * and the canvas, and registers this object as the canvas component's key, component, mouse,
 * motion and wheel listener. The AWT callbacks only record raw key and mouse state in the shared
 * InputMapper and the drag-point fields. Each enabled loop pass calls update, which turns that raw
 * state into Input flags for the current Interaction mode, moves the camera or rotates
 * rootTransform, and applies the camera to the view. The loop stays idle until
 * enableRendering(true) is called, and init must run before any other method.
 */
package net.lanmerex.devUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;

import javax.media.j3d.Transform3D;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.Camera3D;
import net.lanmerex.icebox.ice3dviewer.Cross3D;
import net.lanmerex.icebox.ice3dviewer.InputMapper;
import net.lanmerex.icebox.ice3dviewer.LineGrid;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.loop.RenderLoop;
import org.xith3d.render.BackgroundRenderPass;
import org.xith3d.render.Canvas3D;
import org.xith3d.render.Canvas3DJPanel;
import org.xith3d.render.Renderer;
import org.xith3d.render.config.DisplayMode;
import org.xith3d.render.config.DisplayModeSelector;
import org.xith3d.render.config.FSAA;
import org.xith3d.render.config.OpenGLLayer;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.primitives.SkySphere;
import org.xith3d.utility.commandline.BasicApplicationArguments;

public class Model3DPanel extends RenderLoop implements ActionListener, KeyListener, ComponentListener, MouseListener, MouseMotionListener, MouseWheelListener
{
	// inputs
	InputMapper inputMapper;
	/**
	 * Counter read by the Input constants as they are built, so each one takes the next value in
	 * declaration order: FORWARD gets 0 and TRANSLATE gets 12.
	 */
	protected static int nextIndex = 0;
	/**
	 * Logical actions. Each index is a slot in InputMapper's input map, and initInput also uses
	 * most of them as mouse-map slots.
	 */
	protected enum Input 
	{
		FORWARD, BACKWARD, 
		UP, DOWN,
		TURN_LEFT, TURN_RIGHT,
		STRAFE_LEFT, STRAFE_RIGHT, LOOK_UP, LOOK_DOWN, 
		CHANGE_INTERACTION, 
		ROTATION, 
		TRANSLATE;
		protected int index = nextIndex++;
		int getIndex() 
		{
			return index;
		}
	}

	/**
	 * In CAMERA mode the camera flies freely. In MODEL mode its heading and tilt stay fixed, mouse
	 * drags rotate rootTransform, and the grid, model and cross all turn together.
	 */
	protected enum Interaction
	{
		CAMERA, MODEL
	}
	
	
	private static final long serialVersionUID = -4134028579811284949L;
	protected Group model;
	protected BranchGroup root;
	protected TransformGroup rootTransform;
	/**
	 * Accumulated rotation angles. updateModelCamera passes them to rotXYZ, phi first and theta
	 * second. resetView and the switch to CAMERA mode set them back to 0.
	 */
	protected float rootPhi, rootTheta;

	
	private Xith3DEnvironment env;
	private JPanel parentPanel;
	protected Canvas3D canvas;
	protected Camera3D camera;
	/**
	 * Phi is clamped to the range π/4 to 3π/4 (about 0.785 to 2.356 rad). The starting phi of π/2
	 * sits in the middle of that range.
	 */
	protected final static float MIN_CAMERA_TILT = (float) Math.PI / 4.0f;
	protected final static float MAX_CAMERA_TILT = (float) Math.PI - (float) Math.PI / 4.0f;
	
	protected boolean initialized = false;
	protected Switch grid;
	protected boolean gridShown;
	protected long lastTime;
	protected Timer timer;
	/**
	 * Point where the button was pressed. mouseDragged measures offsets from here, not from the
	 * previous drag event.
	 */
	protected Point mouseStart;
	/**
	 * Both start at the MAX values, and mouseReleased restores them. A drag past the dead zone
	 * rescales them.
	 */
	protected float moveAmount = MAX_MOVE_AMOUNT, turnAmount = MAX_TURN_AMOUNT;
	/**
	 * Distance per update (not per second, because tpf is never applied to it), used for keyboard,
	 * wheel and drag moves.
	 */
	protected final static float MAX_MOVE_AMOUNT = 5.0f;
	/**
	 * Turn and look step in radians per update.
	 */
	protected final static float MAX_TURN_AMOUNT = 0.04f;
	/**
	 * Drag distance in pixels from mouseStart that must be exceeded on an axis before dragging
	 * changes any movement flag.
	 */
	protected final static float DEADZONE_SIZE = 45;

	protected Interaction currentInteractionMode;
	
	/**
	 * Elapsed and total transition time, in the seconds produced by loop's tpf.
	 */
	protected float cameraTransitionTotalTime,
					cameraTransitionTime;

	/**
	 * The start is a new Camera3D built from the current camera when the transition begins. The
	 * end is the target pose the camera is interpolated toward.
	 */
	protected Camera3D cameraTransitionStart, 
					   cameraTransitionEnd;
	
	protected Interaction cameraTransitionEndState = Interaction.CAMERA;
	/**
	 * While this is true, update only advances the transition. No keys, mouse input or space
	 * presses are translated until it ends.
	 */
	protected boolean cameraTransitionActive = false;
	
	/**
	 * Latest drag position, written on the AWT thread. update copies it into lastMouseDragPoint,
	 * so the difference between the two is the drag since the previous update.
	 */
	protected java.awt.Point mouseDragPoint = new java.awt.Point();
	protected java.awt.Point lastMouseDragPoint = new java.awt.Point();
	
	private static final OpenGLLayer FALLBACK_DEFAULT_OGLLAYER = OpenGLLayer.JOGL_AWT;
	public static OpenGLLayer DEFAULT_OGL_LAYER = FALLBACK_DEFAULT_OGLLAYER;
	/**
	 * Chosen once at class load as the best 800x600 mode for the default layer.
	 */
	public static DisplayMode DEFAULT_DISPLAY_MODE = DisplayModeSelector.getImplementation(DEFAULT_OGL_LAYER).getBestMode( 800, 600 );
	public static final DisplayMode.FullscreenMode DEFAULT_FULLSCREEN = DisplayMode.WINDOWED_UNDECORATED;
	public static final boolean DEFAULT_VSYNC = DisplayMode.VSYNC_ENABLED;
	
	/**
	 * Built once during static initialisation from the values above. Assigning DEFAULT_OGL_LAYER
	 * later does not change the canvas info that init reads from here.
	 */
	private static BasicApplicationArguments appArguments = new BasicApplicationArguments( DEFAULT_OGL_LAYER, DEFAULT_DISPLAY_MODE, DEFAULT_FULLSCREEN, DEFAULT_VSYNC, FSAA.ON_4X, false );
	
	private BackgroundRenderPass backgroundPass;
	/**
	 * Gate checked by loop. While it is false, loop neither updates nor renders.
	 */
	private boolean isEnabled = false;
	
	/**
	 * Returns null until init has run.
	 */
	public JPanel getPanel() {
		return this.parentPanel;
	}
	
	/**
	 * Builds nothing. init must be called before setModel, setTexture or any input callback,
	 * because they use fields that init creates.
	 */
	public Model3DPanel()
	{
	}
	
	/**
	 * Safe to call more than once: after the first run the initialized flag makes it return at
	 * once.
	 */
	public void init() 
	{
		if (initialized) 
		{
			return;
		}

		// set up the basic parts of this environment
		env = new Xith3DEnvironment(6, 0,6, 0, 0, 0, 0, 1, 0, this);
		// Ties this render loop to the environment that was just built, which receives this loop
		// as its last argument.
		setXith3DEnvironment(env);

		// no need to go too fast.
		setMaxFPS(300);
		
		// The grid is the first child of rootTransform. setModel adds the model and cross here
		// too, so they share the MODEL-mode rotation.
		rootTransform = new TransformGroup();
		rootTransform.addChild(buildStaticGeometry());
		
		root = new BranchGroup();
		root.addChild(rootTransform);

		// sky	
		Texture2D temp = null;
		// If loading the sky image throws IOException, the exception is swallowed and SkySphere is
		// built with a null texture.
		try
		{
			temp = ImagePool.getImagePool().getTexture(Path.ICE_SKY_IMAGES_SKY, true);
		}
		catch(IOException e)
		{
		}
		backgroundPass = new SkySphere(temp);
		env.addRenderPass(backgroundPass);

		env.addPerspectiveBranch(root);
		
		// 3d canvas
		Canvas3DJPanel panel = new Canvas3DJPanel(appArguments.getCanvasConstructionInfo());
		// Wraps the canvas in a Swing JPanel; getPanel returns this panel for the caller to embed.
		env.addCanvas(panel);
		canvas = panel.getCanvas();
		canvas.setBackgroundColor(new Colorf(0.9f, 0.9f, 0.9f, 0f));
		parentPanel = panel;
		
		//TODO: figure out how many of these I actually need
		canvas.getRenderOptions().setVBOsEnabled(true);
		canvas.getRenderOptions().setLightingEnabled(false);
		canvas.getRenderOptions().setGLErrorChecksEnabled(true);
		((Component)canvas.getPeer().getComponent()).addKeyListener(this);
		((Component)canvas.getPeer().getComponent()).addComponentListener(this);
		((Component)canvas.getPeer().getComponent()).addMouseListener(this);
		((Component)canvas.getPeer().getComponent()).addMouseMotionListener(this);
		((Component)canvas.getPeer().getComponent()).addMouseWheelListener(this);

                // The depth range runs from 2 to 40000 units in front of the eye. Geometry outside
                // that range is clipped.
                env.getView().setBackClipDistance(40000.0f);
		env.getView().setFrontClipDistance(2.0f);
		
		canvas.getRenderer().setTransparentSortingPolicy(Renderer.TransparentSortingPolicy.SORT_BOUNDING_SPHERE_AND_EYE_RAY_INTERSECTION);
		canvas.getRenderer().setOpaqueSortingPolicy(Renderer.OpaqueSortingPolicy.SORT_NONE);
			
		// Sized from the panel as it is now. componentResized keeps the component matching the
		// panel's size after that.
		canvas.setSize(parentPanel.getWidth(), parentPanel.getHeight());

		initInput();
		// resetView needs env and rootTransform, which are built above. It sets MODEL mode, but
		// the assignment just below overrides that, so a new panel starts in CAMERA mode with the
		// camera at (0,0,100).
		resetView();
	
		// use light map filtering
		Utility3D.setUseLightmapFilter(true);
		currentInteractionMode = Interaction.CAMERA;
		gridShown = true;
		
		// The loop thread starts below but does no updates or rendering until
		// enableRendering(true) is called.
		enableRendering(false);
		// Runs begin() on its own named thread, so init returns to the caller at once.
		new Thread("Xith Thread")
		{
			@Override
			public void run()
			{
				begin();
			}
		}.start();
		
		
		initialized = true;
	}
	
	protected void init3D()
	{
		
	}
		
	/**
	 * Registers every Input index as an input slot, each listened key code as a key slot, and
	 * selected Input indices as mouse slots. KeyEvent.SHIFT_MASK serves as a separate key slot
	 * that records whether Shift is held. STRAFE_LEFT, STRAFE_RIGHT and CHANGE_INTERACTION get no
	 * mouse slot.
	 */
	protected void initInput()
	{
		inputMapper = new InputMapper();
		for (Input i : Input.values())
		{
			inputMapper.addInputKey(i.getIndex());
		}
		// keys
		inputMapper.addKeyMapKey(KeyEvent.VK_W);
		inputMapper.addKeyMapKey(KeyEvent.VK_S);
		inputMapper.addKeyMapKey(KeyEvent.VK_Q);
		inputMapper.addKeyMapKey(KeyEvent.VK_E);
		inputMapper.addKeyMapKey(KeyEvent.VK_A);
		inputMapper.addKeyMapKey(KeyEvent.VK_D);
		inputMapper.addKeyMapKey(KeyEvent.VK_UP);
		inputMapper.addKeyMapKey(KeyEvent.VK_DOWN);
		inputMapper.addKeyMapKey(KeyEvent.VK_LEFT);
		inputMapper.addKeyMapKey(KeyEvent.VK_RIGHT);
		inputMapper.addKeyMapKey(KeyEvent.VK_INSERT);
		inputMapper.addKeyMapKey(KeyEvent.VK_DELETE);
		inputMapper.addKeyMapKey(KeyEvent.SHIFT_MASK);
		inputMapper.addKeyMapKey(KeyEvent.VK_SPACE);
		
		// mouse
		inputMapper.addMouseMapKey(Input.FORWARD.getIndex());
		inputMapper.addMouseMapKey(Input.BACKWARD.getIndex());
		inputMapper.addMouseMapKey(Input.UP.getIndex());
		inputMapper.addMouseMapKey(Input.DOWN.getIndex());
		inputMapper.addMouseMapKey(Input.TURN_LEFT.getIndex());
		inputMapper.addMouseMapKey(Input.TURN_RIGHT.getIndex());
		inputMapper.addMouseMapKey(Input.LOOK_UP.getIndex());
		inputMapper.addMouseMapKey(Input.LOOK_DOWN.getIndex());
		inputMapper.addMouseMapKey(Input.ROTATION.getIndex());
		inputMapper.addMouseMapKey(Input.TRANSLATE.getIndex());
	}
	
	/**
	 * Splits the path into a folder and a file name, loads the ASE file, and merges UVs if any
	 * shape name contains "_UV2". Otherwise it builds a corrected model. A null name only removes
	 * the current model from the scene. After the swap, resetView clears the rotation, resets the
	 * camera and puts the panel in MODEL mode.
	 */
	public void setModel(String modelName)
	{
		Group newModel = null;
		if (modelName != null)
		{
			String path = IceFileUtilities.parsePathNoFileNameFromPath(modelName);
			String name = IceFileUtilities.parseFileNameFromPath(modelName);
			Group gTmp = Utility3D.loadASE(path, name);
			Shape3D uv2Shape = Utility3D.findShapeBySubstring(gTmp, "_UV2");
			if (uv2Shape != null)
			{
				newModel = Utility3D.mergeUVs(gTmp, path);
			}
			else
			{
				newModel = Utility3D.createCorrectedModel(gTmp, path, name);
			}
		}
		
		// delete old model
		if (model != null)
		{
			model.removeFromParentGroup();
		}
		if (newModel != null)
		{
			model = newModel;
			rootTransform.addChild(model);
			// Yellow marker cross at the origin, added under rootTransform next to the model.
			rootTransform.addChild(new Cross3D(new Vector3f(0,0,0), new Vector3f(5,5,5), new Colorf(1,1,0)));
		}
		
		resetView();
	}
	
	/**
	 * Does nothing when no model is loaded. If loading the filter texture fails, the trace is
	 * printed but the texture change made just before it stays in place.
	 */
	public void setTexture(String textureName)
	{
		if (model == null)
		{
			return;
		}
		
		Utility3D.changeModel3DTexture(model, textureName);
		
		try
		{
			Utility3D.setFilterTexture(model, ImagePool.getImagePool().getTextureFilter(textureName, true));
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Derives the texture file name from the suffix of the first shape whose name contains "_UV3".
	 * For example, a shape named "body_UV3_rock" splits into ["body","rock"] and gives "rock.jpg".
	 * A name with nothing after "_UV3_" gives null.
	 */
	public String getModelTextureUV3()
	{
		if (model == null)
		{
			return null;
		}
		
		// Let's read out the texture we are currently using
		Shape3D uv3Shape = Utility3D.findShapeBySubstring(model, "_UV3");
		if (uv3Shape != null)
		{
			String name = uv3Shape.getName();
			String splitName[] = name.split("_UV3_");
			if (splitName.length >= 2)
			{
				return splitName[1] + ".jpg";
			}
		}
		
		return null;
	}
	
	/**
	 * Only stores the flag. update applies it to the grid switch on the loop thread at the next
	 * enabled pass.
	 */
	public void setGridShown(boolean val)
	{
		gridShown = val;
	}

	/**
	 * Switch child 0 is the grid, spanning -100 to 100 in X and Z at y = 0. Child 1 is an empty
	 * group, so hiding the grid means selecting child 1.
	 */
	protected Group buildStaticGeometry()
	{
		LineGrid lg = new LineGrid(new Point3f(100, 0, 100), new Point3f(-100, 0, -100), 20, 20);
		grid = new Switch();
		grid.addChild(lg);
		grid.addChild(new Group());
		grid.setWhichChild(0);

		Group staticGroup = new Group();
		staticGroup.setName("StaticGroup");
		staticGroup.addChild(grid);
		
		return staticGroup;
	}
	
	/**
	 * Places the camera at (0,0,100) with theta -π/2 and phi π/2. In updateCamera, forward then
	 * moves along (cos θ, sin θ) = (0,-1) in XZ, straight toward the origin. The camera is applied
	 * to the view at once, so the pose shows even while the loop is idle.
	 */
	protected void resetView()
	{
		rootTransform.setTransform(new Transform3D());
		rootTheta = 0;
		rootPhi = 0;
		
                
		camera = new Camera3D(new Vector3f(0,0,100), -MathUtilities.HALF_PI, MathUtilities.HALF_PI);
		camera.applyCameraToView(env.getView());
		
		currentInteractionMode = Interaction.MODEL;
	}
	
	/**
	 * Steps run in this order: clear the flags, translate raw input for the current mode and move,
	 * record the drag point, advance the maps, apply the camera, sync the grid, and finally act on
	 * CHANGE_INTERACTION. A space press therefore takes effect after this frame's movement.
	 */
	protected void update(float tpf)
	{
		// clear the input
		inputMapper.clearInputMap();
		
		/////////////////////////////////////////////////
		////  Input Map
		/////////////////////////////////////////////////
		if (cameraTransitionActive)
		{
			//TODO: figure out how this interacts/overrides with other inputs.  Ie. cancel?
			
			updateTransitionCamera(tpf);
		}
		else
		{
			if (currentInteractionMode == Interaction.CAMERA)
			{
				updateCameraInputs(tpf);
				updatePerspectiveCamera(tpf);	
			}
			else if (currentInteractionMode == Interaction.MODEL)
			{
				updateModelInputs(tpf);
				updateModelCamera(tpf);
			}
			
			// affects both
			updateCommonInputs(tpf);
		}
		
		// needed to get some input info
		lastMouseDragPoint = mouseDragPoint;
		inputMapper.advanceMaps();
		
		/////////////////////////////////////////////////
		////  Update view to reflect input
		/////////////////////////////////////////////////
		camera.applyCameraToView(env.getView());
	
		// The switch is changed only when it disagrees with gridShown, not on every frame.
		if (grid.getWhichChild() == 0 && !gridShown)
		{
			grid.setWhichChild(1);
		}
		else if (grid.getWhichChild() == 1 && gridShown)
		{
			grid.setWhichChild(0);
		}
		
		if (inputMapper.isInputActive(Input.CHANGE_INTERACTION.getIndex()))
		{
			if (currentInteractionMode == Interaction.CAMERA)
			{
				// transition to Model view
				startCameraTransition(new Camera3D(new Vector3f(0,0,100), -MathUtilities.HALF_PI, MathUtilities.HALF_PI), 1, Interaction.MODEL);
			}
			else if (currentInteractionMode == Interaction.MODEL)
			{
				// switch to Camera view
				rootTransform.setTransform(new Transform3D());
				rootTheta = 0;
				rootPhi = 0;

				camera = new Camera3D(new Vector3f(0,50,100), -MathUtilities.HALF_PI, MathUtilities.HALF_PI);
				camera.applyCameraToView(env.getView());
                                
                                
				currentInteractionMode = Interaction.CAMERA;
			}
		} 

	}

	/**
	 * Space is the only input shared by both modes, and it is the only source of
	 * CHANGE_INTERACTION.
	 */
	protected void updateCommonInputs(float tpf)
	{
		// Change Interaction
		if (inputMapper.isKeyMapActiveOnce(KeyEvent.VK_SPACE))
		{
			inputMapper.setInputMap(Input.CHANGE_INTERACTION.getIndex(), true);
		}
	}
	
	/**
	 * Mouse slots for drag directions copy straight to the same input flags. They stay set until
	 * mouseReleased, so a held drag keeps moving the camera.
	 */
	protected void updateCameraInputs(float tpf)
	{
		/////////////////////////////////////////////////
		////  Keyboard(camera)
		/////////////////////////////////////////////////
		// Forward, Backward: W and S
		// Strafe Left, Strafe Right: Q and E
		// Turn: A and D
		// Forward/Backward: Up, Down
		// Up/Down: Shift + Up, Down
		// Strafe: Left, Right
		// Turn: Shift + Left, Right
		// Look: Insert, Delete
		
		// Key Strafe
		if (inputMapper.isKeyMapActive(KeyEvent.VK_W))
		{
			inputMapper.setInputMap(Input.FORWARD.getIndex(), true);
		}
		if (inputMapper.isKeyMapActive(KeyEvent.VK_S))
		{
			inputMapper.setInputMap(Input.BACKWARD.getIndex(), true);
		}
		if (inputMapper.isKeyMapActive(KeyEvent.VK_Q))
		{
			inputMapper.setInputMap(Input.STRAFE_LEFT.getIndex(), true);
		}
		if (inputMapper.isKeyMapActive(KeyEvent.VK_E))
		{
			inputMapper.setInputMap(Input.STRAFE_RIGHT.getIndex(), true);
		}
		
		// Key Turn
		if (inputMapper.isKeyMapActive(KeyEvent.VK_A))
		{
			inputMapper.setInputMap(Input.TURN_LEFT.getIndex(), true);
		}
		if (inputMapper.isKeyMapActive(KeyEvent.VK_D))
		{
			inputMapper.setInputMap(Input.TURN_RIGHT.getIndex(), true);
		}
	
		// Key Look
		if (inputMapper.isKeyMapActive(KeyEvent.VK_INSERT))
		{
			inputMapper.setInputMap(Input.LOOK_UP.getIndex(), true);
		}
		if (inputMapper.isKeyMapActive(KeyEvent.VK_DELETE))
		{
			inputMapper.setInputMap(Input.LOOK_DOWN.getIndex(), true);
		}

		// Shift + directionals
		if (inputMapper.isKeyMapActive(KeyEvent.VK_UP))
		{
			if (inputMapper.isKeyMapActive(KeyEvent.SHIFT_MASK))
			{
				inputMapper.setInputMap(Input.UP.getIndex(), true);
			}
			else
			{
				inputMapper.setInputMap(Input.FORWARD.getIndex(), true);
			}
		}
		if (inputMapper.isKeyMapActive(KeyEvent.VK_DOWN))
		{
			if (inputMapper.isKeyMapActive(KeyEvent.SHIFT_MASK))
			{
				inputMapper.setInputMap(Input.DOWN.getIndex(), true);
			}
			else
			{
				inputMapper.setInputMap(Input.BACKWARD.getIndex(), true);
			}
		}
		
		if (inputMapper.isKeyMapActive(KeyEvent.VK_LEFT))
		{
			if (inputMapper.isKeyMapActive(KeyEvent.SHIFT_MASK))
			{
				inputMapper.setInputMap(Input.TURN_LEFT.getIndex(), true);
			}
			else
			{
				inputMapper.setInputMap(Input.STRAFE_LEFT.getIndex(), true);
			}	
		}
		if (inputMapper.isKeyMapActive(KeyEvent.VK_RIGHT))
		{
			if (inputMapper.isKeyMapActive(KeyEvent.SHIFT_MASK))
			{
				inputMapper.setInputMap(Input.TURN_RIGHT.getIndex(), true);
			}
			else
			{
				inputMapper.setInputMap(Input.STRAFE_RIGHT.getIndex(), true);
			}
		}
		
		/////////////////////////////////////////////////
		////  Mouse (camera)
		/////////////////////////////////////////////////
		// Horizontal drag: turn
		// Vertical drag: move forward/backward
		// Scroll: look up/down
		
		// directionals
		if (inputMapper.isMouseMapActive(Input.FORWARD.getIndex()))
		{
			inputMapper.setInputMap(Input.FORWARD.getIndex(), true);
		}
		if (inputMapper.isMouseMapActive(Input.BACKWARD.getIndex()))
		{
			inputMapper.setInputMap(Input.BACKWARD.getIndex(), true);
		}
		if (inputMapper.isMouseMapActive(Input.UP.getIndex()))
		{
			inputMapper.setInputMap(Input.UP.getIndex(), true);
		}
		if (inputMapper.isMouseMapActive(Input.DOWN.getIndex()))
		{
			inputMapper.setInputMap(Input.DOWN.getIndex(), true);
		}
		if (inputMapper.isMouseMapActive(Input.TURN_LEFT.getIndex()))
		{
			inputMapper.setInputMap(Input.TURN_LEFT.getIndex(), true);
		}
		if (inputMapper.isMouseMapActive(Input.TURN_RIGHT.getIndex()))
		{
			inputMapper.setInputMap(Input.TURN_RIGHT.getIndex(), true);
		}
		// look directionals
		if (inputMapper.isMouseMapActive(Input.LOOK_UP.getIndex()))
		{
			inputMapper.setInputMap(Input.LOOK_UP.getIndex(), true);
		}
		if (inputMapper.isMouseMapActive(Input.LOOK_DOWN.getIndex()))
		{
			inputMapper.setInputMap(Input.LOOK_DOWN.getIndex(), true);
		}

		// wheel and vertical inputs only last one update
		inputMapper.setMouseMap(Input.LOOK_UP.getIndex(), false);
		inputMapper.setMouseMap(Input.LOOK_DOWN.getIndex(), false);
		
		inputMapper.setMouseMap(Input.UP.getIndex(), false);
		inputMapper.setMouseMap(Input.DOWN.getIndex(), false);
		
	}
	
	/**
	 * A and D set both strafe and turn flags, but updateModelCamera reads no turn flags, so in
	 * this mode they only strafe. Drag direction slots are not read here either.
	 */
	protected void updateModelInputs(float tpf)
	{
		/////////////////////////////////////////////////
		////  Keyboard (model)
		/////////////////////////////////////////////////
		// forward and backward: W S, up and down arrow
		// strafe left and right: A D, left and right arrow
		// up and down: shift + up and down arrow
		
		// forward, backward and strafe
		if (inputMapper.isKeyMapActive(KeyEvent.VK_W))
		{
			inputMapper.setInputMap(Input.FORWARD.getIndex(), true);
		}
		if (inputMapper.isKeyMapActive(KeyEvent.VK_S))
		{
			inputMapper.setInputMap(Input.BACKWARD.getIndex(), true);
		}
		if (inputMapper.isKeyMapActive(KeyEvent.VK_A))
		{
			inputMapper.setInputMap(Input.STRAFE_LEFT.getIndex(), true);
		}
		if (inputMapper.isKeyMapActive(KeyEvent.VK_D))
		{
			inputMapper.setInputMap(Input.STRAFE_RIGHT.getIndex(), true);
		}
		
		// turn
		if (inputMapper.isKeyMapActive(KeyEvent.VK_A))
		{
			inputMapper.setInputMap(Input.TURN_LEFT.getIndex(), true);
		}
		if (inputMapper.isKeyMapActive(KeyEvent.VK_D))
		{
			inputMapper.setInputMap(Input.TURN_RIGHT.getIndex(), true);
		}
		
		// strafe
		if (inputMapper.isKeyMapActive(KeyEvent.VK_LEFT))
		{
			inputMapper.setInputMap(Input.STRAFE_LEFT.getIndex(), true);
		}
		if (inputMapper.isKeyMapActive(KeyEvent.VK_RIGHT))
		{
			inputMapper.setInputMap(Input.STRAFE_RIGHT.getIndex(), true);
		}
		
		// shift key directionals
		if (inputMapper.isKeyMapActive(KeyEvent.VK_UP))
		{
			if (inputMapper.isKeyMapActive(KeyEvent.SHIFT_MASK))
			{
				inputMapper.setInputMap(Input.UP.getIndex(), true);
			}
			else
			{
				inputMapper.setInputMap(Input.FORWARD.getIndex(), true);
			}
		}
		if (inputMapper.isKeyMapActive(KeyEvent.VK_DOWN))
		{
			if (inputMapper.isKeyMapActive(KeyEvent.SHIFT_MASK))
			{
				inputMapper.setInputMap(Input.DOWN.getIndex(), true);
			}
			else
			{
				inputMapper.setInputMap(Input.BACKWARD.getIndex(), true);
			}
		}
		
		/////////////////////////////////////////////////
		////  Mouse (model)
		/////////////////////////////////////////////////
		// right: rotate
		// middle: pan
		// scroll: zoom

		// zoom
		if (inputMapper.isMouseMapActive(Input.LOOK_UP.getIndex()))
		{
			inputMapper.setInputMap(Input.BACKWARD.getIndex(), true);
		}
		if (inputMapper.isMouseMapActive(Input.LOOK_DOWN.getIndex()))
		{
			inputMapper.setInputMap(Input.FORWARD.getIndex(), true);
		}
		// rotate
		if (inputMapper.isMouseMapActive(Input.ROTATION.getIndex()))
		{
			inputMapper.setInputMap(Input.ROTATION.getIndex(), true);
		}
		// strafe
		if (inputMapper.isMouseMapActive(Input.TRANSLATE.getIndex()))
		{
			inputMapper.setInputMap(Input.TRANSLATE.getIndex(), true);
		}
		
		
		// wheel inputs only last one update
		inputMapper.setMouseMap(Input.LOOK_UP.getIndex(), false);
		inputMapper.setMouseMap(Input.LOOK_DOWN.getIndex(), false);
	}
	
	/**
	 * Opposite flags cancel out. For example, W and S together give forward = 5 - 5 = 0, which
	 * updateCamera treats as no move.
	 */
	protected void updatePerspectiveCamera(float tpf)
	{
		//TODO: use TPF to set track to S speed
		float forward = 0, up = 0, strafe = 0, turn = 0, look = 0;
		
		// translations
		if (inputMapper.isInputActive(Input.FORWARD.getIndex()))
		{
			forward += moveAmount;
		}
		if (inputMapper.isInputActive(Input.BACKWARD.getIndex()))
		{
			forward -= moveAmount;
		}
		if (inputMapper.isInputActive(Input.UP.getIndex()))
		{
			up += moveAmount;
		}
		if (inputMapper.isInputActive(Input.DOWN.getIndex()))
		{
			up -= moveAmount;
		}
		if (inputMapper.isInputActive(Input.TURN_LEFT.getIndex()))
		{
			turn -= turnAmount;
		}
		if (inputMapper.isInputActive(Input.TURN_RIGHT.getIndex()))
		{
			turn += turnAmount;
		}
		if (inputMapper.isInputActive(Input.STRAFE_LEFT.getIndex()))
		{
			strafe -= moveAmount;
		}
		if (inputMapper.isInputActive(Input.STRAFE_RIGHT.getIndex()))
		{
			strafe += moveAmount;
		}
		if (inputMapper.isInputActive(Input.LOOK_UP.getIndex()))
		{
			look -= turnAmount;
		}
		if (inputMapper.isInputActive(Input.LOOK_DOWN.getIndex()))
		{
			look += turnAmount;
		}

		updateCamera(forward, up, strafe, turn, look);
	}
	
	/**
	 * Any delta within 0.001 of zero is ignored. The turn is applied before the translation, so
	 * this step moves along the new heading. At θ = -π/2, forward 5 moves z by -5, and strafe
	 * right moves along θ + π/2 = 0, which is +x. Up changes world y directly. Phi is clamped only
	 * when look is nonzero.
	 */
	protected void updateCamera(float forward, float up, float strafe, float turn, float look)
	{
		Vector3f campos = camera.getPosition();
		float theta = camera.getTheta();
		float phi = camera.getPhi();
		
		// rotations
		if (!MathUtilities.isSameFloat(0,turn,.001f))
		{
			theta += turn;
		}
		
		// translation
		// forward
		if (!MathUtilities.isSameFloat(0,forward,.001f))
		{
			campos.x += forward*Math.cos(theta); 
			campos.z += forward*Math.sin(theta); 
		}
		if (!MathUtilities.isSameFloat(0,up,.001f))
		{
			campos.y += up;
		}
		// strafe
		if (!MathUtilities.isSameFloat(0,strafe,.001f))
		{
			campos.x += strafe * Math.cos(theta + Math.PI/2);
			campos.z += strafe * Math.sin(theta + Math.PI/2);
		}
		
		// look (need to limit within constraints)
		if (!MathUtilities.isSameFloat(0,look,.001f))
		{
			phi += look;
			if (phi < MIN_CAMERA_TILT)
			{
				phi = MIN_CAMERA_TILT;
			}
			else if (phi > MAX_CAMERA_TILT)
			{
				phi = MAX_CAMERA_TILT;
			}
		}
		
		// update the settings
		camera.setPosition(campos);
		camera.setTheta(theta);
		camera.setPhi(phi);
	}

	/**
	 * Rotation accumulates 0.005 rad per dragged pixel. For example, a 100-pixel drag to the right
	 * gives last.x - cur.x = -100, so rootTheta grows by 0.5. A translate drag moves the camera
	 * 0.1 units per pixel against the drag direction, so the scene appears to follow the mouse.
	 */
	protected void updateModelCamera(float tpf)
	{
		//TODO: use TPF to set track to S speed
		float forward = 0, up = 0, strafe = 0;
		
		// translations
		if (inputMapper.isInputActive(Input.FORWARD.getIndex()))
		{
			forward += moveAmount;
		}
		if (inputMapper.isInputActive(Input.BACKWARD.getIndex()))
		{
			forward -= moveAmount;
		}
		if (inputMapper.isInputActive(Input.UP.getIndex()))
		{
			up += moveAmount;
		}
		if (inputMapper.isInputActive(Input.DOWN.getIndex()))
		{
			up -= moveAmount;
		}

		if (inputMapper.isInputActive(Input.STRAFE_LEFT.getIndex()))
		{
			strafe -= moveAmount;
		}
		if (inputMapper.isInputActive(Input.STRAFE_RIGHT.getIndex()))
		{
			strafe += moveAmount;
		}
		
		// rotation of model
		if (inputMapper.isInputActive(Input.ROTATION.getIndex()))
		{
			rootTheta -= (lastMouseDragPoint.x - mouseDragPoint.x) * 0.005f;
			rootPhi -= (lastMouseDragPoint.y - mouseDragPoint.y) * 0.005f;	
		}
		
		// translation
		if (inputMapper.isInputActive(Input.TRANSLATE.getIndex()))
		{
			strafe += (lastMouseDragPoint.x - mouseDragPoint.x) * 0.1f;
			up -= (lastMouseDragPoint.y - mouseDragPoint.y) * 0.1f;
		}
		
		// update rotation
		Transform3D rot = new Transform3D();
		MathLibraryConversions.rotXYZ(rot, rootPhi, rootTheta, 0.0f);
		rootTransform.setTransform(rot);
		
		updateCamera(forward, up, strafe, 0, 0);
		
	}
	
	/**
	 * t runs from 0 to 1. With a 1 s total and tpf of 0.016, the first frame gives t = 0.016. On
	 * the last frame time is clamped to the total, so t is exactly 1 and the camera lands on the
	 * end pose before the mode changes.
	 */
	protected void updateTransitionCamera(float tpf)
	{
		if (cameraTransitionActive == false)
		{
			return;
		}
		
		cameraTransitionTime += tpf;
		
		if (cameraTransitionTime >= cameraTransitionTotalTime)
		{
			cameraTransitionTime = cameraTransitionTotalTime;
			cameraTransitionActive = false;
			currentInteractionMode = cameraTransitionEndState;
		}
		
		float t = cameraTransitionTime/cameraTransitionTotalTime;
		camera.lerpCameraStates(t, cameraTransitionStart, cameraTransitionEnd);
	}
	
	/**
	 * A total time of zero or less is ignored, which keeps the division in updateTransitionCamera
	 * away from zero. The start pose is copied into a new Camera3D from the current position,
	 * theta and phi.
	 */
	protected void startCameraTransition(Camera3D end, float totalTime, Interaction endState)
	{
		if (totalTime <= 0)
		{
			return;
		}
		
		cameraTransitionTotalTime = totalTime;
		cameraTransitionTime = 0;
		cameraTransitionStart = new Camera3D(camera.getPosition(), camera.getTheta(), camera.getPhi());
		cameraTransitionEnd = end;
		cameraTransitionEndState = endState;
		cameraTransitionActive = true;
	}
	
	/**
	 * While disabled, loop does not update lastTime, so the first tpf after re-enabling includes
	 * the whole idle time. A transition shorter than that idle time finishes in a single frame.
	 */
	public void enableRendering(boolean b) {
		this.isEnabled  = b;
	}
	
	/////////////////////////////////////////////////
	////  Overrides
	/////////////////////////////////////////////////
	public Dimension getMinimumSize()
	{
		return new Dimension(10, 10);
	}
	
	/**
	 * Sleeps about 5 ms each pass and ignores interrupts. tpf is in seconds from nanoTime. update
	 * is skipped when tpf is not positive, but the frame is still rendered.
	 */
	public void loop()
	{
		while (!isStopping())
		{
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException ex)
			{
			}
			
			if (!isEnabled) {
				continue;
			}
			
			long curTime = System.nanoTime();
			final float tpf = (curTime - lastTime) / 1000000000.0f;
			if (tpf > 0)
			{
				update(tpf);
			}
			lastTime = curTime;
			nextIteration(false);
		}
	}
		
	@Override
	public void actionPerformed(ActionEvent e)
	{

	}

	public void keyTyped(KeyEvent e)
	{
		
	}
	
	/**
	 * Besides the key's own code, the Shift state goes into the SHIFT_MASK slot, which the
	 * Shift-based mappings read.
	 */
	public void keyPressed(KeyEvent e)
	{
		int key = e.getKeyCode();
		inputMapper.setKeyMap(key, true);
		
		// special case for shift
		if (e.isShiftDown())
		{
			inputMapper.setKeyMap(KeyEvent.SHIFT_MASK, true);
		}
	}

	/**
	 * The Shift slot is cleared only when Shift is no longer down, so releasing another key while
	 * Shift is held leaves it set.
	 */
	public void keyReleased(KeyEvent e)
	{
		int key = e.getKeyCode();
		inputMapper.setKeyMap(key, false);
		
		// special case for shift
		if (!e.isShiftDown())
		{
			inputMapper.setKeyMap(KeyEvent.SHIFT_MASK, false);
		}
	}
	
	/**
	 * Registered on the canvas component itself, but the size it sets is taken from parentPanel.
	 */
	public void componentResized(ComponentEvent e)
	{
		((Component)canvas.getPeer().getComponent()).setBounds(0, 0, parentPanel.getSize().width, parentPanel.getSize().height);
	}
	public void componentHidden(ComponentEvent e)
	{
		
	}
	public void componentMoved(ComponentEvent e)
	{
		
	}
	public void componentShown(ComponentEvent e)
	{
		
	}
	
	public void mouseClicked(MouseEvent ev)
	{
		
	}
	/**
	 * Setting both drag points to the press position makes the first frame's delta zero, so
	 * rotation or panning does not jump. Middle button (BUTTON2) pans and right button (BUTTON3)
	 * rotates. Left button only records the points.
	 */
	public void mousePressed(MouseEvent ev)
	{
		mouseStart = ev.getPoint();
		mouseDragPoint = ev.getPoint();
		lastMouseDragPoint = ev.getPoint();
		if (ev.getButton() == MouseEvent.BUTTON2)
		{
			inputMapper.setMouseMap(Input.TRANSLATE.getIndex(), true);
		}
		if (ev.getButton() == MouseEvent.BUTTON3)
		{
			inputMapper.setMouseMap(Input.ROTATION.getIndex(), true);
		}
		
	}
	/**
	 * Clears every slot a drag can set, whichever button was released, and restores the full move
	 * and turn amounts.
	 */
	public void mouseReleased(MouseEvent ev)
	{
		inputMapper.setMouseMap(Input.FORWARD.getIndex(), false);
		inputMapper.setMouseMap(Input.BACKWARD.getIndex(), false);
		inputMapper.setMouseMap(Input.TURN_LEFT.getIndex(), false);
		inputMapper.setMouseMap(Input.TURN_RIGHT.getIndex(), false);
		
		inputMapper.setMouseMap(Input.ROTATION.getIndex(), false);
		inputMapper.setMouseMap(Input.TRANSLATE.getIndex(), false);
		
		((Component)canvas.getPeer().getComponent()).setCursor(Utility3D.stdCursor);
		turnAmount = MAX_TURN_AMOUNT;
		moveAmount = MAX_MOVE_AMOUNT;
	}
	public void mouseEntered(MouseEvent ev){}
	public void mouseExited(MouseEvent ev){}
	/**
	 * d.y is flipped so that an upward drag is positive and moves forward. The turn step is (|dx|
	 * - 45) × 5e-5, so dx = 245 gives 0.01 rad, reaching the 0.04 cap at |dx| = 845. The move step
	 * is (|dy| - 45) × 0.006, so dy = 145 gives 0.6. Dragging back inside the dead zone leaves the
	 * flags and amounts as they were until release.
	 */
	public void mouseDragged(MouseEvent ev)
	{
		Point d = new Point(ev.getPoint().x - mouseStart.x, mouseStart.y - ev.getPoint().y);
		mouseDragPoint = ev.getPoint();
		
		float turn = (Math.abs(d.x) - DEADZONE_SIZE)*5e-05f;
		if (turn > MAX_TURN_AMOUNT)
		{
			turn = MAX_TURN_AMOUNT;
		}
		if (d.x > DEADZONE_SIZE)
		{
			turnAmount = turn;
			inputMapper.setMouseMap(Input.TURN_LEFT.getIndex(), false);
			inputMapper.setMouseMap(Input.TURN_RIGHT.getIndex(), true);
			if (currentInteractionMode == Interaction.CAMERA)
			{
				((Component)canvas.getPeer().getComponent()).setCursor(Utility3D.selectCursor(d.x, d.y, DEADZONE_SIZE));
			}
		}
		else if (d.x < -DEADZONE_SIZE)
		{
			turnAmount = turn;
			inputMapper.setMouseMap(Input.TURN_RIGHT.getIndex(), false);
			inputMapper.setMouseMap(Input.TURN_LEFT.getIndex(), true);
			if (currentInteractionMode == Interaction.CAMERA)
			{
				((Component)canvas.getPeer().getComponent()).setCursor(Utility3D.selectCursor(d.x, d.y, DEADZONE_SIZE));
			}
		}
		
		// vertical drag moves forward or backward
		float move = (Math.abs(d.y) - DEADZONE_SIZE)*0.006f;
		if (move > MAX_MOVE_AMOUNT)
		{
			move = MAX_MOVE_AMOUNT;
		}
		if (d.y > DEADZONE_SIZE)
		{
			moveAmount = move;
			inputMapper.setMouseMap(Input.BACKWARD.getIndex(), false);
			inputMapper.setMouseMap(Input.FORWARD.getIndex(), true);
			if (currentInteractionMode == Interaction.CAMERA)
			{
				((Component)canvas.getPeer().getComponent()).setCursor(Utility3D.selectCursor(d.x, d.y, DEADZONE_SIZE));
			}
		}
		else if (d.y < -DEADZONE_SIZE)
		{
			moveAmount = move;
			inputMapper.setMouseMap(Input.FORWARD.getIndex(), false);
			inputMapper.setMouseMap(Input.BACKWARD.getIndex(), true);
			if (currentInteractionMode == Interaction.CAMERA)
			{
				((Component)canvas.getPeer().getComponent()).setCursor(Utility3D.selectCursor(d.x, d.y, DEADZONE_SIZE));
			}
		}

	}
	public void mouseMoved(MouseEvent ev){}
	/**
	 * A negative rotation (wheel turned away from the user) sets LOOK_DOWN; zero or positive sets
	 * LOOK_UP. Both slots are cleared by the next update.
	 */
	public void mouseWheelMoved(MouseWheelEvent ev)
	{
		if (ev.getWheelRotation() < 0)
		{
			inputMapper.setMouseMap(Input.LOOK_DOWN.getIndex(), true);
		}
		else
		{
			inputMapper.setMouseMap(Input.LOOK_UP.getIndex(), true);
		}
	}

	public Group getModel() {
		return this.model;
	}
	
	/**
	 * Children added to this group sit outside rootTransform, so they do not follow the MODEL-mode
	 * rotation.
	 */
	public BranchGroup getRoot() {
		return this.root;
	}

}
