package net.dalmedex.icecore.basemodule.baseclasses.panels;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.iceoutput.core.PlotPaintable;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.report.ManufacturingReportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.utilities.FloatCompare;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.Splitable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.interfaces.panels.BottomExtrusionInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelChildrentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.StickLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;

import org.apache.log4j.Logger;

public class BasicTile
        extends TransformableTriggerUser
        implements TileInterface, Splitable, InfoPaintable, AutoDimensionable, PanelChildrentInterface {
   
    private static Logger logger = Logger.getLogger(BasicTile.class);
    
    // remember this panel's orginal height and width, this should be handy when you adjust tiles
    private float originalTileWidth;
    private float originalTileHeight; 
    
    private int tileIndex = -1;

    private int numberOfSpannedTiles = 1;

    private String tileTypeBeforeMerge = null;

    /**
     * Merges pairTile into this tile: this tile keeps its material and grows by the pair's width,
     * while pairTile becomes "No Tile". Auto_Spanned_Tile ends as "1" on this tile, and on the
     * pair as "2", or "3" if the pair is itself a master.
     */
    public void autoMergeTile(TileInterface pairTile) {
        if (this.isMasterTile()) {
            TileInterface mt = this.getSlaveTile(false);
            if (mt != null) {
                Point3f pt1 = this.getGeometricCenterPointLocal();
                Point3f pt2 = mt.getGeometricCenterPointLocal();
                Point3f pt3 = pairTile.getGeometricCenterPointLocal();

                pt2 = MathUtilities.convertSpaces(pt2, (EntityObject) mt, this);
                pt3 = MathUtilities.convertSpaces(pt3, (EntityObject) pairTile, this);

                // Flags the slave mt with "3" only when its centre lies strictly between this
                // tile's and pairTile's centres along x, in either direction. All three points are
                // first converted into this tile's space.
                if (((pt2.x < pt3.x) && (pt2.x > pt1.x)) ||
                        ((pt2.x < pt1.x) && (pt2.x > pt3.x))) {
                    mt.createNewAttribute("Auto_Spanned_Tile", "3");
                }
            }
        }

        // Side 0 is stored as "true" in Tile_Oversize_Dir, and any other side as "false".
        boolean isPrimary = getSide() == 0;
        // get the sum fo the gap to the left and the gap to the right
        double dimAdjust = -getAdjustmentValue(getEndEdge(), 0)
                .getAdjustmentInInchesD() -
                pairTile.getAdjustmentValue(getStartEdge(), 0)
                        .getAdjustmentInInchesD();
        // add the widths together
        float oversizeDelta =
                (float) (pairTile.getXDimension() + dimAdjust);

        // set the properties to auto_spanned, oversized delta and oversized dir
        createNewAttribute("Auto_Spanned_Tile", "1");
        createNewAttribute("Tile_Oversize_Delta", oversizeDelta + "");
        createNewAttribute("Tile_Oversize_Dir",
                           isPrimary + "");

        // then set it to "No Tile"
        pairTile.setToNoTile();
        if (pairTile.isMasterTile())
            pairTile.createNewAttribute("Auto_Spanned_Tile", "3");
        else
            pairTile.createNewAttribute("Auto_Spanned_Tile", "2");

        // if the merged tile is selected then deselect it
        if (pairTile.isSelected())
            pairTile.setSelected(false);

        // Recalculated last, so the pair sees its new material and span attributes together.
        pairTile.calculate();
    }

    public void unmergeTiles(boolean addPrimaryMaterial) {
        unmergeTiles(getFirstMaterialChild(), getTileType(), addPrimaryMaterial);
    }

    public void unmergeTiles(EntityObject emat, String newTileType) {
        unmergeTiles(emat, newTileType, true);
    }

    public void unmergeTiles(EntityObject emat, String newTileType,
                             boolean addPrimaryMaterial) {
        // Only a master that is not in expand/shrink mode resets its own span here. The paired
        // tile is handled below in every case.
        if (isMasterTile() && !isAutoSpannedTileExpandAndShrink()) {

            numberOfSpannedTiles = 1;
            // remove tile indicator keys and values
            createNewAttribute("Auto_Spanned_Tile",
                               "0");
            createNewAttribute("Tile_Oversize_Delta",
                               "0");

            calculate();
        }

        // Make sure pairTile is non-null
        TileInterface pairTile = this.getPairedTile(true);
        if (pairTile != null) {

            // Make sure pairTile is a Tile or else this is not allowed
            if (this.isTileSpannable(pairTile) &&
                    pairTile.isAutoSpannedTileExpandAndShrink()) {
                // An expand/shrink pair is unmerged first and then released, so both its span
                // attributes and its material get reset.
                pairTile.unmergeTiles(emat, newTileType, addPrimaryMaterial);
                pairTile.releaseSlaveTile(emat, newTileType, addPrimaryMaterial);
            } else if (this.isTileSpannable(pairTile) &&
                    pairTile.isSlaveTile()) {
                pairTile.releaseSlaveTile(emat, newTileType, addPrimaryMaterial);
            } else {
                System.err.println("Tile.unmergeTiles(), " +
                                   "Cannot unmerge tile, As pairTile is not spannable");
            }

        } else {
            System.err.println("Tile.unmergeTiles(), " +
                               "Cannot unmerge paired tile, As pairTile is null");
        }

    }

    /**
     * Restores this tile to a normal tile with newTileType as its material. The material entity is
     * added as a clone of emat rather than emat itself. Attributes are set before calculate(), and
     * calculate() runs before solve().
     */
    public void releaseSlaveTile(EntityObject emat, String newTileType,
                                 boolean addPrimaryMaterial) {
        createNewAttribute(getTileMaterialKey(), newTileType);

        if (emat != null) {
            //Material Entity for tile
            addToTree((EntityObject) emat.clone());
        }
        createNewAttribute("Auto_Spanned_Tile",
                           "0");
        createNewAttribute("Tile_Oversize_Delta",
                           "0");

        numberOfSpannedTiles = 1;
        calculate();
        solve();

        // The addPrimaryMaterial flag decides whether the released tile ends up selected.
        setSelected(addPrimaryMaterial);
    }

    public String getTileType() {
        return getAttributeValueAsString(getTileMaterialKey());
    }


    // find the child that is material of the tile (if any)
    public BasicMaterialEntity getFirstMaterialChild() {
        for (Iterator iter = getChildren(); iter.hasNext(); ) {
            EntityObject element = (EntityObject) iter.next();
            if (element instanceof BasicMaterialEntity) {
                return (BasicMaterialEntity) element;
            }
        }
        return null;
    }

    /**
     * sets the type of a tile to no tile
     *
     */
    public void setToNoTile() {
        Attribute matAttrib =
                getAttributeObject(getTileMaterialKey());
        // The previous type is remembered only when it is not already "No Tile", so calling this
        // twice does not overwrite the saved type with "No Tile".
        if( matAttrib != null && !isNoTile() ) {
            tileTypeBeforeMerge = matAttrib.getValueAsString();
        }
        createNewAttribute(getTileMaterialKey(),
                           "No Tile");
        matAttrib =
                getAttributeObject(getTileMaterialKey());
        // Inheritance is turned off on the freshly created attribute, so "No Tile" stays on this
        // tile.
        if (matAttrib != null) {
            matAttrib.setLikeToInherit(false);
        }

    }

    /**
     * Checks to see if two tile are selected save that they are spannable and adjacent and that the width is
     * not larger then the maximun width of the tile
     * @param sels
     * @return boolean
     */
    public static boolean isSelectedTileSpannable(Vector<Selectable> sels) {

        boolean bReturn = false;

        // Every selected tile is counted, but only the first two are stored, so three or more
        // tiles fail the size check below.
        int actualSize = 0;
        TileInterface tileList[] = new TileInterface[2];
        for (Selectable sel : sels) {
            if (sel instanceof TileInterface) {
                if (actualSize < 2) {
                    TileInterface tile2 = (TileInterface) sel;
                    tileList[actualSize] = tile2;
                }
                actualSize++;
            }
        }

        // case1, there must be 2 tiles
        if (actualSize == 2) {
            TileInterface tile1 = (TileInterface) tileList[0];
            TileInterface tile2 = (TileInterface) tileList[1];

            // case2, tile1 and tile2 are spanable and see if they are adjacent
            // tile1 an tile2 should be adjacent
            bReturn = tile1.isTileSpannable(tile2) && tile1.isTileAdjacent(tile2);
            // Allows 0.5 of tolerance. With a max of 48, widths 24 + 24 = 48 pass, but 24 + 24.6 =
            // 48.6 do not. If getMaxTileWidth() returns 0, only a combined width under 0.5 passes.
            bReturn = bReturn && tile1.getXDimension() + tile2.getXDimension() < tile1.getMaxTileWidth() + 0.5f;
           
        }
        return bReturn;
    }

    /**
     * be overrided in subclass to indicate what is the max tile size
     * @return
     */
    public float getMaxTileWidth() {
        // Despite its name, minimumTileWidthInPanel keeps the largest Panel_Width_Indicator found
        // among the possible options.
        float tileWidthIndicator = 0, minimumTileWidthInPanel = 0;
        OptionObject option = null;
        if (getCurrentType() != null) {
            Vector possibleOptions = getCurrentType().getPossibleOptionVector();
            Iterator options = possibleOptions.iterator();
            Attribute optionsAttribute;
            
            while(options.hasNext()){
                option = (OptionObject)options.next();
                optionsAttribute = option.getAttributeObject("Panel_Width_Indicator");
                // Multi-value indicator attributes are skipped. The result is 0 when there is no
                // current type or no option qualifies.
                if(optionsAttribute instanceof OptionAttribute &&
                        !(OptionAttributeProxy.isMultiValueAttribute(optionsAttribute.getValueAsString()))) {
                    tileWidthIndicator = option.getAttributeValueAsFloat("Panel_Width_Indicator");
                    if (tileWidthIndicator > minimumTileWidthInPanel) {
                        minimumTileWidthInPanel = tileWidthIndicator; 
                    }
                }
            }
        }
        return minimumTileWidthInPanel;
    }

    /**
     * Checks to see if only one tile is selected and that it is a master spanabale tile
     * @param sels
     * @return boolean
     */
    public static boolean isSelectedTileUnmergeable(Vector<Selectable> sels) {

        boolean bReturn = false;

        int actualSize = 0;
        TileInterface tileList[] = new TileInterface[2];
        for (Selectable sel : sels) {
            if (sel instanceof TileInterface) {
                if (actualSize < 2) {
                    TileInterface tile2 = (TileInterface) sel;
                    tileList[actualSize] = tile2;
                }
                actualSize++;
            }
        }

        // case1, there must be 1 tile
        if (actualSize == 1) {
            bReturn = ((TileInterface) tileList[0]).isMasterTile();
        }
        return bReturn;
    }

    /**
     * Merges the two selected tiles of the solution
     * @param model
     */
    public static void autoMergeTiles(Solution model) {
        
        Vector selections = model.getSelectedEntities();
        
        Vector<TileInterface> vtiles = new Vector<TileInterface>();
        for (Object o : selections) {
            if (o instanceof TileInterface) {
                vtiles.add((TileInterface) o);
            }
        }

        // Nothing happens unless exactly two tiles are selected.
        if (vtiles.size() == 2) {
            model.getWriteLock();
            try {

                TileInterface tile1 = (TileInterface) vtiles.get(0);
                TileInterface tile2_1 = (TileInterface) vtiles.get(1);

                // Both centres are converted into tile1's panel, so they can be compared along x
                // even when the tiles belong to different parents.
                BasicILine panel = (BasicILine) tile1.getParent(BasicILine.class);

                // merge from left to right
                Point3f tile1Center = MathUtilities.convertSpaces(tile1.getGeometricCenterPointLocal(),
                                                                  (EntityObject) tile1, panel);
                Point3f tile2Center = MathUtilities.convertSpaces(tile2_1.getGeometricCenterPointLocal(),
                                                                  (EntityObject) tile2_1, panel);

                // The tile further left always absorbs the one on the right, whatever order they
                // were selected in.
                if (tile1Center.x < tile2Center.x) {
                    tile1.autoMergeTile(tile2_1);
                }
                else {
                    tile2_1.autoMergeTile(tile1);
                }

                panel.setModified(true);
                model.solve();

            }
            catch (Exception ex2) {
                System.out.println("Automatically Generated Exception Log(BasicTile.java,6874)[" +
                                   ex2.getClass() + "]: " + ex2.getMessage());
                logger.error("Error in BasicTile autoMergeTiles: " + ex2.getMessage());
                ex2.printStackTrace();
            }
            finally {
                model.releaseWriteLock();
            }
            // Events are fired only after the write lock has been released.
            model.fireModelEvents();
        }
    }

    /**
     * Unmerges the single selected tile of the solution
     * @param model
     */
    public static void unmergeTiles(Solution model) {
        Vector selections = model.getSelectedEntities();
        Vector<TileInterface> vtiles = new Vector<TileInterface>();
        for (Object o : selections) {
            if (o instanceof TileInterface) {
                vtiles.add((TileInterface) o);
            }
        }

        // Nothing happens unless exactly one tile is selected.
        if (vtiles.size() == 1) {
            model.getWriteLock();
            try {

                TileInterface tile = (TileInterface) vtiles.get(0);
                BasicILine panel = (BasicILine) tile.getParent(BasicILine.class);

                // The tile's current material and type are passed on, so a released slave takes
                // the master's finish.
                tile.unmergeTiles(tile.getFirstMaterialChild(),tile.getTileType());
                panel.setModified(true);
                model.solve();

            }
            catch (Exception ex2) {
                System.out.println("Automatically Generated Exception Log(BasicTile.java,6926)[" +
                                   ex2.getClass() + "]: " + ex2.getMessage());
                logger.error("Error in BasicTile unmergeTiles: " + ex2.getMessage());
                ex2.printStackTrace();
            }
            finally {
                model.releaseWriteLock();
            }
            model.fireModelEvents();
        }

    }

    /**
     * returns the string key used to retrieve the material type
     * @return String
     */
    public String getTileMaterialKey() {
        return "Tile_Material_Type";
    }

    /**
     * Returns true if the material is set to no tile
     * @return boolean
     */
    public boolean isNoTile() {
        Attribute materialType =
                getAttributeObject(getTileMaterialKey());
        if (materialType != null) {
            if ((materialType.getValueAsString()).equals("No Tile")) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @return float
     */
    protected float getTileMinWidth() {
        return 12.0f;
    }

    /**
     *
     * @param right boolean
     * @return Vector
     */
    public Vector<Float> getVerticalMoveableLocation(boolean right) {
        Vector<Float> result = new Vector<Float>();
        float start = 0;
        float dist = 0;
        int count = 0;

        // get each possible location within the front plane.
        count = (int) ((getEnvelopeWidth() - 5) / getTileMinWidth());
        dist = getTileMinWidth();

        // side 1 is the back side
        if (getSide() == 1) {
            if (right) {
                for (int i = 0; i < count; i++) {
                    // no real self collision detection is occuring... should fix.
                    result.add(new Float(-dist * (i + 1)));
                }
            }
            else {
                for (int i = count; i > 0; i--) {
                    result.add(new Float(start + dist * i));
                }
            }
        }
        else { // front or single sided
            if (right) {
                for (int i = count; i > 0; i--) {
                    // no real self collision detection is occuring... should fix.
                    result.add(new Float(-dist * i));
                }
            }
            else {
                for (int i = 0; i < count; i++) {
                    result.add(new Float(start + dist * (i + 1)));
                }
            }
        }

        return result;
    }
    
    /**
     * relink tile's bottom and end edges to new edge
     * @param panel
     * @param extrusion
     * @param refExtrusion
     * @param bottomOrTop
     */
    public void relinkTileBottomOrTopEdge(PanelInterface panel, StickLineInterface extrusion, StickLineInterface refExtrusion, int bottomOrTop) {
        // Despite the variable name, the bottom edge is checked first, then the end edge. Both can
        // be relinked in one call. The boolean passed on is true when the match is at the edge's
        // start point.
        StickLineInterface topEdge = getBottomEdge();
        
        StickLineInterface initExtrusion = null;
        
        if (topEdge.getStartPoint().getRefExt()==refExtrusion) {
            initExtrusion = topEdge;
            
            BasicInnerExtrusionSet.relinkTileBottomOrTopEdge(panel, extrusion, initExtrusion, true, bottomOrTop);
        } 
        else if (topEdge.getEndPoint().getRefExt()==refExtrusion) {
            initExtrusion = topEdge;
            BasicInnerExtrusionSet.relinkTileBottomOrTopEdge(panel, extrusion, initExtrusion, false, bottomOrTop);
        }
        
        topEdge = getEndEdge();
        
        if (topEdge.getStartPoint().getRefExt()==refExtrusion) {
            initExtrusion = topEdge;
            
            BasicInnerExtrusionSet.relinkTileBottomOrTopEdge(panel, extrusion, initExtrusion, true, bottomOrTop);
        } 
        else if (topEdge.getEndPoint().getRefExt()==refExtrusion) {
            initExtrusion = topEdge;
            BasicInnerExtrusionSet.relinkTileBottomOrTopEdge(panel, extrusion, initExtrusion, false, bottomOrTop);
        }
    }
    
    /**
     * relink tile's start/end edge to new edge
     * @param panel
     * @param extrusion
     * @param refExtrusion
     * @param startOrEnd
     */
    public void relinkTileStartOrEndEdge(PanelInterface panel, StickLineInterface extrusion, StickLineInterface refExtrusion, int startOrEnd) {
        // The start edge is checked first, then the end edge, and either or both may be relinked.
        // The boolean passed on is true when the match is at the edge's start point.
        StickLineInterface edgeExtrusion = getStartEdge();
        
        StickLineInterface initExtrusion = null;
        
        if (edgeExtrusion.getStartPoint().getRefExt()==refExtrusion) {
            initExtrusion = edgeExtrusion;
            BasicInnerExtrusionSet.relinkTileStartOrEndEdge(panel, extrusion, initExtrusion, true, startOrEnd);
        } 
        else if (edgeExtrusion.getEndPoint().getRefExt()==refExtrusion) {
            initExtrusion = edgeExtrusion;
            BasicInnerExtrusionSet.relinkTileStartOrEndEdge(panel, extrusion, initExtrusion, false, startOrEnd);
        }
        
        edgeExtrusion = getEndEdge();
        
        if (edgeExtrusion.getStartPoint().getRefExt()==refExtrusion) {
            initExtrusion = edgeExtrusion;
            
            BasicInnerExtrusionSet.relinkTileStartOrEndEdge(panel, extrusion, initExtrusion, true, startOrEnd);
        } 
        else if (edgeExtrusion.getEndPoint().getRefExt()==refExtrusion) {
            initExtrusion = edgeExtrusion;
            BasicInnerExtrusionSet.relinkTileStartOrEndEdge(panel, extrusion, initExtrusion, false, startOrEnd);
        }
    }
    
    public void setTileTypeBeforeMerge(String tileTypeBeforeMerge) {
        this.tileTypeBeforeMerge = tileTypeBeforeMerge;
    }

    public String getTileTypeBeforeMerge() {
        return tileTypeBeforeMerge;
    }

    
    public int getTileIndex() {
        return tileIndex;
    }
    
    public void setTileIndex(int index) {
        tileIndex = index;
    }
    
    /**
     * This method determines if when when a tile should be extracted or inserted
     * at a particular height.  The tiles envelope is looked at, so even if a tile
     * is not drawn in 2D, you can still check in this tile should span a certain height
     * @param height float height to check
     * @return boolean true if this tile should be inserted or extracted at height
     */
    public boolean spanAtHeight(float height) {
        // determine if the tile spans this height
        Point3f cpt1 = getCorner(0);
        Point3f cpt2 = getCorner(1);
        // Both bounds are strict, so a height exactly on a tile edge returns false.
        return (cpt1.y < height && cpt2.y > height);
    }

    public String getPropertyEditorCategoryDefault() {
        return "Tiles";
    }

    public SortedSet<Integer> getPossibleHeights() {
        // Indicators are truncated to int, so for example 35.5 and 35.9 both become 35. Duplicates
        // collapse, and the set iterates in ascending order.
        SortedSet h = new TreeSet();
        for (OptionObject option : getPossibleOptions()) {
            // If reading an option's indicator throws NullPointerException, it is logged and that
            // option is skipped.
            try {
                h.add((int) option.getAttributeValueAsFloat("Panel_Height_Indicator"));
            } catch (NullPointerException e) {
                logger.error("Attribute value is null for option " +
                             option.getId(), e);
            }
        }
        return h;
    }

    public boolean withoutFrame() {
        return false;
    }
    
    public void setElevationsModified() {
        EntityObject par = getParentEntity();
        // Every ElevationPaintable ancestor is marked, not only the nearest one.
        while (par != null) {
            if (par instanceof ElevationPaintable) {
                ((ElevationPaintable)par).setElevationsModified();
            }
            par = par.getParentEntity();
        }
    }
    
    // Returns the tile that has the tile height & offset along the side. If there is no tiles, then return null. Tile Height is distance between
    // the bottom of the tile to the floor, and offset is distance between the left edge of the tile to the left edge of the panel.
    public static TileInterface getTile(Segment wall, float height, float offset, int side) {
        // Returns the first tile in getAllTiles() order that matches height, offset and real side,
        // or null if none does.
        Iterator tileIter = wall.getAllTiles().iterator();
        while (tileIter.hasNext()) {
            TileInterface tile = (TileInterface) tileIter.next();
            if (tile.isLocatedAtSameHeight(height) && tile.isLocatedAtSameOffset(offset) && side == tile.getRealSide()) {
                return tile;
            }
        }
        return null;
    }
    
    public boolean isNoTileWithFrame() {
        return "No Tile, With Frame".equalsIgnoreCase(getAttributeValueAsString("Tile_Indicator"));
    }
    
    public boolean isSlatwallTile() {
        return false;
    }
    
    @Override
    public void populateCompareNode(Class reportClass, CompareNode nodeBeingCreated) {
        super.populateCompareNode(reportClass, nodeBeingCreated);
        if (ManufacturingReportable.class.isAssignableFrom(reportClass)) {
            populateCompareNodeForTypeableEntity(reportClass, nodeBeingCreated);
        }
    }
    

    
    public void populateCompareNodeForTypeableEntity(Class reportClass, CompareNode nodeBeingCreated) {
        nodeBeingCreated.addCompareValue("length", new FloatCompare(getLength()));
        nodeBeingCreated.addCompareValue("width", new FloatCompare(getWidth()));
        Vector mats = getAllBasicMaterialFinishes();
        if (mats.size() > 0) {
            // Keys run finish0, finish1 and so on, following the breadth-first order of
            // getAllBasicMaterialFinishes().
            for (int i = 0; i < mats.size(); i++) {
                BasicMaterialEntity mat = (BasicMaterialEntity)mats.get(i);
                nodeBeingCreated.addCompareValue("finish" + i, mat.getDescription());
            }
        }
        nodeBeingCreated.addCompareValue("description", getDescription());
        nodeBeingCreated.addCompareValue("assembled", getAttributeValueAsBoolean("isAssembled", false));
        nodeBeingCreated.addCompareValue("usertag", getUserTagNameAttribute("TagName1"));
    }
    
    public Vector<BasicMaterialEntity> getAllBasicMaterialFinishes() {
        Vector result = new Vector();
        EntityObject ch, ch2;
        // The traversal is breadth-first and includes this tile's descendants. For each material
        // whose parent is a BasicTile, it collects the first BasicMaterialEntity child of that
        // material, not the material itself.
        for (Enumeration e = breadthFirstEnumeration(); e.hasMoreElements();) {
            ch = (EntityObject)e.nextElement();
            if (ch instanceof BasicMaterialEntity) {
                if (ch.getParent() instanceof BasicTile) {
                    ch2 = ch.getChildByClass(BasicMaterialEntity.class);
                    if (ch2 instanceof BasicMaterialEntity) {
                        if (isMaterial(ch2)) {
                        }
                        result.add((BasicMaterialEntity) ch2);
                    }
                }
            }
        }
        return result;
    }
    
    protected boolean isMaterial(EntityObject ch) {
        return ch.getCatalogType() == CatalogOptionObject.Type.finish;
    }
    
    public boolean isConcealTile() {
        return false;
    }

    public float getOriginalTileWidth() {
        return originalTileWidth;
    }

    public float getOriginalTileHeight() {
        return originalTileHeight;
    }

    /**
     * This method returns the tile on the base panel across the two way 180 intersection
     * whose bottom edge is a bottom extrusion
     * @param startOrEnd
     * @return 
     */
    public TileInterface getAdjacentBottomTileInBasePanelAcrossTwoWay180Intersection(boolean startOrEnd) {

        boolean lateral = false;
        
        BasicSegment segment = (BasicSegment)getParentSegment();
        
        BasicSegment oSegment = null;
        PanelInterface panel = null;
        
        if (segment!=null) {
            final GeneralIntersectionInterface intersection = segment.getIntersectionForSegment(startOrEnd);
            oSegment = (BasicSegment) segment.getAdjacentSegmentsCrossSubwall(startOrEnd, false);
            if (oSegment != null) {
                GeneralIntersectionInterface oIntersection = oSegment.getIntersectionForSegment(startOrEnd);
                // The join is lateral when the adjacent segment reaches a different intersection
                // at the same end.
                lateral = oIntersection != intersection;
            }
        }
        
        TileInterface result = null;

        if (oSegment != null) {
            int otherTileSide;
            final int thisTileSide = getSide();
            
            // Across a lateral join, the matching tile is on the same side. Otherwise it is on the
            // opposite side, with 0 and 1 swapped.
            if (lateral) {
                otherTileSide = thisTileSide;
            } else {
                otherTileSide = (thisTileSide == 0) ? 1 : 0;
            }
            
            // Find the corresponding Tile on the base wall
            final PanelSegmentInterface pseg = (PanelSegmentInterface) ((BasicSegment) oSegment).getBaseSegment();
            if (pseg != null) {
                panel = pseg.getChildPanel();
            }

            if (panel != null) {
                TileGroupInterface oTileGroup = null;
                
                TileGroupInterface tile = null;
                // Only the first tile group on the wanted side is used, and within it the first
                // tile whose bottom edge is a bottom extrusion. Null is returned if any step finds
                // nothing.
                Iterator iter = ((EntityObject) panel).getChildrenByClass(TileGroupInterface.class, true, true).iterator();
                
                while (iter.hasNext()) {
                    tile = (TileGroupInterface) iter.next();
                    if (tile.getSide() == otherTileSide) {
                        oTileGroup = tile;
                        break;
                    }
                }            
                
                TileInterface oTile = null;
                
                if (oTileGroup != null) {
                    items : for (Iterator i = ((EntityObject) oTileGroup).getChildren();i.hasNext();) {
                        Object o = i.next();
                        
                        if (o instanceof TileInterface) {
                            oTile = (TileInterface) o;
                            if (oTile.getBottomEdge() instanceof BottomExtrusionInterface) {
                                result = oTile;
                                break items;
                            }
                        }
                    }
                }
            }
        }
        
        return result;
    }
    

    /*
     * Checks the width indicator of this tile against the one of its current option.
     * @see net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface#isSizeValid()
     **/
    public boolean isSizeValid() {

        // Get/parse the Attribute values for the width indicator field.
        Attribute thisIndicatorAttr = getAttributeObject( "Panel_Width_Indicator" );
        Attribute optionIndicatorAttr = getCurrentOption().getAttributeObject( "Panel_Width_Indicator" );
        
        float thisWidth = getXDimension();
        float optionIndicator = 0;
        
        try {
            // The indicator is parsed from this tile's own attribute. If it does not parse, the
            // error is logged and optionIndicator stays 0.
            optionIndicator = Float.parseFloat( thisIndicatorAttr.getValueAsString() );
        } catch( NumberFormatException e ) {
            logger.error( "Error occurs when tile size is being validated", e );
        }        
        
        // In sync means the tile's attribute equals the option's, and the width is within 0.5 of
        // the indicator. For example, an indicator of 24 accepts a width of 24.4 but rejects 24.6.
        final boolean itemIndicatorInSync = (thisIndicatorAttr.equals( optionIndicatorAttr ) && MathUtilities.isSameFloat( thisWidth, optionIndicator, 0.5f ) );
        
        // Slave tiles and "No Tile" tiles always count as valid.
        return ( isSlaveTile() || isNoTile() || itemIndicatorInSync );
    }
    
    /*
     * Checks the height indicator of this tile against the one of its current option.
     */
    protected boolean isHeightValid() {
        // Get/parse the Attribute values for the height indicator field.
        Attribute thisIndicatorAttr = getAttributeObject( "Panel_Height_Indicator" );
        Attribute optionIndicatorAttr = getCurrentOption().getAttributeObject( "Panel_Height_Indicator" );
        
        float thisHeight = getYDimension();
        float optionIndicator = 0;
        
        try {
            optionIndicator = Float.parseFloat( thisIndicatorAttr.getValueAsString() );
        } catch( NumberFormatException e ) {
        	logger.error( "Error occurs when tile size is being validated", e );
        }        
        
        final boolean itemIndicatorInSync = (thisIndicatorAttr.equals( optionIndicatorAttr ) && MathUtilities.isSameFloat( thisHeight, optionIndicator, 0.5f ) );
        
        // Slave tiles and "No Tile" tiles always count as valid, whatever their height.
        return ( isSlaveTile() || isNoTile() || itemIndicatorInSync );
    }
    
    public boolean isFabricFinish() {
        return false;
    }
    
    public boolean wantExcludedFromPlot() {
        // Excluded only when the tile is not PlotPaintable and is not drawn in 2D.
        return !(this instanceof PlotPaintable) && !shouldDraw2D();
    }
    
}
