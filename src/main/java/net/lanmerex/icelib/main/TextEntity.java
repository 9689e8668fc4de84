/*
 * Text entity that keeps a string, font and color and renders them three ways: as a lightweight 2D
 * text node, as lines of CAD text inside a block with a block reference, and as one multi-line
 * text node in the IceCad tree. Each draw method builds its node on the first dirty pass, updates
 * it on later dirty passes, and then clears the dirty flag. The 2D node's measured width and
 * height flow back through calculateLocalSpace and updateBounds into the entity's dimensions.
 * destroyCad only erases the IceCad node, and finalDestroyCad later disposes of it. Text, font and
 * color are saved to and restored from XML.
 */
package net.lanmerex.icelib.main;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLWTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTextNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.listener.CadSelectionListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.TextCadListener;

import org.openmali.vecmath2.Colorf;

public class TextEntity extends GeometricEntity implements SpecialCadDrawable {
    public static final String DEFAULT_TEXT = "Your Text Here";
    /**
     * Also the fallback for each font element that is missing from XML in setFieldInfoFromXML.
     */
    public static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 12);
    public static final Color DEFAULT_FONT_COLOR = Color.black;
    /**
     * getSelectedColor returns this whatever fontColor is.
     */
    public static final Color SELECTED_COLOR = Color.red;

    private String text;
    private Font font = DEFAULT_FONT;
    private Color fontColor;
    /**
     * Null until the first dirty draw2D creates it, and null again after destroy2DAsset; isNew
     * reports exactly this.
     */
    private Ice2DLWTextNode textNode;

    //-- these are not cloned
    protected ICadBlockNode blockNode;
    /**
     * insertMultiLineTextInBlock appends every CAD text node it creates here, so that
     * deleteTextNodes can schedule them for removal on redraw or destroy.
     */
    protected List<ICadTextNode> cadTextNodes;
    /**
     * destroyCad erases this node but keeps the reference; finalDestroyCad disposes of it and
     * clears the field.
     */
    private IceCadMTextNode iceCadTextNode;

    /**
     * Takes the type's default option as the current option.
     */
    public TextEntity(final String id, final TypeObject currentType) {
        this(id, currentType, currentType.getDefaultOption());
    }

    /**
     * Starts with the placeholder text and black; the font comes from the field initializer.
     */
    public TextEntity(final String id, final TypeObject currentType, final OptionObject currentOption) {
        super(id, currentType, currentOption);
        text = DEFAULT_TEXT;
        fontColor = DEFAULT_FONT_COLOR;
        cadTextNodes = new LinkedList<ICadTextNode>();
        //default layer
        setLayerName("Text");
    }

    /**
     * Copies text, font and color through the setters, so the clone holds the same Font and Color
     * objects; its render nodes stay null until its own draws build them.
     */
    public TextEntity buildClone(final TextEntity clone) {
        super.buildClone(clone);
        clone.setText(getText());
        clone.setFont(getFont());
        clone.setFontColor(getFontColor());
        return clone;
    }

    public Object clone() {
        return buildClone(new TextEntity(getId(), currentType, currentOption));
    }

    public void draw2D(final int state, final Ice2DContainer container, final SolutionSetting settings) {

        // Does nothing unless this state is dirty; the flag is cleared only after the node is
        // attached.
        if (isDirty(state)) {
            if (textNode == null) {
                textNode = new Ice2DLWTextNode(getLayerName(), this, getEntWorldSpaceMatrix());
            }
            // Reattaches a node that cutFromTree2D detached but kept, without adding it twice.
            if (!container.containsNode(textNode)) {
                container.add(textNode);
            }
            drawBoundingCubeNode(container);
            drawNamedPointsDebug(container);

            setNotDirty(state);
        }
    }

    /**
     * Detaches the node and drops it, so the next draw2D builds a new one.
     */
    public void destroy2DAsset() {
        super.destroy2DAsset();
        if (textNode != null) {
            textNode.removeFromParent();
            textNode = null;
        }
    }

    /**
     * Detaches the node but keeps the reference, so the next dirty draw2D re-adds the same node.
     */
    public void cutFromTree2D() {
        super.cutFromTree2D();
        if (textNode != null) {
            textNode.removeFromParent();
        }
    }

    public void calculateLocalSpace() {
        super.calculateLocalSpace();
        // Before the first draw2D there is no node, and the superclass dimensions stay as they
        // are.
        if (textNode != null) {
            //take the dimensions from the rendered text node
            updateBounds(textNode.getWidth(), textNode.getHeight());
        }
    }

    public void solve() {
        super.solve();
    }

    /**
     * Sets both dimensions and reruns calculate() only when isSameFloat with tolerance 0.2 reports
     * a difference in either one. For example, an X dimension of 10.0 against a measured width of
     * 10.15 changes nothing, while 10.3 triggers the update.
     */
    public void updateBounds(final float width, final float height) {
        if (!MathUtilities.isSameFloat(getXDimension(), width, 0.2f) || !MathUtilities.isSameFloat(getYDimension(), height, 0.2f)) {
            setXDimension(width);
            setYDimension(height);
            calculate();
        }
    }

    /**
     * The center sits at half the width, a third of the height and half the depth; for 90 by 30 by
     * 0 that is (45, 9.9, 0).
     */
    public void calculateGeometricCenter() {
        setGeometricCenterPointLocal(new Point3f(getXDimension() * 0.5f, getYDimension() * 0.33f, getZDimension() * 0.5f));
    }


    /**
     * Writes the font as size, style and font name and the color as an RGB string;
     * setFieldInfoFromXML reads the same element names back.
     */
    protected void writeXMLFields(final XMLWriter writer, final PersistentFileManager.FileWriter file) throws IOException {
        super.writeXMLFields(writer, file);

        writer.writeTextElement("textValue", text);

        writer.writeTextElement("size", "" + font.getSize());
        writer.writeTextElement("style", "" + font.getStyle());
        writer.writeTextElement("fontChoice", font.getFontName());

        writer.writeTextElement("color", XmlFileUtilities.colorTOrgbString(fontColor) + "");
    }

    protected void setFieldInfoFromXML(final Node node, final DefaultMutableTreeNode mutableTreeNode, final PersistentFileManager.FileReader file) {
        super.setFieldInfoFromXML(node, mutableTreeNode, file);

        setText(getStringValueFromXML("textValue", node, DEFAULT_TEXT));

        // Each missing element falls back to DEFAULT_FONT's own size, style or name.
        final int fontSize = getIntValueFromXML("size", node, DEFAULT_FONT.getSize());
        final int style = getIntValueFromXML("style", node, DEFAULT_FONT.getStyle());
        final String fontChoice = getStringValueFromXML("fontChoice", node, DEFAULT_FONT.getFontName());

        setFont(new Font(fontChoice, style, fontSize));

        // A missing color reads as black; only red, green and blue carry over, so the restored
        // Color is opaque.
        final Colorf fieldColor = getColor3fValueFromXML("color", node, new Colorf(0.0f, 0.0f, 0.0f));
        System.out.println(fieldColor);
        setFontColor(new Color(fieldColor.getRedInt(), fieldColor.getGreenInt(), fieldColor.getBlueInt()));
    }

    public Ice2DLWTextNode getIce2DLWTextNode() {
        return textNode;
    }

    /**
     * Returns the same node as getIce2DLWTextNode, typed as the general 2D node.
     */
    public Ice2DNode getIce2DNode() {
        return textNode;
    }

    @Override
    public void drawCad(final ICadTreeNode root, final int state) {
        if (isDirty(state)) {
            setNotDirty(state);
            // Casts the root to ICadRootNode and takes the layer at index 2, so the root must have
            // at least three layers.
            ICadLayerTreeNode layerTreeNode = (((ICadRootNode) root).getLayers()).get(2);
            if (blockNode == null) {
                //create block
                blockNode = new ICadBlockNode(this);
                //add to layer
                layerTreeNode.addChild(blockNode);

                blockNode.setScheduledAction(0);
            }
            // The first pass inserts the reference at the base point with rotation 0 and unit
            // scale, then adds the text lines to the block; group code 1 leaves the first line at
            // the block origin.
            if (blockRefNode == null) {
                //create blockref
                blockRefNode = new ICadBlockRefNode(this, blockNode.getBlockName(), blockNode.getBlockName(),
                        getBasePoint3f(), 0, 1, 1, 1);
                //add to block
                blockNode.addChild(blockRefNode);

                blockRefNode.setScheduledAction(0);
                insertMultiLineTextInBlock(getText(), new Point3f(), font.getSize(), 1, blockNode);
            } else {
                // On redraw the old lines are scheduled for removal before the new ones go in, and
                // the reference is reset to the current base point, zero rotation and unit scale.
                deleteTextNodes();
                insertMultiLineTextInBlock(getText(), new Point3f(), font.getSize(), 1, blockNode);
                blockRefNode.setUpdateBRef(true);
                blockRefNode.setInsertionPoint(getBasePoint3f());
                blockRefNode.setRotation(0f);
                blockRefNode.setXScale(1f);
                blockRefNode.setYScale(1f);
                blockRefNode.setZScale(1f);
                blockRefNode.setScheduledAction(2);
            }
        }
    }

    public void destroyCad() {
        // The reference is handled before the block, and both fields are nulled so that a later
        // drawCad rebuilds them.
        if (blockRefNode != null) {
            blockRefNode.forceDeleteAll();
            blockRefNode.setScheduledAction(1);
            blockRefNode = null;
        }
        if (blockNode != null) {
            blockNode.setScheduledAction(1);
            blockNode = null;
        }
        deleteTextNodes();
        if (iceCadTextNode != null) {
            iceCadTextNode.erase();
        }
        super.destroyCad();
    }

    public void finalDestroyCad() {
        if (iceCadTextNode != null) {
            iceCadTextNode.destroy();
            iceCadTextNode = null;
        }

        super.finalDestroyCad();
    }

    /**
     * Adds one ICadTextNode per newline-separated line to the given block, stepping down by 1.3
     * times textHeight. Group code 4 first raises the start so the lines center on textLocation.
     * For three lines at height 10 the spacing is 13, so the lines sit at y+13, y and y-13; with
     * any other code they sit at y, y-13 and y-26.
     */
    public void insertMultiLineTextInBlock(final String textIn, final Point3f textLocation, final double textHeight, final int groupCode, final ICadBlockNode blkName) {
        // String.split drops trailing empty strings, so trailing newlines add no lines, while
        // empty text still yields one empty line.
        final String[] textCol = textIn.split("\n");
        float firstLine = 0f;

        //group code 4 centers the lines vertically around the location
        if (4 == groupCode) {
            final float yOffSet = (textCol.length - 1) * 0.5f;
            firstLine = (float) (yOffSet * (textHeight * 1.3f));
        }
        final double[] dTextLoc = {textLocation.x, textLocation.y + firstLine, textLocation.z};
        final int numLines = textCol.length;

        ICadTextNode textNode = null;
        for (int i = 0; i < numLines; i++) {

            try {
                // The node height comes from the font size; textHeight only sets the spacing.
                textNode = new ICadTextNode(this, textCol[i], ConversionUtilities.getIcePoint(dTextLoc), font.getSize(), 0.0f, 0);

                if (textNode != null) {
                    //keep a list of ICadTextNodes so that they can be deleted later
                    cadTextNodes.add(textNode);

                    //add textNode to block
                    blkName.addChild(textNode);
                    textNode.setScheduledAction(0);

                    // The position moves down only after a node is built and added, so a line
                    // whose construction throws leaves its slot to the next line.
                    dTextLoc[1] -= textHeight * 1.3f;
                }
            } catch (Exception e) {
                // Failures are logged per line, and the loop goes on with the remaining lines.
                System.out.println("Automatically Generated Exception Log(TextEntity.java,266)[" + e.getClass() + "]: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void drawIceCadDotNet(final int state, final IceCadNodeContainer root, final IceCadIceApp app) {
        // The first dirty pass creates the node and wires its CAD and selection listeners to the
        // app's containers. Later dirty passes push the current text, base point and font size,
        // with width and rotation reset to 0.
        if (isDirty(state)) {
            setNotDirty(state);
            if (iceCadTextNode == null) {
                iceCadTextNode = new IceCadMTextNode(root, getCadLayer(root, true), getText(), font.getSize(), 0, getBasePoint3f(), 0);
                iceCadTextNode.setCadListener(new TextCadListener(app.getCommandWrapperContainer(), this, iceCadTextNode));
                iceCadTextNode.setSelectListener(new CadSelectionListener(app.getSelectionContainer(), this, iceCadTextNode));
            } else {
                iceCadTextNode.setText(getText());
                iceCadTextNode.setWidth(0);
                iceCadTextNode.setRotation(0);
                iceCadTextNode.setPosition(getBasePoint3f());
                iceCadTextNode.setTextHeight(font.getSize());
            }
        }
        // Children are drawn on every call, dirty or not.
        drawChildrenIceCadDotNet(state, root, app);
    }

    protected IceCadLayer getCadLayer(final IceCadNodeContainer root) {
        return root.getLayer("ICE Text");
    }

    // schedules every CAD text node for removal from the tree
    private void deleteTextNodes() {
        for (final ICadTextNode cadTextNode : cadTextNodes) {
            cadTextNode.setScheduledAction(1);
        }
    }

    /**
     * Hands this entity to the main panel's 2D renderer as its starting text and always returns
     * true.
     */
    public boolean setSpecialStampableSolution(final Solution solution) {
        IceBoxApp.getMainPanel().getRender2D().setStartingText(this);
        return true;
    }

    public String toString() {
        return (text + " BasePoint (InsertPoint): " + getBasePoint3f() + " Font: " + font);
    }

    public String getDescription() {
        return "Text";
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(final Font font) {
        this.font = font;
    }

    public Color getFontColor() {
        return fontColor;
    }

    public Color getSelectedColor() {
        return SELECTED_COLOR;
    }

    public void setFontColor(final Color fontColor) {
        this.fontColor = fontColor;
    }

    public boolean isNew() {
        return textNode == null;
    }

    public boolean contributeToAutofloorBounds() {
        return false;
    }

    /**
     * Does nothing before the first draw2D, when no 2D node exists.
     */
    public void cancelAllPseudoActions() {
        final Ice2DNode ice2DLWTextNode = getIce2DLWTextNode();
        if (ice2DLWTextNode != null) {
            ice2DLWTextNode.resetPseudoMatrices();
        }
    }

    /**
     * One placement point, matching setPoints, which uses only firstPoint.
     */
    public int getNumberOfPoints() {
        return 1;
    }

    /**
     * Constructs a TextEditorPanel for this entity and its solution, then places the entity at
     * firstPoint; the second and third points are ignored.
     */
    public void setPoints(final Point3f firstPoint, final Point3f secondPoint, final Point3f thirdPoint) {
        new TextEditorPanel(this, getSolution(), CommandModule.getInstance(getSolution()), null);
        setBasePoint(firstPoint);
    }


}
