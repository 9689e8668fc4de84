/*
 * Reads plugin version metadata (manifest attributes and a version_control.xml file) from plugin
 * jars or directories. It also works out which third-party applications a solution's entities rely
 * on, checks required versions against the installed version adapters, and runs load-conflict
 * analysis on files. Plugin names are resolved to a PluginResource, and its file is routed to a
 * jar or a directory reader. The XML parse fills a Pair whose first is the minimum ICE version and
 * whose second is the list of application dependencies. The active-application walk shares
 * per-call sets so that each entity class and each manufacturer code is evaluated once. There is
 * no instance state; only the static logger is shared.
 */
package net.dalmedex.icecore.versioncontrol;

import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icefileversioncontrol.loadanalyzer.ICEFileLoadConflictsContainer;
import com.dalmedex.icefileversioncontrol.loadanalyzer.IceFileLoadAnalyzer;
import com.dalmedex.icefileversioncontrol.messaging.ICEFileVersionControlManager;
import com.dalmedex.icefileversioncontrol.messaging.ICEFileVersionControlRules;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.stream.XMLStreamException;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.ShutdownCommand;
import net.lanmerex.utilities.Pair;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.dataimport.sif.CatalogBroker;
import net.dalmedex.icebox.utilities.Document;
import net.dalmedex.icebox.utilities.Element;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.resource.PluginResource;
import net.dalmedex.icecore.plugin.systemInterfaces.IceVersionAdapter;
import net.dalmedex.installer.common.Version;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * Utilities common to the process of version control
 *
 */
public class VersionControlUtilities {

    /**
     * Logging Instance
     */
    private static Logger logger = Logger.getLogger(VersionControlUtilities.class);

    /**
     * Jar manifest tag for keeping and grabbing the plugin version property
     */
    public static final String PLUGIN_VERSION_KEY = "PLUGIN-VERSION";

    /**
     * Jar manifest tag for keeping and grabbing the release name property
     */
    public static final String PLUGIN_LABEL_KEY = "PLUGIN-LABEL";

    /**
     * Name of the version control xml file
     */
    private static final String VERSION_CONTROL_XML_FILE_NAME = "version_control.xml";

    /**
     * Minimum version control xml tags
     */
    private static final String VERSION_CONTROL_DEPENDENCIES = "versionControlDependency";
    /**
     * minimumIceVersion is looked for under the optional versionControlDependency wrapper, or else
     * directly under the root; versionControlRecord nodes are gathered from the root with
     * getElementsByTagName.
     */
    private static final String MINIMUM_ICE_VERSION_NODE = "minimumIceVersion";
    private static final String VERSION_CONTROL_RECORD_NODE = "versionControlRecord";
    private static final String APPLICATION_NAME_NODE = "applicationName";
    private static final String MINIMUM_APPLICATION_VERSION_NODE = "minApplicationVersion";
    private static final String APPLICATION_REQUIRED_NODE = "required";

    /**
     * Looks for the manifest version attribute in the jar at the directory or jar at the resource
     *
     * @param pluginName
     * @return A new Version (can be null)
     */
    public static Version findVersionForPlugin(String pluginName) {
        // Stays null both when no valid plugin resource has this exact name and when the resource
        // gives no usable version string.
        Version retval = null;

        // Resolves the name against PluginManager's valid resources, so a plugin that is not in
        // that list yields null here.
        PluginResource pr = getPluginResourceForName(pluginName);

        if (pr != null) {
            retval = findVersionForPlugin(pr);
        }
        return retval;
    }

    /**
     * Uses the file of the plugin resource to get the manifest version attribute
     *
     * @param pr
     * @return A new version (can be null)
     */
    public static Version findVersionForPlugin(PluginResource pr) {
        Version retval = null;

        try {
            // A MissingVersionException is only logged, so callers see a null Version instead of
            // an exception.
            String version = pr.loadVersionString();
            if (version != null) {
                retval = new Version(version);
            }
        } catch (MissingVersionException ex) {
            logger.error(ex);
        }
        return retval;
    }

