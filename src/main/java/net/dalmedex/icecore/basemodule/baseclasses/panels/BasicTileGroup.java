/*
 * Manages the tile children of a group that must sit under a side group, and provides operations
 * over those tiles. Most methods walk the entity's children, skip any that are not TileInterface,
 * and then check, repair, destroy, search or count the tiles. Cleanup methods that can destroy
 * tiles walk indexes from last to first, and validateChildTypes walks a cloned child vector, so
 * each walk stays consistent as children go away. During solve, a modified group first updates its
 * option and may drop every tile when glass fills the panel height; its child solver then solves
 * all tiles before the other children. reIndexTiles gives tiles a row-then-column order, and
 * getSortedTiles turns that order into an array.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.ValidationUtilities;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.SideGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;

@SuppressWarnings("unchecked")
public class BasicTileGroup extends TransformableEntity implements TileGroupInterface
{
    /**
     * Shared by all instances; fixTile logs to it at debug level, passing the failing tile and the
     * exception.
     */
    private static Logger logger = Logger.getLogger(BasicTileGroup.class);
    
    public BasicTileGroup(String id, TypeObject type, OptionObject option)
    {
        super(id, type, option);
    }
    
    /**
     * Reports the side of the enclosing side group, or -1 when no SideGroupInterface ancestor is
     * found.
     */
    public int getSide()
    {
        int side = -1;
        SideGroupInterface sideGroup = getSideGroup();
        if (sideGroup != null)
        {
            side = sideGroup.getSide();
        }
        return side;
    }
    
    /**
     * Returns a position only when the given tile is one of this group's tile children, matched by
     * equals; otherwise it returns -1. The position is looked up on the argument rather than on
     * the matching child, so the two differ only if equals matches a different object.
     */
    @Override
    public int getPosition(TileInterface tile)
    {
        EntityObject entity = null;
        
        TileInterface childTile = null;
        for (int index = (getChildCount() - 1); index >= 0; --index)
        {
            entity = getChildEntityAt(index);
            if (entity instanceof TileInterface)
            {
                childTile = (TileInterface)entity;
                if (childTile.equals(tile))
                {
                    return getChildPosition((EntityObject)tile);
                }
            }
        }
        return -1;
    }
    
    @Override
    public SideGroupInterface getSideGroup()
    {
        return getParent(SideGroupInterface.class);
    }
    
    /**
     * Recalculates every tile child in child order; non-tile children are left untouched.
     */
    @Override
    public void resizeTiles()
    {
        Iterator iter = null;
        EntityObject ent = null;
        TileInterface tile = null;
        
        for (iter = getChildren(); iter.hasNext(); )
        {
            ent = (EntityObject)iter.next();
            if (ent instanceof TileInterface)
            {
                tile = (TileInterface)ent;
                tile.calculate();
            }
        }
    }
    
    /**
     * Destroys every tile already flagged invalid, first marking its parent panel as not
     * integrated. The index runs from the last child down so that, if destroy removes the tile
     * from the child list, the indexes still to visit keep pointing at the same children.
     */
    @Override
    public void validateTiles()
    {
        EntityObject entity = null;
        TileInterface tile = null;
        for (int index = (getChildCount() - 1); index >= 0; --index)
        {
            entity = getChildEntityAt(index);
            if (entity instanceof TileInterface)
            {
                tile = (TileInterface)entity;
                if (tile.isInvalid())
                {
                    tile.setParentPanelNotIntegrated();
                    tile.destroy();
                }
            }
        }
    }
    
    /**
     * Asks each tile child to drop its edge reference; other children are skipped.
     */
    public void deleteReferenceExtrusion()
    {
        Iterator iter = null;
        EntityObject ent = null;
        TileInterface tile = null;
        
        for (iter = getChildren(); iter.hasNext(); )
        {
            ent = (EntityObject)iter.next();
            if (ent instanceof TileInterface)
            {
                tile = (TileInterface)ent;
                tile.deleteEdgeReference();
            }
        }
    }
    
    /**
     * Clears this group's dirty flag for the key but draws no geometry of its own; the children
     * are drawn on every call, dirty or not.
     */
    @Override
    public void draw3D(Group sceneGroup, int key)
    {
        if (isDirty(key))
        {
            setNotDirty(key);    
        }
        drawChildren3D(sceneGroup, key);  
    }
    
    @Override
    public void fixTile()
    {
        EntityObject entity = null;
        TileInterface tile = null;
        for (int index = (getChildCount() - 1); index >= 0; --index)
        {
            entity = getChildEntityAt(index);
            if (entity instanceof TileInterface)
            {
                tile = (TileInterface)entity;
                
                int missingEdges = tile.missingEdges();
                
                if (missingEdges >= 2)
                {
                    if ((missingEdges == 2) && (!tile.isInvalid()))
                    {
                        tile.fixMeTwo();
                    }
                    else
                    {
                        tile.setParentPanelNotIntegrated();
                        tile.destroy();
                    }
                }
                else if (missingEdges == 1)
                {
                    // A failure while fixing one tile is printed and logged, and the loop goes on
                    // with the remaining tiles instead of stopping.
                    try {
                        tile.fixMe();
                    }
                    catch (Exception e) {
                        
                        System.out.println("Automatically Generated Exception Log(BasicTileGroup.java,182)["
                                + e.getClass() + "]: " + e.getMessage());
                        logger.debug(tile, e);                    
                        
                    }
                }
            }
        }
    }
    
    /**
     * Runs in two passes. The first marks a tile invalid whenever its isDuplicate returns true for
     * another tile, and the second destroys all invalid tiles. Keeping destroy out of the nested
     * loop means the comparison pass sees the full set of tiles. Any tile that was already invalid
     * before the call is destroyed as well, and the comparison costs a square of the tile count.
     */
    @Override
    public void removeDuplicateTile()
    {
        EntityObject entity = null;
        TileInterface outTile = null;
        
        TileInterface inTile = null;
        EntityObject entityOut = null;
        
        for (int index = (getChildCount() - 1); index >= 0; --index)
        {
            entity = getChildEntityAt(index);
            if (entity instanceof TileInterface)
            {
                
                outTile = (TileInterface) entity;
                
                for (int indexIn = (getChildCount() - 1); indexIn >= 0; --indexIn)
                {
                
                    entityOut = getChildEntityAt(indexIn);
                    if (entityOut instanceof TileInterface) {
                        
                        inTile = (TileInterface) entityOut;
                        
                        // The identity check keeps a tile from being compared with itself.
                        if ((outTile != inTile) && (outTile.isDuplicate(inTile))) {
                            
                            outTile.setInvalid(true);
                        }
                    }
                }
            }
        }
        
        for (int index = (getChildCount() - 1); index >= 0; --index)
        {
            entity = getChildEntityAt(index);
            if (entity instanceof TileInterface)
            {
                outTile = (TileInterface)entity;
                if (outTile.isInvalid())
                {
                    outTile.setParentPanelNotIntegrated();
                    outTile.destroy();
                }
            }
        }
        
        
    }
    
    /**
     * Fills the given instance through the superclass copy and hands it back; clone uses this
     * setup step.
     */
    public BasicTileGroup buildClone(BasicTileGroup clone)
    {
        super.buildClone(clone);
        return clone;
    }
    
    /**
     * Copies into a new group built from the same id, current type and current option.
     */
    @Override
    public Object clone()
    {
        return buildClone(new BasicTileGroup(getId(), currentType, currentOption));
    }
    
    /**
     * Like clone, but goes through the frame clone path with the given parent.
     */
    @Override
    public EntityObject frameClone(EntityObject parent)
    {
        return buildFrameClone(new BasicTileGroup(getId(), currentType, currentOption), parent);
    }
    
    public EntityObject buildFrameClone(BasicTileGroup clone, EntityObject parent)
    {
        super.buildFrameClone(clone, parent);
        return clone;
    }
    
    /**
     * Returns the first tile in child iteration order, or null when the group holds no tiles.
     */
    @Override
    public TileInterface getFirstTile()
    {
        Iterator iter = null;
        EntityObject ent = null;
        for (iter = getChildren(); iter.hasNext(); )
        {
            ent = (EntityObject)iter.next();
            if (ent instanceof TileInterface)
            {
                return (TileInterface)ent;
            }
        }
        return null;
    }
    
    /**
     * Forwards the missing-edge repair to the first tile only; with no tiles, nothing happens.
     */
    public void fixTileMissingEdge()
    {
        TileInterface tile = getFirstTile();
        if (tile != null)
        {
            tile.fixTileMissingEdge();
        }
    }
    
    protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException
    {       
        super.writeXMLFields(writer, fileWriter);
    }
    
    protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode helpingNode, PersistentFileManager.FileReader fileReader)
    {
        super.setFieldInfoFromXML(node, helpingNode, fileReader);
    }
    
    public String toString()
    {
        return super.toString();
    }
    
    /**
     * Counts only tile children, so the result can be lower than getChildCount.
     */
    public int getTilesCount()
    {
        Iterator iter = null;
        EntityObject ent = null;
        int count = 0;
        for (iter = getChildren(); iter.hasNext(); )
        {
            ent = (EntityObject)iter.next();
            if (ent instanceof TileInterface)
            {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Collects tile children into a new vector in iteration order; adding to or removing from that
     * vector leaves the group's children as they are.
     */
    public Vector<TileInterface> getAllTiles()
    {
        Vector<TileInterface> tiles = new Vector<TileInterface>();
        Iterator iter = null;
        EntityObject ent = null;
        TileInterface tile = null;
        for (iter = getChildren(); iter.hasNext(); )
        {
            ent = (EntityObject)iter.next();
            if (ent instanceof TileInterface)
            {
                tile = (TileInterface)ent;
                tiles.add(tile);
            }
        }
        return tiles;
    }
    
    /**
     * When the group is modified, the option is updated before the child types are checked, and
     * both run before the superclass solve, so that solve works with the updated option and child
     * set.
     */
    @Override
    public void solve()
    {
        if (isModified())
        {
            modifyCurrentOption();
            validateChildTypes();
        }
        super.solve();
    }
    
    /**
     * Accepts the parent only when the superclass check passes and the parent is a
     * SideGroupInterface; the second check is skipped when the superclass check fails.
     */
    protected boolean validateEntityParent()
    {
        boolean parentCorrectClass = super.validateEntityParent();
        
        if (parentCorrectClass) // only do if the superclass approved it
        {
            // correct class?
            parentCorrectClass = ValidationUtilities.validateParentIsCorrectClass(this, SideGroupInterface.class);
        }
        return parentCorrectClass;
    }
    
    /**
     * Removes every tile when the panel's glass tile height sum reaches the panel height and the
     * group belongs to a known side, then returns without the superclass check. The parent panel
     * must be a BasicPanel for the casts. Example: a panel height of 100 and a glass sum of 99.7
     * are the same within 0.5, so the tiles go. A glass sum of 99 differs by 1 and is below 100,
     * so the superclass validation runs instead.
     */
    public void validateChildTypes()
    {
        PanelInterface panel = getParentPanel();
        BasicSideGroup sideGroup = getParent(BasicSideGroup.class);
        
        if (panel != null)
        {
            float glassHeight = ((BasicPanel)panel).glassTileHeightSum(false);
            float panelHeight = ((BasicPanel)panel).getHeight();
            
            // Tiles are kept when the side group's side is -1, even if glass fills the panel.
            if ((MathUtilities.isSameFloat(glassHeight ,panelHeight, 0.5f) || (panelHeight <= glassHeight)) && (!(sideGroup.getSide() == -1)))
            {
                // Iterating a cloned vector lets destroy change the real child list without
                // disturbing this loop.
                Vector children = getClonedChildrenVector();
                
                EntityObject child = null;
                for (int size = (children.size() - 1); size >= 0; --size)
                {
                    child = (EntityObject)children.get(size);
                    
                    // glass covers the whole panel height, so all tiles are removed
                    if (child instanceof TileInterface)
                    {
                        child.destroy();
                    }
                } 
                return;
            }
        }
        super.validateChildTypes();
    }
    
    /**
     * Supplies a solver that orders child solving by kind, so every tile is up to date before any
     * non-tile child is solved.
     */
    protected ChildSolver createChildSolver()
    {
        return new ChildSolver(this)
          {
            protected void solve()
            {
                // Both passes read this one vector, taken at the start, and walk it from the last
                // element to the first.
                Vector children = BasicTileGroup.this.getChildrenVector();
                
                // solve the tiles first, then the other children
                EntityObject child = null;
                for (int size = (children.size() - 1); size >= 0; --size)
                {
                    child = (EntityObject)children.get(size);
                    
                    if (child instanceof TileInterface)
                    {
                        child.solve();
                    }
                }
                
                for (int size = (children.size() - 1); size >= 0; --size)
                {
                    child = (EntityObject)children.get(size);
                    
                    if (!(child instanceof TileInterface))
                    {
                        child.solve();
                    }
                }
                
            }
        };
    }
    
    /**
     * Keeps the group out of geometric center computations.
     */
    @Override
    public boolean contributeGeomCenter()
    {
        return false;
    }
    
    @Override
    public void addToCutSolution(Vector pts, Vector beds,
                                 Solution sol, boolean useOffsets)
    {
    
    }
   
    
    
    /**
     * Walks up the ancestor chain and returns the nearest PanelInterface, or null if none is
     * found.
     */
    @Override
    public PanelInterface getParentPanel()
    {
        EntityObject parentEnt = getParentEntity();
        
        while (parentEnt != null)
        {
            if (parentEnt instanceof PanelInterface)
            {
                return (PanelInterface)parentEnt;
            }
            parentEnt = parentEnt.getParentEntity();
        }
        return null;
    }
    
    /**
     * Marks each tile as modified; non-tile children keep their state.
     */
    public void setAllTileChildrenModified()
    {
        Iterator iterator = getAllTiles().iterator();
        
        TileInterface child = null;
        while (iterator.hasNext())
        {
            child = (TileInterface)iterator.next();
            child.setModified(true);
        }
    }    
    
    /**
     * Collects tiles whose top edge (top true) or bottom edge (top false) is the given edge
     * object. The match is by identity, not by equals, and an empty vector means no tile matched.
     */
    public Vector<TileInterface> findAllTopOrBottomTile(BasicInnerExtrusionSet edge, boolean top)
    {
        Vector<TileInterface> tiles = new Vector<TileInterface>();
        
        Iterator iter = null;
        EntityObject ent = null;
        for (iter = getChildren(); iter.hasNext(); )
        {
            ent = (EntityObject)iter.next();
            if (ent instanceof TileInterface)
            {
                if (top)
                {
                    if (((TileInterface)ent).getTopEdge() == edge)
                    {
                        tiles.add((TileInterface)ent);
                    }
                }
                else
                {
                    if (((TileInterface)ent).getBottomEdge() == edge)
                    {
                        tiles.add((TileInterface)ent);
                    }
                }
            }
        }
        return tiles;
        
    }
    
    /**
     * Like findAllTopOrBottomTile, but returns only the first match in child order, or null.
     */
    public TileInterface findTile(BasicInnerExtrusionSet edge, boolean top)
    {
        Iterator iter = null;
        EntityObject ent = null;
        for (iter = getChildren(); iter.hasNext(); )
        {
            ent = (EntityObject)iter.next();
            if (ent instanceof TileInterface)
            {
                if (top)
                {
                    if (((TileInterface)ent).getTopEdge() == edge)
                    {
                        return (TileInterface)ent;
                    }
                }
                else
                {
                    if (((TileInterface)ent).getBottomEdge() == edge)
                    {
                        return (TileInterface)ent;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Uses the inverted flag, so left true searches end edges and left false searches start edges;
     * findTileVerticaly with bottom false matches end edges.
     */
    public TileInterface findLeftOrRightTile(BasicInnerExtrusionSet edge, boolean left)
    {
        return findTileVerticaly(edge, !left);
    }
    
    /**
     * Collects tiles whose end edge (left true) or start edge (left false) is the given edge, by
     * identity, matching the edge choice of findLeftOrRightTile.
     */
    public Vector<TileInterface> findAllLeftOrRightTile(BasicInnerExtrusionSet edge, boolean left)
    {
        Vector<TileInterface> tiles = new Vector<TileInterface>();
        Iterator iter = null;
        EntityObject ent = null;
        for (iter = getChildren(); iter.hasNext(); )
        {
            ent = (EntityObject)iter.next();
            if (ent instanceof TileInterface)
            {
                if (left)
                {
                    if (((TileInterface)ent).getEndEdge() == edge)
                    {
                        tiles.add((TileInterface)ent);
                    }
                }
                else
                {
                    if (((TileInterface)ent).getStartEdge() == edge)
                    {
                     tiles.add((TileInterface)ent);   
                    }    
                }
            }
        }
        return tiles;
    }

    /**
     * With bottom true it matches the tile's start edge, and with bottom false its end edge. It
     * returns the first such tile in child order, or null.
     */
    public TileInterface findTileVerticaly(BasicInnerExtrusionSet edge, boolean bottom)
    {
        Iterator iter = null;
        EntityObject ent = null;

        for (iter = getChildren(); iter.hasNext(); )
        {
            ent = (EntityObject)iter.next();
            if (ent instanceof TileInterface)
            {
                if (bottom)
                {
                    if (((TileInterface)ent).getStartEdge() == edge)
                    {
                        return (TileInterface)ent;
                    }
                }
                else
                {
                    if (((TileInterface)ent).getEndEdge() == edge)
                    {
                        return (TileInterface)ent;
                    }
                }
            }
        }

        return null;
    }    
    
    public boolean hasSameFabricFinish(TileGroupInterface cloneTileGroup)
    {
       return false;
    }  
    
    /**
     * Each tile saves its own references; the group only forwards the call.
     */
    public void saveReferenceForTiles()
    {
        Iterator iterator = getAllTiles().iterator();
        
        TileInterface child = null;
        while (iterator.hasNext())
        {
            child = (TileInterface)iterator.next();
            child.saveReferenceForTiles();     
        }
    }

    /**
     * Stops at the first glass tile found; an empty group gives false.
     */
    public boolean hasGlassTile()
    {
        Iterator iterator = getAllTiles().iterator();
        
        TileInterface child = null;
        while (iterator.hasNext())
        {
            child = (TileInterface)iterator.next();
            
            if (child.isGlassTile())
            {
                return true;
            }
        }        
        return false;
    }  
    
    // finds the tile covering the given height whose start or end point matches the location in line space
    public TileInterface getTileAtHeight(float height, Point3f location, ILineInterface line, boolean startCompare)
    {
        Iterator children = getChildren();
        EntityObject child = null;
        
        while (children.hasNext())
        {
           child = (EntityObject)children.next();
           
           // Only tiles whose height range contains the given height are tested, and the first one
           // whose chosen endpoint lands on the location is returned.
           if ((child instanceof TileInterface) && (((TileInterface)(child)).containsPointHeight(height)))
           {   
               TileInterface tile = (TileInterface)(child); 
               
               Point3f pointAux = null;
               pointAux = new Point3f();
               
               // The test point is built in the tile's local space, with y and z left at 0. On any
               // side other than 1, including -1, the start point sits at 0 minus the start edge's
               // extra extension, and the end point at the envelope width plus the end edge's
               // extra extension. On side 1 the roles flip: the start compare uses the envelope
               // width, and the end compare uses 0 with no extension.
               if (getSide() != 1)  
               {
                  pointAux.x -= tile.getExtraExtendValue(true, tile.getStartEdge());
  
                  if (!startCompare)
                  {
                     pointAux.x = tile.getEnvelopeWidth();
                     pointAux.x += tile.getExtraExtendValue(false, tile.getEndEdge());
                  }
               }
               else if (startCompare)
               {
                  pointAux.x = ((TileInterface)(child)).getEnvelopeWidth();
               }
                              
               // The point is moved into the line's space and compared with the location using a
               // 0.001 tolerance; the line must also be an EntityObject for the cast.
               pointAux = MathUtilities.convertSpaces(pointAux, child, (EntityObject)(line));
               if (MathUtilities.isSamePoint(location, pointAux, 0.001f))
               {
                  return (TileInterface)(child);
               }
           }
        }  
        
        return null;
    }   

    /**
     * Gives tiles consecutive indexes, ordered by base point row and then column, and returns how
     * many tiles got an index. Every tile is reset to -1 first, and the string order of the
     * TreeMap keys sets the index order.
     */
    public int reIndexTiles()
    {  
        String auxKey = "";
        DecimalFormat format = new DecimalFormat("0000");
        TreeMap map = new TreeMap();
    
        EntityObject ent = null;
        Iterator iter = null;
        int actualIndex = 0;
        TileInterface tile = null;
        Point3f pointAux = null;
        
        for (iter = getChildren(); iter.hasNext(); )
        {
            ent = (EntityObject)iter.next();
            if (ent instanceof TileInterface)
            {
                tile = (TileInterface)ent;
                pointAux = tile.getBasePoint3f();
                // Each coordinate is rounded to a whole number and padded to four digits, y before
                // x, so for values from 0 to 9999 the string order matches the numeric
                // row-then-column order. The small offset pushes exact halves such as 2.5 up to 3
                // under the format's default half-even rounding. Example: x 12.4 and y 3.6 give
                // the key 00040012, which sorts ahead of any tile at y 5. When two tiles share a
                // key, the later one replaces the earlier, which keeps index -1 and is not
                // counted.
                auxKey = format.format(pointAux.y + 0.00001) + format.format(pointAux.x + 0.00001); 
                tile.setTileIndex(-1);
                map.put(auxKey, ent); 
            }
        }

        for (iter = map.values().iterator(); iter.hasNext(); )
        {
            tile = (TileInterface)iter.next();
            tile.setTileIndex(actualIndex);
            actualIndex++;
        }
        return actualIndex;
    }

    /**
     * Sizes the array from reIndexTiles, then places each tile at its new index. Tiles left at -1
     * by a key collision are not included, so every slot is filled exactly once.
     */
    public TileInterface[] getSortedTiles()
    {
        TileInterface tiles[] = new TileInterface[reIndexTiles()];
        EntityObject ent = null;
        Iterator iter = null;
        TileInterface tile = null;
        
        for (iter = getChildren(); iter.hasNext(); )
        {
            ent = (EntityObject)iter.next();
            if (ent instanceof TileInterface)
            {
                tile = (TileInterface)ent;
                if (tile.getTileIndex() != -1)
                {
                    tiles[tile.getTileIndex()] = tile;
                }
            }
        }
        return tiles;
    }        
}
