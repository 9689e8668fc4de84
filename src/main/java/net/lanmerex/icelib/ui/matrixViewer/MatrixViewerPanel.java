/*
 * Draws the entity tree of a Solution as a zoomable, pannable node diagram and lets the user
 * inspect nodes and open attribute editors on them. The solution is flattened in preorder into
 * paintCollection, and setInsertionPoints gives each node a position from its tree level and its
 * index distance from its parent. A world-to-canvas transform built in calcViewTransform is used
 * to draw, and its inverse maps pointer positions back to world space for hit testing. Mouse
 * handlers change the pan and scale vectors and recompute that transform, and right clicks open
 * popup menus whose actions edit the entity under the pointer. Data model events rebuild the
 * collection, while the isPainting and stopPainting flags keep a rebuild and a draw pass from
 * overlapping.
 */
package net.lanmerex.icelib.ui.matrixViewer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.TargaImage;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.main.attributes.TransformAttribute;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.ui.AttributeEditorFrame;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.dalmedex.icebox.utilities.Path;

/**
 * The panel is its own mouse, motion and wheel listener, which the constructor registers, and it
 * also serves as the data model and selection listener of every solution it shows.
 */
public class MatrixViewerPanel extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener, DataModelListener, SelectionListener, KeyListener, CommandInterator
{

    /**
     * Starting zoom, also used to initialise scale.
     */
    private final static float DEFAULT_SCALE = 1.0f;

    /**
     * Last pointer position in panel pixels; press, release, drag, move and wheel events update
     * it, and drawTools anchors the hover tooltip to it.
     */
    private Point3f screenDownPoint = new Point3f();
    /**
     * screenDownPoint mapped through the inverse view transform; mouseClicked and mouseMoved
     * hit-test nodes against it.
     */
    private Point3f worldDownPoint = new Point3f();
    private Point3f mousePressWorldPoint = new Point3f();

    private Grid3D myGrid = new Grid3D();

    private Color backGround = Color.DARK_GRAY;
    private Color drawColor = Color.WHITE;
    private Color debugDataColor = Color.YELLOW;


    /**
     * These component transforms are rebuilt and multiplied together by calcViewTransform each
     * time the view changes.
     */
    private Transform3D viewTranslateTransform = new Transform3D();
    private Transform3D viewScaleTransform = new Transform3D();
    private Transform3D viewRotateXTransform = new Transform3D();
    private Transform3D viewRotateZTransform = new Transform3D();
    private Transform3D viewTransform = new Transform3D();
    /**
     * Inverse of viewTransform, used to map canvas points back to world coordinates.
     */
    private Transform3D viewTransformInverse = new Transform3D();

    /**
     * The negative Y component flips the vertical axis, so a world point with a larger y is drawn
     * higher on screen.
     */
    private Vector3d scaleVector;
    /**
     * Translation in canvas pixels, applied after scaling and rotation.
     */
    private Vector3d panVector;
    /**
     * Rotation angles in radians about X and Z; mouseReleased resets them to zero.
     */
    private Vector3d rotateVector;

    /**
     * Matrix copy of viewTransform that is passed to the node drawing code.
     */
    private Matrix4f viewMatrix = new Matrix4f();
    private Matrix4f viewInvertMatrix = new Matrix4f();

    /**
     * Latest pointer coordinates during a pan or rotate drag.
     */
    private int mouseMovedX;
    private int mouseMovedY;

    /**
     * Pointer position at the previous pan step; mousePressed resets it so the first drag delta is
     * measured from the press.
     */
    private Point3f mousePanPoint = new Point3f();
    /**
     * Last pixel increment added to panVector by a pan or a focus.
     */
    private float panX;
    private float panY;

    /**
     * Current zoom; setScale accepts only values strictly between MIN_SCALE and MAX_SCALE.
     */
    private float scale = DEFAULT_SCALE;
    private final static float MAX_SCALE = 20f;
    private final static float MIN_SCALE = 0.1f;

    /**
     * Pointer position at the previous rotate step.
     */
    private Point3f mouseRotatePoint = new Point3f();

    /**
     * Last rotation increment, in radians, added to rotateVector.
     */
    private float rotZ;
    private float rotX;
    /**
     * Button state flags; of these, mouseTwoPressed is the one read, and it gates panning while
     * dragging.
     */
    private boolean mouseOnePressed = false;
    private boolean mouseTwoPressed = false;
    private boolean mouseThreePressed = false;
    private boolean wallDraw = true;

    /**
     * True between the first drag event and the next release.
     */
    private boolean beingDragged = false;

    /**
     * Tool cursor images loaded by the constructor from TGA files.
     */
    private Image selectToolImage;
    private Image moveToolImage;

    /**
     * One EntityMatrixInfo per entity in preorder, with the root at index 0; the layout and parent
     * lookups depend on that order and on each entry's tree level.
     */
    private ArrayList paintCollection = new ArrayList();
    private ArrayList toolCollection = new ArrayList();

