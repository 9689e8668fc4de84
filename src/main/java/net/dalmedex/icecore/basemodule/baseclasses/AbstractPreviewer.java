/*
 * Base for interactive previews that listen to a 2D renderer and may also use a 3D renderer. The
 * constructor registers the previewer with the 2D renderer and hides the 2D line painter. When a
 * 3D renderer is given, it also turns off the 3D preview switch and the render clock. destroy()
 * removes the listener and turns the clock back on, so it must be called when the preview ends.
 * Each event callback is an empty hook for subclasses.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Preview;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.userinteraction.Render2DCanvas;
import net.lanmerex.icebox.canvas3d.Render3DCanvas;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.util.LinePainter2D;
import net.dalmedex.icecore.basemodule.util.LinePainter3D;

public abstract class AbstractPreviewer implements Render2DEventListener, Preview {

    protected Render2D render2D;
    protected Render2DCanvas canvas;
    /**
     * The constructor replaces this with its argument, so this default instance is never the one
     * in use.
     */
    protected LinePainter2D painter = new LinePainter2D();

    protected Render3D render3D;
    protected Render3DCanvas canvas3D;
    /**
     * The default stays only when no 3D renderer is passed; otherwise the argument replaces it,
     * even when null.
     */
    protected LinePainter3D painter3D = new LinePainter3D();

    protected List<Point3f> pointsToPaint = new ArrayList<Point3f>();
    protected Solution mainSolution;

    protected ControlView3D controlView3D;

    public AbstractPreviewer(LinePainter2D painter, LinePainter3D painter3D, Render2D render2D, Render3D render3D, Solution solution, List<Point3f> pointsToPaint) {

        this.painter = painter;
        // The painter argument must be non-null here; the 2D lines start hidden.
        this.painter.set2DVisible(false);
        setRender2D(render2D);

        this.mainSolution = solution;

        // The render 3D can be null, so the 3D setup is skipped then
        if (render3D != null) {
            this.canvas3D = new Render3DCanvas(render3D);

            this.painter3D = painter3D;
            this.render3D = render3D;

            if (painter3D != null)
                painter3D.togglePreview3DSwitch(false);

            // The render clock stays off for the life of the preview, and destroy() turns it back
            // on.
            this.controlView3D = render3D.getControlView3D();
            if (controlView3D != null) {
                controlView3D.setDisableRenderClock(true);
            }
        }
        // The caller's list reference is stored, so points the caller adds later are seen by the
        // preview.
        this.pointsToPaint = pointsToPaint;
    }

    private void setRender2D(Render2D render2D) {
        this.render2D = render2D;
        this.canvas = new Render2DCanvas(render2D);
        // render2D must be non-null, or this call throws a NullPointerException.
        render2D.addEventListener(this);
    }

    @Override
    public void actionCanceled() {
    }

    @Override
    public void boxSelectReleased(MouseEvent event, Rectangle2D selection) {
    }

    @Override
    public void confirmMove(Point3f argTranslateToPoint) {
    }

    @Override
    public void delete() {
    }

    @Override
    public void handleKeyPressedHeightChange(boolean argTranslateUp) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void mouseClicked(Point3f translateToPoint, MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(Point3f translateToPoint, MouseEvent e) {
    }

    @Override
    public void mousePressed(Point3f translateToPoint, MouseEvent e) {
    }

    @Override
    public void mouseReleased(Point3f translateToPoint, MouseEvent e) {
    }

    @Override
    public void paintComponent(Point3f ptToPaint, Graphics2D g2d, Transform3D transform3d) {
    }

    @Override
    public void calculatePreview() {

    }

    @Override
    public void destroy() {
        render2D.removeEventListener(this);
        if (controlView3D != null) {
            controlView3D.setDisableRenderClock(false);
        }
    }

}
