/*
 * Holds the file-name suffixes, each with its leading dot, for style and typical files and their
 * icons, library files, and XML, DWG and SVG files.
 */
package net.dalmedex.icebox.palette.constants;

public final class IceBoxFileExtensions 
{
    public final static String ICE_STYLE_FILE_EXTENSION = ".isf";
    public final static String ICE_STYLE_ICON_FILE_EXTENSION = ".png";
    public final static String ICE_TYPICAL_FILE_EXTENSION = ".ite";
    public final static String ICE_TYPICAL_ICON_FILE_EXTENSION = ".jpg";
    public final static String XML_FILE_EXTENSION = ".xml";
    public final static String DWG_FILE_EXTENSION = ".dwg";
    public final static String SVG_FILE_EXTENSION = ".svg";
    public final static String ICE_LIBRARY_FILE_EXTENSION = ".ilb";
}
