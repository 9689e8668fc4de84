/*
 * WallBox is a DeviceBox for wall mounting that can be linked to a GenericCutout. Selection
 * changes are passed on to the linked cutout. The wall segment is found by taking the cutout's
 * AbstractWallSet parent and asking it for the segment at the cutout's world-space base point, and
 * setSegmentModified flags that segment. Until setCutout is called, both lookups find nothing.
 * Snapping adds a flush-to-wall rule on top of the inherited snappables.
 */
package net.dalmedex.catalogs.cableSystem;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.dalmedex.icecore.basemodule.baseclasses.PortableEntity;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.electrical.ElectricalWallBoxInterface;
import net.dalmedex.industry.walls.tiles.GenericCutout;

public class WallBox extends DeviceBox implements PortableEntity, ElectricalWallBoxInterface {

    /**
     * Linked cutout, set only through setCutout; while null, selection affects only the box and
     * getWallSegment returns null.
     */
    protected GenericCutout cutout;

    public WallBox(String id,  TypeObject type, OptionObject option) {
        super(id, type, option);
    }

    @Override
    public Object clone() {
        return buildClone(new WallBox(getId(), this.currentType, this.currentOption));

    }

    @Override
    public EntityObject frameClone(EntityObject parent) {
        return buildFrameClone(new WallBox(getId(), getCurrentType(), getCurrentOption()), parent); 
    }

    @Override
    protected void calculateGeometricCenter() {
        // The centre sits at half the Y dimension and at the origin in X and Z; a Y dimension of 4
        // gives (0, 2, 0).
        Point3f geomCenter = new Point3f(0f, getYDimension() / 2f, 0f);
        setGeometricCenterPointLocal(geomCenter);
    }

    @Override
    protected SimpleSnapper addSimpleSnappables(boolean includeBasePoint, SimpleSnapper snapper) {
        /*
         * additional wall specific snapping
         */
        snapper = super.addSimpleSnappables(true, snapper);
        // The inherited snappables are always gathered with the base point included, whatever
        // includeBasePoint says, before the Flush_Wall2 point-to-line rule is added at the local
        // origin at 270 degrees with a snap distance of 10.
        int snapDistance = 10;
        snapper.addPointToLineSnapRule("Flush_Wall2",
            new Point3f(),
            (float)Math.toRadians(270),
            snapDistance,
        true,
        true,
            true);
    return snapper;
    }

    public boolean shouldPortal() {
        return true;
    }
    
    public int getCutoutSize() {
        return 0;
    }
    
    
    public String getOptionByGangCount(int gangCount) {    
    	return "";
    }
    
    public void setGangType(int gangCount) {}
    
    public Point3f getCurrentWhipPositionLocal() {
    	return null;
    }

    @Override
    public String getPropertyEditorCategoryDefault() {
        return "Wall Box Properties";
    }

    public void setCutout(GenericCutout cutout) {
        this.cutout = cutout;

    }
    public GenericCutout getCutout() {
        return cutout;
    }

    @Override
    public void setSelected(boolean isSelected) {
        // The cutout takes the same selection state as the box; with no cutout, only the box
        // changes.
        if (cutout != null)
            cutout.setSelected(isSelected);
        super.setSelected(isSelected);
    }

    @Override
    public String getComposition() {
        return "";
    }

    @Override
    public int getDesiredLevel() {
        return 4;
    }

    @Override
    public int getGangType() {
        // Gang type is read from getCutoutSize, so it follows any override of that method; here
        // both give 0.
        return getCutoutSize();
    }

    @Override
    public boolean isConventional() {
        return false;
    }

    @Override
    public boolean isHorizontallyOriented() {
        return false;
    }

    public int getDataChildrenCount() {
        return 0;
    }

    public void setSegmentModified() {
        // Does nothing when no segment resolves, for example when there is no cutout or no
        // enclosing wall set.
        AbstractWallSegment segment = getWallSegment();
        if (segment != null) {
            segment.setModified(true);
        }
    }

    public AbstractWallSegment getWallSegment() {
        AbstractWallSegment ret = null;
        if (cutout != null) {
            EntityObject wall = ((EntityObject)cutout).getParent(AbstractWallSet.class);
            if (wall != null) {
                // The segment is chosen by the cutout's world-space base point, so it is whichever
                // segment the wall set reports at that point.
                ret = ((AbstractWallSet) wall).getSegmentAt(cutout.getBasePointWorldSpace());
            }
        }
        return ret;
    }

    public boolean isTopFed() {
        return false;
    }

}
