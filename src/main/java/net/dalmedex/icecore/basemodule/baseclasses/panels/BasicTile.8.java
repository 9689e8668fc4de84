package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.CatalogMapping;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.UV3Map;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.ValidationUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.Splitable;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelChildrentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.StickLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;
import org.openmali.vecmath2.Colorf;

public class BasicTile
extends TransformableTriggerUser
implements TileInterface, Splitable, InfoPaintable, AutoDimensionable, PanelChildrentInterface
{

    private Vector<Point3f> corners = new Vector<Point3f>(4,1);
    /**
     * Filled by saveReferenceForTiles and read by transferFieldsAfterConvertProduct. A null edge
     * leaves the previously saved info in place.
     */
    private BasicInnerExtrusionSet.ReferenceInfo startRefInfo = null, endRefInfo = null,
                    topRefInfo = null, bottomRefInfo = null;
    protected boolean heightExtendedTile = false;

///////////////////////////////////////////// Functional Methods ///////////////////////////////////////////////////////

    @Override
    public boolean isGlassTile() {
        // Reads only the option's attribute, and the match is case-sensitive.
        String tmpGlassTile = currentOption.getAttributeValueAsString("Glass_tile");
        if ( tmpGlassTile == null)
            return false;
        if ( "true".equals( tmpGlassTile) )
            return true;
        else
            return false;
    }

    /**
     * Returns false when side is -1. Otherwise returns true if either the tile's own Glass_tile
     * attribute or its option's attribute is exactly "true".
     */
    protected boolean glassTileNeedMoveToCenter() {
        String isGlassTileOwn = getAttributeValueAsString("Glass_tile");
        String isGlassTileOp = this.getCurrentOption().getAttributeValueAsString("Glass_tile");
        if ( isGlassTileOwn == null && isGlassTileOp==null)
            return false;
        if ( getSide() == -1 )
            return false;
        if (( "true".equals( isGlassTileOwn ) || "true".equals( isGlassTileOp ) ) )
            return true;
        return false;
    }

    /**
     * Applies only when side is -1. Returns true unless both the own and option Glass_tile values
     * are exactly "true"; a null value counts as not "true".
     */
    protected boolean tileNeedMoveToSide() {
        if ( getSide() != -1 )
            return false;
        String isGlassTileOwn = getAttributeValueAsString("Glass_tile");
        String isGlassTileOp = this.getCurrentOption().getAttributeValueAsString("Glass_tile");
        if ( isGlassTileOwn == null || !"true".equals(isGlassTileOwn) ||
             !"true".equals(isGlassTileOp) || isGlassTileOp == null )
            return true;
        return false;
    }

    /**
     * The centre move takes precedence over the side move. The parent is flagged resized, modified
     * and children-modified only after a move. Any exception, including a failed cast of the
     * parent to BasicPanel, is printed and swallowed, and the flags are then left unchanged.
     */
    protected void handleGlassTile() {
        try {
            PanelInterface parent = getParentPanel();
            if ( glassTileNeedMoveToCenter() ) {
                ((BasicPanel)parent).TileNeedToMoveCenter(this);
                parent.setResized(true);
                parent.setModified(true);
                parent.setChildrenModified(true);

            } else if ( tileNeedMoveToSide() ) {
                ((BasicPanel)parent).TileNeedToMoveSide(this);
                parent.setResized(true);
                parent.setModified(true);
                parent.setChildrenModified(true);
            }
        } catch(Exception e) {
            System.out.println( "Automatically Generated Exception Log(BasicTile.java,5154)[" + e.getClass() + "]: " + e.getMessage() );
            e.printStackTrace();
        }
    }

    /**
     * Walks the subtree breadth-first and does not stop at a match, so the last painted material
     * found wins. An entity's own Material_Not_Painted value overrides the one on its final
     * material.
     */
    public IceMaterial getIceMaterial( String finishId) {
        IceMaterial iceMtl = null;
        MaterialEntity mt = null;
        EntityObject entity = null;

        int i = 0;
        String notPainted = null;
        for ( Iterator itr = getBreadthFirstEnumerationIterator() ; itr.hasNext() ; ) {
            i++;
            entity = (EntityObject)itr.next();
            notPainted = entity.getAttributeValueAsString("Material_Not_Painted");

            if ( entity instanceof MaterialEntity) {
                mt = ((MaterialEntity)entity).getFinalMaterial();
                if ( notPainted == null ) {
                    notPainted = mt.getAttributeValueAsString("Material_Not_Painted");
                }
                // A not-painted value of "true" in any letter case skips the entry.
                if ( notPainted != null && notPainted.equalsIgnoreCase("true") )
                    continue;

                if ( mt.getAttributeValueAsString("Material") != null )
                    iceMtl = mt.getMaterial();
            }
        }

        return iceMtl;
    }

    /**
     * Returns the first material whose final material matches finishId through its UV3 id. If
     * there is none, it falls back to getIceMaterial.
     */
    public IceMaterial getActualIceMaterial( String finishId) {
        IceMaterial iceMtl = null;
        MaterialEntity mt = null;
        EntityObject entity = null;

        int i = 0;
        for ( Iterator itr = getBreadthFirstEnumerationIterator() ; itr.hasNext() ; ) {
            i++;
            entity = (EntityObject)itr.next();
            if ( !( entity instanceof MaterialEntity) )
                continue;

            mt = ((MaterialEntity)entity).getFinalMaterial();
            if ( mt.matchesIDFromUV3(finishId) ) {
                iceMtl = mt.getMaterial();
                break;
            }
        }

        if ( iceMtl == null ) {
            iceMtl = getIceMaterial( finishId);
        }

        return iceMtl;
    }

    /**
     * Returns the nearest ancestor that implements ILineInterface, cast to BasicILine, or null if
     * there is none.
     */
    public BasicILine getParentILine() {
        BasicILine line = null;
        EntityObject parent = getParentEntity();
        for ( ; line == null && parent != null ; parent = parent.getParentEntity() ) {
            if ( parent instanceof ILineInterface)
                line = (BasicILine)parent;
        }

        return line;
    }

    /**
     * The sub-tile count is returned as a float.
     */
    public float getNumberOfSubTiles() {
        Vector subTiles = getChildrenByClass(BasicSubTile.class,false,true);
        return subTiles.size();
    }

    public boolean isSubTiled() {
        BooleanAttribute is_sub_tiled = (BooleanAttribute)getAttributeObject("Is_Sub_Tiled");
        if ( is_sub_tiled != null) {
            return is_sub_tiled.getCurrentValue();
        } else {
            return false;
        }
    }

    public boolean isSubTile() {
        return false;
    }

    /**
     * Checks direct children only. A child material whose Material value equals finishId, ignoring
     * case, is taken at once. Otherwise the search recurses into typeable children other than
     * sub-tiles, and the first hit ends the loop.
     */
    public MaterialEntity getMaterial( String finishId ) {
        MaterialEntity mt = null, target = null;
        EntityObject child = null;
        for ( int i = 0 ; i < getChildCount() ; i++ ) {
            child = getChildEntityAt(i);
            if ( child instanceof MaterialEntity) {
                mt = (MaterialEntity)child;
                Attribute mtBy = mt.getAttributeObject("Material");
                if ( mtBy != null ) {
                    if ( ((Attribute)mtBy).getValueAsString().equalsIgnoreCase(finishId) ) {
                        target = mt;
                        break;
                    }
                }
            }
            if ( child instanceof TypeableEntity && !(child instanceof BasicSubTile) ) {
                mt = ((TypeableEntity)child).getMaterial(finishId);
                if ( mt != null )
                    target = mt;
            }

            if ( target != null )
                break;
        }

        return target;
    }

    public Collection<BasicSubTile> getAllSubTiles() {
        Collection s = new Vector<BasicSubTile>();
        Iterator itr = getChildren();
        Object obj = null;
        while (itr.hasNext() ) {
            obj = itr.next();
            if ( obj instanceof BasicSubTile) {
                s.add((BasicSubTile)obj);
            }
        }
        return s;
    }

    /**
     * The tile is not selectable while its elevation is selected.
     */
    public boolean shouldSelect() {
        ElevationEntity e = getElevation();
        if ( e != null && e.isSelected() )
            return false;
        else
            return true;
    }

    public boolean stripTheChildren() {
        return true;
    }

    public void handleWorksheetSelection() {
        super.handleWorksheetSelection();
        setSelected(true);
    }

    /**
     * The first draw builds the node. Later draws reset its corners, entity, matrix and style.
     */
    protected void drawBoundingCubeNode( Ice2DContainer container) {
        if ( boundingCubeNode == null ) {
            boundingCubeNode = new Ice2DCubeNode(getLayerName(),this,getEntWorldSpaceMatrix());
        } else {
            boundingCubeNode.initCorners(this.boundingCube, this.getEntWorldSpaceMatrix());
            boundingCubeNode.setEntity(this);
            boundingCubeNode.setMatrix(getEntWorldSpaceMatrix());
            boundingCubeNode.setMakeVisibleIfEntitySelected(true);
            boundingCubeNode.setLineThickness(2);
            boundingCubeNode.setSelectedColor(new Color(251,106,0));
        }

        // The node is added only while it has no parent, so repeated draws do not add it to the
        // container twice.
        if ( boundingCubeNode.getParent() == null )
            container.add(boundingCubeNode);
    }

    public void transferFieldsAfterConvertProduct(EntityObject orig, EntityObject conv) {
        super.transferFieldsAfterConvertProduct(orig, conv);
        if ( !(orig instanceof BasicTile) )
            return;
        BasicTile origOne = (BasicTile)orig;

        // If any of the four saved references is missing, no edge is restored at all.
        if ( origOne.startRefInfo == null ||
             origOne.endRefInfo == null ||
             origOne.topRefInfo == null ||
             origOne.bottomRefInfo == null)
            return;

        // Each edge is looked up again on the converted entity by frame flag and index. That only
        // works if saveReferenceForTiles ran before the conversion.
        setStartEdge( BasicExtrusion.getReferenceToExtrusionAfterConvertProduct(
                conv, origOne.startRefInfo.isFrameExtrusion(), origOne.startRefInfo.getIndex() ) );
        setEndEdge( BasicExtrusion.getReferenceToExtrusionAfterConvertProduct(
                conv, origOne.endRefInfo.isFrameExtrusion(), origOne.endRefInfo.getIndex() ) );
        setTopEdge( BasicExtrusion.getReferenceToExtrusionAfterConvertProduct(
                conv, origOne.topRefInfo.isFrameExtrusion(), origOne.topRefInfo.getIndex() ) );
        setBottomEdge( BasicExtrusion.getReferenceToExtrusionAfterConvertProduct(
                conv, origOne.bottomRefInfo.isFrameExtrusion(), origOne.bottomRefInfo.getIndex() ) );
    }

    public void saveReferenceForTiles() {
        if ( getStartEdge() != null ) {
            startRefInfo = getStartEdge().saveReferenceInfo();
        }
        if ( getTopEdge() != null ) {
            topRefInfo = getTopEdge().saveReferenceInfo();
        }
        if ( getEndEdge() != null ) {
            endRefInfo = getEndEdge().saveReferenceInfo();
        }
        if ( getBottomEdge() != null ) {
            bottomRefInfo = getBottomEdge().saveReferenceInfo();
        }
    }

    protected boolean isElevationImageNodeTiled() {
        return true;
    }

    public boolean needSolveIntersectionWhenSplit() {
        return false;
    }

    public boolean isVeneerTile() {
        return false;
    }

    public String getVeneerSpecies() {
        return "UNKNOWN";
    }

    public boolean hasSameVeneerSpecies(String species) {
        return false;
    }

    public void setHeightExtendedTile(boolean flag) {
        this.heightExtendedTile = flag;
    }

    public boolean isHeightExtendedTile() {
        return this.heightExtendedTile;
    }

    public float getExtendedHeight(float height) {
        return 0;
    }

    /**
     * Corner 0 is read as left-bottom and corner 1 as left-top, so at least two corners must be
     * present. If either is null, the height comes from getHeight instead.
     */
    public float getHeightFromCorners() {
        Point3f leftBottom = corners.get(0);
        Point3f leftTop = corners.get(1);
        if ( leftBottom == null || leftTop == null )
            return getHeight();
        else
            return leftTop.y-leftBottom.y;
    }

    /**
     * Looks for a neighbour inside the tile group first. A match is by shared edge object (==),
     * not by position: the tile above has this tile's top edge as its bottom edge. If no match is
     * found and acrossWalls is set, the search moves on to the adjacent wall segment.
     */
    public BasicTile getNextTile( boolean up, boolean insideSide, boolean acrossWalls) {
        StickLineInterface top = null, bottom = null;
        StickLineInterface targetTop = null, targetBottom = null;
        if ( insideSide ) {
            top = getTopEdge();
            bottom = getBottomEdge();
            BasicTileGroup tileGroup = (BasicTileGroup)getTileGroup();
            if ( tileGroup != null ) {
                Iterator itr = tileGroup.getChildren();
                Object tile = null;
                while ( itr.hasNext() ) {
                    tile = itr.next();
                    if ( tile instanceof BasicTile ) {
                        if ( tile != this ) {
                            if ( up ) {
                                targetBottom = ((BasicTile)tile).getBottomEdge();
                                if ( targetBottom == top ) {
                                    return (BasicTile)tile;
                                }
                            } else {
                                targetTop = ((BasicTile)tile).getTopEdge();
                                if ( targetTop == bottom ) {
                                    return (BasicTile)tile;
                                }
                            }
                        }
                    }
                }
            }
        }

        if ( acrossWalls ) {
            EntityObject parSegment = null;
            float tileMinX = 0.0f, tileMaxX = 0.0f;
            float segMinX = 0.0f, segMaxX = 0.0f;
            // walk up to the panel segment that holds this tile
            parSegment = this;
            while ( parSegment != null &&
                    !(parSegment instanceof BasicPanelSegment) )
                parSegment = parSegment.getParentEntity();
            if ( parSegment != null ) {
                segMinX = parSegment.getBasePoint3f().x;
                segMaxX = segMinX + ((BasicPanelSegment)parSegment).getXDimension();
            } else {
                return null;
            }

            BasicPanelSubILine parILine = (BasicPanelSubILine)parSegment.getParentEntity();
            Iterator itr = parILine.getChildren();

            while ( itr.hasNext() ) {
                Object segment = itr.next();
                if ( segment instanceof BasicPanelSegment ) {
                    tileMinX = ((BasicPanelSegment)segment).getBasePoint3f().x;
                    tileMaxX = tileMinX + ((BasicPanelSegment)segment).getXDimension();
                    // "up" means the next segment along +x, whose start x equals this segment's
                    // end x within 0.2. For example, a segment at x 0 with width 48 ends at 48, so
                    // a neighbour based at 48.1 matches. "Down" means the segment whose end x
                    // meets this segment's start x.
                    if ( ( up && MathUtilities.isSameFloat(segMaxX,tileMinX,0.2f) ) ||
                         ( !up && MathUtilities.isSameFloat(segMinX,tileMaxX,0.2f) ) ) {
                        BasicPanel nextPanel = (BasicPanel)((BasicPanelSegment)segment).getChildPanel();
                        if ( nextPanel != null ) {
                            // Uses the same side index as this tile, so the result stays on the
                            // same face of the wall.
                            BasicSideGroup nextSideGroup = (BasicSideGroup)nextPanel.getSideGroup(this.getSide());
                            if ( nextSideGroup != null ) {
                                BasicTileGroup targetTileGroup = (BasicTileGroup)nextSideGroup.getChildByInterface(BasicTileGroup.class);
                                if ( targetTileGroup != null ) {
                                    BasicTile upTile = null;
                                    BasicTile downTile = null;
                                    Iterator tileItr = targetTileGroup.getChildren();
                                    while ( tileItr.hasNext() ) {
                                        Object nextT = tileItr.next();
                                        if ( !(nextT instanceof BasicTile) )
                                            continue;
                                        BasicTile nextTile = (BasicTile)nextT;
                                        // Seeds both picks with the first tile. Afterwards upTile
                                        // holds the smallest base y and downTile the largest.
                                        if ( upTile == null ) upTile = nextTile;
                                        if ( downTile == null ) downTile = nextTile;
                                        if ( nextTile.getBasePoint3f().y < upTile.getBasePoint3f().y )
                                            upTile = nextTile;
                                        if ( nextTile.getBasePoint3f().y > downTile.getBasePoint3f().y )
                                            downTile = nextTile;
                                    }
                                    return up?upTile:downTile;
                                } else {
                                    return null;
                                }
                            }
                        }
                        // The first adjacent segment decides the result. If it has no panel or
                        // side group, the search returns null without checking other segments.
                        return null;
                    }
                }
            }
            return null;
        }

        return null;
    }

    /**
     * Stops at the first material found, across all finish roots and hooks.
     */
    public IceMaterial getDynamicMaterial() {
        IceMaterial iMat = null;
        List finRoots = getFinishRoots();
        String arg = formatFinishMap("");
        SortedSet s = CatalogMapping.getUV3Map(arg);
        Iterator itr = null;
        UV3Map hook = null;
        outerloop:
        for ( Iterator i = finRoots.iterator() ; i.hasNext() ; ) {
            TypeableEntity root = (TypeableEntity)i.next();
            itr = s.iterator();
            while ( itr.hasNext()  ) {
                hook = (UV3Map)itr.next();
                // The type description is compared with the literal text "null". A hook like that
                // which has a default colour wins straight away as a flat-colour material.
                if ( hook.getTypeDescription().equals("null") && hook.hasDefaultColor() ) {
                    Color c = hook.getDefaultColor();
                    // The colour name is "r,g,b". For example, red 200, green 10, blue 5 gives
                    // "200,10,5".
                    String cName = c.getRed()+","+c.getGreen()+","+c.getBlue();
                    iMat = new IceMaterial(cName,cName,1,1,0,0,new Colorf());
                    iMat.setCustomColor(cName);
                    break outerloop;
                }

                int subHookCount = root.getCatalogChildCount();
                String value= null;
                List<String> previousTypes = new LinkedList<String>();
                EntityObject subItem = null;
                // The bound is inclusive, so attributes G0 through G<catalog child count> are all
                // tried.
                for ( int j = 0 ; j <= subHookCount ; j++ ) {
                    value = root.getAttributeValueAsString("G"+j);
                    if ( value != null ) {
                        for ( Iterator g = root.getChildrenVector().iterator() ; g.hasNext() ; ) {
                            subItem = (EntityObject)g.next();
                            if ( subItem instanceof TypeableEntity ) {
                                TypeableEntity subRoot = (TypeableEntity)subItem;
                                // Only the first child whose current type id equals the Gj value
                                // is used for this j.
                                if ( subRoot.getCurrentType().getId().equals(value) ) {
                                    previousTypes.add(value);
                                    iMat = findFinish(subRoot,hook,false,0, false);
                                    break;
                                }
                            }
                        }
                    }
                    if ( iMat != null )
                        break outerloop;
                }
            }
        }

        return iMat;
    }

    /**
     * The imat1 image fills the whole tile. The imat2 image, or light grey when imat2 is null, is
     * drawn inset by 2 pixels, which leaves a 2-pixel frame of imat1. For example, a 100 x 50 tile
     * gets an inner rectangle at (2,2) that is 96 x 46.
     */
    public BufferedImage createBorderedElevationImage(
        Ice2DContainer container, IceMaterial imat1, IceMaterial imat2
    ) {
        BufferedImage borderIm = null, centIm = null, resIm = null;
        float tileHeight = getHeight();
        float tileWidth = getWidth();
        float currBorder = 2;
        if ( imat1 != null )
            centIm = GuiUtilities.createNewElevationImage(
                container, imat1.getTextureMapName(), imat1.getUScale(), imat1.getVScale(), imat1.getUvRotation()
            );
        if ( imat2 != null )
            borderIm = GuiUtilities.createNewElevationImage(
                container, imat2.getTextureMapName(), imat2.getUScale(), imat2.getVScale(), imat2.getUvRotation()
            );

        // Width and height are truncated to int. Both must come to at least 1, or the
        // BufferedImage constructor throws IllegalArgumentException.
        resIm = new BufferedImage((int)tileWidth, (int)tileHeight, BufferedImage.TYPE_INT_ARGB);

        java.awt.Graphics2D g2D = (java.awt.Graphics2D)resIm.getGraphics();
        g2D.drawImage(centIm, 0, 0, (int)tileWidth, (int)tileHeight, null);
        if ( borderIm != null ) {
            g2D.drawImage(
                borderIm,
                (int)currBorder, (int)currBorder,
                (int)(tileWidth-currBorder*2), (int)(tileHeight-currBorder*2),
                null
            );
        } else {
            g2D.setColor(Color.LIGHT_GRAY);
            g2D.fillRect(
                (int)currBorder, (int)currBorder,
                (int)(tileWidth-currBorder*2), (int)(tileHeight-currBorder*2)
            );
        }

        return resIm;
    }

    /**
     * The parent must be a tile group or a tile. This is checked only if the inherited check
     * passes.
     */
    protected boolean validateEntityParent() {
        boolean isValid = super.validateEntityParent();
        if ( isValid ) {
            isValid = ValidationUtilities.validateParentIsCorrectClass(this, TileGroupInterface.class, TileInterface.class);
        }
        return isValid;
    }

    /**
     * The top edge uses corner 0 plus the minimum tile height, and the bottom edge uses corner 1
     * minus it. Returns null when the corner is missing.
     */
    public Float getHorizontalEdgeYLocation(boolean top) {
        Float yLoc = null;
        Point3f corner = null;
        if ( top ) {
            corner = getCorner(0);
        }
        else {
            corner = getCorner(1);
        }
        if ( corner != null ) {
            yLoc = (Float) corner.y;
            if ( top )
                yLoc += getMinTileHeight();
            else
                yLoc -= getMinTileHeight();
        }

        return yLoc;
    }

    /**
     * The left edge uses corner 0 plus the minimum width, and the right edge uses corner 2 minus
     * it. Returns null when the corner is missing.
     */
    public Float getVerticalEdgeXLocation(boolean left) {
        Float xLoc = null;
        Point3f corner = null;
        if ( left ) {
            corner = getCorner(0);
        }
        else {
            corner = getCorner(2);
        }

        if ( corner != null ) {
            xLoc = (Float) corner.x;
            if ( left )
                xLoc += getTileMinWidth();
            else
                xLoc -= getTileMinWidth();
        }
        return xLoc;
    }

    /**
     * Returns 0 here, so the horizontal edge locations above equal the raw corner y values.
     */
    protected float getMinTileHeight() {
        return 0;
    }

}
