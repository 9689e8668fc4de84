/*
 * Type filter that matches any AbstractILine, subclasses included; get only casts, so call it
 * after matches returns true.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.utilities.TypeFilter;

public class AbstractILineFilter implements TypeFilter<AbstractILine> {

    @Override
    public boolean matches(Object candidate) {
        return candidate instanceof AbstractILine;
    }

    @Override
    public AbstractILine get(Object candidate) {
        return (AbstractILine)candidate;
    }
}
