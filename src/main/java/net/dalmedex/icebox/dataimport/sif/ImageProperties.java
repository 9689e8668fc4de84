/*
 * Holds the key-value properties of one named image. Equality, hashing and ordering all use only
 * the image name, so two instances with the same name are equal and sort together whatever their
 * properties. An instance built as empty gets no property map.
 */
package net.dalmedex.icebox.dataimport.sif;

import java.util.HashMap;
import java.util.Map;

public class ImageProperties
    implements Comparable<ImageProperties>
{
	// Default Image Dimension
	public static final float DEFAULT_WORLD_U_INCHES = 19.0f;
	public static final float DEFAULT_WORLD_V_INCHES = 19.0f;
	public static final float DEFAULT_IMP_DPI = 72.0f;
	public static final float DEFAULT_IMP_WIDTH = 6.0f;
	public static final float DEFAULT_IMP_HEIGHT = 6.0f;
	
    private final String imageName;
    
    /**
     * The properties of the image. This is a Map of key-value pairs of strings.
     */
    private Map<String, String> properties;
    // This is used to define if this image exists in the database or not.
    private boolean isEmpty = false; 

    /**
     * Builds a non-empty instance, which gets its own property map.
     */
    public ImageProperties(String imageName)
    {
    	this(imageName, false);
    }
    
	/**
	 * Rejects a null or whitespace-only name such as "  ", because the name alone drives equals,
	 * hashCode and compareTo.
	 */
	public ImageProperties(String imageName, boolean isEmpty)
    {
        if (imageName == null)
        {
            throw new IllegalArgumentException("Image name must not be null");
        }

        if (imageName.trim().isEmpty())
        {
            throw new IllegalArgumentException("Image name must an empty string");
        }
        
        this.isEmpty = isEmpty;
        this.imageName = imageName;
        
        // An instance marked empty gets no map, so getProperties returns null for it.
        if (!this.isEmpty)
        	properties = new HashMap<String, String>();
    }

    public boolean isEmpty() {
		return isEmpty;
	}

	public String getImageName()
    {
        return imageName;
    }

    /**
     * Putting a name that is already present replaces its value, as HashMap.put does.
     */
    public void addProperty(String name, String value)
    {
        properties.put(name, value);
    }

    public String getProperty(String name)
    {
        return properties.get(name);
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;

        if (obj instanceof ImageProperties)
        {
            ImageProperties prop = (ImageProperties) obj;
            result = imageName.equals(prop.getImageName());
        }

        return result;
    }

    public Map<String, String> getProperties()
    {
        return properties;
    }

    @Override
    public int hashCode()
    {
        return imageName.hashCode();
    }

    /**
     * Orders by image name only, matching equals, so sorted sets treat same-named instances as
     * one.
     */
    @Override
    public int compareTo(ImageProperties prop)
    {
        return imageName.compareTo(prop.getImageName());
    }
}
