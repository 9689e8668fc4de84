/*
 * Applies one attribute-explorer edit: a new value for a set of attributes, pushed to the entities
 * that the inheritance mode selects. doAction wraps the work in handleAttributeChangeStart and
 * handleAttributeChangeEnd calls on every selected entity. Between them it either walks the whole
 * solution tree or loops over the selected entities. Each write goes to the entity and to its
 * IceAttributeExplorerAspect and is recorded for scripting. Afterwards it marks entities dirty if
 * a redraw is needed, removes the temporary dynamic attributes, notifies listeners, solves and
 * fires model events.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.aspects.IceAttributeExplorerAspect;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerChangeEvent;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerChangeListener;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerUtilities;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.SessionTimers;

public class AttributeExplorerApplyCommand extends Command implements InheritanceTypes {
    /**
     * The fields are public and hold the caller's collections by reference, so anything that
     * changes them before doAction runs changes what gets applied.
     */
    public Collection<String> categories;
    public Collection<String> attributes;
    public Collection<PossibleValue> oldValues;
    public PossibleValue newValue;
    public INHERITANCE inheritanceType;
    public Collection<Byte> siblingLevels;
    public Collection<EntityObject> entities;
    public String catalogName;

    public AttributeExplorerApplyCommand(Solution solution, Collection<String> categories,
            Collection<String> attributes, Collection<PossibleValue> oldValues, PossibleValue newValue,
            INHERITANCE inheritanceType, Collection<Byte> siblingLevels, Collection<EntityObject> entities,
            String catalogName) {
        super(solution, true);
        this.categories = categories;
        this.attributes = attributes;
        this.oldValues = oldValues;
        this.newValue = newValue;
        this.inheritanceType = inheritanceType;
        this.siblingLevels = siblingLevels;
        this.entities = entities;
        this.catalogName = catalogName;
    }

    @Override
    protected boolean doAction() {
        // The apply timer covers the whole command, including the solve, which also has its own
        // timer.
        SessionTimers.PROPERTY_EDITOR_APPLY.start();
        boolean result = false;
        // Every selected entity is told the change is starting before any value is written, and
        // each gets the full argument set, including the other selected entities.
        for (EntityObject entity: entities) {
            entity.handleAttributeChangeStart(solution, categories, attributes, oldValues, newValue, inheritanceType, siblingLevels,
                    entities, catalogName);
        }
        // Apply the change according to the inheritance type
        if (inheritanceType == INHERITANCE.ALL_ENTITIES || inheritanceType == INHERITANCE.CATALOG_ENTITIES) {
            // Dynamic on-the-fly attributes are added only for the tree-wide modes, where nodes
            // are checked with isOnFlyAttribute; they are removed again further down whatever the
            // mode.
            AttributeExplorerUtilities.addDynamicAttributesForOnTheFlyAttributeInterface(solution);
            // CATALOG_ENTITIES takes the same path as ALL_ENTITIES: every typeable node gets the
            // value with no old-value filter.
            result = applyChangesOnAllEntities(false);
        }
        else if (inheritanceType == INHERITANCE.SAME_ENTITIES) {
            AttributeExplorerUtilities.addDynamicAttributesForOnTheFlyAttributeInterface(solution);
            // SAME_ENTITIES also walks the whole tree, but it only replaces values that currently
            // match one of oldValues.
            result = applyChangesOnAllEntities(true);
        }
        else if (inheritanceType == INHERITANCE.SELECTED_ENTITIES_ONLY) {
            // If inheritanceType is null or any other mode, no branch runs and result stays false,
            // yet the redraw check, events and solve below still happen.
            result = applyChangesOnSelectedEntities();
        }
        // Check if the changed attributes require a redraw and if so causeRedraw
        checkRedraw();
        // Following method removes all the dynamic attribute added previously
        AttributeExplorerUtilities.removeDynamicAttributesForOnTheFlyAttributeInterface(solution);
        // Fire Attribute Change Events
        fireAttributeChangeEvents();
        // Solve
        SessionTimers.PROPERTY_EDITOR_SOLVE.start();
        solution.solve();
        SessionTimers.PROPERTY_EDITOR_SOLVE.stop();
        // A solve can flag that the product needs converting; the flag is cleared before
        // reSolveSolution, so this method runs at most one extra pass.
        if (solution.isNeedToConvertProduct()) {
            solution.setNeedToConvertProduct(false);
            solution.reSolveSolution();
        }
        solution.fireModelEvents();

        // End notifications come after solving and firing model events, so entities see the solved
        // state.
        for (EntityObject entity: entities) {
            entity.handleAttributeChangeEnd(solution, categories, attributes, oldValues, newValue, inheritanceType, siblingLevels,
                    entities, catalogName);
        }
        SessionTimers.PROPERTY_EDITOR_APPLY.stop();

        return result;
    }

    /**
     * Sends one shared event, with this command as its source, to each listener that the
     * solution's breadth-first iterator yields for AttributeExplorerChangeListener.
     */
    private void fireAttributeChangeEvents() {
        AttributeExplorerChangeEvent aeChangeEvent = new AttributeExplorerChangeEvent(this);
        Iterator allInterestedEntities = solution.getBreadthFirstEnumerationIterator(
                AttributeExplorerChangeListener.class);
        while (allInterestedEntities.hasNext()) {
            ((AttributeExplorerChangeListener) allInterestedEntities.next()).attributeExplorerValueChanged(
                    aeChangeEvent);
        }
    }

    /**
     * Writes the value to every selected entity, attribute by attribute; oldValues is passed
     * along, but no entity is filtered here, unlike SAME_ENTITIES. It always reports success.
     */
    private boolean applyChangesOnSelectedEntities() {
        for (String attribute: attributes) {
            for (EntityObject entity :entities) {
                entity.applyChangesFromEditor(attribute, newValue, oldValues, categories, catalogName,
                        INHERITANCE.SELECTED_ENTITIES_ONLY);

                //apply the changes to the entity's attribute explorer aspect, if it has one
                applyChangesForAspect(entity, attribute, newValue, oldValues, categories, catalogName,
                        INHERITANCE.SELECTED_ENTITIES_ONLY);
            }
        }
        generateApplyAllScript(false, attributes, false);
        return true;
    }

    /**
     * Forwards an edit to the entity's IceAttributeExplorerAspect; entities without that aspect
     * are skipped silently.
     */
    public void applyChangesForAspect(EntityObject entity, String attribute, PossibleValue newValue,
                                       Collection<PossibleValue> oldValues, Collection<String> categories,
                                       String catalog, INHERITANCE inheritanceType) {
        IceAttributeExplorerAspect a = entity.findAspect(IceAttributeExplorerAspect.class);
        if (a != null) {
            a.applyChangesFromEditor(attribute, newValue,oldValues,categories, catalog,
                                                                   INHERITANCE.SELECTED_ENTITIES_ONLY);
        }
    }

    private void checkRedraw() {
        if (shouldRedraw()) {
            causeRedraw();
        }
    }

    /**
     * Returns true as soon as any edited attribute has a proxy that causesRedraw; attributes with
     * no proxy are ignored. Example: for {width, color}, where only color's proxy causes a redraw,
     * it returns true on the second pass.
     */
    private boolean shouldRedraw() {
        boolean result = false;
        for (String attribute: attributes) {
            AttributeProxy object = solution.getAttributeProxy(attribute);
            if (object == null || !object.causesRedraw()) {
                continue;
            }
            result = true;
            break;
        }
        return result;
    }

    /**
     * Marks each selected entity and every ancestor up to the root dirty, so that containers of a
     * changed entity redraw too; a shared ancestor is simply marked more than once.
     */
    private void causeRedraw() {
        for (EntityObject entity: entities) {
            EntityObject e = entity;
            while (e != null) {
                e.setDirty();
                e = e.getParentEntity();
            }
        }
    }

    private boolean applyChangesOnAllEntities(boolean sameEntities) {
        // The TreeSet sorts the IDs and drops duplicates, so an ID reached both directly and
        // through an alternate name is applied and recorded once; for example {depth} plus
        // alternates {depth, dp} gives {depth, dp}.
        Collection<String> attributesForReplacing = new TreeSet<String>();
        attributesForReplacing.addAll(attributes);
        Collection<String> alternateAttributeIds = AttributeExplorerUtilities.getAllAttributeIDsForAlternateName(
                attributesForReplacing);
        attributesForReplacing.addAll(alternateAttributeIds);
        EnumerationIterator allNodes = new EnumerationIterator(solution.breadthFirstEnumeration());
        while (allNodes.hasNext()) {
            Object obj = allNodes.next();
            // Nodes that are not TypeableEntity are skipped, since they are not given attribute
            // changes.
            if (!(obj instanceof TypeableEntity)) {
                continue;
            }
            TypeableEntity node = (TypeableEntity) obj;

            for (String attributeForReplacing: attributesForReplacing) {
                if (sameEntities) {
                    // In SAME_ENTITIES mode a node is considered only if the attribute is local or
                    // on-the-fly on it. It is changed only when its current value, wrapped as a
                    // PossibleValue, is in oldValues; a null oldValues changes nothing.
                    if (!node.isLocalAttribute(attributeForReplacing) &&
                            !node.isOnFlyAttribute(attributeForReplacing)) {
                        continue;
                    }
                    Attribute attrib = node.getAttributeObject(attributeForReplacing);
                    if (oldValues != null && oldValues.contains(
                            new PossibleValue(attrib.getValueAsString()))) {
                        node.applyChangesFromEditor(attributeForReplacing, newValue, oldValues, categories,
                                catalogName, INHERITANCE.SAME_ENTITIES);
                        applyChangesForAspect(node, attributeForReplacing, newValue, oldValues, categories,
                                catalogName, INHERITANCE.SAME_ENTITIES);
                    }
                }
                else {
                    // ALL_ENTITIES and CATALOG_ENTITIES overwrite unconditionally and pass null as
                    // the old values.
                    node.applyChangesFromEditor(attributeForReplacing, newValue, null, categories, catalogName,
                            INHERITANCE.ALL_ENTITIES);
                    applyChangesForAspect(node, attributeForReplacing, newValue, null, categories,
                            catalogName, INHERITANCE.ALL_ENTITIES);
                }
            }
            // Every visited typeable node is flagged as user-edited, whether or not any attribute
            // on it changed.
            node.traverseSetEditedByUser(true);
        }
        // Recording uses the widened set, so alternate-name IDs are recorded as well.
        generateApplyAllScript(sameEntities, attributesForReplacing, true);
        return true;
    }

    /**
     * Records one propertyChanged action per attribute, tagged with a mode name, only while
     * UserActionManager is recording. When shouldApplyAll is false the tag is
     * SELECTED_ENTITIES_ONLY; otherwise sameEntities picks SAME_ENTITIES or ALL_ENTITIES, so a
     * CATALOG_ENTITIES apply is recorded as ALL_ENTITIES.
     */
    private void generateApplyAllScript(boolean sameEntities, Collection<String> attributesForReplacing, boolean shouldApplyAll) {
        if (UserActionManager.shouldRecord()) {
            for (String attributeForReplacing: attributesForReplacing) {
                if (shouldApplyAll) {
                    if (sameEntities) {
                        UserActionManager.record("propertyChanged", attributeForReplacing, this.newValue.getValue(),
                                INHERITANCE.SAME_ENTITIES.getName());
                    }
                    else {
                        UserActionManager.record("propertyChanged", attributeForReplacing, this.newValue.getValue(),
                                INHERITANCE.ALL_ENTITIES.getName());
                    }
                }
                else {
                    UserActionManager.record("propertyChanged", attributeForReplacing, this.newValue.getValue(),
                            INHERITANCE.SELECTED_ENTITIES_ONLY.getName());
                }
            }
        }
    }

    @Override
    public String getCommandStartExtraInfo() {
        // Builds a log description that copes with null attributes, a null value or a null mode;
        // for example, attributes [w, h] with value 5 give "On following attributes:  w h With
        // value: 5" followed by the mode text.
        String command = "On following attributes: ";
        if (attributes != null) {
            for (String attribute: attributes) {
                command += " " + attribute;
            }
        }
        else {
            command += " attributes are null";
        }
        if (newValue != null) {
            command += " With value: " + this.newValue.getValue();
        }
        else {
            command += " New value is NULL!!!";
        }
        if (this.inheritanceType != null) {
            command += "AE mode : " + this.inheritanceType.getName();
        }
        return command;
    }
}
