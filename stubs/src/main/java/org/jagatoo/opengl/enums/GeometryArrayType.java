// Stand-in for JagaToo (org.jagatoo.opengl.enums): the primitive kinds of geometry arrays.
package org.jagatoo.opengl.enums;

public enum GeometryArrayType
{
	POINTS,
	LINES,
	LINE_STRIP,
	TRIANGLES,
	TRIANGLE_STRIP,
	TRIANGLE_FAN,
	QUADS;
}
