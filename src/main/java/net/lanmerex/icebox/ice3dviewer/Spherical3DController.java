/*
 * Acts as a draggable sphere handle in the 3D view that moves one end of a line held by an
 * ILinePaintable. setWorldLocation places the handle. While dragging, applyControl writes the
 * picked point into the line's start or end and snaps it. completeControl commits the change as a
 * command, and highlight swaps the handle between green and yellow.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.awt.event.MouseEvent;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.xith.TransformGroup;

import org.jagatoo.opengl.enums.TestFunction;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.TransparencyAttributes;
import org.xith3d.scenegraph.primitives.GeoSphere;

public class Spherical3DController extends TransformGroup implements Controller3D {
    private GeoSphere sphere = new GeoSphere(3.5f, 1, 2, true, 1);
    private Point3f worldLocation = new Point3f();
    private Transform3D sphereT = new Transform3D();
    private ILinePaintable controlClient = null;
    /**
     * Picks which end of the client's line this handle drives: true for the start point, false for
     * the end point.
     */
    private boolean startPoint = false;
    private Colorf normalColor = new Colorf(0,1f,0f);
    private Colorf highliteCOlor = new Colorf(1f,1f,0f);

    public Spherical3DController(ILinePaintable controlClient, boolean startPoint) {
        this.controlClient = controlClient;
        this.startPoint = startPoint;

        Appearance appearance = new Appearance();
        appearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0.0f));

        RenderingAttributes ra = Ice3dAppearance.getNewOrExistingRenderingAttributes(false,
                true, 0.0f, TestFunction.LESS_OR_EQUAL);

        ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(1f, 0f, 0f),
                ColoringAttributes.NICEST);

        LineAttributes la = new LineAttributes(15, LineAttributes.PATTERN_SOLID, false);
        la.setLineWidth(5.0f);
        TransparencyAttributes ta = Ice3dAppearance.getNewOrExistingTransparencyAttributes(.25f);

        appearance.setRenderingAttributes(ra);
        appearance.setColoringAttributes(ca);
        appearance.setLineAttributes(la);
        appearance.setTransparencyAttributes(ta);

        sphere.setAppearance(appearance);
        addChild(sphere);
        sphereT.setIdentity();
        sphereT.setTranslation(new Vector3f(0,0,0));
        sphere.setName("CTRL");
        this.setTransform(sphereT);

        // Colors the finished sphere with normalColor, the same color highlight(false) restores.
        Utility3D.traverseSetColor(this, normalColor);
    }

    @Override
    public void setWorldLocation (Point3f loc) {
        sphereT.setIdentity();
        sphereT.setTranslation(new Vector3f(loc.x, loc.z, -loc.y));
        this.setTransform(sphereT);
    }

    @Override
    public void applyControl (Point3f pt, Solution solution, MouseEvent e)  {
        if (startPoint)  {
            controlClient.getILine().setStartPoint(pt);
        }
        else  {
            controlClient.getILine().setEndPoint(pt);
        }
        controlClient.getILine().calculateSnap(solution, IceBoxMainPanel.snapState, true,
                IceBoxMainPanel.orthoState || e.isShiftDown(),
                e.isControlDown(), IceBoxMainPanel.gridState, 100f, false,
                false, true, 1f);
    }

    @Override
    public void applyControl (Ray ray) {
    }

    @Override
    public void completeControl (Solution solution) {
        if (IceBoxApp.confirmMode)  {
            controlClient.getILine().confirm(controlClient.getILine().getEndPoint(), null, startPoint);
        }

        CommandModule.getInstance().executeModifyILineCommand(solution, controlClient.getILine());
    }

    @Override
    public void highlight(boolean isOn) {
        if (isOn)  {
            Utility3D.traverseSetColor(this, highliteCOlor);
        }
        else  {
            Utility3D.traverseSetColor(this, normalColor);
        }
    }
}
