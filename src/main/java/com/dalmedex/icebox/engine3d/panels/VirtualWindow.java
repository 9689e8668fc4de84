/*
 * Mirrors a Swing component onto a textured quad in the 3D scene and turns pointing-ray clicks on
 * that quad into real mouse input on the component. When the entity is added to the tree it
 * attaches to the attribute explorer frame's root pane, subscribes to pointing-ray messages and
 * starts a polling repaint thread. When asked via setShouldPaint, that thread rebuilds an image
 * and texture sized from the component, and the component is painted into them on the Swing event
 * thread. Ray updates intersect the ray with the panel plane to get a pixel position, which
 * executeRayClick maps to screen coordinates for a Robot. get3DModel must run before any texture
 * work, because the texture methods return early until it sets hasGeneratedGeometry.
 */
package com.dalmedex.icebox.engine3d.panels;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.interaction.InteractionEventBroadcaster;
import com.dalmedex.icebox.engine3d.interaction.InteractionEventReceiver;
import com.dalmedex.icebox.engine3d.interaction.messages.PointingRayClickMessage;
import com.dalmedex.icebox.engine3d.interaction.messages.PointingRayCoordinatesUpdateMessage;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.polyhedron.math.Plane3d;
import com.dalmedex.polyhedron.utils.PolyhedronPlaneUtilities;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.media.j3d.Transform3D;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.jagatoo.opengl.enums.TextureFormat;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.primitives.Quad;
import org.xith3d.scenegraph.primitives.Rectangle;
import org.xith3d.scenegraph.primitives.Sphere;
import org.xith3d.scenegraph.primitives.TextRectangle;

public class VirtualWindow extends TransformableEntity {
	private static final long serialVersionUID = 1L;
	
	private static final String VIRTUAL_WINDOW_TYPE = "VirtualWindow_Type";
	/**
	 * Kept false, so the panel size comes from the source component, the cursor is not restored
	 * after a ray click, the texture is repainted after each click, and the tab group is left out
	 * of the model.
	 */
	private static final boolean REFLECT_CURSOR_MOVEMENT = false;
	/**
	 * Minimum gap between texture rebuilds, and also the repaint thread's sleep on every loop
	 * pass.
	 */
	private static final long REPAINT_COOLDOWN_TIME = 200; // ms.
	
	private static float PANEL_TAB_HEIGHT = 2.5f;
	private static float PANEL_TAB_WIDTH = 25.0f;
	private static float PANEL_TAB_BEVEL = 2.0f;
	private static float PANEL_TAB_TEXT_OFFSET = 3.0f;
	private static float PANEL_TAB_TEXT_HEIGHT = 2.5f;
	private static float PANEL_ALPHA = 0.5f;
	private static int DEFAULT_PANEL_WIDTH = 400;
	private static int DEFAULT_PANEL_HEIGHT = 200;
	private static int PANEL_THICKNESS_INCHES = 6;
	/**
	 * Converts texture pixels into model units, so the default 400 by 200 texture gives a panel
	 * about 33.33 by 16.67.
	 */
	public static float PIXELS_PER_INCH = 12.0f;
	
	private Ice2DLightShapeNode node2d;
	private InteractionEventReceiver interactionEventReceiver;
	private Point3d rayOrigin;
	private Vector3d rayDirection;
	/**
	 * Last ray hit in texture pixels, with the origin at the source component's top-left corner;
	 * executeRayClick truncates these values to ints.
	 */
	private double panelIntersectionX;
	private double panelIntersectionY;
	/**
	 * True only when the last computed hit fell inside the texture bounds; a ray that misses the
	 * plane leaves it unchanged.
	 */
	private boolean panelIntersecting = false;
	
	// 3D objects
	private TransformGroup panelGroup;
	private TextRectangle textRectangle;
	private TransformGroup tabGroup;
	private TransformGroup group;
	private TransformGroup intersectionSphereTransformGroup;
	private VirtualPanelRectangle panelRectangle;
	
	// panel Dimensions. These are for both the 3d and 2D mode.
	private float virtualWidth = 96.0f;
	private float virtualHeight = 48.0f;
	
