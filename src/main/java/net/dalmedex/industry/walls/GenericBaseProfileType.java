/*
 * Base profile option offering its gap, availability, attribute, indicator and quote strings,
 * adding drill heights to a shared set, and comparing or mixing with other profile types.
 */
package net.dalmedex.industry.walls;

import java.util.Set;

public interface GenericBaseProfileType
{
	public void addDrillHeight(Set<Float> drillHeights);
	public float getGap();
	public boolean isAvailable();
	public String getAttributeValue();
	public String getReflectiveAttributeValue();
	public String getIndicatorValue();
	public String getQuoteNote();
	public boolean matches(GenericBaseProfileType otherType);
	public boolean isWallProfile();
	public boolean isMixedProfileType(GenericBaseProfileType otherType);
}
