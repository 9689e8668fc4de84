/*
 * Empty base for item filters; concrete subclasses must implement every LibraryItemFilter method.
 */
package com.dalmedex.icebox.icecore.libraries;

import com.dalmedex.icebox.icecore.libraries.system.LibraryItemFilter;

public abstract class AbstractLibraryItemFilter implements LibraryItemFilter
{
}
