package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.HostEntityCallOnThread;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;
import java.util.Iterator;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.StatObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.IntegerAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.report.ManufactureAssemblyTypeTag;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.ClassTypeFilter;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.TypeFilter;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxyParent;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.sheetgoods.GenericAssembly;
import net.dalmedex.industry.walls.tiles.GenericTile;

public class EntityObject extends MutableTreeNodeEntity implements EntityInterface, Cloneable, net.lanmerex.icebox.canvas2d.Ice2DDrawable, Reportable, net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface, Selectable, net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable, Paintable, CADPaintable, net.lanmerex.xmlFiles.XMLSaveable
{

    private String manufactureAssemblyIDTag = "";

    public Point3f getBasePoint3f() {
        return basePoint.getCopyPoint();
    }

    public net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo getBasePoint() {

        return basePoint;
    }

    public Point3f getBasePointWorldSpace() {
        return getBasePoint3f();
    }

    public void setBasePoint(Point3f point) {
        setBasePoint(point.x, point.y, point.z);
    }

    public void setBasePoint(net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo point3fWithUndo) {
        this.setBasePoint(point3fWithUndo.getX(), point3fWithUndo.getY(), point3fWithUndo.getZ());
    }

    public int getQuoteLevel() {
        return -1;
    }

    /**
     * Returns -1 when the attribute is missing or is not an IntegerAttribute.
     */
    public int getQuoteReportLevel() {
        Attribute attributeObj = getAttributeObject("QuoteReportLevel");
        if ((attributeObj != null) && (attributeObj instanceof IntegerAttribute))
            return ((IntegerAttribute) attributeObj).getCurrentValue();
        return -1;
    }

    public void setBasePoint(float x, float y, float z) {
        basePoint.set(x, y, z);

    }

    public void translateBasePoint(Point3f p3f) {
        translateBasePoint(p3f.x, p3f.y, p3f.z, false);
    }

    public void translateBasePoint(float x, float y, float z, boolean undoing) {
        translateBasePoint(this, x, y, z, undoing);
    }

    /**
     * Only the modified flag is set and the call is passed on to the children; no point is moved
     * in this method.
     */
    public static void translateBasePoint(IceEntity iceEntity, float x, float y, float z, boolean undoing) {
        if (iceEntity instanceof EntityObject) {
            EntityObject eo = (EntityObject) iceEntity;
            eo.setModified(true);
        }

        Iterator iter = iceEntity.getAspect(IceNodeAspect.class).getChildren().iterator();
        while (iter.hasNext()) {
            IceEntity iceEntity2 = (IceEntity) iter.next();
            if (iceEntity2 instanceof EntityObject) {
                EntityObject eo = (EntityObject) iceEntity2;
                eo.translateBasePoint(x, y, z, undoing);

            } else {
                // Nodes that are not EntityObjects are walked through, so EntityObject descendants
                // below them are still reached.
                translateBasePoint(iceEntity2, x, y, z, undoing);
            }

        }
    }

