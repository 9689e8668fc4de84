package net.dalmedex.icecore.plugin.resource;

import java.io.File;

/**
 * Same validation as JarPluginResource; differs only in addToClassPath returning false.
 */
public class JarFromLibPluginResource extends JarPluginResource
{
    public JarFromLibPluginResource(File resource)
    {
        super(resource);
        
        /* Plugins found in the shared libs directory are not added
         * to the classpath. */
        setAddToClassPath(false);
    }
}
