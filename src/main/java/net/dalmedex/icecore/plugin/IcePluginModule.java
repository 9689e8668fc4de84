/*
 * Exposes the customizer objects held by PluginManager's static getters to Guice, so classes can
 * receive them through @Inject instead of calling PluginManager directly. Every binding comes from
 * a @Provides method and is keyed by its return type, not by the method name, and configure()
 * binds nothing itself. No provider method has a scope annotation, so Guice calls the matching
 * PluginManager getter on each injection and hands out whatever it returns at that moment.
 */
package net.dalmedex.icecore.plugin;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.dalmedex.icebox.icecore.libraries.system.load.IceLibraryCustomizer;
import com.dalmedex.icecycle.plugin.ICEcycleCustomizer;

import net.dalmedex.icecore.plugin.module.AttributesCustomizer;
import net.dalmedex.icecore.plugin.module.BaseProfileTypeCustomizer;
import net.dalmedex.icecore.plugin.module.DatabaseCustomizer;
import net.dalmedex.icecore.plugin.module.Ice2DToolBarButtonCustomizer;
import net.dalmedex.icecore.plugin.module.Ice3DBottomToolBarButtonCustomizer;
import net.dalmedex.icecore.plugin.module.Ice3DToolBarButtonCustomizer;
import net.dalmedex.icecore.plugin.module.IceBoxMainPanelCustomizer;
import net.dalmedex.icecore.plugin.module.IceCadCustomizer;
import net.dalmedex.icecore.plugin.module.IceCadRibbonCustomizer;
import net.dalmedex.icecore.plugin.module.IceCatalogCustomizer;
import net.dalmedex.icecore.plugin.module.IceCoreExtensionCustomizer;
import net.dalmedex.icecore.plugin.module.IceCoreFeatureCustomizer;
import net.dalmedex.icecore.plugin.module.IceKeyAlikeCustomizer;
import net.dalmedex.icecore.plugin.module.IceProfileCustomizer;
import net.dalmedex.icecore.plugin.module.InitWorldCustomizer;
import net.dalmedex.icecore.plugin.module.Main3dViewCustomizer;
import net.dalmedex.icecore.plugin.module.MaterialCustomizer;
import net.dalmedex.icecore.plugin.module.Menus3dCustomizer;
import net.dalmedex.icecore.plugin.module.MenusActivationCustomizer;
import net.dalmedex.icecore.plugin.module.MenusCustomizer;
import net.dalmedex.icecore.plugin.module.PartnerPointsCustomizer;
import net.dalmedex.icecore.plugin.module.PluginLoaderCustomizer;
import net.dalmedex.icecore.plugin.module.ProductPaletteCustomizer;
import net.dalmedex.icecore.plugin.module.ReviewBoardCustomizer;
import net.dalmedex.icecore.plugin.module.SaveTypicalCustomizer;
import net.dalmedex.icecore.plugin.module.SolutionCustomizer;
import net.dalmedex.icecore.plugin.module.TraitUpgraderCustomizer;

import org.apache.log4j.Logger;

/**
 * This module provides access to plugin customizer objects. This way they can
 * be @Inject ed using guice.
 * 
 */
public class IcePluginModule extends AbstractModule {

	private static final Logger LOG = Logger.getLogger(IcePluginModule.class);

	@Override
	protected void configure() {
		LOG.info("IcePluginModule configured");
	}

	/**
	 * Because bindings are keyed by type, adding a second provider for a type already listed here
	 * makes injector creation fail with a duplicate binding error.
	 */
	@Provides
	IceBoxMainPanelCustomizer provideIceBoxMainPanelCustomiser() {
		return PluginManager.getIceBoxMainPanelCustomizer();
	}

	@Provides
	MenusCustomizer provideIceMenusCustomiser() {
		return PluginManager.getMenusCustomizer();
	}

	@Provides
	Menus3dCustomizer provideIceMenus3dCustomiser() {
		return PluginManager.getMenus3dCustomizer();
	}

	@Provides
	Ice2DToolBarButtonCustomizer provideIce2DToolBarButtonCustomizer() {
		return PluginManager.getIce2DToolBarButtonCustomizer();
	}

	@Provides
	Ice3DBottomToolBarButtonCustomizer provideIce3DBottomToolBarButtonCustomizer() {
		return PluginManager.getIce3DBottomToolBarButtonCustomizer();
	}

