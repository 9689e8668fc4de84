package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.IntegerAttribute;
import net.lanmerex.icelib.main.attributes.LinearUnitAttribute;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.Splitable;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelChildrentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.StickLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;

public class BasicTile extends TransformableTriggerUser implements TileInterface, Splitable, InfoPaintable, AutoDimensionable, PanelChildrentInterface {

    /**
     * Envelope corners of the tile. Index 0 gives the bottom location and index 2 the opposite
     * corner, so the envelope getters need at least three entries or get() throws.
     */
    private Vector<Point3f> corners = new Vector<Point3f>(4, 1);

    /**
     * Material value to restore when the tile stops spanning. While it is null, setToNormalTile
     * copies the material from the parent TypeableEntity instead.
     */
    private String tileTypeBeforeMerge = null;
    
    /**
     * Count of tiles a master covers. It starts at 1 and every path that turns spanning off resets
     * it to 1.
     */
    private int numberOfSpannedTiles = 1;

    /**
     * Resizes the tile for its spanning role and may move centerPng and startPoint in place, so
     * callers must pass points they expect to change. While the solution is loading, most branches
     * leave the stored spanning state untouched.
     */
    private void calculateDimensionAndCenterPointForOversizedTile(float widthForSpanedTile, float heightForSpanedTile, Point3f centerPng, Point3f startPoint) {
        // Auto_Spanned_Tile values read by the helpers below: 0 is none, 1 expands (master), 2
        // shrinks (slave), 3 does both.
        if (allowSpanHorizontally() && isAutoSpannedTile()) {
            if (isAutoSpannedTileExpandAndShrink()) {
                // A value-3 tile sits inside a chain, so both the previous and the next neighbour
                // are needed.
                TileInterface paired0 = getPairedTile(false, centerPng);
                TileInterface paired1 = getPairedTile(true, centerPng);
                if (paired0 != null && paired1 != null && isTileSpannable(paired0) && isTileSpannable(paired1)) {
                    if (paired0.isAutoSpannedTile() && paired1.isSlaveTile()) {
                        setYDimension(heightForSpanedTile);
                        this.setTileDimensions(0, heightForSpanedTile);
                        float oldWidth = widthForSpanedTile;
                        this.setTileDimensions(0, heightForSpanedTile);
                        this.traverseSetEditedByUser(true);
                        // Passes this tile's width plus the delta it already holds on to the
                        // master, and counts one more spanned tile.
                        paired0.createNewAttribute("Tile_Oversize_Delta", "" + (oldWidth + getOversizedDelta())); // set master tile delta from the other slave
                        paired0.setNumberOfSpannedTiles(numberOfSpannedTiles + 1);
                        paired0.calculate();
                    } else {
                        // Outside loading the chain is broken, so this tile goes back to normal
                        // and both neighbours recalculate against the change.
                        Solution currSol = this.getSolution();
                        if ((currSol == null || !currSol.isLoading())) {
                            setTileDimensions(widthForSpanedTile, heightForSpanedTile);
                            this.setToNormalTile();
                            if (paired0 != null) {
                                paired0.calculate();
                            }
                            if (paired1 != null) {
                                paired1.calculate();
                            }
                        }
                    }
                } else {
                    Solution currSol = this.getSolution();
                    if ((currSol == null || !currSol.isLoading())) {
                        setTileDimensions(widthForSpanedTile, heightForSpanedTile);
                        this.setToNormalTile();
                    }

                }

            } else if (isSlaveTile()) { //Slaved
                TileInterface paired = getPairedTile(false, centerPng);
                if (paired != null) {
                    setYDimension(heightForSpanedTile);
                    // A valid pairing hands this slave's whole width to the master as its delta
                    // and collapses the slave to zero width. The master then covers 2 tiles.
                    if (isTileSpannable(paired) && paired.isMasterTile()) {
                        float oldWidth = widthForSpanedTile;
                        this.setTileDimensions(0, heightForSpanedTile);
                        this.traverseSetEditedByUser(true);
                        paired.createNewAttribute("Tile_Oversize_Delta", "" + oldWidth); // set master tile delta from the other slave
                        paired.calculate();
                        paired.traverseSetEditedByUser(true);
                        paired.setNumberOfSpannedTiles(2);
                    } else {
                        boolean reCalculate = false;
                        Solution currSol = this.getSolution();
                        // During loading or in a cut solution the slave state is kept and only the
                        // master is recalculated.
                        if ((currSol != null && currSol.isLoading()) || this.isInCutSolution()) {
                            reCalculate = true;
                        }
                        if (reCalculate) {
                            paired.calculate();
                        } else {
                            setTileDimensions(widthForSpanedTile, heightForSpanedTile);
                            this.setToNormalTile();
                            // The pairing no longer holds, so the slave takes back its full size
                            // and the master's delta is cleared to 0 before it recalculates and
                            // shrinks back.
                            paired.createNewAttribute("Tile_Oversize_Delta", "0");
                            paired.calculate();
                        }
                    }
                } else {
                    Solution currSol = this.getSolution();
                    if ((currSol == null || !currSol.isLoading())) {
                        setTileDimensions(widthForSpanedTile, heightForSpanedTile);
                        this.setToNormalTile();
                    }
                }
            } else if (isMasterTile()) {
                TileInterface paired = getPairedTile(true, centerPng);
                if (paired != null) {
                    setYDimension(heightForSpanedTile);
                    if (isTileSpannable(paired) && paired.isSlaveTile()) {
                        // oversizeDelta equals realDelta here, so the second term of the offset is
                        // 0. For example, a delta of 24 widens the tile by 24 and moves it 12
                        // toward +x on real side 0, or 12 toward -x otherwise, so the added width
                        // lands on the slave's side.
                        float realDelta = getOversizedDelta();
                        float oversizeDelta = realDelta;
                        float offset = 0;
                        if (getRealSide() == 0) {
                            offset = (realDelta / 2f) + (realDelta - oversizeDelta);
                        } else {
                            offset = -1f * (realDelta / 2f) - (realDelta - oversizeDelta);
                        }
                        setTileDimensions(widthForSpanedTile + realDelta, heightForSpanedTile);
                        centerPng.x += offset;
                        startPoint.x += offset;
                        this.traverseSetEditedByUser(true);
                    } else {
                        Solution currSol = this.getSolution();
                        boolean cutSol = isInCutSolution();
                        // Spanning is undone only outside loading and cut solutions, and the
                        // partner is normalised along with the master.
                        if ((currSol == null || !currSol.isLoading()) && !cutSol) {
                            setTileDimensions(widthForSpanedTile, heightForSpanedTile);
                            createNewAttribute("Auto_Spanned_Tile", "0"); // Set to None
                            numberOfSpannedTiles = 1;
                            paired.setToNormalTile();
                        }
                    }
                } else {
                    Solution currSol = this.getSolution();
                    if ((currSol == null || !currSol.isLoading())) {
                        setTileDimensions(widthForSpanedTile, heightForSpanedTile);
                        createNewAttribute("Auto_Spanned_Tile", "0"); // Set to None
                        numberOfSpannedTiles = 1;
                    }
                }
            }
        } else if (isConcealTile()) {
            String postConFig = this.getAttributeValueAsString("Conceal_Post_Config");
            if (postConFig != null) {
                // Half of 3, so 1.5. For a width of 24: End to Center and Center to End give 25.5
                // with a 0.75 shift. Center to Center gives 27 with no shift. End to End gives 51
                // with a 13.5 shift.
                float postWidth = 3.0f / 2.0f;
                if ("End to Center".equals(postConFig)) {    //End to Center
                    this.setTileDimensions(widthForSpanedTile + postWidth, heightForSpanedTile);
                    centerPng.x += postWidth / 2;
                    startPoint.x += postWidth / 2;
                } else if ("Center to End".equals(postConFig)) {    //Center to End
                    this.setTileDimensions(widthForSpanedTile + postWidth, heightForSpanedTile);
                    centerPng.x -= postWidth / 2;
                    startPoint.x -= postWidth / 2;
                } else if ("Center to Center".equals(postConFig)) { //Center to Center
                    this.setTileDimensions(widthForSpanedTile + postWidth * 2, heightForSpanedTile);
                } else if ("End to End".equals(postConFig)) {    //End to End
                    this.setTileDimensions(widthForSpanedTile + widthForSpanedTile + postWidth * 2, heightForSpanedTile);
                    centerPng.x += widthForSpanedTile / 2 + postWidth;
                    startPoint.x += widthForSpanedTile / 2 + postWidth;
                }
            }
        } else {
            // A tile that neither spans nor conceals simply takes the given dimensions.
            this.setTileDimensions(widthForSpanedTile, heightForSpanedTile);
        }
    }

