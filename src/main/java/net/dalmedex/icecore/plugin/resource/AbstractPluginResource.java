/*
 * Describes one plugin resource by scanning its class files for a class that carries the IcePlugin
 * annotation and whose name the subclass accepts. validate drives the scan: it walks a
 * subclass-supplied ResourceIterator, loads the annotated class through a class loader cached per
 * resource path, copies the annotation values into fields, and then requires version-control data
 * for the resource. The getters return null until validate has reached an annotated class.
 * Subclasses decide what a valid resource is, how it is iterated, which plugin names match and
 * where the fallback version string comes from.
 */
package net.dalmedex.icecore.plugin.resource;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ClassFile;

import net.lanmerex.IceApp;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.plugin.annotation.IcePlugin;
import net.dalmedex.icecore.versioncontrol.ApplicationVersionDependency;
import net.dalmedex.icecore.versioncontrol.MissingVersionException;
import net.dalmedex.icecore.versioncontrol.VersionControlUtilities;
import net.dalmedex.installer.common.Version;

import org.apache.log4j.Logger;

public abstract class AbstractPluginResource implements PluginResource
{
    private static final Logger logger = Logger.getLogger(AbstractPluginResource.class);
    private final File resource;
    private String className;
    private String name;
    private String provider;
    private Version version;
    private Version apiVersion;

    /**
     * Single-element array holding the resource's URL; set in getPluginAnnotation and returned as
     * is by getURL.
     */
    private URL[] resourceURL;
    /**
     * Filled from the annotation's comma-separated depends list and from the required entries of
     * the version-control data; because it is a set, a name given in both places appears once.
     */
    private final Set<String> depends = new HashSet<String>();
    private String displayProperty;
    private boolean isCoreLayer;
    /**
     * Defaults to true; subclasses may clear it in their constructor through setAddToClassPath.
     */
    private boolean addToClassPath = true;

    private static final String DEPENDS_SEPERATOR = ",";

    /**
     * checkValidResource runs before the field is assigned, so subclass checks can rely only on
     * the argument, not on this object's state.
     */
    public AbstractPluginResource(final File resource)
    {
        checkValidResource(resource);
        this.resource = resource;
    }

    /**
     * Returns true once an annotated class whose name passes validateName also has version-control
     * data. The map is the caller's cache of class loaders keyed by resource path and is filled
     * here on first use. If version data is missing, the loop goes on to later classes, so the
     * fields hold the values of the last annotated class examined.
     */
    @Override
    public boolean validate(Map<String, URLClassLoader> map) throws IOException, ClassNotFoundException
    {
        boolean valid = false;
        ResourceIterator rs = null;
        try
        {
            rs = getIterator();
            while (!valid && rs.moveNext())
            {
                DataInputStream inputStream = rs.current();
                ClassFile cf = new ClassFile(inputStream);
                // Only the runtime-visible annotations are read from the raw class bytes, so
                // classes without IcePlugin are skipped without being loaded.
                AnnotationsAttribute aa = (AnnotationsAttribute) cf.getAttribute(AnnotationsAttribute.visibleTag);
                if ((aa != null) && (aa.getAnnotation(IcePlugin.class.getName()) != null))
                {
                    IcePlugin pluginAnnotation = getPluginAnnotation(map, cf);

                    // check that this class implements the desired plugin
                    if (validateName(pluginAnnotation.name()))
                    {
                        parsePluginDetails(pluginAnnotation);
                        valid = parseVersioningInfo();
                        if (valid)
                        {
                            break;
                        }
                    }
                }
            }
        }
        finally
        {
            // The finally block closes the iterator on every exit, including exceptions from
            // parsing or class loading.
            if (rs != null)
            {
                rs.close();
            }
        }
        return valid;
    }

    /**
     * Lets subclasses restrict which annotated plugin name this resource accepts; returning true
     * accepts any.
     */
    protected abstract boolean validateName(String pluginName);

    /**
     * Returns false only when the resource has no version-control information; null data still
     * counts as valid. Only dependencies marked as required are added to depends.
     */
    private boolean parseVersioningInfo()
    {
        boolean retval = true;
        String versionManifest = null;
        try
        {
            Pair<Version, List<ApplicationVersionDependency>> manifestData = VersionControlUtilities.getVersionDependenciesFromFileResource(this.resource);
            if (manifestData != null)
            {
                for (final ApplicationVersionDependency dep : manifestData.second)
                {
                    if (dep.isRequired())
                    {
                        this.depends.add(dep.getName());
                    }
                }
            }
        }
        catch (final MissingVersionException mve)
        {
            logger.debug("Cannot find version control file", mve);
            retval = false;
        }
        return retval;
    }

