package net.dalmedex.icebox.socket.server;

import event.EventObject;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.ice3dviewer.Billboard3D;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.IceViews;
import net.lanmerex.icelib.main.commandmodules.ShowEntityInAllViewsCommand;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.listeners.IceListener;
import net.dalmedex.icebox.socket.server.utilities.PIMWarning;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;

/**
 *  * @docgen class PIMManager - Handles receiving EventObjects and correctly displaying information. 
 *
 */

// Re-added to the current solution's tree whenever it has no solution, which is why we check before using it.
public class PIMManager extends TransformableEntity implements IceListener {
    private static Logger logger = Logger.getLogger(PIMManager.class);
    private static final long serialVersionUID = -1397803021590127844L;
    private HashMap<EntityObject, EventObject> entities;
    private static PIMManager manager;
    private HashMap<EntityObject, Vector<Billboard3D>> billboards = new HashMap<EntityObject, Vector<Billboard3D>>();

    public static PIMManager getPIMManager() {
        if (manager == null) {
            IceApp.getCurrentSolution();
            manager = new PIMManager("PIM Manager", Solution.getWorldTypes().get("PIM_Manager_Type"));
        }
        
        if (manager.getSolution() == null) {
            if (manager.getParent() != null) manager.removeFromParent();
 
            IceApp.getCurrentSolution().addToTree(manager);
            IceApp.getCurrentSolution().addListener(manager);
        }

        return manager;

    }

    private PIMManager(String name, TypeObject type) {
        super(name, type);
        entities = new HashMap<EntityObject, EventObject>();
    }


    @Override
    public void solve() {
        super.solve();

        removeFromParent();
        IceApp.getCurrentSolution().addToTree(this);
        
        handleWarnings();
    }

    @Override
    public void draw3D(Group g, int pass) {
        destroy3D();
        Iterator<EntityObject> iter = entities.keySet().iterator();
        while (iter.hasNext()) {
            EntityObject entity = iter.next();
            applyColor(entity, entities.get(entity).getColor());

            if (entity instanceof TransformableEntity) {
                try {
                    Billboard3D warn = new Billboard3D(15.0F, 15.0F, ImagePool.getImagePool().getImage(Path.ICE_2D_ICONS + "warn_red_sm.png", true));
                    drawBillboard(g, warn, (TransformableEntity) entity, 7);
                    
                    Billboard3D b = new Billboard3D(entities.get(entity).getMsg());
                    drawBillboard(g, b, (TransformableEntity) entity, 0);
                    Vector<Billboard3D> v = new Vector<Billboard3D>();
                    v.add(warn);
                    v.add(b);
                    billboards.put(entity, v);
                } catch (IOException e) {
                    IceExceptionHandler.handleRecoverableException("Error creating billboard", e);
                }

            }
        }
    }

    public void drawBillboard(Group g, Billboard3D bb, TransformableEntity entity, float yOffset) {
        Transform3D t = new Transform3D();
        float offset = 10 + entity.getHeight() + yOffset;
        Point3f p = entity.getBasePointWorldSpace();
        t.setTranslation(new Vector3f(p.x, p.z + offset, -p.y));

        Matrix4f mat = new Matrix4f();
        t.get(mat);
        mat.mul(Xith3DViewTransform.getViewMatrix());
        t = new Transform3D(mat);
        TransformGroup tg = new TransformGroup(t);

        g.addChild(tg);
        tg.addChild(bb);
    }

    @Override
    public void destroy3D() {
        Iterator<Vector<Billboard3D>> iter = billboards.values().iterator();
        while (iter.hasNext()) {
            Vector<Billboard3D> bbs = iter.next();
            Iterator<Billboard3D> iter2 = bbs.iterator();
            while (iter2.hasNext()) {
                iter2.next().removeFromParentGroup();
            }
            bbs.clear();
        }
        billboards.clear();
    }

