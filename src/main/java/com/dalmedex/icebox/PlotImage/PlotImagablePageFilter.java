/*
 * Type filter for PlotImagablePage objects: matches tests the type, and get casts without checking
 * it first.
 */
package com.dalmedex.icebox.PlotImage;

import net.lanmerex.utilities.TypeFilter;

public class PlotImagablePageFilter implements TypeFilter<PlotImagablePage> {
    @Override
    public boolean matches(Object o) {
        return o instanceof PlotImagablePage;
    }

    @Override
    public PlotImagablePage get(Object o) {
        return (PlotImagablePage) o;
    }
}