	@Provides
	Ice3DToolBarButtonCustomizer provideIce3DToolBarButtonCustomizer() {
		return PluginManager.getIce3DToolBarButtonCustomizer();
	}

	@Provides
	IceCoreFeatureCustomizer provideIceCoreFeatureCustomizer() {
		return PluginManager.getIceCoreFeatureCustomizer();
	}

	@Provides
	IceCatalogCustomizer provideIceCatalogCustomizer() {
		return PluginManager.getIceCatalogCustomizer();
	}

	@Provides
	ProductPaletteCustomizer provideIceProductPaletteCustomizer() {
		return PluginManager.getProductPaletteCustomizer();
	}

	@Provides
	IceKeyAlikeCustomizer provideIceKeyAlikeCustomiser() {
		return PluginManager.getKeyAlikeCustomizer();
	}

	@Provides
	ICEcycleCustomizer provideICEcycleCustomiser() {
		return PluginManager.getICEcycleCustomizer();
	}

	@Provides
	SolutionCustomizer provideSolutionCustomiser() {
		return PluginManager.getSolutionCustomizer();
	}

	@Provides
	DatabaseCustomizer provideDatabaseCustomizer() {
		return PluginManager.getDatabaseCustomizer();
	}

	/**
	 * This provider is named providerBaseProfileTypeCustomizer, but only the return type matters
	 * to Guice, so renaming it changes nothing for injection.
	 */
	@Provides
	BaseProfileTypeCustomizer providerBaseProfileTypeCustomizer() {
		return PluginManager.getBaseProfileTypeCustomizer();
	}

	@Provides
	InitWorldCustomizer providerInitWorldCustomizer() {
		return PluginManager.getInitWorldCustomizer();
	}

	@Provides
	AttributesCustomizer provideAttributesCustomizer() {
		return PluginManager.getAttributesCustomizer();
	}

	@Provides
	MaterialCustomizer provideMaterialCustomizer() {
		return PluginManager.getMaterialCustomizer();
	}

	@Provides
	TraitUpgraderCustomizer provideTraitUpgraderCustomizer() {
		return PluginManager.getTraitUpgraderCustomizer();
	}

	@Provides
	PartnerPointsCustomizer providePartnerPointsCustomizer() {
		return PluginManager.getPartnerPointsCustomizer();
	}

	@Provides
	IceCoreExtensionCustomizer provideIceCoreExtensionCustomizer() {
		return PluginManager.getIceCoreExtensionCustomizer();
	}

	@Provides
	MenusActivationCustomizer provideMenusActivationCustomizer() {
		return PluginManager.getMenusActivationCustomizer();
	}

	@Provides
	Main3dViewCustomizer provideMain3dViewCustomizer() {
		return PluginManager.getMain3dViewCustomizer();
	}

	@Provides
	IceCadRibbonCustomizer getIceCadRibbonCustomizer() {
		return PluginManager.getIceCadRibbonCustomizer();
	}

	@Provides
	SaveTypicalCustomizer provideSaveTypicalCustomizer() {
		return PluginManager.getSaveTypicalCustomizer();
	}

	@Provides
	PluginLoaderCustomizer providePluginLoaderCustomizer() {
		return PluginManager.getPluginLoaderCustomizer();
	}

	@Provides
	IceProfileCustomizer provideIceProfileCustomizer() {
		return PluginManager.getIceProfileCustomizer();
	}

	/**
	 * Like every provider here, this one is unscoped. A class that keeps the injected reference
	 * keeps the object returned at injection time, even if PluginManager returns a different one
	 * later.
	 */
	@Provides
	ReviewBoardCustomizer provideReviewBoardCustomizer() {
		return PluginManager.getReviewBoardCustomizer();
	}

	@Provides
	IceCadCustomizer provideIceCadCustomizer() {
		return PluginManager.getIceCadCustomizer();
	}
	
	/**
	 * IceLibraryCustomizer comes from a different package than the module's other customizers. It
	 * is still bound the same way and uses the same per-injection lookup.
	 */
	@Provides
	IceLibraryCustomizer provideIceLibraryCustomizer() {
		return PluginManager.getIceLibraryCustomizer();
	}

}
