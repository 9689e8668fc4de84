// Stand-in for the apstex IFC toolbox's copy of vecmath (com.apstex.javax.vecmath.Color3f).
// The served vecmath's Color3f does the work.
package com.apstex.javax.vecmath;

public class Color3f extends javax.vecmath.Color3f
{
	private static final long serialVersionUID = 1L;
}
