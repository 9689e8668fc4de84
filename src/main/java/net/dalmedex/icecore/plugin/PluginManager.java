/*
 * Finds plugin resources, activates them in dependency order and keeps one shared instance plus
 * lazily built customizer objects that plugins and the host reach through static getters. init()
 * creates the singleton and runs activatePlugins. That loop repeatedly passes over the sorted
 * valid resources and loads each one whose core-layer and named dependencies are satisfied. Each
 * loaded plugin gets its own Guice injector and namespace, and may get a class loader chained onto
 * the previous one. Plugins that pass their validation methods are registered with the container.
 * postInit, postLoadData and postIceStarted later invoke matching annotated methods on every
 * registered plugin. setNameSpaceBuilder must run before init, because loadPlugin calls the
 * registered consumer for each accepted plugin.
 */
package net.dalmedex.icecore.plugin;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.dalmedex.icebox.icecore.environment.BaseNameSpace;
import com.dalmedex.icebox.icecore.environment.EnvironmentNameSpace;
import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;
import com.dalmedex.icebox.icecore.environment.NameSpaceProvider;
import com.dalmedex.icebox.icecore.kingmaker.layercake.KingMakerCustomizer;
import com.dalmedex.icebox.icecore.libraries.system.load.IceLibraryCustomizer;
import com.dalmedex.icecycle.plugin.ICEcycleCustomizer;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.lanmerex.IceApp;
import net.dalmedex.icecore.plugin.annotation.IcePluginPostIceStarted;
import net.dalmedex.icecore.plugin.annotation.IcePluginPostInit;
import net.dalmedex.icecore.plugin.annotation.IcePluginPostLoadData;
import net.dalmedex.icecore.plugin.annotation.IcePluginValidation;
import net.dalmedex.icecore.plugin.classloader.BridgeableURLClassLoader;
import net.dalmedex.icecore.plugin.classloader.IceAspectExpectedInterfaceInstantiator;
import net.dalmedex.icecore.plugin.classloader.IceAspectInstantiator;
import net.dalmedex.icecore.plugin.classloader.IceClassInstantiator;
import net.dalmedex.icecore.plugin.module.AttributesCustomizer;
import net.dalmedex.icecore.plugin.module.BaseProfileTypeCustomizer;
import net.dalmedex.icecore.plugin.module.DatabaseCustomizer;
import net.dalmedex.icecore.plugin.module.Ice2DToolBarButtonCustomizer;
import net.dalmedex.icecore.plugin.module.Ice3DBottomToolBarButtonCustomizer;
import net.dalmedex.icecore.plugin.module.Ice3DToolBarButtonCustomizer;
import net.dalmedex.icecore.plugin.module.IceBoxMainPanelCustomizer;
import net.dalmedex.icecore.plugin.module.IceCadCustomizer;
import net.dalmedex.icecore.plugin.module.IceCadListenerMenuCustomizer;
import net.dalmedex.icecore.plugin.module.IceCadRibbonCustomizer;
import net.dalmedex.icecore.plugin.module.IceCatalogCustomizer;
import net.dalmedex.icecore.plugin.module.IceCoreExtensionCustomizer;
import net.dalmedex.icecore.plugin.module.IceCoreFeatureCustomizer;
import net.dalmedex.icecore.plugin.module.IceKeyAlikeCustomizer;
import net.dalmedex.icecore.plugin.module.IceProfileCustomizer;
import net.dalmedex.icecore.plugin.module.InitWorldCustomizer;
import net.dalmedex.icecore.plugin.module.Main3dViewCustomizer;
import net.dalmedex.icecore.plugin.module.MaterialCustomizer;
import net.dalmedex.icecore.plugin.module.MenusActivationCustomizer;
import net.dalmedex.icecore.plugin.module.MenusCustomizer;
import net.dalmedex.icecore.plugin.module.PartnerPointsCustomizer;
import net.dalmedex.icecore.plugin.module.PluginLoaderCustomizer;
import net.dalmedex.icecore.plugin.module.ProductPaletteCustomizer;
import net.dalmedex.icecore.plugin.module.ReviewBoardCustomizer;
import net.dalmedex.icecore.plugin.module.SaveTypicalCustomizer;
import net.dalmedex.icecore.plugin.module.SolutionCustomizer;
import net.dalmedex.icecore.plugin.module.TraitUpgraderCustomizer;
import net.dalmedex.icecore.plugin.resource.PluginResource;
import net.dalmedex.icecore.plugin.systemInterfaces.IceVersionAdapter;
import net.dalmedex.installer.common.Version;
import net.dalmedex.pubsub.BasicBroadcaster;
import net.dalmedex.pubsub.IceBroadcaster;

