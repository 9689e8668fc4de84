/*
 * Maps each ObjectARX release to a relative resource folder written with backslashes.
 * IceCadResourceUtil appends "/32bit/" or "/64bit/" to that folder, so resolved paths mix
 * separators and depend on the working directory. Constants are declared from the newest release
 * to the oldest, so ordinals rise as releases get older.
 */
package net.dalmedex.icecore.icecad.ice.util;

/**
 * locations are relative paths
 * <p/>
 * Resource path is folder containing a 32bit and 64bit libraries
 */
public enum ObjectArxVersion
{
    OBJECT_ARX_2020("resources\\IceCad\\dlls\\ObjectARX_2020"),
    OBJECT_ARX_2019("resources\\IceCad\\dlls\\ObjectARX_2019"),
    OBJECT_ARX_2018("resources\\IceCad\\dlls\\ObjectARX_2018"),
    OBJECT_ARX_2017("resources\\IceCad\\dlls\\ObjectARX_2017"),
    OBJECT_ARX_2016("resources\\IceCad\\dlls\\ObjectARX_2016"),
    OBJECT_ARX_2015("resources\\IceCad\\dlls\\ObjectARX_2015"),
    OBJECT_ARX_2014("resources\\IceCad\\dlls\\ObjectARX_2014"),
    OBJECT_ARX_2013("resources\\IceCad\\dlls\\ObjectARX_2013"),
    OBJECT_ARX_2012("resources\\IceCad\\dlls\\ObjectARX_2012"),
    OBJECT_ARX_2011("resources\\IceCad\\dlls\\ObjectARX_2011"),
    OBJECT_ARX_2010("resources\\IceCad\\dlls\\ObjectARX_2010");

    private final String resourceLocation;

    ObjectArxVersion(final String resourceLocation)
    {
        this.resourceLocation = resourceLocation;
    }


    public String getResourceLocation()
    {
        return resourceLocation;
    }

}