    /**
     * Solution currently shown; it is either mainSolution or snappableSolution.
     */
    private Solution currSolution;
    /**
     * Solution passed to the constructor; the space key switches back to it, and openInSculptor
     * always uses it.
     */
    private Solution mainSolution;
    /**
     * Solution taken from the linked Render2D; paint refreshes it on every pass.
     */
    private Solution snappableSolution;


    /**
     * Identifier stored for the listener registry and handed back through getListenerId.
     */
    private int listenerId;

    /**
     * While a rebuild runs, stopPainting makes drawPaintCollection skip drawing; while a draw
     * runs, isPainting makes dataModelChanged wait.
     */
    private boolean stopPainting = false;
    private boolean isPainting = false;
    /**
     * Which solution is shown; it is printed in the status bar.
     */
    private boolean isCurrentSnappable = false;
    private boolean enterPressed = false;

    private Render2D linkToRender2D;
    private AlphaComposite selectionAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

    /**
     * Display mode passed to each node's draw call and named in the status bar; the M, S and B
     * keys set it to 0, 1 and 2.
     */
    private int dataToDisplay = 0;

    private Rectangle2D toolRect = new Rectangle2D.Float(10, 10, 10, 10);

    /**
     * Node within the hit radius of the pointer, or null; mouseMoved sets it and handlePopup and
     * drawTools read it. When it becomes null no repaint is requested, so an earlier tooltip stays
     * on screen until the next repaint.
     */
    private EntityMatrixInfo mouseOverElement = null;

    private Rectangle viewBounds = new Rectangle();

    /**
     * Both popups are created on the first right click and reused after that.
     */
    private JPopupMenu transformablePopup;
    private JPopupMenu materialPopup;

    /**
     * Entity under the pointer at the last right click; every edit action works on it.
     */
    private TypeableEntity popupEditEntity;

    public Ice2dPanel ice2DPanel;
    /**
     * Owner frame for the attribute editor windows.
     */
    private JFrame parentFrame;
    /**
     * Font for the status bar and the hover tooltip.
     */
    private Font infoFont = new Font("Arial",Font.BOLD,10);

    /**
     * Toggles the visibility of the entity's 2D node; it does nothing when the entity is not
     * transformable or has no such node.
     */
    public AbstractAction toggleSVGAction = new AbstractAction("Toggle SVG On/Off")
    {
        public void actionPerformed(ActionEvent e)
        {
            if((popupEditEntity instanceof TransformableEntity) && ((TransformableEntity)(popupEditEntity)).getIce2DNode()!=null) {
                ((TransformableEntity)(popupEditEntity)).getIce2DNode().toggleVisible();
            }
        }
    };

    /**
     * Builds paired lists in which each label names the default attribute at the same index, so
     * both lists must keep the same order and length; they then go to an editor for
     * popupEditEntity.
     */
    public AbstractAction editUVTransformAction = new AbstractAction("Edit Material Attributes")
    {
        public void actionPerformed(ActionEvent e)
        {
            Vector labels = new Vector();
            Vector newAttributes = new Vector();

            labels.add("Finish_Texture_Path");
            newAttributes.add(new StringAttribute("Finish_Texture_Path", ""));
            labels.add("Finish_Texture_File");
            newAttributes.add(new StringAttribute("Finish_Texture_File", Path.LANMEREX_FINISHES));
            labels.add("Tint_Color_R");
            newAttributes.add(new FloatAttribute("Tint_Color_R", 1));
            labels.add("Tint_Color_G");
            newAttributes.add(new FloatAttribute("Tint_Color_G", 1));
            labels.add("Tint_Color_B");
            newAttributes.add(new FloatAttribute("Tint_Color_B", 1));
            labels.add("U_Scale");
            newAttributes.add(new FloatAttribute("U_Scale", 1));
            labels.add("V_Scale");
            newAttributes.add(new FloatAttribute("V_Scale", 1));
            labels.add("UV_Rotation");
            newAttributes.add(new FloatAttribute("UV_Rotation", 0));
            labels.add("Transparency");
            newAttributes.add(new FloatAttribute("Transparency", 1));
            editAttributes(labels, newAttributes);
        }
    };

    /**
     * Offers the three SVG asset attributes together in one editor, with the same label and
     * attribute pairing as above.
     */
    public AbstractAction editSVGTransformAction = new AbstractAction("Edit SVG Assets")
    {
        public void actionPerformed(ActionEvent e)
        {
            Vector labels = new Vector();
            Vector newAttributes = new Vector();

            labels.add("SVG_File");
            newAttributes.add(new StringAttribute("SVG_File", "test.svg"));
            labels.add("SVG_Path");
            newAttributes.add(new StringAttribute("SVG_Path", ""));
            labels.add("SVG_Transform");
            newAttributes.add(new TransformAttribute("SVG_Transform", "NULL,0,0,0,NULL,0,0,0,NULL,1,1,1"));
            editAttributes(labels, newAttributes);
        }
    };