import org.apache.log4j.Logger;

public class PluginManager{

	
	// PLUGIN API VERSION
	private static final String API_VERSION = "1.0.0.0";
	private final Version apiVersion;
	
	/**
	 * Discovers plugin resources and filters them down to the valid set that activatePlugins works
	 * through.
	 */
	private final PluginLoader pluginLoader;
	/**
	 * Holds every plugin accepted by loadPlugin; getActivePluginNames and invokeAnnotatedMethod
	 * read its map, and activatePlugins initialises it last.
	 */
	private final PluginContainer pluginContainer;
	private static final Logger LOG = Logger.getLogger(PluginManager.class);
	/**
	 * Set only by getInstance; init treats a non-null value as "already started".
	 */
	private static PluginManager pluginManager = null;
	

	private static IceClassInstantiator iceClassInstantiator;
	private static IceAspectInstantiator iceAspectInstantiator;
	private static IceAspectExpectedInterfaceInstantiator iceAspectExpectedInterfaceInstantiator;
	/**
	 * Created eagerly when the class loads, unlike the customizers below, which are built on first
	 * request.
	 */
	private static IceBroadcaster defaultBroadcaster = new BasicBroadcaster();
	private static IceBoxMainPanelCustomizer iceBoxMainPanelCustomizer;
	private static MenusCustomizer menusCustomizer;
	private static SolutionCustomizer solutionCustomizer;
	private static net.dalmedex.icecore.plugin.module.Menus3dCustomizer menus3dCustomizer; //TODO cleanup
	private static MenusActivationCustomizer menusActivationCustomizer;
	private static Ice2DToolBarButtonCustomizer ice2DToolBarButtonCustomizer;
	private static AttributesCustomizer attributesCustomizer;
	private static MaterialCustomizer materialCustomizer;
	private static TraitUpgraderCustomizer traitUpgraderCustomizer;
	private static PartnerPointsCustomizer partnerPointsCustomizer;
	private static Ice3DBottomToolBarButtonCustomizer ice3DBottomToolBarButtonCustomizer;
	private static Ice3DToolBarButtonCustomizer ice3DToolBarButtonCustomizer;
	private static IceCadListenerMenuCustomizer iceCadListenerMenuCustomizer;
	private static IceCadRibbonCustomizer iceCadRibbonCustomizer;
	private static IceCoreFeatureCustomizer iceCoreFeatureCustomizer;
	private static IceCoreExtensionCustomizer iceCoreExtensionCustomizer;
	private static IceCatalogCustomizer iceCatalogCustomizer;
	private static ProductPaletteCustomizer productPaletteCustomizer;
	private static IceKeyAlikeCustomizer iceKeyAlikeCustomizer;
	private static ICEcycleCustomizer iceCycleCustomizer;
	private static DatabaseCustomizer iceDatabaseCustomizer;
	private static BaseProfileTypeCustomizer baseProfileTypeCustomizer;
	private static InitWorldCustomizer initWorldCustomizer;
	private static Main3dViewCustomizer main3dViewCustomizer;
	private static SaveTypicalCustomizer saveTypicalCustomizer;
	private static PluginLoaderCustomizer pluginLoaderCustomizer;
	/**
	 * Unlike its neighbours this field is per instance and its getter is not static, so callers
	 * need getInstance() to reach it.
	 */
	private KingMakerCustomizer kingMakerCustomizer;
	private static IceProfileCustomizer iceProfileCustomizer;
	private static ReviewBoardCustomizer reviewBoardCustomizer;
	private static IceCadCustomizer iceCadCustomizer;
	private static IceLibraryCustomizer iceLibraryCustomizer;

