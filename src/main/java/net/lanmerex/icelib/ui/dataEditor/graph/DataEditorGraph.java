/*
 * A Swing component that turns a viewable (a type, option or lightweight type) into a tree of
 * graph nodes, draws it through a pan-and-zoom transform, and reports clicks and drag-and-drop
 * over nodes to registered listeners. The buildGraph overloads recurse through the three addNode
 * overloads to make the tree, then set needToCalcPosition so the next paint lays it out with a
 * real Graphics2D. Mouse and drop handlers map screen points back to world coordinates through the
 * cached inverse transform and hit-test nodes depth first. Selection is kept as a node and its
 * viewable together, and rebuilding tries to restore it by viewable identity.
 */
package net.lanmerex.icelib.ui.dataEditor.graph;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.vecmath.Vector2f;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;

public class DataEditorGraph extends JComponent implements MouseMotionListener, MouseListener, MouseWheelListener, DropTargetListener {

    private static final long serialVersionUID = 6361584213422594325L;

    /**
     * Only the upper zoom limit is enforced; mouseWheelMoved never clamps the scale from below.
     */
    protected static final float MAX_SCALE = 10;

    protected DataEditorViewable rootViewable;
    protected DataEditorGraphNode rootNode;
    
    protected DataEditorViewable selectedViewable;
    protected DataEditorGraphNode selectedNode;
    /**
     * The node a drag is currently over, kept so enter and exit are reported once each rather than
     * on every dragOver.
     */
    protected DataEditorGraphNode dragOverNode;

    protected Point lastMousePos;
    /**
     * Pan is stored in world units, which is why mouseDragged divides the pixel delta by the
     * scale.
     */
    protected Vector2f panVector;
    protected float scale;

    protected AffineTransform viewTransform;
    /**
     * Cached inverse used for every hit test; it must be refreshed by calcViewTransform after any
     * change to scale or pan.
     */
    protected AffineTransform viewTransformInverse;

    /**
     * Layout needs font metrics from a Graphics2D, so it is deferred to the next paint instead of
     * being done when the tree is built.
     */
    protected boolean needToCalcPosition;

    protected Vector<DataEditorGraphListener> listeners;

    protected boolean optionsVisible;
    protected boolean lightWeightTypesVisible;

    protected DataEditorGraphNode lastBoldedNode;

    protected boolean selectionSelectsNode;
    
    /**
     * Handed to each node as it is created, so replacing it later only affects nodes built
     * afterwards.
     */
    protected CoreDataGroup colourOverrides;
    
    protected boolean allowCollapsed = false;

    public DataEditorGraph(CoreDataGroup colours) {
        
        colourOverrides = colours;
        
        rootViewable = null;
        rootNode = null;
        selectedViewable = null;
        selectedNode = null;
        dragOverNode = null;

        lastMousePos = new Point(0, 0);
        needToCalcPosition = false;
        optionsVisible = true;
        lightWeightTypesVisible = true;
        lastBoldedNode = null;
        selectionSelectsNode = true;

        resetView();

        addMouseMotionListener(this);
        addMouseListener(this);
        addMouseWheelListener(this);
        
        listeners = new Vector<DataEditorGraphListener>();

        this.setDropTarget(new DropTarget(this, this));

    }
    
    public DataEditorGraphNode getRootNode() {
        return rootNode;
    }
    
    public Dimension getPreferredSize() {
        return getSize();
    }
    
    public Dimension getSize() {
        if(rootNode != null) {
            // Sized to the root's bounding rectangle from the last layout, not to the component's
            // actual bounds; getPreferredSize reports the same value.
            return new Dimension(rootNode.getBoundingRect().width, rootNode.getBoundingRect().height);    
        } else {
            return new Dimension(0,0);
        }
        
    }    
    

    public boolean isLightWeightTypesVisible() {
        return lightWeightTypesVisible;
    }

    public void setLightWeightTypesVisible(boolean lightWeightTypesVisibleCut) {
        lightWeightTypesVisible = lightWeightTypesVisibleCut;
    }

