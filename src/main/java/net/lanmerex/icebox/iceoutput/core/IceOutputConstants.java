/*
 * Holds the DXF group codes and keyword lines that the output nodes concatenate into entity text.
 * Every value ends with a newline, so each append forms one complete DXF line.
 */
package net.lanmerex.icebox.iceoutput.core;

// Newline-terminated DXF group codes and values
public class IceOutputConstants
{

    /**
     * Appended after a variable value, such as a coordinate or a layer name, to end its line.
     */
    public static final String N_ = "\n";
    public static final String N_0 = "0\n";
    /**
     * Written as a literal zero coordinate, for example the base point of a POLYLINE header and
     * the z of each vertex.
     */
    public static final String N_0_0 = "0.0\n";
    public static final String N_1 = "1\n";
    public static final String N_2 = "2\n";
    public static final String N_6 = "6\n";
    public static final String N_8 = "8\n";
    public static final String N_10 = "10\n";
    public static final String N_11 = "11\n";
    public static final String N_12 = "12\n";
    public static final String N_13 = "13\n";
    public static final String N_20 = "20\n";
    public static final String N_21 = "21\n";
    public static final String N_22 = "22\n";
    public static final String N_23 = "23\n";
    public static final String N_30 = "30\n";
    public static final String N_31 = "31\n";
    public static final String N_32 = "32\n";
    public static final String N_33 = "33\n";
    public static final String N_40 = "40\n";
    public static final String N_50 = "50\n";
    public static final String N_51 = "51\n";
    public static final String N_60 = "60\n";
    public static final String N_62 = "62\n";
    /**
     * Group 66 followed by 1 marks that VERTEX entities follow a POLYLINE, with SEQEND closing the
     * sequence.
     */
    public static final String N_66 = "66\n";
    public static final String N_70 = "70\n";
    public static final String N_72 = "72\n";
    public static final String N_73 = "73\n";
    /**
     * Group 100 introduces a subclass marker such as AcDbCircle.
     */
    public static final String N_100 = "100\n";
    public static final String N_POLYLINE = "POLYLINE\n";
    public static final String N_VERTEX = "VERTEX\n";
    public static final String N_SEQEND = "SEQEND\n";
    public static final String N_TEXT = "TEXT\n";
    public static final String N_LINE = "LINE\n";
    public static final String N_CIRCLE = "CIRCLE\n";
    public static final String N_LAYER = "LAYER\n";
    public static final String N_CONTINUOUS = "CONTINUOUS\n";
    public static final String N_ARC = "ARC\n";
    public static final String N_SOLID = "SOLID\n";
    public static final String N_AC_DB_CIRCLE = "AcDbCircle\n";
    public static final String N_AC_DB_ENTITY = "AcDbEntity\n";
    public static final String N_AC_DB_LINE = "AcDbLine\n";

}