	/**
	 * Head of the class-loader chain: each plugin loaded from its own URL gets a new loader that
	 * is given this one, and then becomes this one, so later plugins are built on top of the
	 * loaders of earlier ones.
	 */
	private ClassLoader lastLoadedClassLoader = null;
	/**
	 * Receives the namespace of each accepted plugin; stays null until setNameSpaceBuilder is
	 * called.
	 */
	private static Consumer<EnvironmentNameSpace> nameSpaceRegister;
	/**
	 * One module instance shared by every per-plugin injector; only the namespace provider differs
	 * between plugins.
	 */
	private IcePluginModule icePluginModule = new IcePluginModule();
	/**
	 * Creates the singleton on first call but does not activate plugins; only init does that.
	 */
	public static PluginManager getInstance() {
		
		if (pluginManager == null) {
			pluginManager = new PluginManager(new Version(API_VERSION));
		}
		
		
		return pluginManager;
		
	}
	
	
	private PluginManager(Version apiVersion) {
		

		this.apiVersion = apiVersion;
		pluginLoader = new PluginLoader(this);
		pluginContainer = new PluginContainer();
		
		// The system loader is the root of the chain, so the first URL-loaded plugin is created
		// over it.
		lastLoadedClassLoader = ClassLoader.getSystemClassLoader();
		
	}
	
	/**
	 * Runs passes until one loads nothing. Example with sorted order [B, A], A core and B non-core
	 * depending on A: pass 1 skips B (a core name remains) and loads A; pass 2 loads B; pass 3
	 * loads nothing, so remaining equals previousRemaining and the loop stops. A plugin that
	 * loadPlugin rejects stays in the list and is retried on each pass without changing the count.
	 */
	private void activatePlugins() {
		LOG.info("Activating ICEplugins...");
		
		// Resources must be loaded and then filtered before getValidResources is read, or the
		// target list would be incomplete.
		pluginLoader.loadResources();
		List<String> pluginsLoaded = new ArrayList<String>();
		List<PluginResource> remainingValidPluginsTarget = new ArrayList<PluginResource>();
		List<PluginResource> newlyLoadedPluginResources = new ArrayList<PluginResource>();
		pluginLoader.filterValidPluginsForDevelopers();
		remainingValidPluginsTarget.addAll(pluginLoader.getValidResources());
		// Non-core plugins are blocked until this list is empty, so core-layer plugins are always
		// activated first.
		List<String> remainingCoreLayerNames = getCoreLayerNames(remainingValidPluginsTarget);
		int remaining = 0;
		int previousRemaining = 0;
		// Sorting uses PluginResource's natural order, which decides which plugins can load within
		// the same pass.
		Collections.sort(remainingValidPluginsTarget);
		do {
			// Both counters start at the list size; remaining is lowered once per plugin loaded in
			// this pass, so equality ends the loop.
			previousRemaining = remainingValidPluginsTarget.size();
			remaining = previousRemaining;
			// Reset each pass so only this pass's successes are removed below.
			newlyLoadedPluginResources.clear();
			for (PluginResource activePluginResource: remainingValidPluginsTarget) {
				if (checkPluginForDependency(pluginsLoaded, activePluginResource, remainingCoreLayerNames)) {
					try {
						PluginResource pluginResource = loadPlugin(pluginsLoaded, newlyLoadedPluginResources, activePluginResource);
						if (pluginResource != null) {
							newlyLoadedPluginResources.add(pluginResource);
							// Removing the core name straight away lets a non-core plugin later in
							// the same pass qualify once the last core plugin has loaded.
							remainingCoreLayerNames.remove(pluginResource.getName());
						}
					} catch (ClassNotFoundException e) {
						LOG.error("Failed to activate ICEplugin " + activePluginResource,  e);
					}
				}
			}
			
			// Removal is deferred to this loop because removing from the list while the for-each
			// above iterates it would throw ConcurrentModificationException.
			for (PluginResource loadedPlugin: newlyLoadedPluginResources) {
				remainingValidPluginsTarget.remove(loadedPlugin);
				remaining--;
			}
			
		} while ((previousRemaining != remaining));
		

		// list any unactivated plugins
		for (PluginResource activePluginFailed: remainingValidPluginsTarget) {
			// Only leftovers with declared dependencies are reported; leftovers with none, such as
			// hidden or rejected plugins, produce no message here.
			if (activePluginFailed.getDepends().size() > 0) {
				LOG.error("Failed to load " + activePluginFailed.getName() + ". Dependent plugins were missing. " + activePluginFailed.getDepends());
			}
		}
		// Runs once, after every pass, on the plugins registered in the container.
		pluginContainer.initialisePlugins();
		
	}
	