    public boolean isOptionsVisible() {
        return optionsVisible;
    }

    public void setOptionsVisible(boolean optionsVisibleCut) {
        optionsVisible = optionsVisibleCut;
    }

    public boolean isSelectionSelectsNode() {
        return selectionSelectsNode;
    }

    public void setSelectionSelectsNode(boolean selectionSelectsNodeCut) {
        selectionSelectsNode = selectionSelectsNodeCut;
    }

    public void addDataEditorGraphListener(DataEditorGraphListener cut) {
        // The same listener is never registered twice, so it gets each event once.
        if(!listeners.contains(cut)) {
            listeners.add(cut);    
        }
    }
    
    public void removeDataEditorGraphListener(DataEditorGraphListener cut) {
        listeners.remove(cut);
    }
    
    public void setColourOverrides(CoreDataGroup table) {
        colourOverrides = table;
    }
    

    public void paint(Graphics g) {
        if (!(g instanceof Graphics2D)) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;

        g2.setColor(getBackground());
        // The background is filled in screen space before the view transform is applied, so it
        // always covers the whole component.
        g2.fillRect(0, 0, getWidth(), getHeight());

        if (rootNode != null) {
            g2.transform(viewTransform);
            // The collapse setting is pushed to the root on every paint, so changing
            // allowCollapsed takes effect on the next paint.
            rootNode.setAllowsCollapse(isAllowCollapsed());


            if (needToCalcPosition) {
                rootNode.calcBoundingRect(g2);
                // The layout origin is horizontally centred on the component width and 10 units
                // from the top; a width of 800 and a bounding width of 300 give x 250.
                rootNode.calcPosition(new Point((int) ((getWidth() - rootNode.getBoundingRect().width) * .5f), 10));
                needToCalcPosition = false;
            }

            rootNode.draw(g2, null);
        }

    }

    public void resetView() {
        panVector = new Vector2f(0, 0);
        scale = 1;
        viewTransform = new AffineTransform();
        viewTransformInverse = new AffineTransform();
        // With scale 1 and no pan, the view is the identity.
        calcViewTransform();

        lastBoldedNode = null;
    }

    protected void calcViewTransform() {
        viewTransform.setToIdentity();
        viewTransform.scale(scale, scale);
        // Scaling first and translating second means a world point p is drawn at scale * (p +
        // pan), so the pan is itself scaled.
        viewTransform.translate(panVector.x, panVector.y);

        try {
            viewTransformInverse = viewTransform.createInverse();
        } catch (NoninvertibleTransformException e) {
            // If the transform cannot be inverted, for example at a scale of zero, hit tests fall
            // back to treating screen points as world points.
            viewTransformInverse.setToIdentity();
        }
    }

    protected Point transformCanvasToWorld(Point screen) {
        Point in = screen;
        Point out = new Point();

        // Because the destination is a Point, the world coordinates are rounded to whole numbers.
        viewTransformInverse.transform(in, out);

        return out;
    }

    public DataEditorViewable getSelectedViewable() {
        return selectedViewable;
    }
    
    public void rebuildGraph() {
        if(rootViewable == null) {   
            return;    
        }

        DataEditorViewable oldViewable = selectedViewable;
        // Building re-selects the root, so the previous selection is captured first and restored
        // below.
        buildGraph(rootViewable);
        

        if(selectedNode != null) {
            selectedNode.setSelected(false);
            selectedNode = null;
            // If the old viewable is not found in the new tree, selectedNode stays null while
            // selectedViewable still holds the old viewable.
            selectedViewable = oldViewable;
        }
        if(oldViewable != null && rootNode != null) {
            // Matching is by reference, so only the very same viewable object found again in the
            // new tree is re-selected.
            Enumeration e = rootNode.depthFirstEnumeration();     	
            while(e.hasMoreElements()) {
                DataEditorGraphNode node = (DataEditorGraphNode)e.nextElement();
                if(node.getViewable() == oldViewable) {
                    selectedNode = node;
                    selectedNode.setSelected(true);
                    break;
                }
            }
        } 
        
        this.repaint(); 
    }