    /**
     * Copies the annotation values into fields. depends is split on commas without trimming, so
     * "core, ui" adds "core" and " ui", and an empty string adds nothing.
     */
    private void parsePluginDetails(final IcePlugin pluginAnnotation)
    {
        this.name = pluginAnnotation.name();
        this.provider = pluginAnnotation.provider();
        this.version = new Version(pluginAnnotation.version());
        this.apiVersion = new Version(pluginAnnotation.apiVersion());

        String depends = pluginAnnotation.depends();
        if ((depends != null) && (depends.length() > 0))
        {
            for (final String depend : depends.split(DEPENDS_SEPERATOR))
            {
                this.depends.add(depend);
            }
        }
        this.displayProperty = pluginAnnotation.displayProperty();
        this.isCoreLayer = pluginAnnotation.isCoreLayer();
    }

    /**
     * Records the class name and resource URL, then loads the class without initializing it (the
     * false argument), so static initializers do not run during validation.
     */
    private IcePlugin getPluginAnnotation(final Map<String, URLClassLoader> map, final ClassFile cf) throws ClassNotFoundException, MalformedURLException
    {
        final IcePlugin pluginAnnotation;

        this.className = cf.getName();
        this.resourceURL = new URL[]{this.resource.toURI().toURL()};
        URLClassLoader loader = null;
        final String resourceKey = this.resource.toString();
        // Reuses a loader already created for this resource path, so repeated validation does not
        // open another loader for the same file.
        if (map.containsKey(resourceKey))
        {
            loader = map.get(resourceKey);
        }
        else
        {
            loader = new URLClassLoader(this.resourceURL);
            map.put(resourceKey, loader);
        }

        pluginAnnotation = Class.forName(this.className, false, loader).getAnnotation(IcePlugin.class);
        return pluginAnnotation;
    }

    /**
     * Called from the constructor before fields are set; implementations should check only the
     * given file.
     */
    protected abstract void checkValidResource(final File resource);

    protected abstract ResourceIterator getIterator() throws IOException;

    @Override
    public File getResource()
    {
        return this.resource;
    }

    @Override
    public String getClassName()
    {
        return this.className;
    }

    @Override
    public Version getAPIVersion()
    {
        return this.apiVersion;
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public Version getVersion()
    {
        return this.version;
    }

    @Override
    public String getProvider()
    {
        return this.provider;
    }

    @Override
    public URL[] getURL()
    {
        return resourceURL;
    }

    @Override
    public Set<String> getDepends()
    {
        return this.depends;
    }

    @Override
    public String toString()
    {
        final StringBuffer sb = new StringBuffer();
        sb.append("PluginResource[");
        sb.append("className=" + this.className);
        sb.append(", name=" + this.name);
        sb.append(", provider=" + this.provider);
        sb.append(", version=" + this.version);
        sb.append(", iceVersion=" + this.apiVersion);
        sb.append(", depends=" + this.depends);
        sb.append(", resource=" + this.resource);
        sb.append(", resourceURL=" + this.resourceURL);
        sb.append("]");

        return sb.toString();
    }

    @Override
    public String getDisplayProperty()
    {
        return this.displayProperty;
    }

    protected void setAddToClassPath(boolean addToClassPath)
    {
        this.addToClassPath = addToClassPath;
    }

    @Override
    public boolean addToClassPath()
    {
        return addToClassPath;
    }

    @Override
    public boolean isCoreLayer()
    {
        return isCoreLayer;
    }

    /**
     * Final so the debug property check always comes first: a value for "debug.version.<name>" in
     * the debug resource bundle wins, and otherwise the subclass supplies the version. For a
     * plugin named core the key is debug.version.core.
     */
    @Override
    public final String loadVersionString() throws MissingVersionException
    {
        String version = null;

        //see if the version has been overridden by a debug property
        final String overrideVersion;
        if ((overrideVersion = IceApp.getPropertyValue(IceApp.DEBUG_RESOURCE_BUNDLE,
                "debug.version." + getName(), null)) != null)
        {
            version = overrideVersion;
            logger.info("Using debug override version from 'debug.version." + getName() +
                    "=<version>' in your debug properties file. " +
                    "To use default build version number, remove 'debug.version." + getName() +
                    "=<version>' from your debug properties file.");
        }
        else
        {
            version = loadRelativeVersionString();
        }

        return version;
    }

    /**
     * Supplies the version when no debug override exists; may throw MissingVersionException.
     */
    protected abstract String loadRelativeVersionString() throws MissingVersionException;
}