	/**
	 * Skips the plugin only when all three hold: its display property is not "N/A", that property
	 * is not "true" in the main-state bundle (missing counts as "false"), and this is not a
	 * developer environment. Returns null when skipped or rejected by validation, and returns the
	 * resource once it is registered.
	 */
	protected PluginResource loadPlugin(List<String> pluginsLoaded, List<PluginResource> pluginsEnabled, PluginResource activePluginResource) throws ClassNotFoundException {
		// start plugin
		if (!activePluginResource.getDisplayProperty().equals("N/A") 
				&& !"true".equalsIgnoreCase(IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE, activePluginResource.getDisplayProperty(), "false"))
				&& !EnvironmentUtilities.isDeveloperEnvironment()) {
			// do not launch this plugin
			LOG.warn(activePluginResource.getName() + " plugin will not be loaded because " + activePluginResource.getDisplayProperty() + " is missing");
			return null;
		} else {
			String pluginName = activePluginResource.getName();
			// Each plugin gets a namespace named after itself, bound through its own injector so
			// injected objects see that namespace.
			BaseNameSpace nameSpace = new BaseNameSpace(pluginName);
			NameSpaceProvider nameSpaceProvider = new NameSpaceProvider(nameSpace);
			Injector injector = Guice.createInjector(icePluginModule, nameSpaceProvider);
			// When the resource is not added to the class path, its class is resolved with
			// Class.forName, which uses the loader that defined PluginManager.
			if (!activePluginResource.addToClassPath()) {
				Class<?> plugin = Class.forName(activePluginResource.getClassName());
				// Guice builds the plugin object and supplies its injected dependencies from
				// icePluginModule and the namespace provider.
				Object iPlugin = injector.getInstance(plugin);
				ActiveIcePlugin activePlugin = new ActiveIcePlugin(activePluginResource.getName(), iPlugin, activePluginResource);
				// The namespace is published and the plugin registered only after validation
				// passes, so rejected plugins never reach the container.
				if (pluginIsValid(activePlugin)) {
					nameSpaceRegister.accept(nameSpace);
					pluginContainer.registerActiveIcePlugin(activePlugin);
				} else {
					return null;
				}
				
			} else {
				// The new loader is chained to the current head and becomes the head before
				// validation, so it stays in the chain even if the plugin is rejected.
				BridgeableURLClassLoader bridgeableURLClassLoader = new BridgeableURLClassLoader(activePluginResource.getURL(), this.lastLoadedClassLoader, activePluginResource.getName());
				this.lastLoadedClassLoader = bridgeableURLClassLoader;
				Class<?> plugin = bridgeableURLClassLoader.loadClass(activePluginResource.getClassName());
				Object iPlugin = injector.getInstance(plugin);
				ActiveIcePlugin activePlugin = new ActiveIcePlugin(activePluginResource.getName(), iPlugin, activePluginResource);

				if (pluginIsValid(activePlugin)) {
					nameSpaceRegister.accept(nameSpace);
					pluginContainer.registerActiveIcePlugin(activePlugin);
					LOG.info(activePluginResource.getName() + " plugin valid!");
				} else {
					return null;
				}
			}
		}
		
