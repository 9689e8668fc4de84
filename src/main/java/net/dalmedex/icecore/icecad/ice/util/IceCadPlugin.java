/*
 * Pairs each .NET plugin build with the ObjectARX version it expects and a plugin version string.
 * Each constant here carries "1.4".
 */
package net.dalmedex.icecore.icecad.ice.util;

public enum IceCadPlugin
{
    DOT_NET_4_7(ObjectArxVersion.OBJECT_ARX_2019, "1.4"),
    DOT_NET_4_6(ObjectArxVersion.OBJECT_ARX_2018, "1.4"),
    DOT_NET_4_5(ObjectArxVersion.OBJECT_ARX_2015, "1.4"),
    DOT_NET_4_0(ObjectArxVersion.OBJECT_ARX_2013, "1.4"),
    DOT_NET_3_5(ObjectArxVersion.OBJECT_ARX_2010, "1.4");

    private final ObjectArxVersion objectArxVersion;
    private final String version;

    IceCadPlugin(final ObjectArxVersion objectArxVersion, final String version)
    {
        this.objectArxVersion = objectArxVersion;
        this.version = version;
    }

    /**
     * the plugin relies on this objectARX version
     *
     * @return the object arx version that this plugin expects
     */
    public ObjectArxVersion getObjectArxVersion()
    {
        return objectArxVersion;
    }

    /**
     * @return the plugin version
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * Example: DOT_NET_4_0 gives "ICEcad plugin DOT_NET_4_0 1.4", using the constant name rather
     * than a display label.
     */
    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ICEcad plugin ");
        stringBuilder.append(this.name());
        stringBuilder.append(" ");
        stringBuilder.append(version);
        return stringBuilder.toString();
    }
}
