package net.lanmerex.icelib.main;

import net.lanmerex.icelib.report.compare.CompareNodeUtilities;
import net.lanmerex.icelib.report.compare.NearestDivisorValueMetricOutputProcessor;
import net.lanmerex.icelib.report.compare.ValueProcessMatchEntityOnlyRule;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCompareNodeAdapter;

public class InitWorldUtilities {

  /**
   * Actions carried out after the world has been initialized.
   */
  public static void postInitWorld() {
    // Once any rule exists, later calls register nothing, so the default and plugin rules are
    // added only once.
    if (!CompareNodeUtilities.hasRules()) { // don't init value rules to compare if its initialized already ...
      initializeCompareNodeValueProcessRules();
    }
  }

  /**
   * Actions carried out after the world has been initialized, specific to the main {@link Solution}
   */
  public static void postInitWorldMainSolution() {
    // Plugin loading runs only for the main Solution, not in postInitWorld.
    initializeDefaultKingMakerPlugins();
  }

  /**
   * Loads the default KingMaker Plugins
   */
  private static void initializeDefaultKingMakerPlugins() {
    final PluginManager pluginManager = PluginManager.getInstance();
    pluginManager.getKingMakerCustomizer().loadDefaultCustomQuoteAdapters(pluginManager);
  }

  /**
   * Initializes the compare node value process rules.
   */
  private static void initializeCompareNodeValueProcessRules() {
    // Glass thickness values of material areas go through a nearest divisor processor
    CompareNodeUtilities.addValueProcessDefaultRuleByKey(
        "glassThickness",
        new ValueProcessMatchEntityOnlyRule(MaterialAreaEntity.class,
                new NearestDivisorValueMetricOutputProcessor(10)));
    //Add value process rules from plugins
    initializeCompareNodeValueProcessRulesFromPlugins();
  }

  /**
   * Initialize the compare node value process rules from plugged in plugins.
   */
  private static void initializeCompareNodeValueProcessRulesFromPlugins() {
    // Runs after the built-in glass thickness rule; each adapter from the init-world customizer
    // registers its own rules.
    for (IceCompareNodeAdapter adapter : PluginManager.getInitWorldCustomizer().getCompareNodeAdapters()) {
      adapter.registerCompareNodeValueProcessingRules();
    }
  }
}