    /**
     * Keeps the existing tree but forces a fresh layout on the next paint, passing the selection
     * through the root and back to the previously selected viewable exactly as rebuildGraph does.
     * Both repaint calls are only queued, so the painted state is the final selection.
     */
    public void phonyRebuildGraph() {
        if(rootViewable == null) {   return;    }

        DataEditorViewable oldViewable = selectedViewable;
        needToCalcPosition = true;
        
        selectedNode = rootNode;
        selectedNode.setSelected(true);
        selectedViewable = selectedNode.getViewable();

        this.repaint();
        
        if(selectedNode != null) {
            selectedNode.setSelected(false);
            selectedNode = null;
            selectedViewable = oldViewable;
        }

        if(oldViewable != null && rootNode != null) {

            Enumeration e = rootNode.depthFirstEnumeration();   	    
            while(e.hasMoreElements()) {
                DataEditorGraphNode node = (DataEditorGraphNode)e.nextElement();

                if(node.getViewable() == oldViewable) {
                    selectedNode = node;
                    selectedNode.setSelected(true);
                    break;
                }
            }
        }      
        this.repaint(); 
    }

    public void buildGraph(DataEditorViewable cutRootViewable) {
        // A depth of -1 never reaches zero when it is decremented, so the whole graph is built.
        buildGraph(cutRootViewable, -1);
    }
    
    public void buildGraph(DataEditorViewable cutRootViewable, int cutDepth) {
        
        rootViewable = cutRootViewable;

        rootNode = null;

        lastBoldedNode = null;

        if(cutRootViewable instanceof TypeObject) {
            addNode(null, (TypeObject)cutRootViewable, cutDepth); 
        } else if(cutRootViewable instanceof OptionObject) {
            addNode(null, (OptionObject)cutRootViewable, cutDepth);
        } else if(cutRootViewable instanceof LightWeightTypeObject) {
            // The lightweight overload decrements the depth before doing anything else, so one
            // extra level is added here to keep the root's own decrement from using up the limit.
            addNode(null, (LightWeightTypeObject)cutRootViewable, cutDepth + 1);
        }


        rootNode = getRootNode();
        if (rootNode != null) {
            // A viewable of any other type leaves rootNode null, so nothing is laid out, selected
            // or repainted.
            needToCalcPosition = true;
            
            selectedNode = rootNode;
            selectedNode.setSelected(true);
            selectedViewable = selectedNode.getViewable();
            
            this.repaint();
        }
    }

    protected void addNode(DataEditorGraphNode parent, TypeObject cutNode, int cutDepth) {
        DataEditorGraphNode node = new DataEditorGraphNode(cutNode, colourOverrides);
        if (parent != null) {
            parent.add(node);
        }

        if (getRootNode() == null) {
            // Nodes are created before their children, so the first node created during a build
            // becomes the root.
            rootNode = node;	
        }


        if (isOptionsVisible()) {
            Vector<OptionObject> options = cutNode.getPossibleOptionVector();
            for (OptionObject option : options) {
                addNode(node, option, cutDepth);
            }
        } else {
            Vector<LightWeightTypeObject> childLpts = cutNode.getExtendingLightWeightTypes();
            for (LightWeightTypeObject childLpt : childLpts) {
                if(childLpt != null) {
                    addNode(node, childLpt, cutDepth);
                }
            }
        }
    }

    protected void addNode(DataEditorGraphNode parent, OptionObject cutNode, int cutDepth) {
        DataEditorGraphNode node = null;
        if (isOptionsVisible()) {
            node = new DataEditorGraphNode(cutNode, colourOverrides);
            if (parent != null) {
                parent.add(node);
            }

            if (getRootNode() == null) {
                rootNode = node;
            }
        } else {
            // With options hidden, no node is made for the option and its lightweight children
            // hang directly from the parent.
            node = parent;
        }

        Vector<RequiredChildTypeContainer> childTypes = cutNode.getTypeKeyList();
        for (RequiredChildTypeContainer tc :  childTypes) {
            // Child types are looked up by id in the world's lightweight type table, and ids with
            // no entry are skipped.
            LightWeightTypeObject childType = Solution.getWorldLightWeightTypes().get(tc.getLwTypeId());
            if (childType != null) {
                addNode(node, childType, cutDepth);
            }
        }
    }