		// Recording the name here lets dependency checks later in the same pass see this plugin as
		// active.
		pluginsLoaded.add(activePluginResource.getName());
		return activePluginResource;
	}


	/**
	 * Looks for a PluginValidation method and tries to fire it
	 * if the plugin method returns false, it returns false and invalidates the plugin
	 * otherwise it returns true and assumes it to be ok
	 */
	private boolean pluginIsValid(ActiveIcePlugin iPlugin) {
		LOG.info("Checking " + iPlugin + " plugin for IcePluginValidation annotation...");
		try {
			// Only methods declared directly on the plugin's class are examined, not inherited
			// ones; each annotated method is invoked with no arguments.
			Method[] methods = iPlugin.getPlugin().getClass().getDeclaredMethods();
			for (Method m : methods) {
				if (m.isAnnotationPresent(IcePluginValidation.class)) {
					m.setAccessible(true);
					Object o = null;
					o = m.invoke(iPlugin.getPlugin());
					// Only a returned Boolean false or the String "false" rejects the plugin; any
					// other value, including null, keeps checking.
					if (o != null && (Boolean.FALSE.equals(o) || "false".equals(o))) {
						return false;
					}
				}
			}
		} catch (InvocationTargetException ite) {
			// A validation method that throws is logged and the plugin still counts as valid,
			// because control falls through to return true.
			LOG.error("Error validating ICEplugin " + iPlugin, ite);
		} catch (IllegalAccessException iae) {
			LOG.error("Error validating ICEplugin " + iPlugin, iae);
		} catch (IllegalArgumentException iarge) {
			LOG.error("Error validating ICEplugin " + iPlugin, iarge);
		}
		return true;
	}


	/**
	 * Core-layer plugins pass the layer test at once, and non-core ones pass only when no
	 * core-layer name remains. Then every declared dependency must already be in pluginsActive.
	 * Example: depends ["A","X"] with ["A"] loaded gives false.
	 */
	protected boolean checkPluginForDependency(List<String> pluginsActive,
			PluginResource activePlugin, List<String> remainingCoreLayerNames) {
		boolean isActive = true;
		if (!activePlugin.isCoreLayer()) {
			isActive = remainingCoreLayerNames.isEmpty();
		}
		if (activePlugin.getDepends().size() > 0) {
			for (String pluginDepends: activePlugin.getDepends()) {
				if (!pluginsActive.contains(pluginDepends)) {
					isActive = false;
				}
			}
		}
		return isActive;
	
	}

	/**
	 * Returns the newest chained plugin loader, or the system loader when no plugin has been
	 * loaded from its own URL.
	 */
	public ClassLoader getClassLoader() {
		return this.lastLoadedClassLoader;
	}
	
	public Version getAPIVersion() {
		return this.apiVersion;
	}
	public static IceBroadcaster getDefaultBroadcaster() {
		return defaultBroadcaster;
	}
	
	/**
	 * Each static customizer getter builds its object on first request and returns the same
	 * instance afterwards, so every plugin and host caller shares one customizer of each kind.
	 */
	public static IceBoxMainPanelCustomizer getIceBoxMainPanelCustomizer() {
		if (iceBoxMainPanelCustomizer == null) {
			iceBoxMainPanelCustomizer = new IceBoxMainPanelCustomizer();
		}
		return iceBoxMainPanelCustomizer;
	}

	public static MenusCustomizer getMenusCustomizer() {
		if (menusCustomizer == null) {
			menusCustomizer = new MenusCustomizer();
		}
		
		return menusCustomizer;
	}
	
	public static SolutionCustomizer getSolutionCustomizer() {
		if (solutionCustomizer == null) {
			solutionCustomizer = new SolutionCustomizer();
		}
		
		return solutionCustomizer;
	}
	
	
	public static net.dalmedex.icecore.plugin.module.Menus3dCustomizer getMenus3dCustomizer() {
		if (menus3dCustomizer == null) {
			menus3dCustomizer = new net.dalmedex.icecore.plugin.module.Menus3dCustomizer();
		}
		
		return menus3dCustomizer;
	}
	
	public static MenusActivationCustomizer getMenusActivationCustomizer() {
		if (menusActivationCustomizer == null) {
			menusActivationCustomizer = new MenusActivationCustomizer();
		}
		
		return menusActivationCustomizer;
	}
	
	
	public static Ice2DToolBarButtonCustomizer getIce2DToolBarButtonCustomizer() {
		if (ice2DToolBarButtonCustomizer == null) {
			ice2DToolBarButtonCustomizer = new Ice2DToolBarButtonCustomizer();
		}
		
		return ice2DToolBarButtonCustomizer;
	}
	
	
	public static Ice3DBottomToolBarButtonCustomizer getIce3DBottomToolBarButtonCustomizer() {
		if (ice3DBottomToolBarButtonCustomizer == null) {
			ice3DBottomToolBarButtonCustomizer = new Ice3DBottomToolBarButtonCustomizer();
		}
		
		return ice3DBottomToolBarButtonCustomizer;
	}
	
	
	public static Ice3DToolBarButtonCustomizer getIce3DToolBarButtonCustomizer() {
		if (ice3DToolBarButtonCustomizer == null) {
			ice3DToolBarButtonCustomizer = new Ice3DToolBarButtonCustomizer();
		}
		
		return ice3DToolBarButtonCustomizer;
	}
	
	public static AttributesCustomizer getAttributesCustomizer() {
		if (attributesCustomizer == null) {
			attributesCustomizer = new AttributesCustomizer();
		}
		
		return attributesCustomizer;
	}
	
	public static MaterialCustomizer getMaterialCustomizer() {
		if (materialCustomizer == null) {
			materialCustomizer = new MaterialCustomizer();
		}
		
		return materialCustomizer;
	}
	
	public static TraitUpgraderCustomizer getTraitUpgraderCustomizer() {
		if (traitUpgraderCustomizer == null) {
			traitUpgraderCustomizer = new TraitUpgraderCustomizer();
		}
		
		return traitUpgraderCustomizer;
	}
	
	public static PartnerPointsCustomizer getPartnerPointsCustomizer() {
		if (partnerPointsCustomizer == null) {
			partnerPointsCustomizer = new PartnerPointsCustomizer();
		}
		
		return partnerPointsCustomizer;
	}
	
	public static IceCadListenerMenuCustomizer getIceCadListenerMenuCustomizer() {
		if (iceCadListenerMenuCustomizer == null) {
			iceCadListenerMenuCustomizer = new IceCadListenerMenuCustomizer();
		}
		
		return iceCadListenerMenuCustomizer;
	}
	

	public static IceCadRibbonCustomizer getIceCadRibbonCustomizer() {
		if (iceCadRibbonCustomizer == null) {
			iceCadRibbonCustomizer = new IceCadRibbonCustomizer();
		}
		
		return iceCadRibbonCustomizer;
	}

	public static IceCoreFeatureCustomizer getIceCoreFeatureCustomizer() {
		if (iceCoreFeatureCustomizer == null) {
			iceCoreFeatureCustomizer = new IceCoreFeatureCustomizer();
		}
		
		return iceCoreFeatureCustomizer;
	}

	public static IceCoreExtensionCustomizer getIceCoreExtensionCustomizer() {
		if (iceCoreExtensionCustomizer == null) {
			iceCoreExtensionCustomizer = new IceCoreExtensionCustomizer();
		}
		
		return iceCoreExtensionCustomizer;
	}

	public static IceCatalogCustomizer getIceCatalogCustomizer() {
		if (iceCatalogCustomizer == null) {
			iceCatalogCustomizer = new IceCatalogCustomizer();
		}
		
		return iceCatalogCustomizer;
	}

	/**
	 * The instantiators follow the same create-on-first-call pattern as the customizers.
	 */
	public static IceClassInstantiator getIceClassInstantiator() {
		if (iceClassInstantiator == null) {
			iceClassInstantiator = new IceClassInstantiator();
		}
		return iceClassInstantiator;
	}


	public static IceAspectInstantiator getIceAspectInstantiator() {
		if (iceAspectInstantiator == null) {
			iceAspectInstantiator = new IceAspectInstantiator();
		}
		return iceAspectInstantiator;
	}

	
	public static IceAspectExpectedInterfaceInstantiator getIceAspectExpectedInterfaceInstantiator() {
		if (iceAspectExpectedInterfaceInstantiator == null) {
			iceAspectExpectedInterfaceInstantiator = new IceAspectExpectedInterfaceInstantiator();
		}
		return iceAspectExpectedInterfaceInstantiator;
	}

	
	/**
	 * Does nothing if getInstance() has already created the singleton, so plugins are activated
	 * only when init is the first call to create it.
	 */
	public static void init() {
		if (pluginManager == null) {
			pluginManager = getInstance();
			pluginManager.activatePlugins();
		}
		
	}

	/**
	 * Returns a new list, so callers can change it without touching the loader's set; the
	 * resources themselves are shared.
	 */
	public List<PluginResource> getValidPluginResources() {
		List<PluginResource> plugins = new ArrayList<PluginResource>();
		if (pluginLoader != null) {
			plugins.addAll(pluginLoader.getValidResources());
		}
		return plugins;
	}

	public static ProductPaletteCustomizer getProductPaletteCustomizer() {
		if (productPaletteCustomizer == null) {
			productPaletteCustomizer = new ProductPaletteCustomizer();
		}
		
		return productPaletteCustomizer;
	}

	public static IceKeyAlikeCustomizer getKeyAlikeCustomizer() {
		if (iceKeyAlikeCustomizer == null) {
			iceKeyAlikeCustomizer = new IceKeyAlikeCustomizer();
		}
		
		return iceKeyAlikeCustomizer;
	}
	
	public static ICEcycleCustomizer getICEcycleCustomizer() {
		if (iceCycleCustomizer == null) {
			iceCycleCustomizer = new ICEcycleCustomizer();
		}
		
		return iceCycleCustomizer;
	}
	
	public static DatabaseCustomizer getDatabaseCustomizer() {
		if (iceDatabaseCustomizer == null) {
			iceDatabaseCustomizer = new DatabaseCustomizer();
		}
		
		return iceDatabaseCustomizer;
	}

	public static BaseProfileTypeCustomizer getBaseProfileTypeCustomizer() {
		if (baseProfileTypeCustomizer == null) {
			baseProfileTypeCustomizer = new BaseProfileTypeCustomizer();
		}
		
		return baseProfileTypeCustomizer;	}

	public static Main3dViewCustomizer getMain3dViewCustomizer() {
		if (main3dViewCustomizer == null) {
			main3dViewCustomizer = new Main3dViewCustomizer();
		}
		
		return main3dViewCustomizer;	
	}

	public static InitWorldCustomizer getInitWorldCustomizer() {
		if (initWorldCustomizer == null) {
			initWorldCustomizer = new InitWorldCustomizer();
		}
		
		return initWorldCustomizer;	
	}
	
	public void postInit() {
		invokeAnnotatedMethod(IcePluginPostInit.class);
	}


	/**
	 * Maps the application name to the current version for each version adapter whose name matches
	 * a valid resource. Valid resources are used, not just active plugins, and a later adapter
	 * with the same name overwrites an earlier one.
	 */
	public HashMap<String, Version> getAllLoadedPlugins() {
		HashMap<String, Version> ret = new HashMap<String, Version>();
		
		for (IceVersionAdapter iceVersionAdapter: getIceBoxMainPanelCustomizer().getIceVersionAdapters()) {
			for (PluginResource plugin : getInstance().getValidPluginResources()) {
				if (plugin.getName().equals(iceVersionAdapter.getApplicationName())) {
					ret.put(iceVersionAdapter.getApplicationName(), iceVersionAdapter.getCurrentVersion());
				}
			}
		}
		
		return ret;
	}

	/**
	 * The first adapter whose application name matches wins; with no match the given name is
	 * returned unchanged.
	 */
	public String getPluginDisplayNameByApplicationName(String appName) {
		for (IceVersionAdapter iceVersionAdapter: getIceBoxMainPanelCustomizer().getIceVersionAdapters()) {
			if (iceVersionAdapter.getApplicationName().equals(appName)) {
				return iceVersionAdapter.getDisplayName();
			}
		}
		
		return appName;
	}

	/**
	 * Collects names rather than resources, because activatePlugins removes entries by plugin name
	 * as each core plugin loads.
	 */
	private List<String> getCoreLayerNames(List<PluginResource> pluginResources) {
		List<String> coreLayerPlugins = new ArrayList<String>();
		for (PluginResource pluginResource: pluginResources) {
			if (pluginResource.isCoreLayer()) {
				coreLayerPlugins.add(pluginResource.getName());
			}
		}
		return coreLayerPlugins;
	}

	public static SaveTypicalCustomizer getSaveTypicalCustomizer() {
		if (saveTypicalCustomizer == null) {
			saveTypicalCustomizer = new SaveTypicalCustomizer();
		}
		
		return saveTypicalCustomizer;	
	}
	public static PluginLoaderCustomizer getPluginLoaderCustomizer() {
		if (pluginLoaderCustomizer == null) {
			pluginLoaderCustomizer = new PluginLoaderCustomizer();
		}
		
		return pluginLoaderCustomizer;
	}

	/**
	 * Lazily built per instance, like the static getters but reached through getInstance().
	 */
	public KingMakerCustomizer getKingMakerCustomizer() {
		if (kingMakerCustomizer == null) {
			kingMakerCustomizer = new KingMakerCustomizer();
		}
		return kingMakerCustomizer;
	}

	/**
	 * Runs every method annotated IcePluginPostLoadData on each active plugin.
	 */
	public void postLoadData() {
		invokeAnnotatedMethod(IcePluginPostLoadData.class);
	}

	public void postIceStarted() {
		invokeAnnotatedMethod(IcePluginPostIceStarted.class);
	}


	/**
	 * For every active plugin, invokes each declared method carrying the annotation, with no
	 * arguments. A failure is logged and does not stop the other methods or plugins. The order
	 * follows the iteration of the container's map.
	 */
	private void invokeAnnotatedMethod(Class<? extends Annotation> annotationClass) {
		
		String annStr = annotationClass.getSimpleName();
		
		// Only shortens the log label, e.g. IcePluginPostInit becomes "PostInit"; the annotation
		// lookup still uses the full class.
		if(annStr.startsWith("IcePlugin")) {
			annStr = annStr.substring("IcePlugin".length());
		}
		
		if (pluginContainer != null) {
			for (ActiveIcePlugin activePlugin: pluginContainer.getActivePlugins().values()) {
				
				for (Method m : activePlugin.getPlugin().getClass().getDeclaredMethods()) {
					if (m.isAnnotationPresent(annotationClass)) {
						m.setAccessible(true);
						try {
							m.invoke(activePlugin.getPlugin());
						} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
							LOG.error("Error excuting plugin " + annStr + " " +  activePlugin + ". incorrect @" + annotationClass.getName() + " method specified in plugin class", e);;
						}
					}
				}
			}
		}
	}
	
	public static IceProfileCustomizer getIceProfileCustomizer() {
		if (iceProfileCustomizer == null) {
			iceProfileCustomizer = new IceProfileCustomizer();
		}
		
		return iceProfileCustomizer;	
	}


	/**
	 * Yields an empty list when the container or its map is null.
	 */
	public List<String> getActivePluginNames() {
		List<String> activePlugins = new ArrayList<String>();
		if (pluginContainer != null) {
			Map<String, ActiveIcePlugin> pluginContainerMap = pluginContainer.getActivePlugins();
			if (pluginContainerMap != null) {
				activePlugins.addAll(pluginContainerMap.keySet());
			}
			
		}
		
		return activePlugins;
	}


	public static ReviewBoardCustomizer getReviewBoardCustomizer() {
		if (reviewBoardCustomizer == null) {
			reviewBoardCustomizer = new ReviewBoardCustomizer();
		}
		
		return reviewBoardCustomizer;	
	}


	public static IceCadCustomizer getIceCadCustomizer() {
		if (iceCadCustomizer == null) {
			iceCadCustomizer = new IceCadCustomizer();
		}
		
		return iceCadCustomizer;	
	}
	
	public static IceLibraryCustomizer getIceLibraryCustomizer() {
		if (iceLibraryCustomizer == null) {
			iceLibraryCustomizer = new IceLibraryCustomizer();
		}
		
		return iceLibraryCustomizer;	
	}
	
	/**
	 * Must be called before init, because loadPlugin calls accept on this consumer for each
	 * accepted plugin.
	 */
	public static void setNameSpaceBuilder(Consumer<EnvironmentNameSpace> nameSpaceRegister) {
		
		PluginManager.nameSpaceRegister = nameSpaceRegister;
	}
}