    /**
     * Gets the release name from the manifest
     *
     * @param pluginName
     * @return
     */
    public static String findReleaseNameForPlugin(String pluginName) {
        // The final result is never null: every failure path ends as "Not Available" below.
        String retval = null;
        PluginResource pr = getPluginResourceForName(pluginName);

        if (pr != null) {
            try {
                File f = pr.getResource();
                // A directory resource gets a fixed label without reading any manifest. A plain
                // file whose extension is not exactly "jar" (the comparison is case-sensitive, so
                // "JAR" fails) leaves retval null.
                if (f.isDirectory()) {
                    retval = "Development Release";
                } else {
                    String extension = FilenameUtils.getExtension(f.getName());
                    if ("jar".equals(extension)) {
                        retval = getManifestAttributeFromJar(f, PLUGIN_LABEL_KEY);
                    }
                }
            } catch (MissingVersionException ex) {
                retval = null;
                logger.error("Could not find release name for " + pluginName);
            }
        }

        // Covers a missing plugin, a non-jar file, a missing attribute and a failed manifest read
        // alike.
        if (retval == null) {
            retval = "Not Available";
        }

        return retval;
    }

    /**
     * @param f
     * @param key
     * @return
     * @throws MissingVersionException
     */
    public static String getManifestAttributeFromJar(File f, String key) throws MissingVersionException {
        // Looks in the manifest's main section first, then falls back to the named per-entry
        // sections. Returns null when the jar has no manifest. Any exception, including an
        // unreadable or non-zip file, is rethrown as MissingVersionException with the jar path.
        String retval = null;

        try {
            JarFile jar = new JarFile(f);

            try {
                Manifest mf = jar.getManifest();
                if (mf != null) {
                    Attributes attributes = mf.getMainAttributes();
                    if (attributes != null) {
                        // Attributes.getValue(String) builds an Attributes.Name, so this
                        // main-section lookup ignores case.
                        String value = attributes.getValue(key);
                        if (value != null) {
                            retval = value.toString();
                        }
                    }
                    // The fallback also runs when the main attributes are null. It is skipped
                    // entirely when there is no manifest.
                    if (retval == null)
                        retval = getManifestAttributeFromJarLegacy(mf, key);
                }
            } finally {
                // Closing in finally releases the jar handle even if reading the manifest throws.
                jar.close();
            }
        } catch (Exception ex) {
            throw new MissingVersionException("Error reading " + key + " from plugin jar manifest file " + f.getAbsolutePath(), ex);
        }

        return retval;
    }