    protected void addNode(DataEditorGraphNode parent, LightWeightTypeObject cutNode, int cutDepth) {
        // The depth is counted only at lightweight type levels. From a type root with depth 2, the
        // first lightweight child becomes 1 and is added, and the next lightweight level reaches 0
        // and stops. Depth 0 goes to -1 and so is unlimited.
        if(--cutDepth == 0) {   return; }
        
        DataEditorGraphNode node = null;
        if (isLightWeightTypesVisible()) {
            node = new DataEditorGraphNode(cutNode, colourOverrides);
            if (parent != null) {
                parent.add(node);
            }

            if (getRootNode() == null) {
                rootNode = node;
            }
        } else {
            // With lightweight types hidden, the referenced type node attaches to the parent
            // instead.
            node = parent;
        }

        if (cutNode.getType() != null) {
            addNode(node, cutNode.getType(), cutDepth);
        }
    }

   
    public DataEditorGraphNode getNodeAtPoint(Point screenPoint) {
        if (rootNode == null) {   return null;  }

        Point worldPoint = transformCanvasToWorld(screenPoint);

        // The depth-first enumeration visits children before their parents, so where rectangles
        // overlap a descendant is returned before its ancestor.
        Enumeration e = rootNode.depthFirstEnumeration();   	
        while(e.hasMoreElements()) {
            DataEditorGraphNode node = (DataEditorGraphNode)e.nextElement();

            if(node.getNodeRectangle().contains((Point2D) worldPoint)) {
                return node;
            }
        }

        return null;
    }

    
    public void mouseDragged(MouseEvent me) {
        // Dividing by the scale turns the pixel delta into world units; at scale 2, a 10 pixel
        // drag adds 5 to the pan, which moves the drawing by 10 pixels.
        panVector.x += (me.getPoint().x - lastMousePos.x) / scale;
        panVector.y += (me.getPoint().y - lastMousePos.y) / scale;

        lastMousePos = me.getPoint();

        calcViewTransform();
        repaint();
    }

    public void mouseMoved(MouseEvent me) {
        if (rootNode == null) {
            return;
        }
        Point worldPoint = transformCanvasToWorld(me.getPoint());

        DataEditorGraphNode newLastBoldedNode = null;

        if (newLastBoldedNode != lastBoldedNode) {
            repaint();
            lastBoldedNode = newLastBoldedNode;
        }

        // The position is also updated during a drag-and-drop, because dragOver forwards its
        // location here as a synthetic move.
        lastMousePos = me.getPoint();
    }

    public void mouseClicked(MouseEvent me) {
    	if(rootNode == null) {  return; }

    	Point worldPoint = transformCanvasToWorld(me.getPoint());

    	DataEditorGraphNode clickedNode = null;
    	Enumeration e = rootNode.depthFirstEnumeration();   	
    	while(e.hasMoreElements()) {
    		DataEditorGraphNode node = (DataEditorGraphNode)e.nextElement();

    		if(node.getNodeRectangle().contains((Point2D) worldPoint)) {
    			clickedNode = node;
    			break;
    		}
    	}

    	if( clickedNode != null ) { 
        	
    	    // AWT delivers a click with count 1 before the one with count 2, so a double click
    	    // notifies nodeClicked and then nodeSelected, and counts of 3 or more only repaint.
    	    if(me.getClickCount() == 1) {
    	        for(DataEditorGraphListener l : listeners) {
    	   	        l.nodeClicked(clickedNode);
    	        }
            } else if(me.getClickCount() == 2) {
                for(DataEditorGraphListener l : listeners) {
                    l.nodeSelected(clickedNode);
                }
                
                // When this is turned off, listeners still get nodeSelected, but the graph's own
                // selection is left unchanged.
                if(selectionSelectsNode) {
                    if(clickedNode != selectedNode) {
                        if(selectedNode != null) {
                            selectedNode.setSelected(false);
                        }
                        selectedNode = clickedNode;
                        selectedNode.setSelected(true);
                        selectedViewable = selectedNode.getViewable();
                    }
                }
            }
           
    	    repaint();
    	}    
    }

