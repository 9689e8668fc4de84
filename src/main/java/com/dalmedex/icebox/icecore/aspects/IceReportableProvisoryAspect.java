/*
 * Declares reporting hooks: adding and removing bucket references under a report root, building
 * compare trees for a Reportable class, and per-type switches for ignoring children, always
 * comparing children or skipping the node in compare trees. A quote intent string is also exposed.
 */
package com.dalmedex.icebox.icecore.aspects;

import net.lanmerex.icelib.report.ReportLevelGetter;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.compare.CompareNode;

public interface IceReportableProvisoryAspect extends IceAspect {

  void addBucketReference(ReportRootInterface parentRoot, ReportNode bucketItem);

  CompareNode getCompareTree(Class< Reportable > Class, ReportLevelGetter reportLevelGetter);

  /**
   * Takes an explicit int level besides the getter, whereas getCompareTree takes only the getter,
   * and getReportLevel derives an int from that same getter.
   */
  CompareNode generateCompareTree(Class< Reportable > reportRootClass, int level,
    ReportLevelGetter reportLevelGetter);

  int getReportLevel(ReportLevelGetter reportLevelGetter);

  void removeBucketReference(ReportRootInterface parent);

  boolean shouldIgnoreChildren(Class< Reportable > type);

  boolean shouldAlwaysCompareChildren(Class< Reportable > type);

  boolean shouldIgnoreForCompareTree(Class< Reportable > type);

  String getQuoteIntent();

}