    /**
     * Material and the spanning attribute are set first, so the option update and the child
     * rebuild that follow see the restored values.
     */
    public void setToNormalTile() {
        if (tileTypeBeforeMerge != null) {
            createNewAttribute(this.getTileMaterialKey(), tileTypeBeforeMerge);
        } else {
            TypeableEntity linear = getParent(TypeableEntity.class);
            if (linear != null && linear.containsAttributeKey(this.getTileMaterialKey())) {
                modifyAttributeValue(this.getTileMaterialKey(), linear.getAttributeValueAsString(this.getTileMaterialKey()));
            }
        }
        createNewAttribute("Auto_Spanned_Tile", "0");   // Set to Normal Tile
        modifyCurrentOption();
        validateChildTypes();
        getChildSolver().processChildren();
        numberOfSpannedTiles = 1;
    }

    public int getNumberOfSpannedTiles() {
        return numberOfSpannedTiles;
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#setNumberOfSpannedTiles(int)
     */
    public void setNumberOfSpannedTiles(int noSpan) {
        numberOfSpannedTiles = noSpan;
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#getMasterTile
     * (boolean)
     */
    public TileInterface getMasterTile(boolean checkExpand) {
        // Starts with an empty visited list on each lookup.
        return traverseToMasterTile(new Vector<TileInterface>(), checkExpand);
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#traverseToMasterTile
     * (java.util.Vector, boolean)
     */
    public TileInterface traverseToMasterTile(Vector<TileInterface> traversed, boolean checkExpand) {
        TileInterface previousTile = getPairedTile(false);
        if (previousTile != null) {
            if (this.isSlaveTile() && previousTile.isMasterTile() && (checkExpand || !previousTile.isSlaveTile())) {
                return previousTile;
            }
            if (!traversed.contains(previousTile)) {
                traversed.add(previousTile);
                return previousTile.traverseToMasterTile(traversed, checkExpand);
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#getSlaveTile
     * (boolean)
     */
    public TileInterface getSlaveTile(boolean checkExpand) {
        return traverseToSlaveTile(new Vector<TileInterface>(), checkExpand);
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#traverseToSlaveTile
     * (java.util.Vector, boolean)
     */
    public TileInterface traverseToSlaveTile(Vector<TileInterface> traversed, boolean checkExpand) {
        TileInterface nextTile = getPairedTile(true);
        if (nextTile != null) {
            if (this.isMasterTile() && nextTile.isSlaveTile() && (checkExpand || !nextTile.isMasterTile())) {
                return nextTile;
            }
            if (!traversed.contains(nextTile)) {
                traversed.add(nextTile);
                return nextTile.traverseToSlaveTile(traversed, checkExpand);
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#isTileSpannable
     * (net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface)
     */
    public boolean isTileSpannable(TileInterface tile) {
        if (allowSpanHorizontally() && tile.allowSpanHorizontally()) {
            boolean pass = true;
            float smallValue = 0.003937008f; // 0.1 mm in inches
            if (!MathUtilities.isSameFloat(this.getEnvelopeHeight(), tile.getEnvelopeHeight(), smallValue)) {
                pass = false;
            }
            Segment thisParent = (Segment) this.getParent(Segment.class);
            Segment tileParent = (Segment) tile.getParent(Segment.class);
            boolean goodToGo = thisParent != null && tileParent != null && thisParent.isAdjacentSegmentForMerge(tileParent);
            if (!goodToGo) {
                TileInterface thisSlave = this.getSlaveTile(false);
                if (thisSlave != null) {
                    Segment thisSlaveParent = (Segment) thisSlave.getParent(Segment.class);
                    if (thisSlaveParent != null && tileParent != null && thisSlaveParent.isAdjacentSegmentForMerge(tileParent)) {
                        goodToGo = true;
                    }
                }
            }
            if (!goodToGo) {
                TileInterface tileSlave = tile.getSlaveTile(false);
                if (tileSlave != null) {
                    Segment tileSlaveParent = (Segment) tileSlave.getParent(Segment.class);
                    if (tileSlaveParent != null && thisParent != null && tileSlaveParent.isAdjacentSegmentForMerge(thisParent)) {
                        goodToGo = true;
                    }
                }
            }
            if (!goodToGo) {
                pass = false;
            }
            if (this.getRealSide() != tile.getRealSide()) {
                pass = false;
            }
            if (!MathUtilities.isSameFloat(this.getEnvelopeBottomLocation(), tile.getEnvelopeBottomLocation(), smallValue)) {
                pass = false;
            }
            return pass;
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#isTileAdjacent
     * (net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface)
     */
    public boolean isTileAdjacent(TileInterface tile) {
        // Default tolerance of 0.001 between touching end points.
        return this.isTileAdjacent(tile, 0.001f);
    }

    /**
     * Ends are compared in the parent ILine space, so tiles in different segments can be matched
     * in either order. Without a parent segment or line the result is false.
     */
    public boolean isTileAdjacent(TileInterface tile, float adjacentDistance) {
        boolean adjacent = false;
        Segment thisParent = (Segment) this.getParent(Segment.class);
        if (thisParent != null) {
            ILineInterface parentLine = thisParent.getMyParentILine();
            if (parentLine != null) {
                Point3f a0LP = getStartBottomCornerInTileGroupSpace();
                Point3f a1LP = getEndBottomCornerInTileGroupSpace();

                Point3f b0LP = tile.getStartBottomCornerInTileGroupSpace();
                Point3f b1LP = tile.getEndBottomCornerInTileGroupSpace();

                // Each tile's corners are converted from its own parent entity, because the two
                // tiles may sit under different segments.
                Point3f a0P = MathUtilities.convertSpaces(a0LP, this.getParentEntity(), (EntityObject) parentLine);
                Point3f a1P = MathUtilities.convertSpaces(a1LP, this.getParentEntity(), (EntityObject) parentLine);

                Point3f b0P = MathUtilities.convertSpaces(b0LP, tile.getParentEntity(), (EntityObject) parentLine);
                Point3f b1P = MathUtilities.convertSpaces(b1LP, tile.getParentEntity(), (EntityObject) parentLine);

                adjacent = MathUtilities.isSamePoint(a1P, b0P, adjacentDistance) || MathUtilities.isSamePoint(a0P, b1P, adjacentDistance);
            }
        }
        return adjacent;
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#getEnvelopeHeight
     * ()
     */
    public float getEnvelopeHeight() {
        Point3f firstCorner = corners.get(0);
        return Math.abs(corners.get(2).y - firstCorner.y);
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#getEnvelopeBottomLocation
     * ()
     */
    public float getEnvelopeBottomLocation() {
        return corners.get(0).y;
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#getEnvelopeWidth
     * ()
     */
    public float getEnvelopeWidth() {
        Point3f firstCorner = corners.get(0);
        return Math.abs(corners.get(2).x - firstCorner.x);
    }

    /**
     * Finds the neighbouring tile by probing a point just past the chosen edge. Returns null if
     * there is no segment, no centre point, no panel or tile at that place, or if the lookup
     * throws.
     */
    protected TileInterface getPairedTile(boolean nextSelection) {
        Point3f pngToTest;
        int desiredSide;
        TileInterface returnValue = null;

        desiredSide = getSide();

        Segment parentSegment = (Segment) getParent(Segment.class);
        Segment lg = null;
        // The centre point is carried into segment space to pick the panel at the same height.
        if (parentSegment != null && this.getGeometricCenterPointLocal() != null) {
            Point3f pngToTrans = MathUtilities.convertSpaces(this.getGeometricCenterPointLocal(), (EntityObject) this, (EntityObject) parentSegment);

            int mult = 0;

            // side 1 is the center side
            if (getSide() != 1) {
                if (nextSelection) {
                    mult = getEndEdge().isFrameExtrusion() ? 0 : 1;
                    pngToTest = new Point3f(); //set point to origin
                    pngToTest.x += this.getEnvelopeWidth();
                    pngToTest.x += this.getExtraExtendValue(false, getEndEdge()); //Adjust for Flush Posts & Extrusions
                } else {
                    mult = getStartEdge().isFrameExtrusion() ? 0 : 1;
                    pngToTest = new Point3f(); //set point to origin
                    pngToTest.x -= this.getExtraExtendValue(true, getStartEdge()); //Adjust for Flush Posts & Extrusions
                }
            } else {

                // On the centre side, local x runs the other way, so the probe for the next tile
                // is at the origin and the probe for the previous tile is at the far edge.
                if (nextSelection) {
                    mult = getEndEdge().isFrameExtrusion() ? 0 : 1;    //Is the next side an extrusion
                    pngToTest = new Point3f(); //set point to origin
                } else {
                    mult = getStartEdge().isFrameExtrusion() ? 0 : 1;  //Is the previous side an extrusion
                    //set point to origin
                    pngToTest = new Point3f();
                    pngToTest.x += this.getEnvelopeWidth();
                }
            }

            ILineInterface parentIline = parentSegment.getMyParentILine();

            if (parentIline != null) {
                pngToTest = MathUtilities.convertSpaces(pngToTest, (EntityObject) this, (EntityObject) parentIline);
            }

            lg = parentSegment;

            // without an extrusion on that edge the neighbour is in the same segment
            if (mult != 1) {
                lg = parentSegment.getAdjacentSegment(!nextSelection);
            }

            if (lg != null) {
                Segment seg = lg;
                PanelInterface childPanel = seg.getChildPanelAt(pngToTrans.z);
                if (childPanel != null) {
                    Point3f pngInSegment = MathUtilities.convertSpaces(pngToTrans, (EntityObject) parentSegment, (EntityObject) seg);
                    // Segments flipped relative to each other swap sides 0 and 1, so the same face
                    // is looked up. Other side values stay as they are.
                    if (seg.isFlipped() ^ parentSegment.isFlipped()) {
                        if (desiredSide == 0) {
                            desiredSide = 1;
                        } else if (desiredSide == 1) {
                            desiredSide = 0;
                        }
                    }
                    // Any failure in the panel, side group or tile group chain is logged, and null
                    // is returned.
                    try {
                        returnValue = childPanel.getSideGroup(desiredSide).getTileGroup().getTileAtHeight(pngInSegment.z, pngToTest, parentIline,
                                nextSelection);
                    } catch (Exception ex) {
                        System.out.println("Automatically Generated Exception Log(BasicTile.java,6312)[" + ex.getClass() + "]: " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Base value 0 leaves the probe points exactly on the envelope edges.
     */
    public float getExtraExtendValue(boolean additional, StickLineInterface sLine) {
        return 0;
    }

    /**
     * Same neighbour search, but the panel and the tile are picked at centerPng.y instead of the
     * converted centre point. It also works when the tile has no local centre point.
     */
    protected TileInterface getPairedTile(boolean nextSelection, Point3f centerPng) {
        Point3f pngToTest;
        int desiredSide;
        TileInterface returnValue = null;

        desiredSide = getSide();
        Segment parentSegment = (Segment) getParent(Segment.class);
        Segment lg = null;
        if (parentSegment != null) {

            int mult = 0;

            // side 1 is the center side
            if (getSide() != 1) {
                if (nextSelection) {
                    mult = getEndEdge().isFrameExtrusion() ? 0 : 1;
                    pngToTest = new Point3f();          //set point to origin
                    pngToTest.x += this.getEnvelopeWidth();
                    pngToTest.x += this.getExtraExtendValue(false, getEndEdge()); //Adjust for Flush Posts & Extrusions
                } else {
                    mult = getStartEdge().isFrameExtrusion() ? 0 : 1;
                    pngToTest = new Point3f();          //set point to origin
                    pngToTest.x -= this.getExtraExtendValue(true, getStartEdge()); //Adjust for Flush Posts & Extrusions
                }
            } else {
                if (nextSelection) {
                    mult = getEndEdge().isFrameExtrusion() ? 0 : 1;
                    pngToTest = new Point3f();          //set point to origin
                } else {
                    mult = getStartEdge().isFrameExtrusion() ? 0 : 1;
                    pngToTest = new Point3f();          //set point to origin
                    pngToTest.x += this.getEnvelopeWidth();
                }
            }

            ILineInterface parentIline = parentSegment.getMyParentILine();
            if (parentIline != null) {
                pngToTest = MathUtilities.convertSpaces(pngToTest, (EntityObject) this, (EntityObject) parentIline);
            }

            lg = parentSegment;
            if (mult != 1) {
                lg = parentSegment.getAdjacentSegment(!nextSelection);
            }
            if (lg != null) {
                if (lg instanceof Segment) {
                    Segment seg = (Segment) lg;
                    PanelInterface childPanel = seg.getChildPanelAt(centerPng.y);
                    if (childPanel != null) {
                        if (seg.isFlipped() ^ parentSegment.isFlipped()) {
                            if (desiredSide == 0) {
                                desiredSide = 1;
                            } else if (desiredSide == 1) {
                                desiredSide = 0;
                            }
                        }
                        try {
                            returnValue = childPanel.getSideGroup(desiredSide).getTileGroup().getTileAtHeight(centerPng.y, pngToTest, parentIline,
                                    nextSelection);
                        } catch (Exception ex) {
                            System.out.println("Automatically Generated Exception Log(BasicTile.java,6409)[" + ex.getClass() + "]: " + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * False when the attribute is absent. The cast requires it to be a BooleanAttribute.
     */
    public boolean getOversizeDirection() {
        boolean returnBooleanValue = false;
        Attribute baseExtAttr = this.getAttributeObject("Tile_Oversize_Dir");
        if (baseExtAttr != null) {
            returnBooleanValue = ((BooleanAttribute) baseExtAttr).getCurrentValue();
        }

        return returnBooleanValue;
    }

    /**
     * 0 when the attribute is absent, so a tile without it gets no extra width. The cast requires
     * it to be a LinearUnitAttribute.
     */
    public float getOversizedDelta() {
        float returnFloatValue = 0;
        Attribute baseExtAttr = this.getAttributeObject("Tile_Oversize_Delta");
        if (baseExtAttr != null) {
            returnFloatValue = ((LinearUnitAttribute) baseExtAttr).getCurrentValue();
        }
        return returnFloatValue;
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#isMasterTile()
     */
    public boolean isMasterTile() {
        // True for values 1 and 3, so a value-3 tile counts as both master and slave.
        return this.isAutoSpannedTileExpand();
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#isSlaveTile()
     */
    public boolean isSlaveTile() {
        return this.isAutoSpannedTileShrink();
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#isAutoSpannedTile
     * ()
     */
    public boolean isAutoSpannedTile() {
        // Any non-zero value counts. A missing attribute means not spanned.
        boolean returnBoolean = false;
        IntegerAttribute baseExtAttr = (IntegerAttribute) this.getAttributeObject("Auto_Spanned_Tile");
        if (baseExtAttr != null) {
            returnBoolean = baseExtAttr.getCurrentValue() != 0;
        }

        return returnBoolean;
    }

    private boolean isAutoSpannedTileExpand() {
        boolean returnBoolean = false;
        IntegerAttribute baseExtAttr = (IntegerAttribute) this.getAttributeObject("Auto_Spanned_Tile");
        if (baseExtAttr != null) {
            int currentVal = baseExtAttr.getCurrentValue();
            returnBoolean = currentVal == 1 || currentVal == 3;
        }
        return returnBoolean;
    }

    private boolean isAutoSpannedTileShrink() {
        boolean returnBoolean = false;
        IntegerAttribute baseExtAttr = (IntegerAttribute) this.getAttributeObject("Auto_Spanned_Tile");
        if (baseExtAttr != null) {
            int currentVal = baseExtAttr.getCurrentValue();
            returnBoolean = currentVal == 2 || currentVal == 3;
        }
        return returnBoolean;
    }

    /*
     * (non-Javadoc)
     * @See
     * net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#isAutoSpannedTileExpandAndShrink
     * ()
     */
    public boolean isAutoSpannedTileExpandAndShrink() {
        boolean returnBoolean = false;
        IntegerAttribute baseExtAttr = (IntegerAttribute) this.getAttributeObject("Auto_Spanned_Tile");
        if (baseExtAttr != null) {
            returnBoolean = baseExtAttr.getCurrentValue() == 3;
        }

        return returnBoolean;
    }

    /*
     * (non-Javadoc)
     * @See net.dalmedex.icecore.basemodule.interfaces.Splitable#containsPointHeight
     * (float)
     */
    public boolean containsPointHeight(float marker) {
        // Moves the start bottom corner up to mid-height before converting it into PanelSubILine
        // space.
        Point3f startPoint = this.getStartBottomCornerInTileGroupSpace();
        startPoint.y += this.getYDimension() / 2f;

        Point3f startTopInSolution = MathUtilities.convertSpaces(startPoint, this.getParentEntity(), (EntityObject) this.getParent(PanelSubILineInterface.class));
        // Inclusive range of half the Y dimension on each side of the converted x. For example, x
        // 50 and Y dimension 10 accept 45 through 55.
        if (marker >= startTopInSolution.x - (this.getYDimension() / 2f) && marker <= startTopInSolution.x + (this.getYDimension() / 2f)) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @See net.dalmedex.icecore.basemodule.interfaces.Splitable#isLocatedAtSameHeight
     * (float)
     */
    public boolean isLocatedAtSameHeight(float markerHeight) {
        // Strict bounds, so a marker exactly on the bottom or top edge does not match. Missing
        // named points give false.
        Point3f startLocal = this.getNamedPointLocal("Start Bottom Corner");
        Point3f endLocal = this.getNamedPointLocal("End Top Corner");
        if (startLocal != null && endLocal != null) {
            if (markerHeight > startLocal.y && markerHeight < endLocal.y) {
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @See net.dalmedex.icecore.basemodule.interfaces.Splitable#isLocatedAtSameOffset
     * (float)
     */
    public boolean isLocatedAtSameOffset(float offset) {
        // Strict bounds along x, so an offset exactly on either edge does not match.
        Point3f startLocal = this.getNamedPointLocal("Start Bottom Corner");
        Point3f endLocal = this.getNamedPointLocal("End Top Corner");
        if (startLocal != null && endLocal != null) {
            if (offset > startLocal.x && offset < endLocal.x) {
                return true;
            }
        }
        return false;
    }
}
