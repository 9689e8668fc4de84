/*
 * Type filter for PlotImagable objects: matches tests the type, and get casts without checking.
 */
package com.dalmedex.icebox.PlotImage;

import net.lanmerex.utilities.TypeFilter;

public class PlotImagableFilter implements TypeFilter< PlotImagable > {
    @Override
    public boolean matches(Object o) {
        return o instanceof PlotImagable;
    }

    @Override
    public PlotImagable get(Object o) {
        return ( PlotImagable ) o;
    }
}
