/*
 * Holds one catalog's lookup tables, identified by name and creation date, and splits the name
 * into catalog codes. Type associations are grouped by type description, attribute maps by catalog
 * option type, and possible SIF children by option id joined with type id. Each grouping is
 * created the first time something is added under its key. A static UV3 map is shared by every
 * instance and can be replaced as a whole through setUV3Map. compareTo gives a sort order in which
 * longer names come first.
 */
package net.lanmerex.icelib.main;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Holds the type associations, attribute maps and possible SIF children of a catalog, identified by its name and
 * creation date.
 */
public class CatalogMapping implements Comparable<CatalogMapping> {

    // //////////////////////////////////////////////////////////////////////////////
    // MEMBERS
    // //////////////////////////////////////////////////////////////////////////////
    private static Logger logger = Logger.getLogger(CatalogMapping.class);

    /**
     * Shared by all instances and null until setUV3Map or the no-argument getUV3Map sets it.
     */
    private static HashMap<String, SortedSet<UV3Map>> uv3Map = null;

    private String name;
    private String[] catalogCodes;
    private Date created;

    // Mapping from type description to its type associations
    private Map<String, SortedSet<TypeAssociation>> typeAssociation;

    // Mapping from catalog type to its attribute maps
    private HashMap<CatalogOptionObject.Type, SortedSet<AttributeMap>> attributeMapping;

    // Mapping from OptionID+TypeID to the list of PossibleSifChild objects
    private Map<String, List<PossibleSifChild>> possibleSifChildren;

    // //////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    // //////////////////////////////////////////////////////////////////////////////

    public CatalogMapping(String name, Date created) {
        this.name = name;
        // The split is at the first underscore only, so "a_b_c" gives the codes "a" and "b_c".
        int split = name.indexOf('_');
        // ici_ducts has catalog codes ici and ducts. SamplePlansABC_XYZ has catalog codes "SamplePlansABC" and "XYZ".
        catalogCodes = split == -1 ? new String[] { name } : new String[] { name.substring(0, split), name.substring(split + 1) };
        this.created = created;
        typeAssociation = new HashMap<String, SortedSet<TypeAssociation>>();
        attributeMapping = new HashMap<CatalogOptionObject.Type, SortedSet<AttributeMap>>();
        possibleSifChildren = new HashMap<String, List<PossibleSifChild>>();
    }

    // //////////////////////////////////////////////////////////////////////////////
    // ACCESSOR METHODS
    // //////////////////////////////////////////////////////////////////////////////

    public String getName() {
        return name;
    }

    public String[] getCatalogCodes() {
        return catalogCodes;
    }

    public Date getCreated() {
        return created;
    }