	// Texture creation
	private boolean hasGeneratedGeometry = false;
	private JComponent textureSourceComponent;
	private BufferedImage panelBufferedImage;
	private Texture panelTexture;
	private int textureWidth = DEFAULT_PANEL_WIDTH;
	private int textureHeight = DEFAULT_PANEL_HEIGHT;
	
	/**
	 * Raised by setShouldPaint and cleared by the repaint thread, so several requests within one
	 * cooldown collapse into a single rebuild.
	 */
	private boolean shouldRepaint;
	private long lastRepaintTime = 0;
	
	/**
	 * A single adapter instance per window, so addComponentListener can find an earlier
	 * registration by identity and avoid adding it twice.
	 */
	ComponentAdapter componentAdapter = new VirtualWindowComponentAdapter();
	
	/**
	 * Wraps the resize in a Command so it runs through the console's command path, and hands it to
	 * the ICE event queue rather than running it on the caller's thread.
	 */
	private void flagModelChanges(boolean performSolve){	
		
		Command cmd = new Command(getSolution(), true) {
			
			@Override
			protected boolean doAction() throws CommandException {
				
				// The quad spans z from 0 to its height, so half the height puts the center point
				// at the panel's vertical middle.
				VirtualWindow.this.setGeometricCenterPointLocal(new Point3f(0, 0, virtualHeight/2));
				VirtualWindow.this.getAspect(IceModificationProvisoryAspect.class).setModified(true);
				
				// The optional solve re-enters solve(), which reads the new component size while
				// the model is still marked modified.
				if(performSolve && VirtualWindow.this.getSolution() != null){				
					VirtualWindow.this.getSolution().solve();
					VirtualWindow.this.getSolution().fireModelEvents();
				}
				return true;
			}
		};

		ICEEventQueue.scheduleEvent(
				new IceQueueExecutable("Resize Virtual Window") {

					@Override
					public void executeTask() {
						cmd.scheduleExecute(CommandModule.getIceConsole());
					}
				}
			);		
	}
	
	public VirtualWindow(String itemName, TypeObject type, OptionObject option) {
		super(itemName, type, option);
	}

	public Object clone() {
		VirtualWindow entCopy = new VirtualWindow(getId(), currentType, currentOption);
		return buildClone(entCopy);
	}

	public VirtualWindow buildClone(VirtualWindow entCopy) {
		super.buildClone(entCopy);
		// The copy mirrors the same component, and its own adapter instance is attached to that
		// component as well.
		entCopy.registerGUISourceComponent(textureSourceComponent);		
		
		return entCopy;
	}

	/**
	 * Only a modified window recomputes its size, mapping width to X, the fixed thickness of 6 to
	 * Y and height to Z before the base solve runs.
	 */
	public void solve() {
				
		if(isModified()) {
			modifyCurrentOption();			
			updateDimensions();
						
			setXDimension(this.virtualWidth);
			setYDimension(PANEL_THICKNESS_INCHES);
			setZDimension(this.virtualHeight);
		}
		super.solve();
	}

	/**
	 * The plan-view rectangle is centered on the origin and uses the X and Y extents, so it shows
	 * the panel's width by its thickness.
	 */
	public void draw2D(int mode, Ice2DContainer canvas, SolutionSetting ss) {
		
		if (isDirty(mode)) {						
			Object shape = null;
			Matrix4f basingMatrix = new Matrix4f();
			basingMatrix.setIdentity();
			
			Rectangle2D.Float rect =
					new Rectangle2D.Float(
							-getXDimension() / 2.0f,
							-getYDimension() / 2.0f,
							getXDimension(),
							getYDimension());
			
			// The node is built once and later only reshaped, which keeps its fill, opacity and
			// canvas membership across redraws.
			if (node2d == null) {
				node2d = new Ice2DLightShapeNode(
								getLayerName(),
								this,
								rect,
								Color.GRAY);
				node2d.setFillOpacity(0.75f);
				node2d.setPseudoMoveable(true);
				node2d.setFill(true);
			} else {
				node2d.setShape(rect);
			}			
			node2d.setManipulationMatrix(basingMatrix);
			
			// The node is added only when missing, because a reused node is usually still on the
			// canvas.
			if (!canvas.containsNode(node2d))
				canvas.add(node2d);
		}
		
		super.draw2D(mode, canvas, ss);
	}