    /**
     * The single-attribute edit actions pass one name and one default attribute to editAttribute.
     */
    public AbstractAction editElevationTransformAction = new AbstractAction("Edit Elevation Transform")
    {
        public void actionPerformed(ActionEvent e)
        {
            editAttribute("SVG_Elevation_Transform", new TransformAttribute("SVG_Elevation_Transform", "NULL,0,0,0,NULL,0,0,0,NULL,1,1,1"));
        }
    };

    public AbstractAction editASETransformAction = new AbstractAction("Edit ASE Transform")
    {
        public void actionPerformed(ActionEvent e)
        {
            editAttribute("ASE_Transform", new TransformAttribute("ASE_Transform", "NULL,0,0,0,NULL,0,0,0,NULL,1,1,1"));
        }
    };

    public AbstractAction editCADTransformAction = new AbstractAction("Edit CAD Transform")
    {
        public void actionPerformed(ActionEvent e)
        {
            editAttribute("CAD_Transform", new TransformAttribute("CAD_Transform", "NULL,0,0,0,NULL,0,0,0,NULL,1,1,1"));
        }
    };

    /**
     * Opens the entity's current option in the data editor frame of mainSolution, even while the
     * snappable solution is shown.
     */
    public AbstractAction openInSculptor = new AbstractAction("Open In Sculptor")
    {
        public void actionPerformed(ActionEvent e)
        {
            if(popupEditEntity instanceof TransformableEntity) {
                DataEditorMainFrame.getInstance(mainSolution).openView( ((TransformableEntity)(popupEditEntity)).getCurrentOption() );
            }
        }
    };


    /**
     * Edits the CAD elevation file, path and transform together.
     */
    public AbstractAction editCADElevationTransformAction = new AbstractAction("Edit CAD Elevation")
    {
        public void actionPerformed(ActionEvent e)
        {
            Vector labels = new Vector();
            Vector newAttributes = new Vector();

            labels.add("Cad_Elevation_File");
            newAttributes.add(new StringAttribute("Cad_Elevation_File", "test.dwg"));
            labels.add("Cad_Elevation_Path");
            newAttributes.add(new StringAttribute("Cad_Elevation_Path", ""));
            labels.add("Cad_Elevation_Transform");
            newAttributes.add(new TransformAttribute("Cad_Elevation_Transform", "NULL,0,0,0,NULL,0,0,0,NULL,1,1,1"));
            editAttributes(labels, newAttributes);
        }
    };

    /**
     * The view transform is computed before any coordinate conversion, and with a null solution
     * paintCollection stays empty and no listeners are registered.
     */
    public MatrixViewerPanel(Solution aSolution, JFrame aParent)
    {
        super();

        parentFrame = aParent;
        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);

        // Matches the initial panVector, so the world origin starts at canvas pixel (300,300).
        panX = 300;
        panY = 300;

        // With scale 1 and pan (300,300), world point (0,-30) maps to canvas (300,330), which puts
        // level-one nodes one row below the root.
        scaleVector = new Vector3d(1,-1,1);
        panVector = new Vector3d(300,300,0);
        rotateVector = new Vector3d(0,0,0);

        calcViewTransform();

        File file = new File("c:/temp/", "Arrow.tga");

        selectToolImage = new TargaImage(file).getImage();

        File file2 = new File("c:/temp/", "Arrow1.tga");

        moveToolImage = new TargaImage(file2).getImage();

        currSolution = aSolution;
        mainSolution = currSolution;

