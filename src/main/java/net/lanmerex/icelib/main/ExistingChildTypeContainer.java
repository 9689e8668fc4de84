/*
 * Groups the existing child entities that share one type object and one entity class, so callers
 * can trim that group. The two counting removal methods take entities from the end or from the
 * front of the vector. Each removed entity is pointed at the given lightweight type when its own
 * differs, and the count removed is returned. Equality compares the type alone.
 */
package net.lanmerex.icelib.main;

import java.util.Vector;

public class ExistingChildTypeContainer {

    private TypeObject type;
    private Class entityClass;
    private Vector<TypeableEntity> entities;

    public ExistingChildTypeContainer(TypeObject type, Class entityClass, Vector<TypeableEntity> entities) {
        this.type = type;
        this.entityClass = entityClass;
        this.entities = entities;
    }

    public TypeObject getType() {
        return type;
    }

    public void setType(TypeObject type) {
        this.type = type;
    }

    public Class getEntityClass() {
        return entityClass;
    }

    public void setEntityClass(Class entityClass) {
        this.entityClass = entityClass;
    }

    public Vector<TypeableEntity> getEntities() {
        return entities;
    }

    public void setEntities(Vector<TypeableEntity> entities) {
        this.entities = entities;
    }

    public String toString() {
        if (type == null) {
            // entities must be non-null here, or toString throws.
            return "null  (" + entityClass + "-" + entities.size() + ")";
        } else {
            return type.getId() + "  (" + entityClass + "-" + entities.size() + ")  ";
        }
    }

    public int removeEntities(int numToRemove, LightWeightTypeObject lwto, TypeableEntity parent) {
        TypeableEntity entity = null;
        int numToRemoveMaster = 0;
        // Removes up to numToRemove entities from the back; with 5 entities and numToRemove 2,
        // indices 4 and 3 go and 2 is returned; asking for more than exist returns the size.
        for (int i = getEntities().size() - 1; i >= 0; i--) {
            if (numToRemoveMaster < numToRemove) {
                entity = getEntities().get(i);
                // An entity with no lightweight type is given lwto only if it reports that it
                // needs one; an entity with a different type is reset through
                // resetLWTypeFromValidateChildTypes.
                if (entity.getLwTypeCreatedFrom() == null) {
                    // only set the lw if it is needed.
                    if (entity.needToSetLwTypeCreatedFrom()) {
                        entity.setLwTypeCreatedFrom(lwto);
                    }
                } else if (!compareByLwType(entity.getLwTypeCreatedFrom(), lwto)) {
                    entity.resetLWTypeFromValidateChildTypes(lwto);
                }
                // Removing the current tail leaves lower indices unchanged, so the descending loop
                // stays valid.
                entities.remove(entity);
                numToRemoveMaster++;
            }
        }
        return numToRemoveMaster;
    }

    public int removeEntitiesInReverseOrder(int numToRemove, LightWeightTypeObject lwto, TypeableEntity parent) {
        TypeableEntity entity = null;
        int numRemoved = 0;
        // Takes entities from the front, and unlike removeEntities it never assigns lwto to
        // entities without a lightweight type; with 4 entities and 2 to remove, index 0 is read
        // twice.
        int size = getEntities().size();
        for (int i = 0; i < size; i++) {
            if (numRemoved < numToRemove) {
                // earlier removals shift the remaining entities towards the front
                entity = getEntities().get(i - numRemoved);
                if (entity.getLwTypeCreatedFrom() != null) {
                    if (!compareByLwType(entity.getLwTypeCreatedFrom(), lwto)) {
                        entity.resetLWTypeFromValidateChildTypes(lwto);
                    }
                }
                entities.remove(entity);
                numRemoved++;
            }
        }
        return numRemoved;
    }

    public void removeEntities(Vector<TypeableEntity> entitiesToRemove) {
        // Each listed entity's first occurrence is removed; entities not in this container are
        // ignored.
        for (int i = 0; i < entitiesToRemove.size(); i++) {
            entities.remove((TypeableEntity) entitiesToRemove.get(i));
        }

    }

    /**
     * This compares the two parameters by type.
     *
     * @param lw1 The first LB to compare.
     * @param lw2 The second LB to compare.
     * @return boolean indicating match.
     */
    private boolean compareByLwType(LightWeightTypeObject lw1, LightWeightTypeObject lw2) {
        // Two null types, or either one null, count as no match.
        boolean found = false;
        if (lw1 != null) {
            if (lw2 != null) {
                if (lw1.equals(lw2)) {
                    found = true;
                }
            }
        }
        return found;
    }

    public boolean equals(Object o) {
        // Equality depends only on the type field, which must be non-null; a bare TypeObject can
        // also be compared directly.
        if (o instanceof ExistingChildTypeContainer) {
            ExistingChildTypeContainer type = (ExistingChildTypeContainer) o;
            return this.type.equals(type.getType());
        } else if (o instanceof TypeObject) {
            return this.type.equals((TypeObject) o);
        }
        return false;
    }
}