    /**
     * Children receive this entity's getCount() as count2, not the count2 passed in. With no
     * children the result is "".
     */
    protected String getQuoteSubChildrenXML(int count1, int count2) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < getChildCount(); i++) {
            EntityObject eo = getChildEntityAt(i);
            sb.append(eo.getQuoteSubChildrenXML(count1, getCount()));
        }

        return sb.toString();
    }


    public void flushHoleLocations() {
        Iterator iter = getChildren();
        EntityObject eo;

        while (iter.hasNext()) {
            eo = (EntityObject) iter.next();
            eo.flushHoleLocations();
        }
    }

    public void calculateHolesInOtherExtrusion() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildEntityAt(i).calculateHolesInOtherExtrusion();
        }
    }

    public void stealChildrenAndDestroy(EntityObject oldSet) {
        Iterator iter = oldSet.getClonedChildren();
        while (iter.hasNext()) {
            EntityObject eo = (EntityObject) iter.next();
            addToTree(eo);
        }
        oldSet.destroy();
    }

    public boolean isWallLengthAddable() {
        return false;
    }

    public int getQuoteItemType() {
        // Any class whose name contains "lanmerex.wall" is type 0; all others are -1.
        if (this.getClass().getName().indexOf("lanmerex.wall") > -1) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * An own ManufactureTag wins; otherwise the nearest ancestor's tag is used, and a root without
     * the attribute gives "". The cast throws if the attribute is not a StringAttribute.
     */
    public String getManufactureTag() {
        StringAttribute sAttrib = null;
        String pre = "";
        sAttrib = (StringAttribute) getAttributeObject("ManufactureTag");
        if (sAttrib != null) {
            pre = sAttrib.getCurrentValue();
        } else {
            EntityObject param = getParentEntity();
            if (param != null) {
                pre = param.getManufactureTag();
            }
        }

        return pre;
    }


    protected int resetManufactureTag(int tagNumber) {
        return tagNumber;
    }

    /**
     * The tag number is passed through the children in iteration order, each child returning the
     * next number. The base reset returns its input, so with no overriding children the input
     * comes back unchanged.
     */
    public int resetManufactureTagChildren(int tagNumber) {
        Iterator iter = null;
        EntityObject eo = null;
        iter = getChildren();
        while (iter.hasNext()) {
            eo = (EntityObject) iter.next();
            tagNumber = eo.resetManufactureTag(tagNumber);
        }

        return tagNumber;
    }

    /**
     * Every child is also recursed into, so nested materials are solved after their parent.
     */
    public void solveMaterials() {
        Iterator iter = null;
        EntityObject eo = null;
        iter = getChildren();
        while (iter.hasNext()) {
            eo = (EntityObject) iter.next();
            if (eo instanceof AbstractWallSegment) {
                eo.clearChildOwnedWarnings();
            }

            if ((eo instanceof MaterialEntity) || (eo instanceof MaterialLinearEntity) || (eo instanceof MaterialAreaEntity) || (eo instanceof GenericAssembly) || (eo instanceof GenericTile)) {
                eo.setModified(true);
                eo.solve();
            }
            eo.solveMaterials();
        }
    }

    public String getChildDetailXML(int count1, int count2) {
        return getMyDetailsXML(count1, count2);
    }

    protected String getMyDetailsXML(int count1, int count2) {
        StringBuffer sb = new StringBuffer();

        //add children
        for (int i = 0; i < getChildCount(); i++) {
            EntityObject eo = getChildEntityAt(i);
            sb.append(eo.getChildDetailXML(count1, count2));
        }
        return sb.toString();
    }

    /**
     * The price comes only from children, so a leaf with no override is 0.
     */
    public float getTotalItemPrice() {
        float sum = 0;
        //add children
        for (int i = 0; i < getChildCount(); i++) {
            EntityObject eo = getChildEntityAt(i);
            sum += eo.getTotalItemPrice();
        }
        return sum;
    }

    /**
     * The parent is collected before its children (pre-order).
     */
    public void runStatistics(StatObject stats) {
        stats.collectStatistics(this);
        //add children
        for (int i = 0; i < getChildCount(); i++) {
            EntityObject eo = getChildEntityAt(i);
            eo.runStatistics(stats);
        }
    }

    public int getCount() {
        return 1;
    }

    final public int getEntityExtendedCount() {
        // The multiplier compounds up the whole parent chain: own count 2 under a parent with own
        // count 3 under a root with own count 1 gives 2 * 3 * 1 = 6. A root counts as 1, so its
        // result is just its own count.
        return getEntityOwnCount() * getParentExtendedCount();
    }

    public float getEntityExtendedLength() {
        return 0;
    }

    protected int getParentExtendedCount() {
        EntityObject p = (EntityObject) getParentEntity();

        if (p != null) {
            return p.getEntityExtendedCount();
        } else {
            return 1;
        }
    }

    public int getEntityOwnCount() {
        return 1;
    }


    /**
     * Unlike the extended count, copy counts add up the chain instead of multiplying: 2 copies
     * here under a parent chain holding 3 gives 5. A null proxyParent contributes 0.
     */
    public int getReferencedCopyExtendedCount() {
        int self = 0;

        if (proxyParent != null) self = proxyParent.getCopyCount();

        EntityObject p = (EntityObject) getParentEntity();
        if (p != null) {
            return self + p.getReferencedCopyExtendedCount();
        } else {
            return self;
        }
    }

    public boolean isCloned() {
        return isCloned;
    }

    public void setCloned(boolean isCloned) {
        this.isCloned = isCloned;
    }

    public void resetAttributesEditedByUser(boolean traversal) {
        for (String key : getAspect(IceAttributesProvisoryAspect.class).getDeclaredAttributeIDs()) {
            getAttributeObject(key).setEditedByUser(false);
        }
        if (traversal) resetAttributesEditedByUserChildren(traversal);
    }

    private void resetAttributesEditedByUserChildren(boolean traversal) {
        Iterator iter = null;
        EntityObject eo = null;

        iter = getChildren();
        while (iter.hasNext()) {
            eo = (EntityObject) iter.next();
            eo.resetAttributesEditedByUser(traversal);
        }

    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int i) {
        serialNumber = i;
    }

    /**
     * Numbers start at 1 after a reset and rise by one per assignment. Unassigned entities keep
     * serialNumber 0.
     */
    public void assignChildrenSerialNumber(EntityObject eo) {
        eo.setSerialNumber(nextChildSerialNumber);
        nextChildSerialNumber++;
    }

    public void resetNextChildrenSerialNumber() {
        nextChildSerialNumber = 1;
    }

    /**
     * The flag is pushed down the whole subtree, including through nodes that are not
     * EntityObjects.
     */
    public void setStopAssignSN(boolean b) {
        stopAssignSN = b;
        stopAssignSNChildren(b);
    }

    private void stopAssignSNChildren(boolean b) {
        stopAssignSNChildren(this, b);

    }

    private void stopAssignSNChildren(IceEntity iceEntity, boolean b) {
        for (IceEntity child : iceEntity.getAspect(IceNodeAspect.class).getChildren()) {
            if (child instanceof EntityObject) {
                EntityObject eo = (EntityObject) child;
                eo.setStopAssignSN(b);
            } else {
                stopAssignSNChildren(child, b);
            }
        }
    }

    public Vector transferSelection(EntityObject twinEntity, Vector v) {
        // A null vector is replaced by a new one, so callers can always use the returned vector.
        if (v == null) {
            v = new Vector();
        }

        if (isTwinEntity(twinEntity)) {
            transferSelectionChildren(twinEntity, v);
        }
        return v;
    }

    protected void transferSelectionChildren(EntityObject twinEntity, Vector v) {
        Iterator iter = getChildren();
        EntityObject eo = null;
        EntityObject twinEO = null;
        while (iter.hasNext()) {
            eo = (EntityObject) iter.next();
            // Children are paired with the twin's children by serial number, not by position.
            // Children without a match are skipped.
            twinEO = twinEntity.findChildBySN(eo.getSerialNumber());
            if (twinEO != null) {
                eo.transferSelection(twinEO, v);
            }
        }
    }

    public void transferAttributes(EntityObject twinEntity) {
        if (isTwinEntity(twinEntity)) {
            copyAttributes(twinEntity);
            transferAttributesChildren(twinEntity);

        }

    }

    /**
     * Attributes are copied only when this entity is edited by the editor, and only those edited
     * by the user and not set to reflect. Each clone is owned by the twin and has reflect forced
     * off.
     */
    private void copyAttributes(EntityObject twinEntity) {
        IceAttributesProvisoryAspect aspect = twinEntity.getAspect(IceAttributesProvisoryAspect.class);
        boolean euser = false;
        if ((isEditedByEditor())) {


            twinEntity.setEditedByEditor(isEditedByEditor());
            for (String key : getAspect(IceAttributesProvisoryAspect.class).getDeclaredAttributeIDs()) {
                Attribute a = getAttributeObject(key);
                if (a.isEditedByUser() && (!a.isWantToReflect())) {

                    Attribute c = (Attribute) a.clone();
                    c.setOwner(twinEntity);
                    c.setLikeToInherit(a.isLikeToInherit());
                    c.setEditedByUser(a.isEditedByUser());
                    c.setConfirmDefault(a.isConfirmDefault());
                    c.setWantToReflect(false);
                    aspect.putAttribute(key, c);

                    if (a.isEditedByUser()) {
                        euser = true;
                    }
                }
            }
        }

        // The twin is flagged only when at least one attribute was copied.
        if (euser) {
            twinEntity.traverseSetEditedByUser(euser);
        }

        // These material steps run whether or not anything was copied.
        if (twinEntity instanceof MaterialEntity) ((MaterialEntity) twinEntity).modifyCurrentOption();
        if (twinEntity instanceof MaterialEntity) ((MaterialEntity) twinEntity).validateChildTypes();

    }

    protected void transferAttributesChildren(EntityObject twinEntity) {
        Iterator iter = getChildren();
        EntityObject eo = null;
        EntityObject twinEO = null;
        while (iter.hasNext()) {
            eo = (EntityObject) iter.next();
            twinEO = twinEntity.findChildBySN(eo.getSerialNumber());
            if (twinEO != null) {
                eo.transferAttributes(twinEO);
            }
        }
    }

    /**
     * Classes must match exactly: a subclass instance is not a twin. A null twin throws
     * NullPointerException.
     */
    protected boolean isTwinEntity(EntityObject twinEntity) {
        return (this.getClass() == twinEntity.getClass());
    }

    /**
     * Returns the first child with a matching serial number, or null. If serial numbers repeat,
     * later children with the same number are never matched.
     */
    private EntityObject findChildBySN(int sn) {
        EntityObject eo = null;
        Iterator iter = getChildren();

        while (iter.hasNext()) {
            EntityObject child = (EntityObject) iter.next();
            if (child.getSerialNumber() == sn) {
                eo = child;
                break;
            }
        }

        return eo;
    }

    public boolean isEditedByUser() {
        return editedByUser;
    }

    public void setEditedByUser(boolean b) {
        editedByUser = b;
    }

    public final boolean isEditedByEditor() {
        return getAspect(IceModificationProvisoryAspect.class).isEditedByEditor();
    }

    public void setEditedByEditor(boolean b) {
        // The finally block makes sure endHostCall always pairs with beginHostCall, even if the
        // set throws.
        HostEntityCallOnThread.beginHostCall();
        try {
            getAspect(IceModificationProvisoryAspect.class).setEditedByEditor(b);
        } finally {
            HostEntityCallOnThread.endHostCall();
        }
    }

    public void traverseSetEditedByEditor(boolean b) {
    }

    /**
     * This does not set this entity's own flag; it only forwards the call to the parent, so on a
     * root it does nothing.
     */
    public void traverseSetEditedByUser(boolean b) {
        EntityObject eo = getParentEntity();
        if (eo != null) {
            eo.traverseSetEditedByUser(b);
        }
    }

    /**
     * The same attribute instance is put into every ancestor's map. The owner is reset at each
     * level, so it ends as the top-most ancestor. On a root nothing happens.
     */
    public void replaceParentAttribute(Attribute a) {
        EntityObject eo = getParentEntity();
        String aname = a.getKey();
        if (eo != null) {
            a.setOwner(eo);
            eo.getAttributeHashMap().put(aname, a);
            eo.replaceParentAttribute(a);
        }
    }

    public void removeAttributeIncludingChildren(String key) {
        // If this entity lacks the key, its children are not visited even if they hold that key.
        Attribute a = getAttributeHashMap().remove(key);
        if (a != null) {
            EntityObject eo = null;
            Iterator iter;
            iter = getChildren();
            while (iter.hasNext()) {
                eo = (EntityObject) iter.next();
                eo.removeAttributeIncludingChildren(key);
            }
        }
    }

    protected boolean isStyleControlFrameStructure() {
        return false;
    }

    public boolean isStyleControlFrameStructurePublic() {
        return isStyleControlFrameStructure();
    }

    public boolean isLibraryStyleChild() {
        AbstractWallSegment segment = getParent(AbstractWallSegment.class);
        boolean leafSearchAlsoReturnsLibrary = false;
        if (segment != null) {
            leafSearchAlsoReturnsLibrary = segment.isLibraryStyle();
        }
        return leafSearchAlsoReturnsLibrary;
    }

    @Deprecated
    public net.dalmedex.industry.walls.AbstractWallSet getMyParentWallSet() {

        EntityObject owner = getParentEntity();

        if (owner != null) {
            if (owner instanceof net.dalmedex.industry.walls.AbstractWallSet) {
                return (net.dalmedex.industry.walls.AbstractWallSet) owner;
            } else {
                return owner.getMyParentWallSet();
            }
        }
        return null;
    }


    @Deprecated
    public ILinePaintable getMyParentILinePaintable() {

        EntityObject owner = getParentEntity();

        if (owner != null) {
            if (owner instanceof ILinePaintable) {
                return (ILinePaintable) owner;
            } else {
                return owner.getMyParentILinePaintable();
            }
        }
        return null;
    }

    @Deprecated
    public <E> E getParent(Class<E> classType) {

        if (classType == null) throw new NullPointerException("Class cannot be null");

        return getParent(new ClassTypeFilter<E>(classType));
    }

    /**
     * The search starts at the parent, not at this entity, and returns the nearest match or null.
     * A null filter throws at once.
     */
    public <E> E getParent(TypeFilter<E> filter) {
        if (filter == null) throw new NullPointerException("Filter cannot be null");

        EntityObject owner = getParentEntity();
        while (owner != null) {
            if (filter.matches(owner)) return filter.get(owner);
            owner = owner.getParentEntity();
        }

        return null;
    }


    @Deprecated
    public BasicIntersection getMyParentBasicIntersection() {

        EntityObject owner = getParentEntity();

        if (owner != null) {
            if (owner instanceof BasicIntersection) {
                return (BasicIntersection) owner;
            } else {
                return owner.getMyParentBasicIntersection();
            }
        }
        return null;
    }

    public String getManufactureAssemblyIDTag() {
        return manufactureAssemblyIDTag;
    }

    public void setManufactureassemblyIDTag(String t) {
        manufactureAssemblyIDTag = t;
    }

    public ManufactureAssemblyTypeTag getManufactureAssemblyTypeTag() {
        if (manufactureAssemblyTypeTag != null) return manufactureAssemblyTypeTag;
        return getParentMATypeTag();
    }

    public void setManufactureassemblyTypeTag(ManufactureAssemblyTypeTag type) {
        manufactureAssemblyTypeTag = type;
    }

    public void assignManufactureAssemblyIDTag(String parentTag) {
        // Order matters: children build their tags from this entity's tag, so it must be set
        // before they are visited.
        generateManufactureAssemblyIDTag(parentTag);
        assignChildrenManufactureAssemblyIDTag();
    }

    protected void generateManufactureAssemblyIDTag(String myTag) {
        String mytag = myTag;
        StringAttribute tagAttribute = (StringAttribute) getAttributeObject("InitialMAIDTag");
        if (tagAttribute != null) {

            // An empty parent tag starts a new tag; otherwise the parent tag is prefixed with a
            // colon. With parent tag "A1", InitialMAIDTag "P" and assemblyIndex 2 the result is
            // "A1:P3". The default index of -1 gives a suffix of 0. Without the attribute the
            // parent tag is kept unchanged.
            if (myTag.length() < 1)
                mytag = tagAttribute.getCurrentValue() + (getAssemblyIndex() + 1);
            else
                mytag = myTag + ":" + tagAttribute.getCurrentValue() + (getAssemblyIndex() + 1);
        }
        setManufactureassemblyIDTag(mytag);
    }

    public void assignChildrenManufactureAssemblyIDTag() {
        Iterator iter = getChildren();
        EntityObject eo;
        while (iter.hasNext()) {
            eo = (EntityObject) iter.next();
            // Each child derives its tag from this entity's current tag, then passes its own tag
            // on to its children, so the tags nest with depth.
            eo.generateManufactureAssemblyIDTag(manufactureAssemblyIDTag);
            eo.assignChildrenManufactureAssemblyIDTag();
        }
    }

    public int getAssemblyIndex() {
        return assemblyIndex;
    }


    public void setAssemblyIndex(int indx) {
        assemblyIndex = indx;
    }


    public void generateAssemblyIndexForChildren(Vector indexes) {
    }


    public boolean isAttributeHost() {
        return true;
    }

    /**
     * Only the nearest ancestor that is an attribute host is searched. No further ancestor is
     * tried if that host lacks the name.
     */
    public Attribute getParentAttributeObjectForEditor(String name) {
        EntityObject owner = (EntityObject) getParentEntity();
        Attribute answer = null;
        if (owner != null) {
            if (owner.isAttributeHost()) {
                answer = (Attribute) owner.getAttributeHashMap().get(name);
            } else {
                answer = owner.getParentAttributeObjectForEditor(name);
            }
        }
        return answer;
    }

    public void fixAttributeHostProblem() {
        fixAttributeHostProblem(this);
    }

    /**
     * This entity is purged before its children are visited, so attributes pushed down to the
     * children are handled when those children are visited.
     */
    private void fixAttributeHostProblem(IceEntity iceEntity) {
        if (iceEntity instanceof EntityObject) {
            EntityObject eo = (EntityObject) iceEntity;
            if (!eo.isAttributeHost()) {
                eo.purgeAttributesForNonHost();
            }
        }

        for (IceEntity child : iceEntity.getAspect(IceNodeAspect.class).getChildren()) {
            if (child instanceof EntityObject) {
                EntityObject ceo = (EntityObject) child;
                ceo.fixAttributeHostProblem();
            } else {
                fixAttributeHostProblem(child);
            }
        }
    }

    private void purgeAttributesForNonHost() {
        String[] attribs = getAttributeKeys();
        String attribName = null;
        Attribute ctrlAttribute = null;
        Attribute currentAttribute = null;
        Attribute newch = null;
        EntityObject ch = null;
        for (int i = 0; i < attribs.length; i++) {
            attribName = attribs[i];
            currentAttribute = getAttributeObject(attribName);
            // Only attributes owned by this entity are pushed down; the match below is by
            // identity. Each child sharing the instance gets its own clone.
            if ((currentAttribute.getOwner() == this)) {
                for (int j = 0; j < getChildCount(); j++) {
                    ch = getChildEntityAt(j);
                    ctrlAttribute = ch.getAttributeObject(attribName);
                    if (ctrlAttribute == currentAttribute) {
                        newch = (Attribute) currentAttribute.clone();
                        newch.setOwner(ch);
                        newch.setLikeToInherit(currentAttribute.isLikeToInherit());
                        newch.setEditedByUser(currentAttribute.isEditedByUser());
                        ch.getAttributeHashMap().put(attribName, newch);
                        ch.cascadeInheritedAttribute(currentAttribute);

                    }
                }
            }
            // Every attribute is removed from this entity, including ones it does not own.
            removeAttribute(attribName);
        }
    }

    public void removeAttribute(String name) {
        getAttributeHashMap().remove(name);
    }

    private Point3fWithUndo basePoint = new net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo();
    private EntityProxyParent proxyParent;
    protected boolean isCloned = false;
    protected boolean editedByUser = false;
    protected int serialNumber = 0;
    protected int nextChildSerialNumber = 1;
    protected boolean stopAssignSN = false;
    private int assemblyIndex = -1;
    private ManufactureAssemblyTypeTag manufactureAssemblyTypeTag = null;

    public void setImmediateChildrenModified(boolean modifiedVal) {
        Iterator iter = getChildren();
        EntityObject eo = null;
        while (iter.hasNext()) {
            eo = (EntityObject) iter.next();
            eo.setModified(modifiedVal);
        }
    }

    /**
     * Children are rebuilt before this entity's own fields (post-order).
     */
    public void rebuildMajorFields() {
        rebuildMajorFields(this);
        rebuildMyFields();
    }

    private void rebuildMajorFields(IceEntity iceEntity) {
        for (IceEntity child : iceEntity.getAspect(IceNodeAspect.class).getChildren()) {
            if (child instanceof EntityObject) {
                EntityObject ceo = (EntityObject) child;
                ceo.rebuildMajorFields();
            } else {
                rebuildMajorFields(child);
            }
        }
    }

    protected void rebuildMyFields() {
    }

    /**
     * Only attributes that ask for confirmation and are not yet confirmed are returned.
     */
    public java.util.Vector getUnconfirmedAttributes() {
        java.util.Vector answer = new Vector();
        Attribute aRef = null;
        Iterator iter = getAttributeHashMap().values().iterator();
        while (iter.hasNext()) {
            aRef = (Attribute) iter.next();
            if (aRef.isConfirmDefault()) {
                if (!aRef.isAlreadyConfirmed()) {
                    answer.add(aRef);
                }
            }
        }
        return answer;
    }

    public float distanceFromPointToSelf(Point3f p) {
        //return distance
        return MathUtilities.calculateLength(p, this.getBasePointWorldSpace());
    }

    public void generateOptionChangerAttribute() {

    }

    protected boolean hasIntialMATypeTag() {
        return false;
    }

}