	public Ice2DNode getIce2DNode() {
		return node2d;
	}
	
	/**
	 * Clearing the node makes the next dirty draw2D build a fresh one.
	 */
	public void destroy2DAsset() {
		super.destroy2DAsset();
		node2d = null;
	}
	
	@Override
	public void cutFromTree2D() {
		super.cutFromTree2D();
		if(node2d != null)
			node2d.removeFromParent();
	}
		
	@Override
	public void addedToTree() {
		super.addedToTree();
		
		// An existing explorer frame is reused; a new one is shown only when none exists, so a
		// window always has a source frame after being added.
		AttributeExplorerMainFrame mf = AttributeExplorerMainFrame.getInstance();
		if(mf == null){
			mf = AttributeExplorerMainFrame.showInstance(getSolution(),
					IceBoxApp.getMainPanel(),
					AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR,
					AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR,
					AttributeExplorerMode.AE_MODES.FINISH_EDITOR);				
			
		}
		
		registerGUISourceFrame(mf);
		registerInteractionReceivers();
		
		// registerGUISourceComponent has already attached the adapter, so the identity check in
		// addComponentListener makes this call a no-op.
		addComponentListener(textureSourceComponent);
		
		// Get added to the repaint queue
		VirtualPanelRepaintManager.registerVirtualWindow(this);
		// Each add starts a new thread, and that thread replaces any earlier one because the loop
		// runs only while it is the stored repaintThread.
		startRepaintThread();		
	}
	
	@Override
	public void cutFromTree() {
		super.cutFromTree();
		unregisterInteractionReceivers();
		removeComponentListener(textureSourceComponent);
		
		VirtualPanelRepaintManager.unregisterVirtualWindow(this);
		// This only clears the flag, so the thread ends after its current sleep.
		stopRepaintThread();
	}
	
