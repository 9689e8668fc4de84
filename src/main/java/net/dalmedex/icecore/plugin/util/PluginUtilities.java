/*
 * Looks up reports in a Solution by the report IDs that each IceCoreExtensionAdapter known to
 * PluginManager supplies. The shipping lookup gathers every matching report, visiting adapters by
 * descending shipping report ID. The finish, glass and glass order exception lookups each return
 * the first report found, or null when no adapter's ID matches.
 */
package net.dalmedex.icecore.plugin.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.Report;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;

/**
 * Static accessors for plugin system. Some convenience methods like this require information that is
 * spread over multiple plugins.
 */
public class PluginUtilities {

  /**
   * Get the shipping reports, sorted by descending shipping report ID
   * 
   * @param highlightedSolution
   */
  public static Collection<Report> getShippingReports(final Solution highlightedSolution) {
    Collection<Report> reports = new ArrayList();
    Set<IceCoreExtensionAdapter> iceCoreExtensionAdapters = PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters();
    // The adapters come as a Set, so they are copied into a List to be sorted.
    List<IceCoreExtensionAdapter> sortedList = new ArrayList(iceCoreExtensionAdapters);
    Collections.sort(sortedList, new Comparator<IceCoreExtensionAdapter>() {

      @Override
      public int compare(IceCoreExtensionAdapter o1, IceCoreExtensionAdapter o2) {
        // Subtracting o1's ID from o2's sorts larger IDs first: for IDs 3 and 7, compare returns 7
        // - 3 = 4, so the adapter with ID 7 precedes the one with ID 3.
        return o2.getShippingReportIDForTags() - o1.getShippingReportIDForTags();
      }
    });
    for (IceCoreExtensionAdapter iceCoreExtensionAdapter : sortedList) {
      Report report = highlightedSolution.getReport(iceCoreExtensionAdapter.getShippingReportIDForTags());
      // IDs with no report in this solution are skipped, so the result can be empty.
      if (report != null) {
        reports.add(report);
      }
    }
    return reports;
  }


  public static Report getFirstFinishReport(final Solution highlightedSolution) {
    Report report = null;
    Set<IceCoreExtensionAdapter> iceCoreExtensionAdapters = PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters();
    // The Set's iteration order decides which adapter's report wins when more than one matches.
    for (IceCoreExtensionAdapter iceCoreExtensionAdapter : iceCoreExtensionAdapters) {
      report = highlightedSolution.getReport(iceCoreExtensionAdapter.getFinishReportIDForTags());
      if (report != null) {
        break;
      }
    }
    // Still null when there are no adapters or none of their IDs matched.
    return report;
  }


  public static Report getFirstGlassReport(final Solution highlightedSolution) {
    Report report = null;
    Set<IceCoreExtensionAdapter> iceCoreExtensionAdapters = PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters();
    for (IceCoreExtensionAdapter iceCoreExtensionAdapter : iceCoreExtensionAdapters) {
      report = highlightedSolution.getReport(iceCoreExtensionAdapter.getGlassReportIDForTags());
      if (report != null) {
        break;
      }
    }
    return report;
  }


  public static Report getFirstGlassOrderExceptionReport(final Solution highlightedSolution) {
    Report report = null;
    Set<IceCoreExtensionAdapter> iceCoreExtensionAdapters = PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters();
    for (IceCoreExtensionAdapter iceCoreExtensionAdapter : iceCoreExtensionAdapters) {
      report = highlightedSolution.getReport(iceCoreExtensionAdapter.getGlassOrderExceptionReportIDForTags());
      if (report != null) {
        break;
      }
    }
    return report;
  }
}
