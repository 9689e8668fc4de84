package net.lanmerex.icelib.ui;

import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

/**
 * UI list item containing both a display version and a storage version of the
 * value of the item.
 */
public class CommonListItem implements Comparable, Cloneable
{
    public enum Inheritance
    {
        NOT_INHERITED,
        INHERITED,
        VARIES,
        INDICATOR
    }

    private String key;
    private String value;
    private String text;
    private AttributeProxy proxy;
    private float heading = -1F;
    private float subHeading = -1F;
    private Inheritance inherited;


    /**
     * Constructor
     *
     * @param key The key for this list item
     * @param value The value for this list item
     */
    public CommonListItem(String key, String value, Inheritance inherited, AttributeProxy proxy, String text)
    {
        this.key = key;
        this.value = value;
        this.inherited = inherited;
        this.proxy = proxy;
        this.text = text;
        this.heading = proxy.getHeadingIndex();
        this.subHeading = proxy.getSubHeadingIndex();
    }


    /**
     * Constructor
     *
     * @param key The key for this list item
     * @param value The value for this list item
     */
    public CommonListItem(String key, String value, Inheritance inherited, AttributeProxy proxy)
    {
        // The display text defaults to the empty string.
        this(key, value, inherited, proxy, "");
    }


    public AttributeProxy getProxy()
    {
        return proxy;
    }


    public void setValue(String value)
    {
        this.value = value;
    }


    public Inheritance isInherited()
    {
        return inherited;
    }


    public void setInherited(Inheritance inherited)
    {
        this.inherited = inherited;
    }


    public String getText()
    {
        return text;
    }


    public String getKey()
    {
        return key;
    }


    /**
     * The clone shares the proxy and drops the display text. It also drops any heading or
     * subheading set after construction, since those are reread from the proxy.
     */
    public Object clone()
    {
        return new CommonListItem(getKey(), getValue(), inherited, getProxy());
    }


    /**
     * Orders by lowercased key, so "apple" sorts before "Banana". Any object that is not a
     * CommonListItem compares as equal (0). Both keys must be non-null.
     */
    public int compareTo(Object o)
    {
        int c = 0;

        if (o instanceof CommonListItem)
        {
            CommonListItem item = (CommonListItem) o;
            String firstKey = getKey().toLowerCase();
            String secondKey = item.getKey().toLowerCase();
            c = firstKey.compareTo(secondKey);
        }

        return c;
    }


    public String getValue()
    {
        // A null value is replaced by "" on first read, so this never returns null.
        if (value == null)
        {
            value = "";
        }

        return value;
    }


    public float getHeading()
    {
        return heading;
    }


    public void setHeading(float heading)
    {
        this.heading = heading;
    }


    public float getSubHeading()
    {
        return subHeading;
    }


    public void setSubHeading(float subHeading)
    {
        this.subHeading = subHeading;
    }
}
