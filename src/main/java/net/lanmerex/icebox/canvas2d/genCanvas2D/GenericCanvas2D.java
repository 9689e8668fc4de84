/*
 * A Swing panel that draws a navigable view of a world-space grid, either as a flat grid with red,
 * green and blue axes or as a perspective grid on the y=0 plane around a wireframe cube, with two
 * pre-rendered caption buttons drawn on top. All drawing goes through Java 3D Transform3D fields.
 * calcViewTransform rebuilds those fields from viewPoint, viewTarget, viewUp, viewScale and the
 * panel size, and the draw methods only read them. The mouse, wheel and component handlers change
 * that camera state, call calcViewTransform and then repaint. Any new code that moves the camera
 * must follow the same order, or paint will use stale transforms. The perspective flag picks both
 * the transform branch and the grid method, so the two always agree.
 */
package net.lanmerex.icebox.canvas2d.genCanvas2D;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import javax.media.j3d.Transform3D;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

public class GenericCanvas2D extends JPanel implements
		MouseListener, MouseMotionListener, MouseWheelListener,
		ComponentListener {

	/**
	 * A caption button rendered once into an ARGB image in its constructor. Afterwards draw only
	 * copies that image to the stored position, so changing the look or caption means building a
	 * new instance.
	 */
	public class EXButton {

		private BufferedImage buttonImage = null;
		private Graphics2D buttonGraphics = null;
		private int width = 0;
		private int height = 0;
		private int xPosition = 0;
		private int yPosition = 0;
		private GradientPaint gradient1;
		private GradientPaint gradient2;
		private String caption;
		private Font buttonFont = new Font("Verdana", Font.PLAIN, 10);

		public EXButton(String buttonCaption, int boxWidth, int boxHeight) {

			// Variable Set & Initialization
			this.caption = buttonCaption;
			// Each of the 400 weights is 0.0025, which is 1/400. The 20x20 kernel therefore
			// averages its window and its weights sum to 1, so the blur spreads the shadow without
			// brightening or darkening it overall.
			float bluerMask[] = new float[400];
			for (int x = 0; x < 400; x++) {
				bluerMask[x] = 0.0025f;
			}
			float bluerMask2[][] = { { 0.12f, 0.12f, 0.12f, 0.25f, 0.12f,
					0.12f, 0.12f, 0.12f, 0.12f, 0.25f, 0.25f, 0.25f, 0.12f,
					0.12f, 0.12f, 0.25f, 0.5f, 0.5f, 0.5f, 0.25f, 0.12f, 0.25f,
					0.25f, 0.5f, 1.0f, 0.5f, 0.25f, 0.25f, 0.12f, 0.25f, 0.5f,
					0.5f, 0.5f, 0.25f, 0.12f, 0.12f, 0.12f, 0.25f, 0.25f,
					0.25f, 0.12f, 0.12f, 0.12f, 0.12f, 0.12f, 0.25f, 0.12f,
					0.12f, 0.12f }, { 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f, 0.1f,
					0.1f, 0.1f } };
			width = boxWidth;
			height = boxHeight;

			// Create the button image
			buttonImage = new BufferedImage(boxWidth, boxHeight,
					BufferedImage.TYPE_INT_ARGB);

			// Draw the flat rounded box
			BufferedImage flatRoundedBox = new BufferedImage(boxWidth,
					boxHeight, BufferedImage.TYPE_INT_ARGB);
			BufferedImage blurredBox = new BufferedImage(boxWidth, boxHeight,
					BufferedImage.TYPE_INT_ARGB);
			BufferedImage blurredBox2 = new BufferedImage(boxWidth, boxHeight,
					BufferedImage.TYPE_INT_ARGB);

			// The shadow shape is a black rounded rectangle inset 20 px on every side. For a
			// 150x50 button it spans x 20..130 and y 20..30, and a box 40 px or less in either
			// dimension leaves it with no area.
			Graphics graphics = flatRoundedBox.getGraphics();
			graphics.setColor(Color.BLACK);
			graphics.fillRoundRect(20, 20, this.width - 40, this.height - 40, 5,
					5);

			// Blur the flat rounded box
			Kernel kernel = new Kernel(20, 20, bluerMask);
			// A ConvolveOp built without hints uses zero-fill edges, so destination pixels where
			// the 20x20 kernel overhangs the image border stay transparent black. The 20 px inset
			// keeps the shape clear of that band.
			ConvolveOp convolver = new ConvolveOp(kernel);
			convolver.filter(flatRoundedBox, blurredBox);

			// Fill the button image with blurred box
			buttonGraphics = (Graphics2D) buttonImage.getGraphics();
			buttonGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			// Drawing the blurred copy 2 px right and down offsets the shadow from the face. It
			// must come before the face so the face paints over it.
			buttonGraphics.drawImage(blurredBox, 2, 2, null);

			// Create the gradients
			gradient1 = new GradientPaint(0, 0, new Color(0.2f, 0.2f, 0.8f), 0,
					boxHeight, new Color(0.6f, 0.6f, 1f), false);
			gradient2 = new GradientPaint(0, 0, new Color(0.2f, 0.2f, 0.8f),
					boxWidth, 0, new Color(0.6f, 0.6f, 1f), true);

			// Draw the rounded box
			buttonGraphics.setPaint(gradient1);
			// The face uses gradient1, which runs from the darker blue at y=0 to the lighter blue
			// at y=boxHeight. For a 150x50 button the face covers x 7..133 and y 7..33, over the
			// middle of the shadow.
			buttonGraphics.fillRoundRect(7, 7, this.width - 24, this.height - 24,
					6, 6);

			// Draw the caption
			buttonGraphics.setColor(Color.CYAN);
			buttonGraphics.setFont(buttonFont);
			// drawString takes y as the text baseline, so the caption sits with its baseline at
			// half the box height (25 for a 50 px box) and its left edge 15 px in.
			buttonGraphics.drawString(buttonCaption, 15, boxHeight / 2);
			buttonGraphics.drawString(buttonCaption, 15, boxHeight / 2);
		}// end constructor

		/**
		 * Sets the top-left corner where draw places the whole image, shadow margin included, in
		 * the coordinates of the Graphics that draw receives.
		 */
		public void setPosition(int newX, int newY){
			xPosition = newX;
			yPosition = newY;
		}//end setPosition

		// Draw the button 
		public void draw(Graphics graphics){
			((Graphics2D)graphics).drawImage(this.buttonImage, this.xPosition, this.yPosition, null);
		}// end draw()

	}//end EX Button class

	private Matrix4f viewTranslateMtrx = new Matrix4f();
	private Matrix4f viewScaleMtrx = new Matrix4f();
	private Matrix4f viewRotXMtrx = new Matrix4f();
	private Matrix4f viewRotZMtrx = new Matrix4f();
	private Matrix4f viewRotYMtrx = new Matrix4f();
	private Matrix4f viewTransformMtrx = new Matrix4f();
	private Matrix4f viewTransformInverseMtrx = new Matrix4f();

	// Pan and zoom variables
	private Vector3f panVector = new Vector3f();

	private Vector3f rotateVector = new Vector3f(3.14f, 0f, 0f);

	/**
	 * Pixels per world unit in the parallel view. The wheel multiplies or divides it by 0.89, and
	 * drag panning divides pixel deltas by it so pans match the zoom.
	 */
	private float viewScale = 1f;
	private float viewAngleIncr = 0.003925f;

	/**
	 * These feed lookAt. With the eye one unit up +z from the origin and up along +y, the parallel
	 * view looks straight down onto the z=0 grid with world x to the right.
	 */
	private Point3d viewPoint = new Point3d(0, 0, 1);
	private Point3d viewTarget = new Point3d(0, 0, 0);
	private Vector3d viewUp = new Vector3d(0, 1, 0);

	// Points and vectors
	private Point3f p1 = new Point3f(-10, -10, -10);
	/**
	 * With p1 these are the eight corners of a 20-unit cube centred on the origin. p1..p4 share
	 * z=-10 and p5..p8 share z=10, and drawPerspGrid relies on that order when it joins corner n
	 * to n+1 and n to n+4.
	 */
	private Point3f p2 = new Point3f(10, -10, -10);
	private Point3f p3 = new Point3f(10, 10, -10);
	private Point3f p4 = new Point3f(-10, 10, -10);
	private Point3f p5 = new Point3f(-10, -10, 10);
	private Point3f p6 = new Point3f(10, -10, 10);
	private Point3f p7 = new Point3f(10, 10, 10);
	private Point3f p8 = new Point3f(-10, 10, 10);

	// Mouse point vars
	private Point3f mouseScreenPt = new Point3f();
	private Point3f mouseWorldPt = new Point3f();
	private Point3f mousePressedWorldPt = new Point3f();
	private Point3f mousePressedScreenPt = new Point3f();
	private Point3f mouseDraggedWorldPt = new Point3f();
	private Point3f mouseDraggedScreenPt = new Point3f();
	/**
	 * The Old copies hold the previous drag position, so each drag event yields only the movement
	 * since the last event.
	 */
	private Point3f mouseDraggedWorldPtOld = new Point3f();
	private Point3f mouseDraggedScreenPtOld = new Point3f();

	// Transform variables
	private Transform3D cameraTransform = new Transform3D();
	private Transform3D cameraTransformInverse = new Transform3D();
	/**
	 * Rebuilt only in the parallel branch, as screenTransform times cameraTransform. It is the
	 * single matrix drawParallelGrid uses.
	 */
	private Transform3D finalCameraTransform = new Transform3D();
	/**
	 * Used only on the perspective path, where a point passes through cameraTransform, then this,
	 * then a divide by w, then screenTransform.
	 */
	private Transform3D cameraFrustumTransform = new Transform3D();
	private Transform3D screenScale = new Transform3D();
	private Transform3D screenTranslation = new Transform3D();
	private Transform3D screenTransform = new Transform3D();

	// Flags & settings
	private boolean mouseOneDown = false;
	/**
	 * Each flag is set on press and cleared on release of its own button. Button 2 pans, button 3
	 * moves the eye, and either one shows the centre crosshair.
	 */
	private boolean mouseTwoDown = false;
	private boolean mouseThreeDown = false;
	/**
	 * false selects lookAt plus screen scaling and drawParallelGrid; true selects the frustum path
	 * and drawPerspGrid.
	 */
	private boolean perspective = false;
	private boolean drawFocalPoint = false;

	//Buttons
	private EXButton resetViewButton = new EXButton("Reset View", 150, 50);
	private EXButton someOtherButton = new EXButton("Some Other Button", 150, 50);
	
	/**
	 * Registers the panel as its own listener for all four event kinds, then builds the first
	 * transforms. At this point getWidth and getHeight are 0, so the screen translation stays at
	 * zero until componentResized or componentShown recomputes it with the real size.
	 */
	public GenericCanvas2D(){

		this.addMouseMotionListener(this);
		this.addMouseListener(this);
		this.addMouseWheelListener(this);
		this.addComponentListener(this);
		calcViewTransform();		

		//Set button positions
		resetViewButton.setPosition(0, 0);
		someOtherButton.setPosition(0, 30);
		
	}//end constructor

	/**
	 * Paints back to front: background, grid, optional crosshair, then the buttons last so they
	 * stay on top. It only reads the transforms and changes no camera state.
	 */
	@Override
	public void paint(Graphics graphics) {

		// Draw background
		graphics.setColor(Color.DARK_GRAY);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());

		// Draw the grid
		drawGrid(graphics);

		//Draw the screen focal point
		if (mouseThreeDown || mouseTwoDown)
			drawScreenFocalPoint(graphics);

		//Draw the buttons
		resetViewButton.draw(graphics);
		someOtherButton.draw(graphics);
		
	}// end paint()

	/**
	 * The light gray set here colours the parallel grid lines, while the perspective path sets its
	 * own colours.
	 */
	private void drawGrid(Graphics graphics) {
		
		// Draw the grid
		graphics.setColor(Color.LIGHT_GRAY);		
				
		if(perspective){
			drawPerspGrid(graphics);
		}else{
			drawParallelGrid(graphics);
		}
				
	}//end drawGrid()

	// Calculate the view matrix
	private void calcViewTransform() {
			
		// Reset viewing transform.
		cameraTransform.setIdentity();
		// Every transform is reset first because mul multiplies into the current value and this
		// method runs on each drag, wheel and resize. Without the reset the products would pile
		// up.
		finalCameraTransform.setIdentity();
		cameraFrustumTransform.setIdentity();
		screenTransform.setIdentity();
		screenScale.setIdentity();
		screenTranslation.setIdentity();
		
		// Create the screen transform
		screenScale.setScale(new Vector3d(1, -1, 1));
		screenTranslation.setTranslation(new Vector3d(this.getWidth() / 2,
				-this.getHeight() / 2, 0));
		// Transform3D.mul(t) sets this to this*t, so screenTransform is
		// scale(1,-1,1)*translation(w/2,-h/2), mapping (x,y) to (x+w/2, h/2-y). For an 800x600
		// panel the origin lands at pixel (400,300) and (0,100) at (400,200), so world y points up
		// on screen.
		screenTransform.mul(screenScale);
		screenTransform.mul(screenTranslation);				
		
		//Create the camera transform
		if (perspective) {
			
			// Create frustum transform
			cameraFrustumTransform.perspective(0.0065f,
					0.95f, 0, 100);
			// In this branch finalCameraTransform stays identity and viewScale is not applied.
			// drawPerspGrid chains cameraTransform, cameraFrustumTransform and screenTransform
			// itself.
			cameraTransform.lookAt(viewPoint, viewTarget, viewUp);

		}else{
			cameraTransform.lookAt(viewPoint, viewTarget, viewUp);
			// Replaces the scale component of screenTransform with viewScale while its translation
			// stays, so zoom happens about the panel centre.
			screenTransform.setScale(viewScale);

			// Calculate final camera transform
			// Camera transformation sequence is screen transform * camera
			// transform
			finalCameraTransform.mul(screenTransform);
			// Applied right to left, the product maps a point through the camera first and the
			// screen mapping second.
			finalCameraTransform.mul(cameraTransform);
		}
				
	}//end calcViewTransform()
	
	/**
	 * Builds an 800x600 window holding one canvas. Once the frame lays out and shows the panel,
	 * the component events recompute the transforms for its real size.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new GenericCanvas2D());
		frame.setSize(800, 600);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Records the press position and which button went down. For buttons 2 and 3 both drag points
	 * are seeded with the press position, so the first drag delta is measured from the press and
	 * not from an earlier drag.
	 */
	@Override
	public void mousePressed(MouseEvent mouseEvent) {

		// Read mouse point
		mousePressedScreenPt.x = mouseEvent.getX();
		mousePressedScreenPt.y = mouseEvent.getY();

		// Map mouse point to 3D point
		mousePressedWorldPt = new Point3f(mousePressedScreenPt);
		viewTransformMtrx.transform(mousePressedWorldPt);

		if (mouseEvent.getButton() == MouseEvent.BUTTON1)
			mouseOneDown = true;
		if (mouseEvent.getButton() == MouseEvent.BUTTON2) {
			mouseTwoDown = true;
			mouseDraggedScreenPt.set(mousePressedScreenPt);
			mouseDraggedScreenPtOld.set(mousePressedScreenPt);
		}
		if (mouseEvent.getButton() == MouseEvent.BUTTON3) {
			mouseThreeDown = true;
			mouseDraggedScreenPt.set(mousePressedScreenPt);
			mouseDraggedScreenPtOld.set(mousePressedScreenPt);
		}//end if 

	}//end mousePressed()

	/**
	 * Clears only the released button's flag, so with two buttons held, releasing one leaves the
	 * other active.
	 */
	@Override
	public void mouseReleased(MouseEvent mouseEvent) {

		if (mouseEvent.getButton() == MouseEvent.BUTTON1)
			mouseOneDown = false;
		if (mouseEvent.getButton() == MouseEvent.BUTTON2)
			mouseTwoDown = false;
		if (mouseEvent.getButton() == MouseEvent.BUTTON3)
			mouseThreeDown = false;

	}//end mouseReleased

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent mouseEvent) {

		// Read mouse point
		mouseDraggedScreenPt.x = mouseEvent.getX();
		mouseDraggedScreenPt.y = mouseEvent.getY();

		// Map mouse point to 3D point
		mouseDraggedWorldPt = new Point3f(mouseDraggedScreenPt);

		// Panning shifts eye and target by the same amount, so the view direction does not change.
		// Pixel deltas are divided by viewScale to get world units: a 50 px drag at viewScale 2
		// moves both by 25 units, which at that scale is 50 px again. y is added because screen y
		// grows downward while world y is flipped upward.
		if(mouseTwoDown){
			
			float dx = (mouseDraggedScreenPt.x - mouseDraggedScreenPtOld.x)/viewScale;
			float dy = (mouseDraggedScreenPt.y - mouseDraggedScreenPtOld.y)/viewScale;

			viewPoint.set(viewPoint.x - dx, viewPoint.y + dy,
					viewPoint.z);
			viewTarget.set(viewTarget.x - dx, viewTarget.y + dy,
					viewTarget.z);
		}//end if
		// Only the eye moves while the target stays put, so lookAt turns the view direction. The
		// 0.001 factor makes this slow: a 100 px drag at viewScale 1 moves the eye 0.1 units,
		// against its starting distance of 1. With buttons 2 and 3 both held, both blocks run on
		// the same delta.
		if(mouseThreeDown){
			
			float dx = (mouseDraggedScreenPt.x - mouseDraggedScreenPtOld.x)*0.001f/viewScale;
			float dy = (mouseDraggedScreenPt.y - mouseDraggedScreenPtOld.y)*0.001f/viewScale;
			
			viewPoint.set(viewPoint.x + dx, viewPoint.y + dy,
					viewPoint.z);
		}//end if
		
		calcViewTransform();

		// The transform is rebuilt before this update and before repaint. The next paint therefore
		// sees the moved camera, and the next drag measures from this event.
		mouseDraggedScreenPtOld.set(mouseDraggedScreenPt);
		this.repaint();

	}//end mouseDragged()

	@Override
	public void mouseMoved(MouseEvent mouseEvent) {

		// Read raw screen coord.
		mouseScreenPt.x = mouseEvent.getX();
		mouseScreenPt.y = mouseEvent.getY();

		// Get world coord.
		mouseWorldPt = new Point3f(mouseScreenPt);
		viewTransformInverseMtrx.transform(mouseWorldPt);

		// Repaint
		this.repaint();

	}//end mouseMoved()

	// Do Zooming
	@Override
	public void mouseWheelMoved(MouseWheelEvent mouseEvent) {

		// A positive rotation zooms out, by 0.89, and a negative one zooms in by 1/0.89,
		// about 1.124, so one notch each way restores the scale.
		if (mouseEvent.getWheelRotation() > 0)
			viewScale *= 0.89f;
		else if (mouseEvent.getWheelRotation() < 0)
			viewScale /= 0.89f;

		// Update view
		calcViewTransform();
		this.repaint();
	}

	/**
	 * Draws 101 lines each way, every 100 world units from -5000 to 5000 on the z=0 plane. Both
	 * ends of each line go through finalCameraTransform and are truncated to int pixels.
	 */
	private void drawParallelGrid(Graphics graphics){
	
		Point3f x1 = new Point3f();
		Point3f x2 = new Point3f();
		for (int i = -5000; i <= 5000; i = i + 100) {

			// transform overwrites x1 and x2 in place, so both ends must be set again on every
			// pass before transforming.
			x1.set(i, -5000, 0);
			x2.set(i, 5000, 0);
			
			finalCameraTransform.transform(x1);
			finalCameraTransform.transform(x2);
			
			graphics.drawLine((int) x1.x, (int) x1.y, (int) x2.x, (int) x2.y);
		}//end for 

		for (int i = -5000; i <= 5000; i = i + 100) {
			x1.set(-5000, i, 0);
			x2.set(5000, i, 0);
			
			finalCameraTransform.transform(x1);
			finalCameraTransform.transform(x2);
			
			graphics.drawLine((int) x1.x, (int) x1.y, (int) x2.x, (int) x2.y);
		}//end for
		
		// Draw world axis
		Point3f o = new Point3f();
		// Each axis is 100 units long, one grid cell, which is 100 px at viewScale 1. While eye
		// and target are lined up along z, the z axis end projects onto the origin; button 3 drags
		// tilt it into view.
		Point3f x = new Point3f(100, 0, 0);
		Point3f y = new Point3f(0, 100, 0);
		Point3f z = new Point3f(0, 0, 100);
		
		finalCameraTransform.transform(o);
		finalCameraTransform.transform(x);
		finalCameraTransform.transform(y);
		finalCameraTransform.transform(z);

		graphics.setColor(Color.RED);
		graphics.drawLine((int) o.x, (int) o.y, (int) x.x, (int) x.y);
		graphics.drawString("x", (int) x.x, (int) x.y);

		graphics.setColor(Color.GREEN);
		graphics.drawLine((int) o.x, (int) o.y, (int) y.x, (int) y.y);
		graphics.drawString("y", (int) y.x, (int) y.y);

		graphics.setColor(Color.BLUE);
		graphics.drawLine((int) o.x, (int) o.y, (int) z.x, (int) z.y);
		graphics.drawString("z", (int) z.x, (int) z.y);
		
		graphics.setColor(Color.YELLOW);
		
	}//end drawParallelGrid()
		
	/**
	 * Projects the cube corners and a floor grid through camera, frustum, divide by w and screen
	 * transforms. Corners are lifted to homogeneous form with w=1 so the frustum transform can
	 * produce the w used in the divide.
	 */
	private void drawPerspGrid(Graphics graphics){
		
		// Transform points
		Vector4f p1w4 = new Vector4f(p1.x, p1.y, p1.z, 1f);
		Vector4f p2w4 = new Vector4f(p2.x, p2.y, p2.z, 1f);
		Vector4f p3w4 = new Vector4f(p3.x, p3.y, p3.z, 1f);
		Vector4f p4w4 = new Vector4f(p4.x, p4.y, p4.z, 1f);
		Vector4f p5w4 = new Vector4f(p5.x, p5.y, p5.z, 1f);
		Vector4f p6w4 = new Vector4f(p6.x, p6.y, p6.z, 1f);
		Vector4f p7w4 = new Vector4f(p7.x, p7.y, p7.z,1f);
		Vector4f p8w4 = new Vector4f(p8.x, p8.y, p8.z,1f);

		// Apply the camera transform, then the frustum transform
		cameraTransform.transform(p1w4);
		cameraTransform.transform(p2w4);
		cameraTransform.transform(p3w4);
		cameraTransform.transform(p4w4);
		cameraTransform.transform(p5w4);
		cameraTransform.transform(p6w4);
		cameraTransform.transform(p7w4);
		cameraTransform.transform(p8w4);

		cameraFrustumTransform.transform(p1w4);
		cameraFrustumTransform.transform(p2w4);
		cameraFrustumTransform.transform(p3w4);
		cameraFrustumTransform.transform(p4w4);
		cameraFrustumTransform.transform(p5w4);
		cameraFrustumTransform.transform(p6w4);
		cameraFrustumTransform.transform(p7w4);
		cameraFrustumTransform.transform(p8w4);

		// Convert from Vector4f to Point3f 
		Point3f p1x = new Point3f(p1w4.x / p1w4.w, p1w4.y / p1w4.w, p1w4.z / p1w4.w);
		// Dividing x, y and z by w is the perspective divide. It turns the projected coordinates
		// into normalized ones before screenTransform maps them to pixels.
		Point3f p2x = new Point3f(p2w4.x / p2w4.w, p2w4.y / p2w4.w, p2w4.z / p2w4.w);
		Point3f p3x = new Point3f(p3w4.x / p3w4.w, p3w4.y / p3w4.w, p3w4.z / p3w4.w);
		Point3f p4x = new Point3f(p4w4.x / p4w4.w, p4w4.y / p4w4.w, p4w4.z / p4w4.w);
		Point3f p5x = new Point3f(p5w4.x / p5w4.w, p5w4.y / p5w4.w, p5w4.z / p5w4.w);
		Point3f p6x = new Point3f(p6w4.x / p6w4.w, p6w4.y / p6w4.w, p6w4.z / p6w4.w);
		Point3f p7x = new Point3f(p7w4.x / p7w4.w, p7w4.y / p7w4.w, p7w4.z / p7w4.w);
		Point3f p8x = new Point3f(p8w4.x / p8w4.w, p8w4.y / p8w4.w, p8w4.z / p8w4.w);

		screenTransform.transform(p1x);
		screenTransform.transform(p2x);
		screenTransform.transform(p3x);
		screenTransform.transform(p4x);
		screenTransform.transform(p5x);
		screenTransform.transform(p6x);
		screenTransform.transform(p7x);
		screenTransform.transform(p8x);

		// Draw box
		graphics.setColor(Color.ORANGE);
		// Each corner is a 4x4 dot centred on its projected pixel, hence the -2 offsets.
		graphics.fillOval((int) p1x.x - 2, (int) p1x.y - 2, 4, 4);
		graphics.fillOval((int) p2x.x - 2, (int) p2x.y - 2, 4, 4);
		graphics.fillOval((int) p3x.x - 2, (int) p3x.y - 2, 4, 4);
		graphics.fillOval((int) p4x.x - 2, (int) p4x.y - 2, 4, 4);
		graphics.fillOval((int) p5x.x - 2, (int) p5x.y - 2, 4, 4);
		graphics.fillOval((int) p6x.x - 2, (int) p6x.y - 2, 4, 4);
		graphics.fillOval((int) p7x.x - 2, (int) p7x.y - 2, 4, 4);
		graphics.fillOval((int) p8x.x - 2, (int) p8x.y - 2, 4, 4);

		// Front square
		graphics.drawLine((int) p1x.x, (int) p1x.y, (int) p2x.x, (int) p2x.y);
		graphics.drawLine((int) p2x.x, (int) p2x.y, (int) p3x.x, (int) p3x.y);
		graphics.drawLine((int) p3x.x, (int) p3x.y, (int) p4x.x, (int) p4x.y);
		graphics.drawLine((int) p1x.x, (int) p1x.y, (int) p4x.x, (int) p4x.y);

		// Siding lines
		graphics.drawLine((int) p1x.x, (int) p1x.y, (int) p5x.x, (int) p5x.y);
		// Corner n joins corner n+4, which has the same x and y on the opposite z face.
		graphics.drawLine((int) p2x.x, (int) p2x.y, (int) p6x.x, (int) p6x.y);
		graphics.drawLine((int) p3x.x, (int) p3x.y, (int) p7x.x, (int) p7x.y);
		graphics.drawLine((int) p4x.x, (int) p4x.y, (int) p8x.x, (int) p8x.y);

		// Back square
		graphics.drawLine((int) p5x.x, (int) p5x.y, (int) p6x.x, (int) p6x.y);
		graphics.drawLine((int) p6x.x, (int) p6x.y, (int) p7x.x, (int) p7x.y);
		graphics.drawLine((int) p7x.x, (int) p7x.y, (int) p8x.x, (int) p8x.y);
		graphics.drawLine((int) p8x.x, (int) p8x.y, (int) p5x.x, (int) p5x.y);

		// Temporary points
		Point3f pOne = new Point3f();
		Point3f pTwo = new Point3f();
		Vector4f vOne = new Vector4f();
		Vector4f vTwo = new Vector4f();

		//Draw lines
		graphics.setColor(Color.GRAY);
		
		// 101 lines each way, one unit apart from -50 to 50. They lie on the y=0 plane, unlike the
		// parallel grid on z=0.
		for (int i = -50; i <= 50; i++) {
			vOne.set(i, 0, -50, 1);
			vTwo.set(i, 0, 50, 1);

			cameraTransform.transform(vOne);
			cameraTransform.transform(vTwo);

			cameraFrustumTransform.transform(vOne);
			cameraFrustumTransform.transform(vTwo);

			// Only draw lines whose ends are in front of the camera
			if (vTwo.w > 0 && vOne.w > 0) {
				pOne.set(vOne.x / vOne.w, vOne.y / vOne.w, vOne.z / vOne.w);
				pTwo.set(vTwo.x / vTwo.w, vTwo.y / vTwo.w, vTwo.z / vTwo.w);

				screenTransform.transform(pOne);
				screenTransform.transform(pTwo);

				graphics.drawLine((int) pOne.x, (int) pOne.y, (int) pTwo.x,
						(int) pTwo.y);
			}//end if
		}//end for

		// Same steps as the loop above, for lines of constant z. A line is skipped whole when
		// either end has w<=0, which also keeps the divide away from zero.
		for (int i = -50; i <= 50; i++) {
			vOne.set(-50, 0, i, 1);
			vTwo.set(50, 0, i, 1);

			cameraTransform.transform(vOne);
			cameraTransform.transform(vTwo);

			cameraFrustumTransform.transform(vOne);
			cameraFrustumTransform.transform(vTwo);

			if (vTwo.w > 0 && vOne.w > 0) {
				pOne.set(vOne.x / vOne.w, vOne.y / vOne.w, vOne.z / vOne.w);
				pTwo.set(vTwo.x / vTwo.w, vTwo.y / vTwo.w, vTwo.z / vTwo.w);

				screenTransform.transform(pOne);
				screenTransform.transform(pTwo);

				graphics.drawLine((int) pOne.x, (int) pOne.y, (int) pTwo.x,
						(int) pTwo.y);
			}//end if
		}//end for
		
	}//end drawPerspGrid
	
	/**
	 * Marks the panel centre with a 4x4 dot plus a full-width and a full-height line. viewHeight
	 * holds the width and viewWidth the height, so p is (width/2, height/2).
	 */
	private void drawScreenFocalPoint(Graphics graphics){
		
		int viewHeight = this.getWidth();
		int viewWidth = this.getHeight();
		
		//Get the view focal point
		Point3f p = new Point3f(viewHeight/2, viewWidth/2, 0);
		graphics.setColor(Color.YELLOW);
		graphics.fillOval((int)p.x - 2, (int)p.y - 2, 4, 4);
		graphics.drawLine(0, (int)p.y, viewHeight, (int)p.y);
		graphics.drawLine((int)p.x, 0,(int) p.x, viewWidth);
		
	}//end drawScreenFocalPoint
	
	/**
	 * Recomputes because the screen translation centres the view on the current width and height.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		calcViewTransform();
	}//end componentResized()

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * Same reason as componentResized; the constructor built the transforms while the size was
	 * still zero.
	 */
	@Override
	public void componentShown(ComponentEvent e) {
		calcViewTransform();
	}//end componentShown

	@Override
	public void componentHidden(ComponentEvent e) {
	}
	
}//end GenericCanvas2D Class