        // Builds the node list and registers for change and selection events only when a solution
        // was given.
        if(currSolution!=null) {
            extractSolutionMatrices();

            //listen for changes to anything in the solution
            currSolution.addDataModelListener(this);
            currSolution.addSelectionListener(this);
        }
    }

    /**
     * The background is filled first and the status bar drawn last so it sits on top; positions
     * recomputed by setInsertionPoints here take effect on the next paint.
     */
    public void paint(Graphics g)
    {
        g.setColor(backGround);

        //Draw background
        g.fillRect(0, 0, this.getSize().width, this.getSize().height);

        g.setColor(drawColor);

        // Refreshing each pass means a new snappable solution from the renderer is picked up
        // before the space key switches to it.
        if (linkToRender2D != null)
            snappableSolution = linkToRender2D.getSnappableSolution();

        drawPaintCollection(g, viewMatrix);

        // setInsertionPoints reads element 0, so it runs only when a solution exists.
        if(currSolution!=null) {
            setInsertionPoints();
        }

        drawTools(g);
    }



    /**
     * Draws nothing while a rebuild is in progress.
     */
    private void drawPaintCollection(Graphics g, Matrix4f viewMatrix)
    {
        if (!stopPainting)
        {

            // Marks the pass as running so dataModelChanged waits before rebuilding the list.
            isPainting = true;


            // First pass draws every node's connecting lines, so the node boxes drawn in the
            // second pass cover them.
            for (int i = 0; i < paintCollection.size(); i++)
            {
                EntityMatrixInfo info = (EntityMatrixInfo) paintCollection.get(i);
                Point3f temp = new Point3f(info.getCenterPoint());
                transformWorldToCanvas(temp);
                info.drawLines(g, viewMatrix);
            }

            Font oldFont = g.getFont();
            // Font size follows the zoom factor truncated to an int: a zoom of 9 gives a 9-point
            // font and any zoom under 1 gives size 0.
            g.setFont(new Font("Arial",Font.PLAIN,(int)viewMatrix.getScale()));

            float curScale = viewMatrix.getScale();
            for (int i = 0; i < paintCollection.size(); i++)
            {
                EntityMatrixInfo info = (EntityMatrixInfo) paintCollection.get(i);
                Point3f temp = transformWorldToCanvas(info.getCenterPoint());

                // The parent center is refreshed for every node, including nodes culled below.
                info.defineParentCenterPoint(viewMatrix);

                // A node is drawn only when its canvas center or the corner offset by its scaled
                // box size lies inside the panel bounds.
                if(getBounds().contains(temp.x,temp.y) || getBounds().contains(temp.x+info.getBoxXSize(curScale),temp.y+info.getBoxYSize(curScale)))
                {
                    info.draw(g, viewMatrix, dataToDisplay);
                }
            }
            //RESTORE
            g.setFont(oldFont);
            isPainting = false;



        }
    }

    /**
     * Rebuilds paintCollection from the tree root and lays it out, with stopPainting set so a draw
     * pass skips the half-built list.
     */
    private void extractSolutionMatrices()
    {
        stopPainting = true;

        if (currSolution != null)
        {

            paintCollection.clear();

            // The Solution is passed as both the tree node and the entity, because it is the root
            // of both.
            preorderTraversalPaint(currSolution, currSolution, new Point3f(0,0,0));
            setInsertionPoints();
        }

        stopPainting = false;
    }


    /**
     * Lays out nodes in preorder. A node's y is -30 times its level, and its x is the parent's x
     * minus 30 plus 30 times its index distance from the parent. For example, root at index 0 with
     * children A, A1 (child of A) and B gives A x=0, B x=60. When the parent has only one child, x
     * keeps the value left by the previous node. The root keeps its own position.
     */
    private void setInsertionPoints()
    {
        EntityMatrixInfo firstInfo = (EntityMatrixInfo)paintCollection.get(0);
        float curX = 0;
        float curY = 0;
        int currLevel = 0;
        int parentIndex = 0;

        for(int i=0; i<paintCollection.size(); ++i)
        {
            EntityMatrixInfo info = (EntityMatrixInfo)paintCollection.get(i);
            // y depends only on the level, so it is recomputed only when the level changes.
            if(info != null && info.getLevel()!=currLevel)
            {
                currLevel = info.getLevel();
                curY = -currLevel*30;
            }

            // For the root, getCurrElsParent returns the root itself.
            EntityMatrixInfo parent = getCurrElsParent(i);
            info.setParentCenter(parent.getCenterPoint());
            parentIndex = paintCollection.indexOf(parent);
            int numChildren = getNumOfChildren(parentIndex);
            float parentX = parent.getCenterPoint().x;

            // The index distance includes the descendants of earlier siblings, so a sibling with a
            // deep subtree pushes later siblings further right.
            int delta = i - parentIndex;

            // only siblings get spread out; otherwise the previous x is kept
            if (numChildren > 1)
            curX = ((parentX - 30) + (delta * 30));

            if(info != firstInfo)
            {
                info.setCenterPoint(curX, curY, 0);
            }

        }
    }

    /**
     * Counts the direct children of the node at index i by scanning forward until the first node
     * whose level is not deeper than i's, which ends its subtree. Deeper descendants are skipped;
     * for root, A, A1 and B it returns 2.
     */
    private int getNumOfChildren(int i)
    {
        EntityMatrixInfo info = (EntityMatrixInfo)paintCollection.get(i);
        int level = info.getLevel();
        int level1 = level +1;
        int numChildren = 0;
        EntityMatrixInfo info1;

        for(int j=i+1; j<paintCollection.size(); ++j)
        {
            info1 = (EntityMatrixInfo)paintCollection.get(j);
            if(info1!=null && info1.getLevel() == level1)
            {
                numChildren++;
            }
            if(info1.getLevel() < level1) break;
        }
        return numChildren;
    }

    /**
     * Walks backward to the nearest earlier node with a lower level, which in preorder is the
     * parent. Index 0 is never tested inside the loop; the fallback returns it instead, covering
     * level-one nodes and the root.
     */
    private EntityMatrixInfo getCurrElsParent(int aIndex)
    {
        EntityMatrixInfo info = (EntityMatrixInfo)paintCollection.get(aIndex);
        int level = info.getLevel();
        for(int i=aIndex; i>0; --i)
        {
            info = (EntityMatrixInfo)paintCollection.get(i);
            if( info.getLevel() < level) return info;
        }
        return (EntityMatrixInfo)paintCollection.get(0);
    }

    /**
     * Appends the node, then recurses into its children in order, so the list comes out in
     * preorder with each level taken from the node's depth; every child must also be an
     * EntityObject.
     */
    private void preorderTraversalPaint(DefaultMutableTreeNode aParent, EntityObject aActual, Point3f aParentPoint)
    {
        paintCollection.add(new EntityMatrixInfo(aActual, aParent.getLevel(), aParentPoint));
        if (aParent.getChildCount() != 0)
        {
            for (int i = 0; i < aParent.getChildCount(); i++)
            {
                // Children start at the origin; setInsertionPoints gives them their real
                // positions.
                preorderTraversalPaint((DefaultMutableTreeNode)aParent.getChildAt(i), (EntityObject)aParent.getChildAt(i), new Point3f());
            }
        }
    }

    /**
     * Draws a 25-pixel status strip along the bottom edge, then a tooltip for the hovered node
     * beside the last pointer position, and restores the previous font at the end.
     */
    private void drawTools(Graphics g)
    {
        int h = getHeight();
        int w = getWidth();

        g.setColor(Color.LIGHT_GRAY);
        g.fillRoundRect(5,h-30,w-10,25,5,5);

        g.setColor(Color.BLACK);
        Font temp = g.getFont();
        g.setFont(infoFont);
        if(currSolution !=null)
            g.drawString(String.format("Looking at: %s Solution ----> %s Showing %s", ( isCurrentSnappable ? "Snappable" : "Main"), currSolution.getId(), EntityMatrixInfo.typeToString(dataToDisplay)), 10, h - 20);
        else
            g.drawString("Looking at: NULL",10,h-20);

        if(mouseOverElement != null)
        {
            EntityObject curElement = mouseOverElement.getMyEntity();
            // Tooltip text is the entity's hash code and id, plus the current option id for
            // typeable entities.
            String dataString = curElement.hashCode()+":"+curElement.getId();

            if (curElement instanceof TypeableEntity)
                dataString += " O:"+((TypeableEntity)curElement).getCurrentOption().getId();

            dataString.trim();

            g.setColor(Color.GRAY);
            // Box width is estimated at 8 pixels per character.
            g.fillRoundRect((int)screenDownPoint.x+20,(int)screenDownPoint.y+10,dataString.length()* 8,30,4,4);
            g.setColor(Color.ORANGE);
            g.drawString(dataString, (int)screenDownPoint.x+28,(int)screenDownPoint.y+28);
        }

        g.setFont(temp);
    }

    /**
     * Writes all 16 matrix elements as text, each labelled row then column, with columns 100
     * pixels apart and rows 15 pixels apart.
     */
    private void output4X4Matrix(Graphics g, Matrix4f aMatrix, int startX, int startY)
    {
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                g.drawString("M" + j + "," + i + ": " + aMatrix.getElement(j, i), startX + (i * 100), startY + (j * 15));
            }
        }
    }

    /**
     * Because Transform3D.mul post-multiplies, points are scaled first, then rotated about Z, then
     * about X, then translated by the pan. Call this after any change to the scale, pan or rotate
     * vectors, or conversions will use stale matrices. The scale never goes below 0.1, so the
     * inverse exists.
     */
    public void calcViewTransform()
    {
        viewScaleTransform.setIdentity();
        viewScaleTransform.setScale(scaleVector);

        viewTranslateTransform.setIdentity();
        viewTranslateTransform.setTranslation(panVector);

        viewRotateXTransform.setIdentity();
        viewRotateZTransform.setIdentity();

        viewRotateXTransform.rotX(rotateVector.x);
        viewRotateZTransform.rotZ(rotateVector.z);


        viewTransform.setIdentity();
        viewTransform.mul(viewTranslateTransform);
        viewTransform.mul(viewRotateXTransform);
        viewTransform.mul(viewRotateZTransform);
        viewTransform.mul(viewScaleTransform);

        viewTransform.get(viewMatrix);
        viewTransformInverse.set(viewMatrix);
        viewTransformInverse.invert();
    }

    /**
     * Returns the first node in preorder whose distanceFromCenter to the point is under 17, not
     * necessarily the closest one; returns null when none is that close.
     */
    protected EntityMatrixInfo nearestElement(Point3f aPoint)
    {
        for(Iterator iter = paintCollection.iterator(); iter.hasNext();)
        {
            EntityMatrixInfo currElement = (EntityMatrixInfo)iter.next();
            if(currElement.distanceFromCenter(aPoint) < 17.0f)
            {
                return currElement;
            }
        }
        return null;
    }

    //----------------------------------------------------------------------------------
    //MOUSE IO
    //----------------------------------------------------------------------------------
    public void mouseClicked(MouseEvent e)
    {
        // Only the left button acts; it uses the world point that the preceding release stored.
        if(e.getButton() != MouseEvent.BUTTON1)
            return;

        EntityMatrixInfo nearest = nearestElement(worldDownPoint);

        if(nearest == null)
            return;

        // Ctrl-click centres and zooms on the node; a plain click toggles the node's mouse-over
        // flag and repaints the main 2D view when a main panel exists.
        if(e.isControlDown())
            {
                focusNode(nearest);
            }
        else
        {
            nearest.setMouseOver(!nearest.isMouseOver());
            IceBoxMainPanel panel = IceBoxApp.getMainPanel();
            if(panel != null)
                panel.panel2d.getMainView2D().repaint();
        }
    }

    /**
     * Shifts the pan so the node's painted center lands on the panel center, then zooms to 9
     * around that center. For example, a node painted at (250,330) in an 800x600 panel at the
     * origin adds (150,-30) to the pan.
     */
    private void focusNode(EntityMatrixInfo info)
    {
        float x = (float)getBounds().getCenterX();
        float y = (float)getBounds().getCenterY();

        Point3f centerPoint = info.getPaintCenterPoint();

        //focus
        float focusX = x - centerPoint.x;
        float focusY = y - centerPoint.y;
        panX = focusX;
        panY = focusY;

        //translate
        panVector.set(panVector.x + panX, panVector.y + panY, 0);
        calcViewTransform();

        //scale around center
        setScale(9,new Point3f((float)getBounds().getCenterX(), (float)getBounds().getCenterY(), 0));
        calcViewTransform();
    }

    /**
     * Records the press position in canvas and world space and restarts the pan reference point.
     */
    public void mousePressed(MouseEvent e)
    {
        //Data from the event
        screenDownPoint.x = e.getX();
        screenDownPoint.y = e.getY();

        //converted to world coordinates
        worldDownPoint = transformCanvasToWorld(screenDownPoint);
        mousePressWorldPoint = new Point3f(worldDownPoint);

        //Clicking to pan
        mousePanPoint = new Point3f(e.getX(), e.getY(), 0);


        if(e.getButton() == java.awt.event.MouseEvent.BUTTON1)
            mouseOnePressed = true;
        if(e.getButton() == java.awt.event.MouseEvent.BUTTON2)
            mouseTwoPressed = true;
        // The right button opens the popup on press rather than on release.
        if(e.getButton() == java.awt.event.MouseEvent.BUTTON3)
        {
            mouseThreePressed = true;
            handlePopup(e);
        }
    }

    /**
     * Any accumulated rotation snaps back to zero when a button is released.
     */
    public void mouseReleased(MouseEvent e)
    {
        screenDownPoint.x = e.getX();
        screenDownPoint.y = e.getY();

        worldDownPoint = transformCanvasToWorld(screenDownPoint);

        rotateVector.set(0,0,0);

        if(e.getButton() == java.awt.event.MouseEvent.BUTTON1)
            mouseOnePressed = false;
        if(e.getButton() == java.awt.event.MouseEvent.BUTTON2)
            mouseTwoPressed = false;
        if(e.getButton() == java.awt.event.MouseEvent.BUTTON3)
            mouseThreePressed = false;

        beingDragged = false;

        calcViewTransform();
        repaint();
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Only a drag with the middle button held pans the view.
     */
    public void mouseDragged(MouseEvent e)
    {
        screenDownPoint.x = e.getX();
        screenDownPoint.y = e.getY();

        worldDownPoint = transformCanvasToWorld(screenDownPoint);

        if(mouseTwoPressed == true)
            handlePan(e);

        beingDragged = true;

        repaint();
    }

    /**
     * Updates the hovered node and repaints only when the pointer is over one.
     */
    public void mouseMoved(MouseEvent e)
    {
        screenDownPoint.x = e.getX();
        screenDownPoint.y = e.getY();

        worldDownPoint = transformCanvasToWorld(screenDownPoint);

        mouseOverElement = nearestElement(worldDownPoint);

        if (mouseOverElement == null)
        {
            return;
        }

        repaint();
    }

    /**
     * Converts pointer motion since the previous step into an angle of pi times 0.0033 per pixel,
     * so 100 pixels gives about 1.04 radians. The sign is negated when the pointer moved right or
     * down, and the result is accumulated into rotateVector.
     */
    private void handleViewRotate(MouseEvent e)
    {
        //for mouseMoved
        mouseMovedX = e.getX();
        mouseMovedY = e.getY();

        if(mouseRotatePoint != null)
        {

            rotZ =  (float)Math.PI * Math.abs( 0.0033f * (mouseMovedX - mouseRotatePoint.x) );
            rotX =  (float)Math.PI * Math.abs( 0.0033f * (mouseMovedY - mouseRotatePoint.y) );

            if(mouseRotatePoint.x < mouseMovedX)
                rotZ = -rotZ;

            if(mouseRotatePoint.y < mouseMovedY)
                rotX = -rotX;

            rotateVector.set(rotateVector.x + rotX,0,rotateVector.z + rotZ);

            calcViewTransform();
            repaint();
        }
        mouseRotatePoint.x = e.getX();
        mouseRotatePoint.y = e.getY();
    }

    /**
     * Adds the pixel delta since the previous step to panVector; for example, moving from
     * (100,100) to (110,95) adds (10,-5). The translation is applied last, so content follows the
     * pointer one-to-one at any zoom.
     */
    private void handlePan(MouseEvent e)
    {
        screenDownPoint.x = e.getX();
        screenDownPoint.y = e.getY();

        //for mouseMoved
        mouseMovedX = e.getX();
        mouseMovedY = e.getY();

        if(mousePanPoint != null)
        {
            panX = (mouseMovedX - mousePanPoint.x);
            panY = (mouseMovedY - mousePanPoint.y);
            panVector.set(panVector.x + panX, panVector.y + panY, 0);

            calcViewTransform();
            repaint();
        }
        mousePanPoint.x = e.getX();
        mousePanPoint.y = e.getY();
    }

    public void mouseWheelMoved(MouseWheelEvent aEvent)
    {
        screenDownPoint.x = aEvent.getX();
        screenDownPoint.y = aEvent.getY();
        worldDownPoint = transformCanvasToWorld(screenDownPoint);

        // Each wheel unit changes the zoom by 3.33 percent, with the sign taken from the wheel
        // direction; one notch with scroll amount 3 multiplies the scale by 1.0999 or 0.9001.
        float zoom = scale*(1+(-.0333f*(aEvent.getWheelRotation())*aEvent.getScrollAmount()));
        setScale(zoom,screenDownPoint);
        calcViewTransform();
        repaint();
    }

    /**
     * Zooms while keeping the world point under aPoint fixed on screen. With scale 1, pan
     * (300,300) and pointer (400,300), the world x is 100; zooming to 2 gives a new world x of 50,
     * and the pan x moves by -50*2 to 200, so 200+2*100 is again 400. The correction assumes no
     * rotation, and a rejected scale leaves the delta at zero. Callers must run calcViewTransform
     * again afterwards.
     */
    public void setScale(float aScale, Point3f aPoint)
    {
        Point3f oldPoint = transformCanvasToWorld(aPoint);
        setScale(aScale);
        calcViewTransform();
        Point3f nextPoint = transformCanvasToWorld(aPoint);
        float originDeltaX = nextPoint.x - oldPoint.x;
        float originDeltaY = nextPoint.y - oldPoint.y;

        // Y uses the negated scale because the view flips the vertical axis.
        panVector.set(panVector.x + originDeltaX*aScale, panVector.y + originDeltaY*-aScale,0);

    }

    /**
     * Values outside the open range (0.1, 20) are ignored silently, so repeated zooming stops just
     * inside the limits.
     */
    public void setScale(float aScale)
    {
        if((aScale>MIN_SCALE) && (aScale<MAX_SCALE))
        {
            scale = aScale;
            scaleVector.set(scale,-scale,scale);
            repaint();
        }
    }


    /**
     * Works on a copy, so the caller's point is left unchanged; the same holds for the inverse
     * below.
     */
    public Point3f transformWorldToCanvas(Point3f aPoint)
    {
        Point3f screenPoint = new Point3f(aPoint);
        viewTransform.transform(screenPoint);

        return screenPoint;
    }

    public Point3f transformCanvasToWorld(Point3f aPoint)
    {
        Point3f worldPoint = new Point3f(aPoint);
        viewTransformInverse.transform(worldPoint);
        return worldPoint;
    }

    //----------------------------------------------------------------------------------
    //DATA CHANGES
    //----------------------------------------------------------------------------------

    public void dataModelChanged(DataModelChangedEvent aEvent)
    {
        // Waits in 50 ms sleeps while a draw pass runs, then rebuilds the node list; an interrupt
        // is printed and the wait goes on.
        while(isPainting)
        {
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

        }

        extractSolutionMatrices();

        repaint();
    }

    public void setListenerId(int aId)
    {
        listenerId = aId;
    }

    public int getListenerId()
    {
        return listenerId;
    }

    /**
     * A selection change needs only a redraw; the layout stays the same.
     */
    public void selectionChanged(SelectionEvent event)
    {
        repaint();
    }


    public void keyPressed(KeyEvent e)
    {

    }

    public void keyTyped(KeyEvent e)
    {

    }


    public void keyReleased(KeyEvent e)
    {
        // None of these keys request a repaint, so a change of display mode shows on the next
        // repaint.
        switch(e.getKeyCode())
        {
            case KeyEvent.VK_SPACE:
            {
                // Switching to a null snappable solution sets currSolution to null but leaves the
                // previous nodes in paintCollection.
                isCurrentSnappable = !isCurrentSnappable;
                setCurrentSolution(isCurrentSnappable ?  snappableSolution : mainSolution);
                break;
            }
            case KeyEvent.VK_S:
            {
                dataToDisplay = 1;
                break;
            }
            case KeyEvent.VK_M:
            {
                dataToDisplay = 0;
                break;
            }
            case KeyEvent.VK_B:
            {
                dataToDisplay = 2;
                break;
            }
        }
    }

    /**
     * A null link is ignored and the previous link is kept.
     */
    public void setRender2DLink(Render2D aLink)
    {
        if(aLink!=null)
        {
            linkToRender2D = aLink;
            snappableSolution = linkToRender2D.getSnappableSolution();
        }
    }

    /**
     * Re-selecting the current solution does nothing; a new non-null solution gets this panel's
     * listeners and a rebuilt node list.
     */
    public void setCurrentSolution(Solution aSolution)
    {
        if(currSolution != aSolution)
        {
            currSolution = aSolution;

            if(currSolution != null)
            {
                currSolution.addDataModelListener(this);
                currSolution.addSelectionListener(this);

                if(aSolution != null)
                    extractSolutionMatrices();
                else
                {
                    stopPainting = true;
                    paintCollection.clear();
                    stopPainting = false;
                }
            }
        }
    }

    /**
     * Shows the material menu for material entities and the transformable menu for other
     * transformable entities, checking material first; a menu that is already visible is not shown
     * again, and other entities get no menu.
     */
    public void  handlePopup(MouseEvent aMouseEvent)
    {
        if(transformablePopup == null)
        {
            initTransformablePopup();
        }

        if(materialPopup == null)
        {
            initMaterialPopup();
        }

        if(mouseOverElement!=null)
        {
            EntityObject curElement = mouseOverElement.getMyEntity();

            if(curElement instanceof MaterialEntity)
            {
                popupEditEntity = (TypeableEntity)curElement;

                if(!materialPopup.isVisible())
                    materialPopup.show(this,aMouseEvent.getX(),aMouseEvent.getY());
            }
            else
                if(curElement instanceof TransformableEntity)
                {
                    popupEditEntity = (TypeableEntity) curElement;

                    if(!transformablePopup.isVisible())
                        transformablePopup.show(this,aMouseEvent.getX(),aMouseEvent.getY());

                }

        }
    }

    public void initTransformablePopup()
    {
        transformablePopup = new JPopupMenu();

        transformablePopup.add(editSVGTransformAction);
        transformablePopup.add(editASETransformAction);
        transformablePopup.add(editCADTransformAction);
        transformablePopup.add(editCADElevationTransformAction);
        transformablePopup.add(editElevationTransformAction);
        transformablePopup.add(toggleSVGAction);
        transformablePopup.add(openInSculptor);
    }

    public void initMaterialPopup()
    {
        materialPopup = new JPopupMenu();

        materialPopup.add(editUVTransformAction);
    }


    /**
     * Wraps one label and one default attribute in lists and opens an editor on popupEditEntity,
     * owned by parentFrame.
     */
    public void editAttribute(String aAttributeName, Attribute aAttribute)
    {
        Vector labels = new Vector();
        labels.add(aAttributeName);
        Vector newAttributes = new Vector();
        newAttributes.add(aAttribute);

        AttributeEditorFrame selectAttributes = new AttributeEditorFrame(parentFrame, labels, popupEditEntity, newAttributes);
        selectAttributes.setVisible(true);
    }

    public void editAttributes(Vector aLabels, Vector aAttributes)
    {
        AttributeEditorFrame selectAttributes = new AttributeEditorFrame(parentFrame, aLabels, popupEditEntity, aAttributes);
        selectAttributes.setVisible(true);
    }

    public int getStage()
    {
        return 2;
    }

    /**
     * Detaches from the main and the current solution, each one that is not null. When they are
     * the same solution, each removal is made twice.
     */
    public void destroy()
    {
        if (mainSolution != null)
        {
            mainSolution.removeDataModelListener(this);
            mainSolution.removeSelectionListener(this);
        }
        if (currSolution != null)
        {
            currSolution.removeDataModelListener(this);
            currSolution.removeSelectionListener(this);
        }
    }

    /**
     * Returns the solution shown now, which can be the snappable one.
     */
    public Solution getSolution()
    {
        return currSolution;
    }

    /**
     * Both command hooks are empty; this panel reacts to solution changes only through its
     * listener callbacks.
     */
    public void preCommand(Command aCommand) throws Exception
    {
    }

    public void postCommand(Command aCommand, boolean aSuccess) throws Exception
    {
    }
}