    public void mouseEntered(MouseEvent me) {/* does nothing on purpose */
    }

    
    public void mouseExited(MouseEvent me) {/* does nothing on purpose */
    }

    public void mousePressed(MouseEvent me) {
        lastMousePos = me.getPoint();
    }

    public void mouseReleased(MouseEvent me) {/* does nothing on purpose */
    }

    public void mouseWheelMoved(MouseWheelEvent mwe) {
        
        Point p1 = transformCanvasToWorld(mwe.getPoint());

        // A wheel rotation of 1 with a scroll amount of 3 multiplies the scale by about 0.9 (zoom
        // out), and a rotation of -1 multiplies it by about 1.1 (zoom in).
        scale *= 1.0f + (-mwe.getWheelRotation() * 0.0333f * mwe.getScrollAmount());

        if (scale > MAX_SCALE) {
            scale = MAX_SCALE;
        }

        // The transform is refreshed so p2 is measured at the new scale before the pan is
        // corrected.
        calcViewTransform();

        Point p2 = transformCanvasToWorld(mwe.getPoint());

        // Moving the pan by the difference between the world points before and after the zoom
        // keeps the point under the cursor fixed, to within integer rounding.
        panVector.x += (p2.x - p1.x);
        panVector.y += (p2.y - p1.y);

        calcViewTransform();

        repaint();
    }

    public void dragEnter(DropTargetDragEvent arg0) {/* does nothing on purpose */

    }

    public void dragExit(DropTargetEvent arg0) {
        // Exit is reported only if a node was being dragged over, and the node is cleared so a
        // later drag starts fresh.
        if(dragOverNode != null) {
            for(DataEditorGraphListener l : listeners) {
                l.dragExitNode(dragOverNode);
            }
            dragOverNode = null;
        }
    }

    public void dragOver(DropTargetDragEvent e) {
        mouseMoved(new MouseEvent(this, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, e.getLocation().x, e.getLocation().y, 0, false));
        
        DataEditorGraphNode cutNode = getNodeAtPoint(e.getLocation());
        // Enter and exit fire only when moving between empty space and a node; going straight from
        // one node onto another keeps the first as dragOverNode.
        if(dragOverNode != null && cutNode == null) {
            for(DataEditorGraphListener l : listeners) {
                l.dragExitNode(dragOverNode);
            }
            dragOverNode = null;
        } else if(dragOverNode == null && cutNode != null) {
            dragOverNode = cutNode;
            for(DataEditorGraphListener l : listeners) {
                l.dragEnterNode(dragOverNode);
            }
        }
    }

    public void drop(DropTargetDropEvent e) {
        DataEditorGraphNode cutNode = getNodeAtPoint(e.getLocation());
        if(cutNode == null) {
            // A drop on a node is passed to every listener unchanged, and only drops on empty
            // space are rejected here.
            e.rejectDrop();
        } else {
            for(DataEditorGraphListener l : listeners) {
                l.dropOnNode(cutNode, e);
            }
        }
        // The drop event is also a DropTargetEvent, so it can be reused to report the exit and
        // clear the hovered node.
        dragExit(e);
    }

    public void dropActionChanged(DropTargetDragEvent arg0) {/* does nothing on purpose */

    }
    
    public boolean isNeedToCalcPosition() {
        return needToCalcPosition;
    }

    public void setNeedToCalcPosition(boolean b) {
        needToCalcPosition = b;
    }

    public boolean isAllowCollapsed() {
        return allowCollapsed;
    }

    public void setAllowCollapsed(boolean allowCollapsed) {
        this.allowCollapsed = allowCollapsed;
        // Paints at once with the component's current graphics. When the component is not
        // displayable that graphics may be null, which fails the Graphics2D check so nothing is
        // drawn.
        paint(this.getGraphics());
    }

}
