package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.report.worksheet.utils.IceWorksheetRowSelectionState;
import net.lanmerex.icelib.undo.iceobjects.AttributeHashMapWithUndo;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.icelib.warnings.WarningReason;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

/**
 * This interface is for entities in the final/final-abstract modules.  It shouldn't depend on anything 
 * outside of final/final-abstract
 *
 */

public interface EntityInterface
{	
    /**
     * Solve work depends on this flag. GeneralSupportContainer.solve rebuilds its support
     * containers only when it is true.
     */
    boolean isModified();

    void setModified(boolean trueOrFalse);

    /**
     * GeneralSupportContainer calls this on each child it drops during validation.
     */
    void destroy();

    Vector getClonedChildrenVector();

    Iterator getClonedChildren();

    /**
     * Same signature as in Accessorizable, so one class can implement both.
     */
    Point3f getBasePointWorldSpace();

    Point3f getBasePoint3f();

    void setAssemblyIndex(int i);

    void drawCadElevation(
                ElevationEntity elevation,
                ICadBlockNode blockNode,
                int side,
                SolutionSetting setting);

    void draw2DElevation(int side, Ice2DContainer container, boolean showDimensions, SolutionSetting setting);

    void drawIceCadDotNet(int level, IceCadNodeContainer nodeContainer, IceCadIceApp iceCadIceApp);

    void drawIceCadElevationDotNet(
                ElevationEntity elevation,
                IceCadIceApp iceCadIceApp,
                IceCadNodeContainer nodeContainer,
                IceCadBlock iceCadBlock,
                int side);

    /**
     * GeneralSupportContainer.clone builds a new entity with the same id, type and option, and
     * then copies the rest through buildClone.
     */
    Object clone();

    void destroyChildren();    

    /**
     * Resets the inherited from and the inherited from option id on the entity
     * 
     */
    void resetAttributeInheritance();

    void cutChildrenFromTree();

    /**
     * Used for merging. The entity with the lower getMergePriority is the one deleted from the
     * destination.
     */
    int compareMergePriority(EntityInterface entity);

    /**
     * Used for merging purposes. If an entity is higher in priority then the other entity will be deleted from
     * the destination if it is lower in priority
     */
    int getMergePriority();

    void startTimerDebug();

    void recordTimerInfo();

    void solve();

    AttributeHashMapWithUndo getAttributeHashMap();

    /**
     * Returns the attributeobject for the given id. Id is of form tag/tab/attributeid
     *
     * @param key
     */
    Attribute getAttributeObject(String key);

    void applyChangesForAttribute(String attributeName, String attributeValue);

    /**
     * Three overloads set the base point from raw coordinates, from an undo-tracked point, or from
     * a plain Point3f.
     */
    void setBasePoint(float x, float y, float z);

    void setBasePoint(Point3fWithUndo basePoint);

    void setBasePoint(Point3f pb);

    /**
     * GeneralSupportContainer adds each newly created shared support container through this.
     */
    void addToTree(EntityObject addedEntity);

    Matrix4f getEntWorldSpaceMatrix();

    Solution getSolution();

    void modifyAttributeValue(String attribID, String value);

    String getAttributeValueAsString(String id);

    boolean getAttributeValueAsBoolean(String attributeId, boolean inputIfNotFound);

    /**
     * Same signature as in Accessorizable, so one class can implement both.
     */
    Point3f convertPointToLocal(Point3f point);

    void setChildrenModified(boolean a);

    EntityObject getChildEntityAt(int index);

    <E> List<E> getChildrenByClass(Class<E> clazz, boolean a, boolean b);

    <E> E getChild(Class<E> clazz, boolean searchTree);

    /**
     * Also used to name an entity in log messages.
     */
    String getOptionId();

    /**
     * Callers such as GeneralSupportContainer.getAllILines allow for a null result.
     */
    GeneralSnapSet getGeneralSnapSet();

    GeneralSnapSet getWallSnapSet();

    /**
     * This method looks at attribute name and value being changed and based on these two values does certain actions.
     * Base classes should implement this method if the want to respond to certain attribute values being changed
     *
     * @param attributeName
     * @param newAttributeValue
     */
    void handleAttributeChange(String attributeName, String newAttributeValue);

    void createNewAttribute(String category, String attributeName);

    void traverseSetEditedByUser(boolean a);

    void destroy3DIncludingChildren();

    void destroyCad();

    void finalDestroyCad();

    void addWarning(WarningReason warningReason);

    boolean containsAttributeKey(String newText);

    EntityObject getParentEntity();

    /**
     * Should only be called for objects that cannot be calculated from the average row.
     */
    IceWorksheetRowSelectionState getSelectionStateForWorksheet();

    void addToCutSolution(Vector cutLines, Vector cutTargets, Solution solution, boolean merged);

    /**
     * Should only be called in development
     */
    Vector<EntityObject> getChildrenVector();

    int getClonedFromEntityHashCode();

    void destroy2D();

    void destroy3D();

    void setDirty();
}
