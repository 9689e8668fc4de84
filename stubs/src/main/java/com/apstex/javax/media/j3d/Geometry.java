// Stand-in for the apstex IFC toolbox's copy of Java 3D (com.apstex.javax.media.j3d).
// Geometry of a shape.
package com.apstex.javax.media.j3d;

public class Geometry
{
}
