/*
 * Draws a two-button context menu over the 3D canvas. One button runs the level-on-entity action
 * and the other runs the clockwise rotate-around action. showZoomToEntityUI builds the buttons on
 * first use and starts a five-second timer, and applyPostProcess then draws them in 2D mode on
 * each frame while the show flag is set. Hovering a button resets the timer, and once the timer
 * runs out the buttons fade, then are hidden and disabled. The mouse listeners pass canvas events
 * through hover, press and release checks and consume events that land on a control.
 */
package net.lanmerex.icebox.ice3dviewer;

import com.dalmedex.icebox.icecore.actions.LevelOnEntityAction;
import com.dalmedex.icebox.icecore.actions.RotateAroundEntityAction;
import com.sun.opengl.util.GLUT;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.media.opengl.GL;

import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.ui.gl.UIButton;
import net.dalmedex.ui.gl.UIFloatingHud;
import net.dalmedex.ui.gl.event.GLUIAction;
import net.dalmedex.ui.gl.manager.DimensionBounds;
import net.dalmedex.xith.util.GLStatesUtilities;

import org.apache.log4j.Logger;
import org.xith3d.render.CanvasPeer;
import org.xith3d.render.OpenGLProcess;
import org.xith3d.render.OpenGLStatesCache;
import org.xith3d.scenegraph.View;

public class Floating3DHud extends UIFloatingHud implements OpenGLProcess, MouseListener, MouseMotionListener {
	@SuppressWarnings("unused")
	private static Logger	logger = Logger.getLogger(Floating3DHud.class);
	/**
	 * Guards init so the buttons are created and added only once.
	 */
	private boolean			initialized;
	
	/** Used to hide or show the context menu buttons. */
	protected boolean		showingZoomToEntityButtons = false;
	/**
	 * Holds the wall-clock milliseconds of the last show or hover. drawZoomToEntityButtons
	 * compares the current time against it to choose between fading in and fading out.
	 */
	protected long			zoomToEntityButtonShowTime = 0;
	
	public LevelOnEntityAction levelOnSelectedEntity = new LevelOnEntityAction();
	public RotateAroundEntityAction rotateAroundClockwise = new RotateAroundEntityAction("Rotate 90 Around Selected", RotateAroundEntityAction.RotateAmount.CLOCKWISE90);
	
	protected UIButton
	levelbtn,rotateAroundBtn;
	
	
	/**
	 * Registering on the parent sends canvas mouse events through the hover checks below.
	 */
	public Floating3DHud( CanvasMouseListener parent ) {
		initialized = false;
                parent.addMouseListener(this);
                parent.addMouseMotionListener(this);
	}
	
	public void applyPostProcess(GL gl, OpenGLStatesCache oglStatesCache,
	                             CanvasPeer canvasPeer,
	                             View currentView)
	{
	    // All GL work is skipped while the menu is hidden. Shaders are cleared and 2D mode is set
	    // before drawing, and finishGlDraw runs after it. The render request keeps frames coming
	    // so the fade keeps advancing.
	    if(showingZoomToEntityButtons){
		clearShaders(gl, oglStatesCache);
	       	
		initGlDraw(gl, oglStatesCache);
		set2DMode(gl, Ice3d.ice3dClient.get3dCanvasWidth(), Ice3d.ice3dClient.get3dCanvasHeight());
		// Because the initialized flag guards it, calling init here as well as in
		// showZoomToEntityUI costs nothing after the first call.
		init(); //initialization happens once
		draw( gl, null );
		GLStatesUtilities.finishGlDraw(gl, oglStatesCache);
		ControlView3D.setNeedToRender();
              }
	}

	public int getSortingWeight() {
		return 1000;
	}

	public boolean isEnabled() {
		return true;
	}

	
	// listener functions

	public void mouseMoved(MouseEvent e) {
		if (checkHover(e.getX(), e.getY()))
			e.consume();
	}

	public void mouseClicked(MouseEvent e) {
		if (checkHover(e.getX(), e.getY()))
			e.consume();
	}

