/*
 * Enum constants naming cached data; declaration order fixes their comparison order.
 */
package net.dalmedex.icebox.utilities;

public enum CacheConstants {
    lanmerexSFN,
    materialNames,
    compareNodes,
    buttJoinOverages,
    adjustmentChild,
    trackRange,
    wallGroup,
    zipperInfo,
    revealRanges;
}
