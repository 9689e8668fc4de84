/*
 * Names five intersection options: a basic one-way option and no-panel one-way to four-way
 * variants, whose values place underscores differently from Basic_OneWayIntersection.
 */
package net.dalmedex.icecore.basemodule.constants;

public interface BaseOptionNameConstants
{
    String BASIC_ONEWAY_INTERSECTION = "Basic_OneWayIntersection";
    String NOPANELS_ONEWAY_INTERSECTION = "NoPanels_OneWay_Intersection";
    String NOPANELS_TWOWAY_INTERSECTION = "NoPanels_TwoWay_Intersection";
    String NOPANELS_THREEWAY_INTERSECTION = "NoPanels_ThreeWay_Intersection";
    String NOPANELS_FOURWAY_INTERSECTION = "NoPanels_FourWay_Intersection";
}
