/*
 * Type filter that accepts objects implementing StyleInterface and casts them to it. The cast in
 * get fails unless matches was true for the same object.
 */
package net.dalmedex.industry.walls;

import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.utilities.TypeFilter;

public class StyleInterfaceFilter implements TypeFilter<StyleInterface> {
	public StyleInterface get(Object obj) {
		return (StyleInterface)obj;
	}
	public boolean matches(Object obj) {
		return (obj instanceof StyleInterface);
	}
}
