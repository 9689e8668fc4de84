/*
 * Turns on a floor component selection tool on the 2D canvas and turns it off again when ESC is
 * pressed. The constructor caches the panel's Render2D, and init then sets the shared static flag,
 * shows a status string and registers this object as a canvas listener. keyPressed undoes these
 * three steps on ESC. Every other listener callback is left empty, so while the mode is active
 * this class reacts only to ESC.
 */
package net.dalmedex.icecore.basemodule.baseclasses.floor.commands;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.events.Render2DEventListener;

/**
 * <p>
 * Title: EditFloorComponentsMode
 * </P>
 * <p>
 * Description: Floor component selection tool, left with ESC
 * </P>
 * 
 */
public class EditFloorComponentsMode implements
		Render2DEventListener {

	public EditFloorComponentsMode(IceBoxMainPanel main) {
		this.render2D = main.getRender2D();
	}

	/**
	 * Must be called after construction for the mode to start. If the panel had no Render2D,
	 * nothing happens and the flag stays false.
	 */
	public void init() {
		if (render2D != null) {
			FLOOR_COMPONENT_SELECTION = true;
			render2D.setStampableSolutionString("Current Tool - Floor Component Selection. Press ESC to exit");
			render2D.addEventListener(this);
		}
	}

	protected Render2D render2D;

	@Override
    public void paintComponent(Point3f p, Graphics2D g,	Transform3D viewTransform) {
	}

	@Override
    public void mouseDragged(MouseEvent evt) {
	}

	@Override
    public void mouseMoved(Point3f p, MouseEvent evt) {
	}

	@Override
    public void mouseClicked(Point3f p, MouseEvent evt) {
	}

	@Override
    public void mousePressed(Point3f p, MouseEvent evt) {
	}

	@Override
    public void mouseReleased(Point3f p, MouseEvent evt) {
	}

	@Override
    public void actionCanceled() {
		
	}

	
	@Override
    public void handleKeyPressedHeightChange(boolean modified) {
	}
	
	@Override
	public void boxSelectReleased(MouseEvent e, Rectangle2D r) {
	}
	
	@Override
	public void confirmMove(Point3f offset) {
	}
	
	@Override
	public void delete() {
		//object does not support this operation.
	}
	
	@Override
    public void keyPressed(KeyEvent evt) {
		// Reverses each step of init. Removing the listener ends key delivery, so a later ESC has
		// no effect until init runs again.
		if (KeyEvent.VK_ESCAPE == evt.getKeyCode()) {
			FLOOR_COMPONENT_SELECTION = false;
			render2D.removeEventListener(this);
			render2D.setStampableSolutionString(null);
		}
	}
	
	/**
	 * Shared by all instances rather than held per object. It is true from init until ESC is
	 * pressed.
	 */
	public static boolean FLOOR_COMPONENT_SELECTION = false;
}
