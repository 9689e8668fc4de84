/*
 * Declares what a panel exposes: its elevation, a standoff-pattern flag, a parent line entity,
 * attribute lookup by key and per-line attribute setting.
 */
package net.lanmerex.icelib.generic;

import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.industry.walls.sheetgoods.GenericILine;

public interface GenericPanel {

    public ElevationEntity getElevation();

    public boolean requiresStandoffPattern();

    public TransformableEntity getParentILine();

    public void setAttributeForLine(GenericILine genericiline, Attribute attribute);

    public Attribute getAttributeObject(String key);
}