    /**
     * Orders longer names first, then by name, then newest first.
     */
    @Override
    public int compareTo(CatalogMapping mapping) {
        // A longer name sorts first: comparing "ici_ducts" (9 characters) with "ici" (3) gives 3 -
        // 9 = -6, so "ici_ducts" comes first. Equal lengths fall back to name order, then to
        // creation date with the newer date first.
        int diff = mapping.getName().length() - name.length();
        if (diff == 0) {
            diff = name.compareTo(mapping.getName());
        }
        if (diff == 0) {
            diff = mapping.getCreated().compareTo(created);
        }
        return diff;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj instanceof CatalogMapping) {
            CatalogMapping temp = (CatalogMapping) obj;
            // Equality uses name and creation date only, the same fields compareTo ends on, so a
            // mapping equals another exactly when compareTo returns 0.
            if (name.equals(temp.getName()) && created.equals(temp.getCreated())) {
                ret = true;
            } // if
        } // if
        return ret;
    }

    // //////////////////////////////////////////////////////////////////////////////
    // ATTRIBUTE MAPPING
    // //////////////////////////////////////////////////////////////////////////////

    public void addAttributeMap(CatalogOptionObject.Type type, AttributeMap attributeMap) {
        SortedSet<AttributeMap> map = attributeMapping.get(type);
        if (map == null) {
            map = new TreeSet<AttributeMap>();
            attributeMapping.put(type, map);
        }
        map.add(attributeMap);
    }

    public SortedSet<AttributeMap> getAttributeMapping(CatalogOptionObject.Type type) {
        // Returns null for a type that never had a map added or set.
        return attributeMapping.get(type);
    }

    public void setAttributeMapping(CatalogOptionObject.Type type, SortedSet<AttributeMap> map) {
        attributeMapping.put(type, map);
    }

    // //////////////////////////////////////////////////////////////////////////////
    // POSSIBLE SIF CHILD MAPPING
    // //////////////////////////////////////////////////////////////////////////////

    public void addPossibleSifChild(PossibleSifChild possibleChild) {
        // Children without an option id are dropped. The key joins option id and type id as
        // strings, so a null type id becomes the text "null" in the key.
        if (possibleChild == null || possibleChild.getOptionId() == null)
            return;
        List<PossibleSifChild> possChildList = possibleSifChildren.get(possibleChild.getOptionId() + possibleChild.getTypeId());
        if (possChildList == null) {
            possChildList = new LinkedList<PossibleSifChild>();
        } // if

        possChildList.add(possibleChild);
        possibleSifChildren.put(possibleChild.getOptionId() + possibleChild.getTypeId(), possChildList);
    }

    public List<PossibleSifChild> getPossibleSifChildren(String id, String typeId) {
        if (typeId == null) {
            // With no type id, this returns the first list whose key contains the id anywhere.
            // HashMap order decides which list that is when several keys match, and an empty list
            // comes back when none do.
            for (Map.Entry<String, List<PossibleSifChild>> possibleChildEntry : possibleSifChildren.entrySet()) {
                if (possibleChildEntry.getKey().contains(id)) {
                    return possibleChildEntry.getValue();
                }
            }
            return new LinkedList<PossibleSifChild>();
        } else {
            // With a type id, this is an exact key lookup and returns null when nothing was added
            // under that pair.
            return possibleSifChildren.get(id + typeId);
        }
    }

    // //////////////////////////////////////////////////////////////////////////////
    // DYNAMIC ATTRIBUTES
    // //////////////////////////////////////////////////////////////////////////////

    public void putTypeAssociation(TypeAssociation association) {
        SortedSet<TypeAssociation> typeSet = new TreeSet<TypeAssociation>();
        if (typeAssociation.containsKey(association.getTypeDescription())) {
            typeSet = typeAssociation.get(association.getTypeDescription());
        }

        typeSet.add(association);
        typeAssociation.put(association.getTypeDescription(), typeSet);
    }

    public Set<TypeAssociation> getTypeAssociation(Catalog catalog, String typeDescription) {
        if (catalog != null && !name.equals(catalog.getPrefix())) {
            return Collections.emptySet();
        }

        if (typeAssociation.containsKey(typeDescription)) {
            return typeAssociation.get(typeDescription);
        }

        return Collections.emptySet();
    }

    public Set<TypeAssociation> getTypeAssociations() {
        Set<TypeAssociation> allAssociations = new TreeSet<TypeAssociation>();
        for (Set<TypeAssociation> associations: typeAssociation.values()) {
            allAssociations.addAll(associations);
        }
        return allAssociations;
    }

    public void removeTypeAssociation(TypeAssociation object) {
        SortedSet<TypeAssociation> typeSet = new TreeSet<TypeAssociation>();
        // When the description has no set, the removal runs on a new empty set and the stored map
        // is left as it was.
        if (typeAssociation.containsKey(object.getTypeDescription())) {
            typeSet = typeAssociation.get(object.getTypeDescription());
        }
        typeSet.remove(object);
    }

    /**
     * Replaces the associations of the given type description with an empty set.
     */
    public void clearTypeAssociation(String typeDescription) {
        if (typeAssociation.containsKey(typeDescription)) {
            typeAssociation.put(typeDescription, new TreeSet<TypeAssociation>());
        } else {
            logger.debug("Trying to clear TypeAssociation group that doesnt exist.");
        }
    }

    public static SortedSet<UV3Map> getUV3Map(String type) {
        // An unknown type, or a map that was never set, gives a new empty set that is not stored.
        if (uv3Map != null && uv3Map.containsKey(type)) {
            return uv3Map.get(type);
        } else {
            return new TreeSet<UV3Map>();
        }
    }

    public static void setUV3Map(HashMap<String, SortedSet<UV3Map>> map) {
        uv3Map = map;
    }

    public static HashMap<String, SortedSet<UV3Map>> getUV3Map() {
        if (uv3Map == null) {
            uv3Map = new HashMap<String, SortedSet<UV3Map>>();
        } // if
        return uv3Map;
    }

}