	/**
	 * Adds the stored hit pixel to the component's screen location. For example, a component at
	 * (100, 50) and a hit at (30.7, 20.2) give the screen point (130, 70). The window is brought
	 * to front, the cursor is moved and a left click is optionally made.
	 */
	public void executeRayClick(boolean onlyIfIntersectingPanel, boolean performClick, boolean mouseRestore) {
		// When the check is off, the last stored coordinates are used even if they lie outside the
		// panel.
		if (onlyIfIntersectingPanel && !panelIntersecting)
			return;
		
		int mouseX = (int) panelIntersectionX;
		int mouseY = (int) panelIntersectionY;		
		
		if (textureSourceComponent == null)
			return;
		
		try {			
			// This throws if the component is not showing on screen; the catch below prints the
			// exception and skips the rest.
			Point gLoc = textureSourceComponent.getLocationOnScreen();
			int mScreenX = gLoc.x + mouseX; 
			int mScreenY = gLoc.y + mouseY;
			GraphicsDevice o_oldScreen;
			Point o_oldMouseLoc;
			
			// The pointer's device and location are captured before the move so the restore can
			// put the cursor back on its original screen.
			o_oldScreen = MouseInfo.getPointerInfo().getDevice();
			o_oldMouseLoc = MouseInfo.getPointerInfo().getLocation();		
				
			Container top = textureSourceComponent.getTopLevelAncestor();			
			if(top instanceof Window)
				((Window)top).toFront();
			
			Robot robot = new Robot();			
			robot.mouseMove(mScreenX, mScreenY);
			if (performClick) {
				robot.mousePress(InputEvent.BUTTON1_MASK);
				// Waiting between press and release lets the press be processed as its own event
				// before the release.
				robot.waitForIdle();
				robot.mouseRelease(InputEvent.BUTTON1_MASK);
			}
			
			if (mouseRestore) {
				Robot oldscreen_mouseSetter = new Robot(o_oldScreen);
				oldscreen_mouseSetter.mouseMove(o_oldMouseLoc.x, o_oldMouseLoc.y);
				oldscreen_mouseSetter.waitForIdle();
			}
			
			robot.waitForIdle();
			
			// With the flag false, the panel texture is refreshed so it shows the component's
			// state after the click.
			if(!REFLECT_CURSOR_MOVEMENT)
				updateGUITexture();
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void registerInteractionReceivers() {
		// Coordinate updates only refresh the hit point, while clicks refresh it and then click
		// only if the ray is inside the panel.
		interactionEventReceiver = new InteractionEventReceiver() {
			protected void onPointingRayClickReceived(PointingRayClickMessage msg) {
				updatePointingRay(msg.getRayOrigin(), msg.getRayDirection());
				executeRayClick(true, true, REFLECT_CURSOR_MOVEMENT);
			}
			
			protected void onPointingRayCoordinatesUpdateReceived(PointingRayCoordinatesUpdateMessage msg) {
				updatePointingRay(msg.getRayOrigin(), msg.getRayDirection());
			}
		};
		// These topic strings must match the ones in unregisterInteractionReceivers, or the
		// receiver stays subscribed after removal.
		InteractionEventBroadcaster.get().subscribe("Pointing Ray Coordinates Updated", interactionEventReceiver);
		InteractionEventBroadcaster.get().subscribe("Pointing Ray Clicked", interactionEventReceiver);		
	}
	
	private void unregisterInteractionReceivers() {
		InteractionEventBroadcaster.get().unsubscribe("Pointing Ray Coordinates Updated", interactionEventReceiver);
		InteractionEventBroadcaster.get().unsubscribe("Pointing Ray Clicked", interactionEventReceiver);
	}
	
	/**
	 * The ray is stored so that recalculatePointingRayIntersection can reuse it later, for example
	 * after a texture rebuild changes the pixel mapping.
	 */
	private Vector3d updatePointingRay(Point3d rayOrigin, Vector3d rayDirection) {
		this.rayOrigin = rayOrigin;
		this.rayDirection = rayDirection;
		return recalculatePointingRayIntersection();
	}
	
	/**
	 * Intersects the ray with the local plane y = 0, taken into world space, then takes the world
	 * hit back to local space and maps local x and z to pixels. Returns the world hit, or null if
	 * there is no ray or no intersection.
	 */
	private Vector3d recalculatePointingRayIntersection() {
		if(rayOrigin == null || rayDirection == null)
			return null;
		
		Plane3d pln = new Plane3d(new Vector3d(0,-1,0), 0);
		Matrix4f mtxToWorld = this.getEntWorldSpaceMatrix();
		Matrix4f mtxToLocal = new Matrix4f(mtxToWorld);		
		mtxToLocal.invert();
		
		pln = PolyhedronPlaneUtilities.transformPlane(pln, new Transform3D(mtxToWorld));		
		Vector3d retval = new Vector3d();
		double dist = pln.rayIntersectionParametric(rayOrigin, rayDirection, retval);
		
		// A NaN distance means there is no hit, so the method returns before the intersection
		// state and sphere are touched.
		if(Double.isNaN(dist))
			return null;
		
		Vector4f local_retval = new Vector4f((float)retval.x, (float)retval.y, (float)retval.z, 1);				
		mtxToLocal.transform(local_retval);
		
		// The previous state is kept so that sphere visibility is switched only on entering or
		// leaving the panel.
		boolean wasIntersecting = panelIntersecting;
		if (panelTexture != null)
		{
			// Note: 0,0 is top left, we need it to be bottom left
			panelIntersectionX = local_retval.x * PIXELS_PER_INCH + panelTexture.getWidth()/2;
			panelIntersectionY = (panelTexture.getHeight() - (local_retval.z * PIXELS_PER_INCH));		
			
			panelIntersecting = 
					(panelTexture != null)
					&& (panelIntersectionX >= 0 && panelIntersectionX < panelTexture.getWidth())
					&& (panelIntersectionY >= 0 && panelIntersectionY < panelTexture.getHeight());
		}
		
		if(intersectionSphereTransformGroup != null) {
			if(panelIntersecting) {
				if(!wasIntersecting)
					Utility3D.traverseSetSelectionNodesVisible(intersectionSphereTransformGroup, true);
				
				org.xith3d.scenegraph.Transform3D t = intersectionSphereTransformGroup.getTransform();
				// The sphere group sits in the same model group as the panel, so the local hit
				// places it on the panel surface.
				t.setTranslation(local_retval.x, local_retval.y, local_retval.z);
				intersectionSphereTransformGroup.setTransform(t);				
			} else {
				if(wasIntersecting)
					Utility3D.traverseSetSelectionNodesVisible(intersectionSphereTransformGroup, false);
			}								
		}
		
		return retval;		
	}
	
	/**
	 * A null frame registers a null component, which detaches the listener and makes
	 * updateGUITexture draw the placeholder.
	 */
	public void registerGUISourceFrame(JFrame windowSourceFrame) {
		JRootPane rootPane = null;
		if(windowSourceFrame != null)
			rootPane = windowSourceFrame.getRootPane();
		
		registerGUISourceComponent(rootPane);
	}
	
	public void registerGUISourceComponent(JComponent component) {
		// The adapter is detached from the old component first so that its resizes stop triggering
		// model changes.
		removeComponentListener(this.textureSourceComponent);
		this.textureSourceComponent = component;
		addComponentListener(this.textureSourceComponent);
	}
	
	private void removeComponentListener(JComponent window) {
		if(window != null && componentAdapter != null) {
			window.removeComponentListener(componentAdapter);
		}
	}
	
	private void addComponentListener(JComponent window) { 
		
		if(window != null) {			
			// Check to see if this listener is already added
			for(ComponentListener listener : window.getComponentListeners())
				if(listener == componentAdapter)
					return;
			
			window.addComponentListener(componentAdapter);
		}
	}
	
	/**
	 * The texture size falls back to 400 by 200 only without a source component, then is divided
	 * by PIXELS_PER_INCH. The method is synchronized because both solve and the repaint thread
	 * call it.
	 */
	public synchronized void updateDimensions() {
		
		textureWidth = DEFAULT_PANEL_WIDTH;
		textureHeight = DEFAULT_PANEL_HEIGHT;

		if(!REFLECT_CURSOR_MOVEMENT) {
			if(textureSourceComponent != null) {
				textureWidth = textureSourceComponent.getWidth();
				textureHeight = textureSourceComponent.getHeight();
			}
		}
		
		virtualWidth = textureWidth / PIXELS_PER_INCH;
		virtualHeight = textureHeight / PIXELS_PER_INCH;
	}
	
	/**
	 * Recreates the image and texture at the current component size, resizes the quad to match,
	 * queues a repaint and recomputes the hit, because the pixel mapping depends on the texture
	 * size.
	 */
	private synchronized void reinitializeGUITexture() {
		if (!hasGeneratedGeometry)
			return;
		
		updateDimensions();
		panelBufferedImage = new BufferedImage(
				textureWidth, 
				textureHeight, 
				BufferedImage.TYPE_INT_RGB);
		
		panelTexture =
			Texture2D.createDrawTexture(
				TextureFormat.RGB,
				textureWidth,
				textureHeight,
				true,
				false);
		
		panelRectangle.setSize(virtualWidth, virtualHeight);
		updateGUITexture();
		
		recalculatePointingRayIntersection();
	}
	
	private void updateGUITexture() {
		// Painting happens on the Swing event thread, and locking the window there keeps
		// reinitializeGUITexture from swapping the image or texture mid-paint.
		SwingUtilities.invokeLater( 
				new Runnable() {
					public void run() {
						synchronized (VirtualWindow.this) {
						if (textureSourceComponent != null){
							if(panelBufferedImage == null)
								return;
							
							textureSourceComponent.paint(panelBufferedImage.getGraphics());
						}
						else {
							// Without a component, a red placeholder 400 by 200 in size is drawn
							// with a notice, so a missing source is visible in the scene.
							Graphics g = panelBufferedImage.getGraphics();
							g.setColor(Color.RED);
							g.fill3DRect(0, 0, DEFAULT_PANEL_WIDTH, DEFAULT_PANEL_HEIGHT, true);
							g.setColor(Color.BLACK);
							g.drawString("No Component Attached", 10, 100);
						}
						
						((TextureImage2D)panelTexture.getImage(0)).setImageData(panelBufferedImage);
						
						// The quad is resized as well as retextured so that it matches the
						// dimensions the image was built for.
						if(panelRectangle != null) {
							panelRectangle.setTexture(panelTexture);
							panelRectangle.setSize(virtualWidth, virtualHeight);
						}
						
						updateGeometry();						
						}
					}
				});
	}
	
	/**
	 * Places the tab group at (-width/2, height/2, 0), which is (-16.67, 8.33, 0) for a 400 by 200
	 * texture. The tab is part of the model only when the cursor flag is true.
	 */
	private void updateGeometry() {
		if(!hasGeneratedGeometry)
			return;
		
		String title = "";
		if(!REFLECT_CURSOR_MOVEMENT) {
			if (textureSourceComponent != null){
				Container container = textureSourceComponent.getParent();
				if(container instanceof JFrame) {
					title = ((JFrame)container).getTitle();
				}
			}
		}
		
		org.xith3d.scenegraph.Transform3D tabGroupTransform = tabGroup.getTransform();
		tabGroupTransform.setTranslation(-virtualWidth / 2, virtualHeight / 2, 0);
		tabGroup.setTransform(tabGroupTransform);
	}
	
	/**
	 * Each call builds fresh nodes and replaces the stored references, so later texture and hit
	 * updates apply only to the most recent model.
	 */
	public Group get3DModel() {
		group = new TransformGroup();
		panelGroup = new TransformGroup();
		panelRectangle =
			new VirtualPanelRectangle(
				virtualWidth, 
				virtualHeight);

		if (panelTexture != null)
			panelRectangle.setTexture(panelTexture);

		Font font = new Font("Tahoma", Font.BOLD, 96);
		
		tabGroup = new TransformGroup();
		
		TransformGroup textRectTrans = new TransformGroup(PANEL_TAB_TEXT_OFFSET, 0, 0);
		
		textRectangle =
			TextRectangle.createFixedHeight(
				PANEL_TAB_TEXT_HEIGHT, 
				Rectangle.ZeroPointLocation.BOTTOM_LEFT, 
				0.1f, 
				"Properties", 
				Colorf.fromPool(0.5f, 0.5f, 1.0f),
				font,
				0);
		
		tabGroup.addChild(textRectTrans);
		textRectTrans.addChild(textRectangle);
		
		// A trapezoid tab 25 wide at the base and 2.5 high, with its top edge inset by the 2.0
		// bevel on each side.
		Quad tabQuad = new Quad(new org.openmali.vecmath2.Point3f[] { 
				new org.openmali.vecmath2.Point3f(0, 0, 0),
				new org.openmali.vecmath2.Point3f(PANEL_TAB_BEVEL, PANEL_TAB_HEIGHT, 0),
				new org.openmali.vecmath2.Point3f(PANEL_TAB_WIDTH - PANEL_TAB_BEVEL, PANEL_TAB_HEIGHT, 0),
				new org.openmali.vecmath2.Point3f(PANEL_TAB_WIDTH, 0, 0)
			}, Colorf.fromPool(0.25f, 0.25f, 0.5f));
		tabQuad.setAlpha(PANEL_ALPHA);
		
		tabGroup.addChild(tabQuad);
		
		intersectionSphereTransformGroup = new TransformGroup();
		Sphere interpointSphere =
			new Sphere(
				0f, 0f, 0f,
				1f, 8, 8,
				new Colorf(0.5f, 0.25f, 0.0f));
		intersectionSphereTransformGroup.addChild(interpointSphere);
				
		panelGroup.addChild(panelRectangle);
		
		if(REFLECT_CURSOR_MOVEMENT)
			group.addChild(tabGroup);		
		
		group.addChild(panelGroup);
		group.addChild(intersectionSphereTransformGroup);
				
		// The flag must be set before reinitializeGUITexture, which otherwise returns without
		// creating the texture.
		hasGeneratedGeometry = true;
		reinitializeGUITexture();
		
		return group;
	}
	
	/**
	 * A quad in the local XZ plane at y = 0, centered on x with its bottom edge at z = 0, and with
	 * all normals facing +Y. The v texture coordinate is 1 along the bottom edge and 0 along the
	 * top.
	 */
	public class VirtualPanelRectangle extends Shape3D {

		private float width;
		private float height;
		private QuadArray geomArray = new QuadArray(4);;
		
		public VirtualPanelRectangle(float width, float height){
			Appearance app = new Appearance();
			app.setColor(1.0f, 1.0f, 1.0f);
			PolygonAttributes polyAtts = 
				Ice3dAppearance.getNewOrExistingPolygonAttributes(
					PolygonAttributes.POLYGON_FILL,
	                PolygonAttributes.CULL_NONE,
                    0.0f);
			
			super.setAppearance(app);
			super.setGeometry(geomArray);
			
			setSize(width, height);
		}
		
		/**
		 * Rewrites the coordinates of the existing geometry array in place rather than creating a
		 * new one, so the Shape3D keeps the same geometry object.
		 */
		public void setSize(float width, float height) {
			
			this.width = width;
			this.height = height;
			
			Point3f panelVertices[] = { 
					new Point3f(-width / 2, 0, 0),
					new Point3f(width / 2, 0, 0),
					new Point3f(width / 2, 0, height),
					new Point3f(-width / 2, 0, height)
				};
			
			Vector3f panelNormals[] = { 
					new Vector3f(0, 1, 0),
					new Vector3f(0, 1, 0),
					new Vector3f(0, 1, 0),
					new Vector3f(0, 1, 0)
				};
			
			geomArray.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(panelVertices));
			geomArray.setNormals(0, MathLibraryConversions.toXithArrayVector3f(panelNormals));

			geomArray.setTextureCoordinate(0, 0, new float[] { 0, 1 });
			geomArray.setTextureCoordinate(0, 1, new float[] { 1, 1 });
			geomArray.setTextureCoordinate(0, 2, new float[] { 1, 0 });
			geomArray.setTextureCoordinate(0, 3, new float[] { 0, 0 });
		}

		/**
		 * Passes both the old and the new texture to SceneGraphTransmitter, so the change is
		 * propagated beyond the local appearance.
		 */
		public void setTexture(Texture texture){
			Texture oldTexture = getAppearance().getTexture();
			getAppearance().setTexture(texture);
			
			SceneGraphTransmitter.replaceTexture(
				this,
				0,
				(Texture2D)oldTexture, (Texture2D)texture,
				false);
		}
	}	
		
	public class VirtualWindowComponentAdapter extends ComponentAdapter {
		
		/**
		 * Every resize of the source component schedules a model change with a solve, which
		 * recomputes the panel's extents.
		 */
		public void componentResized(ComponentEvent e) {			
			flagModelChanges(true);
		}
		
	}
	
    public JComponent getTextureSourceComponent(){
    	return textureSourceComponent;
    }
    
    /**
     * Polls every cooldown period and rebuilds the texture only if a repaint was requested and
     * more than 200 ms have passed since the last rebuild.
     */
    public void startRepaintThread() {
    	repaintThreadIsRunning = true;
    	repaintThread = new Thread(new Runnable() {
			public void run() {
				while(repaintThreadIsRunning && repaintThread == Thread.currentThread()) {
					if(shouldRepaint) {
						long currentTime = System.currentTimeMillis();
						if(currentTime - lastRepaintTime > REPAINT_COOLDOWN_TIME) {							
							lastRepaintTime = currentTime;
							// The flag is cleared before the rebuild so that a request arriving
							// during it triggers another pass.
							shouldRepaint = false;
							reinitializeGUITexture();
						}
					}					
					try {
						Thread.sleep(REPAINT_COOLDOWN_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}				
			}
		});    
    	repaintThread.start();
    }
    
    public void stopRepaintThread() {
    	repaintThreadIsRunning = false;
    }
    
    /**
     * Only requests a rebuild; the repaint thread performs it on a later pass.
     */
    public void setShouldPaint() {
    	shouldRepaint = true;
    }
    
    /**
     * Volatile so the running loop sees the stop flag and thread replacement written from other
     * threads.
     */
    private volatile boolean repaintThreadIsRunning = false; 
    private volatile Thread repaintThread;    
}
