/*
 * Comparator for rows held as Vectors that compares the values at one column index. Empty strings
 * count as null, and nulls sort last in both directions. Other values are compared with compareTo
 * when they are Comparable, and otherwise by their toString text, optionally lower-cased.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.util.Comparator;
import java.util.Vector;

public class ColumnSorter
implements Comparator
{
    int colIndex;
    boolean ascending;
    boolean ignoreCase;

    ColumnSorter(int colIndex, boolean ascending, boolean ignoreCase)
    {
        this.colIndex = colIndex;
        this.ascending = ascending;
        this.ignoreCase = ignoreCase;
    }

    ColumnSorter(int colIndex, boolean ascending)
    {
        // Case-sensitive by default.
        this(colIndex, ascending, false);
    }

    /**
     * For example, ascending with the values "b", "" and "a" gives the order "a", "b", "";
     * descending gives "b", "a", "".
     */
    public int compare(Object a, Object b)
    {
        Vector v1 = (Vector)a;
        Vector v2 = (Vector)b;
        Object o1 = v1.get(colIndex);
        Object o2 = v2.get(colIndex);

        if ((o1 instanceof String) && (((String)o1).length() == 0))
        {
            o1 = null;
        }
        if ((o2 instanceof String) && (((String)o2).length() == 0))
        {
            o2 = null;
        }

        if ((o1 == null) && (o2 == null))
        {
            return 0;
        }
        else if (o1 == null)
        {
            return 1;
        }
        else if (o2 == null)
        {
            return -1;
        }
        else if (o1 instanceof Comparable)
        {
            // ignoreCase is applied only in the toString branch, so String values, which are
            // Comparable, are always compared case-sensitively.
            if (ascending)
            {
                return ((Comparable)o1).compareTo(o2);
            }
            else
            {
                return ((Comparable)o2).compareTo(o1);
            }
        }
        else
        {
            String s1 = o1.toString();
            String s2 = o2.toString();
            if (ignoreCase)
            {
                s1 = s1.toLowerCase();
                s2 = s2.toLowerCase();
            }
            if (ascending)
            {
                return s1.compareTo(s2);
            }
            else
            {
                return s2.compareTo(s1);
            }
        }
    }
}
