// Stand-in for JagaToo (org.jagatoo.opengl.enums): how polygons are drawn.
package org.jagatoo.opengl.enums;

public enum DrawMode
{
	LINE,
	FILL;
}
