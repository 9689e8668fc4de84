/*
 * Abstract base for DXF drawing objects that holds per-object state (selection, deletion, nesting,
 * layer, index, pseudo transform matrices) and leaves geometry, painting, picking, cloning and CAD
 * output to subclasses. Visibility and lock status are read from the attached 2D layer node, not
 * stored here. The tooltip is the subclass's default text plus a locked suffix whenever the linked
 * DXF entity is active in CAD. CAD output for the IceCad tree must enter through drawIceCadDotNet,
 * which checks the subclass's validity test before drawing or tearing down. Most interface methods
 * get empty, null or false defaults for subclasses to override.
 */
package net.lanmerex.icelib.main.DXFUtilities;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.swing.JPopupMenu;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DDXFNode;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.iceoutput.core.QTreeUserObject;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.undo.iceobjects.BooleanWithUndo;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadSymbolTableRecord;

import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

public abstract class DXFObject<ICadNode extends ICadTreeNode, IceCadEnt extends IceCadEntity> implements QTreeUserObject, CADPaintable {

    protected boolean selected = false;
    protected boolean visible = true;
    /**
     * The deletion flag lives in a BooleanWithUndo wrapper rather than a plain boolean; destroy
     * sets it and isDeleted reads it back.
     */
    protected BooleanWithUndo deleted = new BooleanWithUndo(false);
    /**
     * When true, isSelected reports false no matter what the selected flag holds.
     */
    protected boolean nested = false;
    protected Matrix4f pseudoTranslateMatrix;
    protected Matrix4f pseudoRotateMatrix;
    /**
     * Both layerId and index start at -1 until setLayerId or setIndex assigns a value.
     */
    protected int layerId = -1;
    protected int index = -1;
    /**
     * May be null, so getTooltipText checks it before asking whether the entity is active in CAD.
     */
    private DXFEntity dxfEntity;
    /**
     * A null layer node makes the object count as visible and unlocked, and gives a null layer
     * name.
     */
    protected Ice2DLayerNode layer2DNode = null;

    public static final String LOCKED_TOOLTIP = " (LOCKED)";

    /**
     * Without a layer node this defaults to true, so layerless objects are always drawn as
     * visible.
     */
    public boolean isLayerVisible(){
        if ( layer2DNode != null )
            return layer2DNode.isVisible();
        else
            return true;
    }

    /**
     * Without a layer node this defaults to false, so layerless objects are never treated as
     * locked.
     */
    public boolean isLayerLocked(){
        if ( layer2DNode != null )
            return layer2DNode.isLocked();
        else
            return false;
    }

    /**
     * Only raises the deleted flag; the _2DParent argument is not used here and nothing is
     * detached.
     */
    public void destroy ( Ice2DDXFNode _2DParent ) {
        deleted.setValue(true);
    }

