/*
 * Marker interface with no members; PowerIntentUtilities tests entities against it with
 * instanceof.
 */
package net.dalmedex.industry.electrical;

public interface PowerIntentHostable {

}
