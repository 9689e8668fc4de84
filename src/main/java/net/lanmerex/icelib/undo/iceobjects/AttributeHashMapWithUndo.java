/*
 * Holds an entity's attributes by name with lazy inheritance layered on the undo-tracked map. When
 * reclaiming is enabled and the owner is a TypeableEntity, reclaimMemory swaps attributes whose
 * string value matches the owner's current option for null, keeping the key. A later get of such a
 * key clones the option's attribute, re-owns it and stores it without an undo entry. The flags
 * cloned and allLoaded tie the two together: reclaiming clears both, get sets cloned again, and
 * the whole-map views call loadAll first so they never expose the null placeholders.
 */
package net.lanmerex.icelib.undo.iceobjects;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.utils.MemoryManageable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AttributeHashMapWithUndo extends HashMapWithUndo<String, Attribute> implements MemoryManageable {
    private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(AttributeHashMapWithUndo.class);

    private TypeableEntity owner; // For AttributeInheritance
    private boolean cloned; // Indicates if we have cloned anything yet
    private boolean allLoaded; // Indicates if we have loaded all inheritable attributes
    private boolean hasAutoInheritedAttributes; // This should be set to true when a new attribute is added that is auto-inheritable.

    public AttributeHashMapWithUndo(EntityObject owner) {
        super();

        // Any other owner type leaves owner null, which turns off both lazy reloading in get and
        // reclaiming.
        if (owner instanceof TypeableEntity)
            this.owner = (TypeableEntity) owner;

        // Starting with cloned true lets the first reclaimMemory pass run; allLoaded true means a
        // new map has no placeholders to fill.
        this.cloned = true;
        this.allLoaded = true;
        this.hasAutoInheritedAttributes = false;
    }

    @Override
    public Attribute get(Object key) {
        Attribute out = super.get(key);

        if (IceBoxApp.RECLAIM_ATTRIBUTES) {
            // The containsKey check separates a reclaimed placeholder, a key mapped to null, from
            // a key that was never added, which stays null.
            if (owner != null && out == null && super.containsKey(key)) {
                // Check the inheritanceStream for this attribute
                out = owner.getCurrentOption().getAttributeObject((String) key);
                if (out != null) {
                    out = (Attribute) out.clone();
                    out.setOwner(owner);
                    // Stored without an undo entry because restoring an inherited value is a
                    // reload, not an edit.
                    this.putWithoutUndo((String) key, out);
                    this.cloned = true;
                }
            }
        }

        return out;
    }

    /**
     * In the event you add an inherited attribute to an Entity,
     * if it can be inherited, this will be true.
     *
     * You should send whatever notification is needed
     */
    public boolean hasAutoInheritedAttributes() {
        return this.hasAutoInheritedAttributes;
    }

    @Override
    public Collection<Attribute> values() {
        loadAll();

        return super.values();
    }

    @Override
    public boolean containsValue(Object value) {
        loadAll();

        return super.containsValue(value);
    }

    /**
     * Workaround function for handling lazy evaluation of inherited attributes
     */
    public void loadAll() {
        if (this.allLoaded)
            return;

        // Keys are copied to an array first because each get below may write into the map while
        // the loop runs.
        Object[] keys = this.keySet().toArray();

        for (Object key : keys) {
            this.get(key);
        }

        // Set even when get could not fill anything, for example with reclaiming off or no owner.
        this.allLoaded = true;

        // Runs only when this logger's own level is exactly TRACE, and lists keys whose
        // placeholder no inherited attribute could fill.
        if (logger.getLevel() == Level.TRACE) {
            Object[] extra = super.keySet().toArray();
            for (int i = 0; i < extra.length; i++) {
                if (super.get(extra[i]) == null)
                    logger.trace("Null found: " + extra[i] + "@(" + owner + ")");
            }
        }
    }

    @Override
    public Set<Map.Entry<String, Attribute>> entrySet() {
        loadAll();

        return super.entrySet();
    }

    @Override
    public Attribute put(String key, Attribute value) {
        // Null is reserved as the reclaimed-placeholder marker, so a caller cannot store it.
        if (value == null)
            throw new IllegalArgumentException("Cannot add null values in attribute hash map");

        // Filling any placeholder first means the undo snapshot taken by the superclass put holds
        // the real attribute rather than null.
        this.get(key); // Guarantee we've loaded it

        // Once true the flag stays true; no code here ever resets it.
        this.hasAutoInheritedAttributes = hasAutoInheritedAttributes || value.isAutoInherited();

        return super.put(key, value);
    }

    @Override
    public int reclaimMemory() {
        int reclaimed = 0;
        // The cloned check skips a pass when nothing has been re-cloned since the last one.
        if (IceBoxApp.RECLAIM_ATTRIBUTES && owner != null && this.cloned) {
            this.cloned = false;
            this.allLoaded = false;
            Attribute current, original;
            synchronized (this) {
                for (String key : this.keySet().toArray(new String[0])) {

                    current = super.get(key);

                    // Only attributes this entity owns and set directly are candidates; inherited,
                    // indicator or foreign-owned ones are kept. Example: an owned "color" of "red"
                    // while the option's "color" is also "red" becomes a placeholder and adds one
                    // to the count.
                    if (current != null && !current.isInherited() && !current.isIndicator() && owner.equals(current.getOwner())) {
                        original = owner.getCurrentOption().getAttributeObject(key);
                        if (original != null) {
                            if (current.getValueAsString().equals(original.getValueAsString())) {
                                this.putWithoutUndo(key, null);
                                reclaimed++;
                            }
                        }
                    }
                }
            }
        }
        return reclaimed;
    }

}
