package net.dalmedex.icecore.plugin.systemInterfaces;

/**
 * Supplies the text that is appended to the application title bar.
 */
public interface IceBoxAppAdapter
{

    /**
     * used to append custom application information to the title bar of the app.
     */
    public String getCustomApplicationTitleInfo();

}
