/*
 * Exposes a DXF entity as a simple-plan-line host by passing selected-line queries to the entity
 * given at construction, and always reports itself enabled.
 */
package net.lanmerex.icelib.main.DXFUtilities;

import com.dalmedex.icebox.icecore.aspects.IceAspect;

import java.util.List;

import net.lanmerex.icelib.main.commandmodules.BasicSimplePlanLineHostAspect;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;

public class DXFEntitySimplePlanLineHostAspect extends BasicSimplePlanLineHostAspect implements IceAspect{
	private DXFEntity ent;
	public DXFEntitySimplePlanLineHostAspect( DXFEntity ent ){
		this.ent = ent;
	}
	@Override
	public List<? extends SimplePlanLine> getSelectedLines(){
		return ent.getSelectedLines();
	}
	@Override
	public boolean isEnabled(){
		return true;
	}
}