	public void mousePressed(MouseEvent e) {
		// Press and release are acted on only when the pointer is over a HUD control, and in that
		// case the event is marked consumed.
		if (checkHover(e.getX(), e.getY())) {
			checkPressed();
			e.consume();
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (checkHover(e.getX(), e.getY())) {
			checkReleased();
			e.consume();
		}
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
        
        /**
         * Use to show the context menu for an object.
         */
        public void showZoomToEntityUI( ){

		// init must run first because the buttons stay null until it builds them. The flag and
		// timestamp set next are what drawZoomToEntityButtons reads.
		init();
		ControlView3D.setNeedToRender();
		showingZoomToEntityButtons = true;
    zoomToEntityButtonShowTime = System.currentTimeMillis();
		levelbtn.setHidden(false);
		levelbtn.setEnabled(true);
		rotateAroundBtn.setHidden(false);
		rotateAroundBtn.setEnabled(true);
	}
	
	private void draw( GL glObj, GLUT glut ) {

		if(showingZoomToEntityButtons)
				drawZoomToEntityButtons(glObj);
	}
	
	private void init() {
		
		if ( !initialized ) {
			initialized = true;
        	// create the buttons
			
			
			BufferedImage rotateAroundBufferedImage = GuiUtilities.createBufferedImage( Path.IMAGES + "straighton.png" );
			BufferedImage clockWiseImage = GuiUtilities.createBufferedImage( Path.IMAGES + "rotate_clockwise.png" );
			
			DimensionBounds dbLZoomIn = new DimensionBounds( 0.03f, 0.9f, true );
			dbLZoomIn.setParent( null );			
			dbLZoomIn.setLeftSibling( null );
			dbLZoomIn.setHeights( 44.0f, false, 0 );
			dbLZoomIn.setWidths( 44.0f, false, 0 );
			dbLZoomIn.setAspect( 1.0f );
			dbLZoomIn.setUseXPercent( true );
			dbLZoomIn.setUseYPercent( true );
			dbLZoomIn.setMinX( 10.0f );
			dbLZoomIn.setMinY( 0.0f );
			
			levelbtn = new UIButton(dbLZoomIn, 0.0f, rotateAroundBufferedImage, rotateAroundBufferedImage, null, false);
			
			// The rotate button's bounds take the level button's bounds as parent, and y is in
			// absolute units (-58) rather than percent. Its position therefore follows the level
			// button.
			DimensionBounds clockwiseBounds = new DimensionBounds( 0.0f, -58.0f, true );
			clockwiseBounds.setParent( levelbtn.getBounds() );			
			clockwiseBounds.setLeftSibling( null );
			clockwiseBounds.setHeights( 44.0f, false, 0 );
			clockwiseBounds.setWidths( 44.0f, false, 0 );
			clockwiseBounds.setAspect( 1.0f );
			clockwiseBounds.setUseXPercent( true );
			clockwiseBounds.setUseYPercent( false );
			clockwiseBounds.setMinX( 0.0f );
			clockwiseBounds.setMinY( -58.0f );
			
			rotateAroundBtn = new UIButton(clockwiseBounds, 0.0f, clockWiseImage, clockWiseImage, null, false);		
	
	        // define the actions
			GLUIAction hoverShowAction = new GLUIAction() {
				public void doAction() {
					zoomToEntityButtonShowTime = System.currentTimeMillis();
				}
			};
			
			levelbtn.clickReleaseAction = new GLUIAction() {
				public void doAction() {
					levelOnSelectedEntity.actionPerformed(null);
				}
			};

			levelbtn.hoverAction = hoverShowAction;
			
			rotateAroundBtn.clickReleaseAction = new GLUIAction() {
				public void doAction() {
					rotateAroundClockwise.actionPerformed(null);
				}
			};
			
			rotateAroundBtn.hoverAction = hoverShowAction;
			
			add( levelbtn );
			add( rotateAroundBtn );
		}
	}
	
	private void drawZoomToEntityButtons(GL glObj)
	{
		// control fading and hiding the context menu buttons
		if (System.currentTimeMillis() - zoomToEntityButtonShowTime < 5000) {
			animateZoomToEntityOpacityTo(0.9f, 0.05f);
		} else {
			animateZoomToEntityOpacityTo(0.0f, 0.05f);
			if (levelbtn.getOpacity() <= 0.05f) {
				showingZoomToEntityButtons = false;
				levelbtn.setHidden(true);
				levelbtn.setEnabled(false);
				rotateAroundBtn.setHidden(true);
				rotateAroundBtn.setEnabled(false);
			}
		}
		levelbtn.draw(glObj, null);
		rotateAroundBtn.draw(glObj, null);
	}
	
	private void animateZoomToEntityOpacityTo(float endPosition, float speed) {
		levelbtn.animateOpacityTo(endPosition, speed);
		rotateAroundBtn.animateOpacityTo(endPosition, speed);
		
	}
        
        
}