    public int getIndex(){
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Stores the argument in the visible field; isVisible does not read that field.
     */
    public void setVisible ( boolean _needsRegen ) {
        visible = _needsRegen;
    }

    /**
     * Answers purely from the layer node through isLayerVisible.
     */
    public boolean isVisible () {
        return isLayerVisible();
    }

    public boolean isDeleted () {
        return deleted.getValue();
    }

    /**
     * Builds the default text from the subclass and appends LOCKED_TOOLTIP when a DXF entity is
     * linked and active in CAD, so a default of "Line" would become "Line (LOCKED)".
     */
    public String getTooltipText() {
        StringBuffer buff = new StringBuffer();

        buff.append ( getDefaultTooltipText() );

        if ( dxfEntity != null && dxfEntity.isActiveInCad() )
            buff.append ( DXFObject.LOCKED_TOOLTIP );

        return buff.toString();
    }

    protected abstract String getDefaultTooltipText();

    public void setLayerId ( int id ) {
        layerId = id;
    }

    public int getLayerId () {
        return layerId;
    }

    public DXFEntity getDxfEntity() {
        return dxfEntity;
    }

    public void setDxfEntity(DXFEntity dxfEntity) {
        this.dxfEntity = dxfEntity;
    }

    public void setLayer( Ice2DLayerNode layer ) {
        layer2DNode = layer;
    }

    public Ice2DLayerNode getLayer() {
        return layer2DNode;
    }

    public void setNested ( boolean n ) {
        nested = n;
    }

    public boolean nested () {
        return nested;
    }

    public Matrix4f getPseudoRotateMatrix() {
        return pseudoRotateMatrix;
    }

    public void setPseudoRotateMatrix( Matrix4f pseudoRotateMatrix) {
        this.pseudoRotateMatrix = pseudoRotateMatrix;
    }

    public Matrix4f getPseudoTranslateMatrix() {
        return pseudoTranslateMatrix;
    }

    public void setPseudoTranslateMatrix( Matrix4f pseudoTranslateMatrix) {
        this.pseudoTranslateMatrix = pseudoTranslateMatrix;
    }

    /**
     * An object marked selected but nested reports false, so nested objects never show as
     * selected.
     */
    public boolean isSelected() {
        return selected && !nested;
    }

    public void setSelected(boolean s) {
        selected = s;
    }



    /**
     * Subclasses draw themselves with the zoom transform; the list passed in holds the currently
     * selected objects.
     */
    public abstract void paint ( Graphics2D g2d, Transform3D zoom, ArrayList<DXFObject> selected);
    public abstract float pick ( Ray pickRay, Point3f closestIntersection );
    /**
     * Subclasses add themselves to picked when they fall inside the given 2D shape.
     */
    public abstract void pickInCube ( Shape bounding2DCube, ArrayList<DXFObject> picked );

    public abstract DXFObject clone();
    /**
     * Returns a new object with mtx applied, leaving this one unchanged if subclasses follow the
     * clone contract.
     */
    public abstract DXFObject getTransformedClone ( Matrix4f mtx );
    public abstract String getXMLWriterString();
    public abstract void get3DGeometry		(ArrayList<Point3f>	ptArray);

    public abstract void translate( float dx, float dy );
    public abstract void rotate( Point3f center, float rad);

    public abstract void drawCad ( ICadLayerTreeNode cadLayer );
    /**
     * Final so every caller passes the validity check: valid data goes to doDrawIceCadDotNet,
     * invalid data makes destroyCad remove any existing CAD representation.
     */
    public final void drawIceCadDotNet(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord iceCadEntityLayer) {
        if ( isDxfDataValidForIceCad() )
            doDrawIceCadDotNet(nodeContainer, iceCadEntityLayer);
        else
            destroyCad();
    }

    /**
     * Decides which branch drawIceCadDotNet takes.
     */
    protected abstract boolean isDxfDataValidForIceCad();
    public abstract void doDrawIceCadDotNet(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord iceCadEntityLayer);
    public abstract void buildCadBlock ( ICadBlockNode cadBlock );
    public abstract void destroyCad();
    public abstract void finalDestroyCad();

    /**
     * Return types follow the class's type parameters, so each subclass fixes its own CAD tree
     * node and IceCad entity types.
     */
    public abstract ICadNode constructCadNode();
    public abstract IceCadEnt constructCadNodeDotNet(IceCadNodeContainer ownerice2DDXFNode2, IceCadSymbolTableRecord iceCadEntityLayer);

    public void handleCadSelection () {}

    public boolean is3DInteractive () {
        return false;
    }

    public void draw3D(Group branch, int viewMask) {
    }

    public void destroy3D() {
    }

    public Shape getWorldBoundingShape() {
        return null;
    }

    public Solution getSolution() {
        return null;
    }

    public String getId() {
        return null;
    }

    public Matrix4f getEntWorldSpaceMatrix() {
        return null;
    }

    public EntityObject getParentEntity() {
        return null;
    }

    public void setSelected(boolean b, Solution _solution) {
    }

    public String getDefaultLayerName() {
        return null;
    }

    /**
     * The layer name is the layer node's layer id, or null without a layer node.
     */
    public String getLayerName() {
        return layer2DNode != null ? layer2DNode.getLayerId() : null;
    }

    public IceBranchGroup getIceBranch() {
        return null;
    }

    public boolean allowEmptyIceBranch() {
        return false;
    }

    /**
     * Default gives no transform for any painting transform type.
     */
    public Matrix4f getTransformMatrix(Paintable.PaintingTransform type) {
        return null;
    }

    public void addToPickedArray(Solution pickSolution, Ray pickRay, Point3f closestIntersection) {
    }

    public SelectionGroup[] createOwnSelectionGroups() {
        return null;
    }

    public JPopupMenu getPopup(JPopupMenu jpopupmenu, IceBoxMainPanel iceboxmainpanel) {
        return null;
    }

    public String getToolTip(Point3f surfacepoint) {
        return null;
    }

    public void handleSelect(boolean fromPoint, boolean mouse, boolean sameSolution) {
    }

    public void handleSelectAll() {
    }

    public boolean touch( Ray ray ) {
        return false;
    }

    public boolean allowsScrollSnap() {
        return true;
    }

    public boolean isTooSmall(Transform3D paintingTransform) {
        return false;
    }

    public boolean touchCube(BoundingCube localBox) {
        return false;
    }

    public boolean isSuppressedOrInvalid () {
        return false;
    }

    public boolean shouldSelect () {
        return false;
    }

    public void draw2D(int groupFilter, Ice2DContainer coon, SolutionSetting draw_settings) {
    }

    public void destroy2D() {
    }

    public boolean contains(Ray ray) {
        return false;
    }

    public boolean cubeContains3D(Ray pickRay) {
        return false;
    }

    public boolean contains(BoundingCube localBounds) {
        return false;
    }

    public boolean isInView( Rectangle2D.Float pane) {
        return false;
    }

    public GLSLContext createShaderProgramContext ( Shape3D shape ) {
        return null;
    }

    public void prepareShapeForLighting( Shape3D shape ) {
    }















    /**
     * Starts false and changes only through setPainted, which subclasses call from their paint
     * code; didPaint reports it.
     */
    private boolean painted = false;

    public boolean shouldPaintInDXF()
    {
        return true;
    }

    public boolean isBref ()
    {
        return false;
    }

    /**
     * Default overload does nothing and leaves the painted flag unchanged, so didPaint stays false
     * unless a subclass overrides it.
     */
    public void paint(Graphics2D g2d, Transform3D zoom, Matrix4f sketchPlaneMx, ArrayList<DXFBref> brefs)
    {
    }

    public boolean didPaint()
    {
        return painted;
    }

    /**
     * Protected so only this class and its subclasses record whether painting happened.
     */
    protected void setPainted ( boolean painted )
    {
        this.painted = painted;
    }
}
