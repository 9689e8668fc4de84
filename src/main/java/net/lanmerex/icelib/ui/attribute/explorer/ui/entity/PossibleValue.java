/*
 * Holds one selectable attribute value as a non-null string, plus an optional description, image
 * file and icon, and flags for image caching and a large icon view. Equality, hashing and ordering
 * all use only the value string, so instances with different descriptions still compare equal.
 * getPrompt supplies the display text. validatePossibleValue reconciles a value against an
 * entity's possible values for an attribute.
 */
package net.lanmerex.icelib.ui.attribute.explorer.ui.entity;

import java.io.File;

import javax.swing.ImageIcon;

import net.lanmerex.icelib.main.EntityObject;

public class PossibleValue implements Comparable<PossibleValue> {


    protected String value;

    protected String description;
    
    protected File image;
    
    protected ImageIcon imageIcon;

    /**
     * Defaults to true in every constructor that does not take it as an argument.
     */
    protected boolean cacheImage;

    /** True to override default and display larger icon. */
    private boolean showLargeIconView;

    public PossibleValue(final String value) {
        this(value, null, null);
    }

    public PossibleValue(final String value, final String description) {
        this(value, description, null);
    }

    public PossibleValue(final String value, final File image) {
        this(value, null, image);
    }

    /**
     * Rejects a null value, since equals, compareTo and hashCode dereference it.
     */
    public PossibleValue(final String value, final String description, final File image) {
        super();
        if (value == null) {
            throw new IllegalArgumentException("Value cannot be null");
        }
        this.value       = value;
        this.description = description;
        this.image       = image;
        this.cacheImage  = true;
        this.showLargeIconView = false;
    }

    public PossibleValue(final String value, final String description, final File image, final boolean cacheImage, final boolean showLargeIconView) {
        super();
        if (value == null) {
            throw new IllegalArgumentException("Value cannot be null");
        }
        this.value       = value;
        this.description = description;
        this.image       = image;
        this.cacheImage  = cacheImage;
        this.showLargeIconView = showLargeIconView;
    }

    public PossibleValue(final String value, final String description, final File image, final boolean cacheImage) {
        super();
        if (value == null) {
            throw new IllegalArgumentException("Value cannot be null");
        }
        this.value       = value;
        this.description = description;
        this.image       = image;
        this.cacheImage  = cacheImage;
        this.showLargeIconView = false;
    }

    public PossibleValue(final String value, final String description, final File image, final ImageIcon imageIcon) {
        super();
        if (value == null) {
            throw new IllegalArgumentException("Value cannot be null");
        }
        this.value       = value;
        this.description = description;
        this.image       = image;
        this.imageIcon   = imageIcon;
        this.cacheImage  = true;
        this.showLargeIconView = false;
    }

    /**
     * Copies value, description, image and icon, but cacheImage becomes true and showLargeIconView
     * false rather than taken from the source.
     */
    public PossibleValue(final PossibleValue possibleValue) {
        this(possibleValue.value, possibleValue.getDescription(), possibleValue.getImage(), possibleValue.getImageIcon());
    }

    public boolean hasDescription() {
        return description != null;
    }

    public boolean hasImage() {
        // True for a readable image file or a set icon; a file that exists but cannot be read
        // counts as no image.
        return (image != null && image.canRead()) || imageIcon != null;
    }

    public String getValue() {
        return value;
    }

    public boolean getBooleanValue() {
        // True only for "true" in any letter case; any other text, including "yes" or "1", gives
        // false.
        return Boolean.parseBoolean(value);
    }

    public float getFloatValue() {
        // Throws NumberFormatException when the value is not numeric text.
        return Float.parseFloat(value);
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public File getImage() {
        return image;
    }

    public void setImage(final File image) {
        this.image = image;
    }

    public ImageIcon getImageIcon() {
        return imageIcon;
    }

    public void setImageIcon(ImageIcon imageIcon) {
        this.imageIcon = imageIcon;
    }

    public boolean isShowLargeIconView() {
        return showLargeIconView;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        // A non-PossibleValue argument is compared directly with the value, so a PossibleValue
        // with value "A" equals the String "A".
        if (o instanceof PossibleValue) {
            return value.equals(((PossibleValue) o).getValue());
        } else {
            return value.equals(o);
        }
    }

    @Override
    public int compareTo(final PossibleValue o) {
        // A null argument returns -1, so this instance sorts before null; otherwise ordering is
        // plain String order of the values.
        if (o == null) {
            return -1;
        }
        return value.compareTo(o.getValue());
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Gets the display text for this possible value. Returns the description if there is one, otherwise returns the value.
     */
    public String getPrompt() {
        if (description != null) {
            return description;
        }
        return value;
    }
    
    public boolean shouldCacheImage() {
        return cacheImage;
    }

    public void setCacheImage(boolean cacheImage) {
        this.cacheImage = cacheImage;
    }

    /**
     * Looks the given possible value up among the entity's possible values for the attribute: returns it if it is
     * among them, otherwise the first one with the same description, otherwise the given value itself.
     */
    public static PossibleValue validatePossibleValue(String attrName, EntityObject entity,
                                                      PossibleValue possibleValue) {
        PossibleValue result = possibleValue;
        // Without an entity, a given value or a description, the given value is returned
        // unchanged. The same happens when the entity has no such attribute.
        if (entity != null && possibleValue != null && possibleValue.getDescription() != null) {
            if (entity.getAttributeObject(attrName) == null) {
                return possibleValue;
            }
            // Null marks that nothing has matched yet, so the first description match can be
            // recorded.
            result = null;
            for (PossibleValue value : entity.getAttributePossibleValues(attrName, false, null)) {
                if (value != null) {
                    // An exact value match wins and ends the loop. Otherwise the first description
                    // match is kept, while later entries can still override it with an exact
                    // match. Example: given ("A","Red") against [("B","Red"), ("A","Crimson")], B
                    // is recorded first, then A matches exactly and the given value is returned.
                    if (possibleValue.equals(value)) {
                        result = possibleValue;
                        break;
                    }
                    else if ((result == null) && possibleValue.getDescription().equals(value.getDescription())) {
                        result = value;
                    }
                }
            }
        }

        // With no value or description match, the given value is returned rather than null.
        return result == null ? possibleValue : result;
    }
}