    @Override
    public void handleWarnings() {
        Iterator<EntityObject> iter = entities.keySet().iterator();
        while (iter.hasNext()) {
            EntityObject entity = iter.next();
            if (entity instanceof TransformableEntity) {
                PIMWarning.addRequiredWarning(entities.get(entity).getMsg(), (TransformableEntity) entity);
            }
        }
    }

    /**
     * This method adds in a new event to the registered events for this PIMManager.
     * It adds in the event, shows the entity in all views, and if it is a blinking message, it starts a thread that changes the color back and forth.
     * @param event - the received EventObject.
     * @param e - the EntityObject that is to be altered
     */
    public void add(EventObject event, EntityObject e) {
        //try to remove the entity
        if (entities.containsKey(e)) {
            remove(e);
        }

        //add the entity in, then show it in the 2D and 3D views.
        entities.put(e, event);
        Vector<IceViews.ICE_VIEW> views = new Vector<IceViews.ICE_VIEW>();
        views.add(IceViews.ICE_VIEW.ICE_2D_VIEW);
        views.add(IceViews.ICE_VIEW.ICE_3D_VIEW);
        if (e instanceof TransformableEntity) {
            new ShowEntityInAllViewsCommand(IceApp.getCurrentSolution(), (TransformableEntity) e, IceBoxApp.getMainPanel(), views).scheduleExecute(null);
        }
        if (event.isBlink()) blink(e, event);
    }

    /**
     * This method removes the given entity from the HashMap manager structure
     * @param e - the EntityObject to remove
     */
    public void remove(EntityObject e) {
        entities.get(e).setBlink(false);

        entities.remove(e);
        e.setModified(true);
        setModified(true);
        if (e instanceof TransformableEntity && !((TransformableEntity) e).isSelected()) applyColor(e, Color.WHITE);

    }

    /**
     * This method is called when an event occurs on a given entity.
     * Code 1 reapplies the color of the entity's registered event; code 2 removes the entity's billboards and re-solves the solution.
     * @see net.dalmedex.icebox.listeners.IceListener#notify(net.lanmerex.icelib.main.EntityObject, int)
     * @param e - the entity the event occurred on.
     * @param code - the Event type that occurred.
     */
    @Override
    public void notify(EntityObject e, int code) {
        if (code == 1) {
            if (entities.get(e) != null) applyColor(e, entities.get(e).getColor());
        } else if (code == 2) {
            Vector<Billboard3D> bbs = billboards.get(e);
            if (bbs != null) {
                Iterator<Billboard3D> iter2 = bbs.iterator();
                while (iter2.hasNext()) {
                    iter2.next().removeFromParentGroup();
                }
                billboards.remove(e);
                bbs.clear();
                
                getPIMManager().getSolution().reSolveSolution();
                getPIMManager().getSolution().fireModelEvents();
            }

        }

    }
    
    

    public void applyColor(EntityObject eObj, Color color) {
        // Find any more sub-entities and set their color
        if (eObj instanceof TransformableEntity) Utility3D.traverseSetColor(((TransformableEntity) eObj).getIceBranch(), new Colorf(color), true);
        for (Iterator i = eObj.getChildrenByClass(TransformableEntity.class, true, true).iterator(); i.hasNext();) {
            TransformableEntity child = (TransformableEntity) i.next();
            Utility3D.traverseSetColor(child.getIceBranch(), new Colorf(color), true);
        }
    }

    /**
     * Helper method to make the object blink between the event color and white.
     * @param e - the EntityObject that's being highlighted.
     * @param event - the EventObject that was the cause of the flag.
     */
    public void blink(final EntityObject e, final EventObject event) {
        new Thread(e.getId() + " blinker") {
            @Override
            public void run() {
                while (event.isBlink() && e.getSolution() != null) {
                    applyColor(e, event.getColor());
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    applyColor(e, Color.WHITE);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    @Override
    public void destroy() {
       manager = null;
       super.destroy();
    }
}
