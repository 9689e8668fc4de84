// Stand-in for the gvSIG DWG library (com.iver.cit.jdwglib). A point object.
package com.iver.cit.jdwglib.dwg.objects;

import com.iver.cit.jdwglib.dwg.DwgObject;

public class DwgPoint extends DwgObject
{
}
