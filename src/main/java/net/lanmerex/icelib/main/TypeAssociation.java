package net.lanmerex.icelib.main;

import java.util.Date;

/**
 * This class is a common object used to hold information that associates
 * an icebox typeObject with a catalog part type and a priority.
 * <p/>
 */
public class TypeAssociation implements Comparable<TypeAssociation> {

    private int priority;
    private String typeDescription;
    private String optionCode;
    private CatalogOptionObject.Type catalogType;
    /**
     * The constructor does not set this, so it stays null until setExpired is called.
     */
    private Date expired;

    public TypeAssociation(int priority, String typeDescription, String optionCode, CatalogOptionObject.Type catalogType) {
        this.typeDescription = typeDescription;
        this.catalogType = catalogType;
        this.priority = priority;
        this.optionCode = optionCode;
    }

    public Date getExpired() {
        return expired;
    }

    public void setExpired(Date expired) {
        this.expired = expired;
    }

    /**
     * Returns the description for this association.
     *
     * @return String typeDescription
     */
    public String getTypeDescription() {
        return typeDescription;
    }

    /**
     * Returns the catalog type this association refers to.
     *
     * @return CatalogOptionObject.Type
     */
    public CatalogOptionObject.Type getCatalogType() {
        return catalogType;
    }

    public void setCatalogType(CatalogOptionObject.Type catalogType) {
        this.catalogType = catalogType;
    }

    /**
     * Returns the priority of this association.
     *
     * @return int priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Returns the option code
     *
     * @return String optionCode
     */
    public String getOptionCode() {
        return optionCode;
    }

    /**
     * Orders by description, then by higher priority first. For example, priority 5 sorts before
     * priority 2 when descriptions are equal. Option code and catalog type are not compared.
     */
    public int compareTo(TypeAssociation object) {
        int returnValue = getTypeDescription().compareTo(object.getTypeDescription());
        if (returnValue == 0) {
            if (getPriority() > object.getPriority()) {
                returnValue = -1;
            } else if (getPriority() < object.getPriority()) {
                returnValue = 1;
            } else {
                returnValue = 0;
            }
        }

        return returnValue;
    }

    /**
     * Equal when catalog type, description and option code match. Priority and expiry are ignored.
     * A null argument or a non-TypeAssociation throws instead of returning false, and null fields
     * throw NullPointerException.
     */
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj == null) {
            throw new NullPointerException("Improper comparison. TypeAssociation cannot equal a Null Pointer.");
        } else if (obj instanceof TypeAssociation) {
            TypeAssociation typeAssociation = (TypeAssociation) obj;
            if ((getCatalogType().equals(typeAssociation.getCatalogType())) &&
                    (getTypeDescription().equals(typeAssociation.getTypeDescription())) &&
                    (getOptionCode().equals(typeAssociation.getOptionCode()))) {
                equals = true;
            }
        } else {
            throw new IllegalArgumentException("Improper comparison. TypeAssociation cannot equal anything but another TypeAssociation.");
        }
        return equals;
    }
}
