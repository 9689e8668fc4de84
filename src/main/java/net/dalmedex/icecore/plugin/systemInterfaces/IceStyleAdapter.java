/*
 * Two hooks: one maps a stamp class name to a StyleType, the other builds a Stamp from that type,
 * a legacy flag, a style file and a Document.
 */
package net.dalmedex.icecore.plugin.systemInterfaces;

import java.io.File;

import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.brokers.stamps.StyleType;
import net.dalmedex.icebox.utilities.Document;

/**
 * Information for styles + load
 */
public interface IceStyleAdapter {

  public StyleType getStyleClassName(String stampClassName);
  public abstract Stamp loadStyle(StyleType styleType, boolean isLegacyStyle, File styleFile, Document solDoc);
}
