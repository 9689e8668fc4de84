/*
 * Lets a quote ask for an item's current width, depth and height, and which of them to show.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

public interface ScalableQuoteReporter {
   boolean showDepthOnQuote();

   boolean showWidthOnQuote();

   boolean showHeightOnQuote();

   float getCurrentWidth();

   float getCurrentDepth();

   float getCurrentHeight();
}