    /**
     * Walks the named manifest sections in map iteration order and returns the first non-null
     * value whose attribute name matches. Unlike the main-section lookup, this match uses
     * String.equals and so is case-sensitive; null means no section has the key.
     */
    private static String getManifestAttributeFromJarLegacy(Manifest mf, String key) {
        Map attributeMap = mf.getEntries();

        Iterator it = attributeMap.keySet().iterator();

        while (it.hasNext()) {
            // Manifest.getEntries maps section names to Attributes, which makes this cast hold for
            // any manifest.
            Attributes attributes = (Attributes) attributeMap.get((String) it.next());

            for (Object entryObj : attributes.entrySet()) {
                Map.Entry entry = (Map.Entry) entryObj;

                if (key.equals(entry.getKey().toString())) {
                    Object value = entry.getValue();

                    if (value != null) {
                        return value.toString();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Finds the plugin's jar or directory and parses its version_control.xml
     *
     * @param pluginName
     * @return A pair containing the ice version and a list of plugin dependencies
     */
    public static Pair<Version, List<ApplicationVersionDependency>> getVersionDependencies(String pluginName) {
        // Three outcomes: null when there is no resource, the file is missing, or it is neither a
        // directory nor a .jar; a parsed pair on success; and a pair of null and an empty list
        // when reading fails. Callers must therefore handle both null and an empty pair.
        Pair<Version, List<ApplicationVersionDependency>> retval = null;
        PluginResource pr = getPluginResourceForName(pluginName);

        if (pr != null) {
            try {
                File pluginFile = pr.getResource();
                if (pluginFile.exists()) {
                    retval = getVersionDependenciesFromFileResource(pluginFile);
                }
            } catch (MissingVersionException ex) {
                logger.error(ex);
                retval = new Pair<Version, List<ApplicationVersionDependency>>(null, new ArrayList<ApplicationVersionDependency>());
            }
        }

        return retval;
    }

    /**
     * @param file
     * @return
     * @throws MissingVersionException
     */
    public static Pair<Version, List<ApplicationVersionDependency>> getVersionDependenciesFromFileResource(File file)
            throws MissingVersionException {
        Pair<Version, List<ApplicationVersionDependency>> retval = null;

        // The directory reader looks beside the given file, not inside it. For a resource
        // /plugins/foo it reads /plugins/version_control.xml.
        if (file.isDirectory()) {
            retval = getVersionDepenciesFromDirectory(file);
        } else {
            // Files with any other extension fall through and yield null rather than an exception.
            String extension = FilenameUtils.getExtension(file.getName());

            if ("jar".equals(extension)) {
                retval = getVersionDepenciesFromJar(file);
            }
        }

        return retval;
    }

    /**
     * Gets the version_control.xml from the plugin jar
     *
     * @param file
     * @return
     * @throws MissingVersionException
     */
    protected static Pair<Version, List<ApplicationVersionDependency>> getVersionDepenciesFromJar(File file) throws MissingVersionException {
        // The pair is created empty up front and filled in place by the loader. If no entry
        // matches, it is returned as constructed.
        Pair<Version, List<ApplicationVersionDependency>> retval = new Pair<Version, List<ApplicationVersionDependency>>();

        try {
            ZipFile zipFile = new ZipFile(file);
            // Two handles are used: the ZipInputStream lists entries in stream order, and the
            // ZipFile serves the content of the matched entry.
            ZipInputStream zis = new ZipInputStream(new FileInputStream(file));
            try {

            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                // The match uses contains on the full entry path, so "conf/version_control.xml"
                // matches, and so does any name that merely embeds the file name.
                if (!ze.isDirectory() && ze.getName().contains(VERSION_CONTROL_XML_FILE_NAME)) {
                    InputStream inputStream = zipFile.getInputStream(ze);
                    loadVersionDependenciesFromInputStream(retval, inputStream);
                    //Close the entry stream and break loop; the finally block closes the rest
                    inputStream.close();
                    // Only the first matching entry in stream order is parsed; later matches are
                    // ignored.
                    break;
                }
                ze = zis.getNextEntry();
            }
            } finally {
                // Both handles are closed in finally, whether or not the parse succeeded.
                zis.close();
                zipFile.close();
            }
        } catch (Exception ex) {
            // Parse failures from the loader land here too, so the caller only ever sees this
            // jar-level message, with the cause kept.
            throw new MissingVersionException("Error reading version_control.xml file inside plugin jar " + file.getAbsolutePath(), ex);
        }

        return retval;
    }

    /**
     * @param versionDependancies
     * @param is
     * @throws MissingVersionException
     */
    protected static void loadVersionDependenciesFromInputStream(
            Pair<Version, List<ApplicationVersionDependency>> versionDependancies, InputStream is) throws MissingVersionException {

        // The stream is not closed here; the caller that opened it owns it.
        try {
            Document document = FileUtilities.loadSolutionFromXMLStream(is);
            getVersionDependenciesFromDocument(versionDependancies, document);
        } catch (IOException ex) {
            throw new MissingVersionException("Error creating document object from input stream", ex);
        } catch (XMLStreamException ex) {
            throw new MissingVersionException("Error creating document object from input stream", ex);
        } catch (MissingVersionException ex) {
            // A node-level failure is rewrapped with a parsing message, and the original is kept
            // as the cause.
            throw new MissingVersionException("Error parsing nodes from xml version document", ex);
        }
    }

    /**
     * @param versionDependancies
     * @param document
     * @throws MissingVersionException
     */
    protected static void getVersionDependenciesFromDocument(Pair<Version, List<ApplicationVersionDependency>> versionDependancies,
                                                             Document document) throws MissingVersionException {

        Element rootNode = document.getDocumentElement();
        Node parentNode = null;
        // If the wrapper node exists but lacks minimumIceVersion, the root is not searched as a
        // fallback.
        Node minimumNode = XmlFileUtilities.findChildNodeByName(VERSION_CONTROL_DEPENDENCIES, rootNode);

        if (minimumNode != null) {
            parentNode = XmlFileUtilities.findChildNodeByName(MINIMUM_ICE_VERSION_NODE, minimumNode);
        } else {
            parentNode = XmlFileUtilities.findChildNodeByName(MINIMUM_ICE_VERSION_NODE, rootNode);
        }

        // When no minimum-version node is found, first is left as it was rather than set.
        if (parentNode != null) {
            versionDependancies.first = new Version(parentNode.getNodeValue());
        }

        List<ApplicationVersionDependency> applicationVersionDependencies = new ArrayList<ApplicationVersionDependency>();

        // Records are collected independently of the wrapper lookup above.
        NodeList versionControlRecords = rootNode.getElementsByTagName(VERSION_CONTROL_RECORD_NODE);

        for (int i = 0; i < versionControlRecords.getLength(); i++) {

            Node dependencyNode = versionControlRecords.item(i);

            try {
                getVersionDependencyFromNode(applicationVersionDependencies, dependencyNode);
            } catch (MissingVersionException ex) {
                // Rethrowing unchanged means the first malformed record aborts the whole parse,
                // and second is never assigned.
                throw ex;
            }
        }

        // second is assigned only after every record has parsed, so the pair never holds a partial
        // list.
        versionDependancies.second = applicationVersionDependencies;
    }

    /**
     * @param applicationVersionDependencies
     * @param dependencyNode
     * @throws MissingVersionException
     */
    protected static void getVersionDependencyFromNode(List<ApplicationVersionDependency> applicationVersionDependencies,
                                                       Node dependencyNode) throws MissingVersionException {
        Node applicationNameNode = XmlFileUtilities.findChildNodeByName(APPLICATION_NAME_NODE, dependencyNode);
        Node versionNode = XmlFileUtilities.findChildNodeByName(MINIMUM_APPLICATION_VERSION_NODE, dependencyNode);
        Node requiredNode = XmlFileUtilities.findChildNodeByName(APPLICATION_REQUIRED_NODE, dependencyNode);

        // A record must contain all three children; a missing one is a format error, not a
        // default.
        if (applicationNameNode == null || versionNode == null || requiredNode == null) {
            throw new MissingVersionException("versionControlRecord written in the wrong format. Name, version, or required was null");
        }

        String name = applicationNameNode.getNodeValue();
        Version version = new Version(versionNode.getNodeValue());
        // Boolean.parseBoolean is true only for "true" in any case; "yes", "1" or a null value
        // give false.
        boolean required = Boolean.parseBoolean(requiredNode.getNodeValue());

        applicationVersionDependencies.add(new ApplicationVersionDependency(name, version, required));
    }

    /**
     * @param file
     * @return
     * @throws MissingVersionException
     */
    protected static Pair<Version, List<ApplicationVersionDependency>> getVersionDepenciesFromDirectory(File file)
            throws MissingVersionException {
        Pair<Version, List<ApplicationVersionDependency>> retval = new Pair<Version, List<ApplicationVersionDependency>>();

        // Uses the parent of the given path. From getVersionDependenciesForICE, <cwd>/ice.jar
        // gives <cwd>/version_control.xml.
        File directory = file.getParentFile();
        File versionControlFile = new File(directory.getAbsolutePath(), VERSION_CONTROL_XML_FILE_NAME);

        try {
            loadVersionDependenciesFromInputStream(retval, new FileInputStream(versionControlFile));
        } catch (Exception ex) {
            // A missing file surfaces as FileNotFoundException wrapped here, with no extra
            // message.
            throw new MissingVersionException(ex);
        }
        return retval;
    }

    /**
     * Evaluates all of the entities in the solution for the third party plugins that they use
     * to decide which versions of third party plugins to use for version logging
     *
     * @param solution
     * @return
     */
    public static VersionControlActiveApplications handleActiveApplicationValidation(Solution solution) {
        // Both dedupe sets live only for this call, so each class and each manufacturer code is
        // evaluated once per solution.
        Set<Class<?>> loadedClasses = new HashSet<Class<?>>();
        Set<String> loadedCatalogPartManufacturers = new HashSet<String>();
        Collection<IceVersionAdapter> iceVersionAdapters = PluginManager.getIceBoxMainPanelCustomizer().getIceVersionAdapters();
        VersionControlActiveApplications semanticVersionDependencyCollection = new VersionControlActiveApplications();
        // A single rules instance serves every filter check in this walk.
        ICEFileVersionControlRules rules = new ICEFileVersionControlRules();

        Class<?> foundClass = null;

        List<IceEntity> childrenByClass = solution.getChildrenByClass(IceEntity.class, true, true);
        for (IceEntity ienty : childrenByClass) {
            foundClass = ienty.getClass();
            // Exact class equality: subclasses of BasicCatalogPart take the class-based path below
            // instead of the manufacturer path.
            if (foundClass.equals(BasicCatalogPart.class)) {
                try {
                    handleActiveApplicationsForCatalogPart(loadedCatalogPartManufacturers, iceVersionAdapters,
                            semanticVersionDependencyCollection, (BasicCatalogPart) ienty);
                } catch (IOException e) {
                    // A catalog part that fails with IOException is skipped, and the walk carries
                    // on with the next entity.
                    continue;
                }
            } else {

                // Handle everything else
                handleActiveApplicationsForLoadedClasses(loadedClasses, iceVersionAdapters, semanticVersionDependencyCollection,
                        foundClass, ienty, rules);
            }
        }

        return semanticVersionDependencyCollection;
    }

    /**
     * @param loadedClasses
     * @param iceVersionAdapters
     * @param semanticVersionDependencyCollection
     * @param candidateClass
     * @param entity
     * @param rules
     */
    protected static void handleActiveApplicationsForLoadedClasses(Set<Class<?>> loadedClasses,
                                                                   Collection<IceVersionAdapter> iceVersionAdapters, VersionControlActiveApplications semanticVersionDependencyCollection,
                                                                   Class<?> candidateClass, IceEntity entity, ICEFileVersionControlRules rules) {
        // The first entity of each class decides for all of them, because the class is marked seen
        // at the end even when it was annotated or filtered.
        if (loadedClasses.contains(candidateClass)) {
            return;
        }
        IgnoredActiveApplication activeAppAnnotation = candidateClass
                .getAnnotation(IgnoredActiveApplication.class);
        if ((activeAppAnnotation == null) && !isEntityFiltered(entity, rules)) {
            // The resource path is the URL file part of the class file. For a jar-loaded class it
            // looks like file:/.../foo.jar!/pkg/X.class; for a directory it is a plain path.
            String classResourcePath = candidateClass.getResource(candidateClass.getSimpleName() + ".class").getFile();
            File classResourceFile = new File(classResourcePath);
            // Each adapter is paired with every valid plugin resource of the same name; the
            // resource list is fetched again for each adapter.
            for (IceVersionAdapter iceVersionAdapter : iceVersionAdapters) {
                List<PluginResource> loadedResources = PluginManager.getInstance().getValidPluginResources();
                for (PluginResource pluginResource : loadedResources) {
                    String adapterName = iceVersionAdapter.getApplicationName();
                    String pluginOrAdapterName = pluginResource.getName();
                    if (pluginOrAdapterName.equals(adapterName)) {
                        File pluginResourceFile = pluginResource.getResource();
                        String pluginResourceName = pluginResourceFile.getName();
                        // Jar plugins match when the class path contains the jar's file name:
                        // "foo.jar" matches ".../foo.jar!/pkg/X.class". Directory plugins need a
                        // canonical-path ancestor match instead.
                        if (pluginResourceName.contains(".jar")) {
                            if (classResourcePath.contains(pluginResourceName)) {
                                String typeOfApplication = iceVersionAdapter.getApplicationName();
                                Version version = iceVersionAdapter.getCurrentVersion();
                                semanticVersionDependencyCollection.addVersionDependency(typeOfApplication, version);
                            }
                        } else if (filesShareSamePath(classResourceFile, pluginResourceFile)) {
                            String typeOfApplication = iceVersionAdapter.getApplicationName();
                            Version version = iceVersionAdapter.getCurrentVersion();
                            semanticVersionDependencyCollection.addVersionDependency(typeOfApplication, version);
                        }
                    }
                }
            }
        }

        // Marked after the checks, so one class never adds the same adapter twice within a run.
        loadedClasses.add(candidateClass);
    }

    /**
     * Checks filters for entity and its type, option, lwtype
     *
     * @param entity
     * @param rules
     * @return
     */
    public static boolean isEntityFiltered(IceEntity entity, ICEFileVersionControlRules rules) {
        // Checks type, then option, then lightweight type, and stops at the first filtered id. An
        // entity without the aspect is never filtered.
        boolean retval = false;

        IceTypedProvisoryAspect layer = entity.findAspect(IceTypedProvisoryAspect.class);

        if (layer != null) {
            TypeObject type = layer.getType();

            if (type != null && rules.typeFiltered(type.getId())) {
                retval = true;
            } else {
                OptionObject option = layer.getOption();
                if (option != null && rules.optionFiltered(option.getId())) {
                    retval = true;
                } else {
                    LightWeightTypeObject lwtype = layer.getLightweightType();

                    if (lwtype != null && rules.lwtypeFiltered(lwtype.getId())) {
                        retval = true;
                    }
                }
            }
        }

        return retval;
    }

    /**
     * @param loadedCatalogPartManufacturers
     * @param iceVersionAdapters
     * @param semanticVersionDependencyCollection
     * @param foundcatalog
     * @throws IOException
     */
    protected static void handleActiveApplicationsForCatalogPart(Set<String> loadedCatalogPartManufacturers,
                                                                 Collection<IceVersionAdapter> iceVersionAdapters,
                                                                 VersionControlActiveApplications semanticVersionDependencyCollection,
                                                                 BasicCatalogPart foundcatalog) throws IOException {
        // A null catalog, broker or manufacturer code records nothing and leaves the code
        // unmarked.
        Catalog foundcatalog2 = foundcatalog.getCatalog();
        if (foundcatalog2 != null) {
            CatalogBroker broker = foundcatalog2.getBroker();
            if (broker != null) {
                String manufacturerCode = broker.getManufacturerCode();
                if (manufacturerCode != null) {

                    if (!loadedCatalogPartManufacturers.contains(manufacturerCode)) {
                        // The code is recorded before the adapter loop, so later parts from the
                        // same manufacturer are skipped even if no adapter matched.
                        loadedCatalogPartManufacturers.add(manufacturerCode);

                        for (IceVersionAdapter iceVersionAdapter : iceVersionAdapters) {
                            // Every adapter that claims the code contributes, so one manufacturer
                            // can add several applications.
                            if (iceVersionAdapter.containsManufacturerDataCode(manufacturerCode)) {
                                String typeOfApplication = iceVersionAdapter.getApplicationName();
                                Version version = iceVersionAdapter.getCurrentVersion();
                                semanticVersionDependencyCollection.addVersionDependency(typeOfApplication, version);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns whether file2 is file1 itself or one of its parent directories
     *
     * @param file1
     * @param file2
     * @return
     */
    private static boolean filesShareSamePath(File file1, File file2) {
        // Climbs from file1 through its parents, comparing canonical paths. For example, file2
        // /plugins/foo and file1 /plugins/foo/bin/pkg/X.class match at the second ancestor. An
        // IOException at any step yields false.
        try {
            String filePath = file2.getCanonicalPath();
            File parentFile = file1;

            while (parentFile != null) {
                if (filePath.equals(parentFile.getCanonicalPath())) {
                    return true;
                }
                parentFile = parentFile.getParentFile();
            }
        } catch (IOException e1) {
            // Error'd at beginning so just return
        }

        return false;
    }

    /**
     * Given a required version, do we have a version for this application, and is it at least the same version
     *
     * @param requiredApplicationName
     * @param requiredVersion
     * @param pluginName
     * @param pluginVersion
     * @param adapters
     * @param failedDependencies
     * @param checkAgainstPlugins
     * @param pluginNeedsVersion
     */
    public static void checkForRequiredVersion(String requiredApplicationName, Version requiredVersion, String pluginName,
                                               Version pluginVersion, Collection<IceVersionAdapter> adapters, List<FailedVersionMessage> failedDependencies,
                                               boolean checkAgainstPlugins, boolean pluginNeedsVersion) {
        // Both early exits add exactly one text message and skip the adapter comparison.
        if (requiredVersion == null) {
            failedDependencies
                    .add(new FailedVersionMessage(
                            "Error checking required versions because required verison was null for "
                                    + requiredApplicationName));
            return;
        }
        // A null plugin version is tolerated when pluginNeedsVersion is false; it is then passed
        // into any failure message as is.
        if ((pluginVersion == null) && pluginNeedsVersion) {
            failedDependencies.add(new FailedVersionMessage(
                    "Error checking required versions because required verison was null for " + pluginName));
            return;
        }

        boolean foundReferenceToRequiredApp = false;
        // Every adapter with a matching name is checked, so duplicate adapters can add several
        // messages for one requirement.
        for (IceVersionAdapter iceVersionAdapter : adapters) {
            String adapterName = iceVersionAdapter.getApplicationName();
            if (requiredApplicationName.equals(adapterName)) {
                foundReferenceToRequiredApp = true;
                if (iceVersionAdapter.getCurrentVersion() == null) {
                    failedDependencies.add(new FailedVersionMessage(
                            "Error checkin required versions because version for adapter " + adapterName + " was null"));
                } else if (requiredVersion.compareTo(iceVersionAdapter.getCurrentVersion()) > 0) {
                    failedDependencies.add(new FailedVersionMessage(pluginName, pluginVersion, requiredApplicationName, requiredVersion));
                }
            }
        }
        // No adapter for the required application was found
        if (!foundReferenceToRequiredApp && checkAgainstPlugins) {
            failedDependencies.add(new FailedVersionMessage(pluginName, pluginVersion, requiredApplicationName, requiredVersion));
        }
    }

    /**
     * @param failedDependencies
     * @return
     */
    public static HashMap<String, Version> findCommonRequiredVersions(List<FailedVersionMessage> failedDependencies) {
        // Keeps, per application name, the greatest required version among the messages. For "X"
        // at 1.2 then "X" at 1.5: the first is stored, then 1.2 compares not greater than 1.5, so
        // 1.5 replaces it. Equal versions are overwritten by the later one.
        HashMap<String, Version> retval = new HashMap<String, Version>();

        for (FailedVersionMessage message : failedDependencies) {
            String requiredDep = message.getRequiredApplicationVersionName();
            Version requiredVers = retval.get(requiredDep);

            // A stored null also lands here, so a later message with a version replaces it.
            if (requiredVers == null) {
                retval.put(requiredDep, message.getRequiredVersion());
            } else if (requiredVers.compareTo(message.getRequiredVersion()) > 0) {
                retval.put(requiredDep, requiredVers);
            } else {
                retval.put(requiredDep, message.getRequiredVersion());
            }
        }

        return retval;
    }

    /**
     * @return
     */
    public static Pair<Version, List<ApplicationVersionDependency>> getVersionDependenciesForICE() {
        Pair<Version, List<ApplicationVersionDependency>> retval = null;
        try {
            // new File("") resolves to the current working directory when made absolute.
            File workingDirectory = new File("");
            File iceJar = new File(workingDirectory.getAbsolutePath(), "ice.jar");
            // Without a readable ice.jar, the directory reader is given the jar path, and so reads
            // version_control.xml from the working directory itself.
            if (iceJar.exists() && iceJar.canRead()) {
                retval = getVersionDepenciesFromJar(iceJar);
            } else {
                retval = getVersionDepenciesFromDirectory(iceJar);
            }
        } catch (MissingVersionException ex) {
            // On failure only this log line is written, and null is returned.
            logger.error("ICE could not fine version_control.xml file either in the ice.jar for builds or the root level of working directory");
        }
        return retval;
    }

    /**
     * Given the name of the plugin, return the PluginResource for it if one exists
     *
     * @param pluginName
     * @return
     */
    public static PluginResource getPluginResourceForName(String pluginName) {
        // A linear search with exact, case-sensitive equality that returns the first match or
        // null.
        List<PluginResource> prs = PluginManager.getInstance().getValidPluginResources();
        for (PluginResource pr : prs) {
            if (pr.getName().equals(pluginName)) {
                return pr;
            }
        }
        return null;
    }

    /**
     * Queues the shutdown on the ICEEventQueue instead of running it on the calling thread.
     */
    public static void shutdown() {
        ICEEventQueue.scheduleEvent(new IceQueueExecutable() {

            @Override
            public void executeTask() {
                ShutdownCommand sc = new ShutdownCommand(null, null);
                sc.scheduleExecute(null);
            }
        });
    }

    /**
     * @param jar
     * @return
     */
    public static boolean jarContainsVersionInformation(File jar) throws MissingVersionException {
        // True only for an existing .jar whose version_control.xml gave a minimum ICE version;
        // dependency records alone do not count. Read or parse errors propagate as
        // MissingVersionException.
        boolean retval = false;
        if (jar != null && jar.exists()) {
            String extension = FilenameUtils.getExtension(jar.getName());

            if ("jar".equals(extension)) {
                Pair<Version, List<ApplicationVersionDependency>> pair = getVersionDepenciesFromJar(jar);
                if (pair != null && pair.first != null) {
                    retval = true;
                }
            }
        }

        return retval;
    }

    /**
     * @param f
     */
    public static ICEFileOpenState runFileVersionControl(File f, Component parentComponent) {
        // Convenience form that skips the missing-content analysis.
        return runFileVersionControl(f, false, parentComponent);
    }

    /**
     * @param f
     * @param parentComponent
     */
    public static ICEFileOpenState runFileVersionControl(File f, boolean runMissingContentAnalysis, Component parentComponent) {
        // This success state is returned unchanged when the file is null, missing or unreadable,
        // so no analysis runs.
        ICEFileOpenState state = ICEFileOpenState.FILE_OPENED_SUCCESSFULLY;

        if (f != null && f.exists() && f.canRead()) {
            IceFileLoadAnalyzer fileAnalyzer = new IceFileLoadAnalyzer();
            // Version analysis runs first, against the current adapters; the optional
            // missing-content pass follows, and only then are the results read.
            fileAnalyzer.analyzeFileForVersionControl(f, PluginManager.getIceBoxMainPanelCustomizer().getIceVersionAdapters());
            if (runMissingContentAnalysis) {
                fileAnalyzer.analyzeFileForMissingContent();
            }

            // These three results come from the analyzer's passes above and must be read after
            // them.
            ICEFileLoadConflictsContainer loadConflicts = fileAnalyzer.getLoadConflicts();
            HashMap<String, List<ApplicationVersionDependency>> pluginDependencies = fileAnalyzer.getPluginDependencies();
            HashMap<String, Version> lastPluginVersionsUsed = fileAnalyzer.getLastPluginConfiguration();

            ICEFileVersionControlManager manager = new ICEFileVersionControlManager();
            // The manager's processing of the conflicts decides the returned open state.
            state = manager.processLoadConflicts(parentComponent, loadConflicts, pluginDependencies, lastPluginVersionsUsed, true, false);
        }

        return state;
    }
}
