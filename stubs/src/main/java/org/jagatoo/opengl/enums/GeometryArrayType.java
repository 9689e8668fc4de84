// Stand-in for JagaToo (org.jagatoo.opengl.enums): the primitive kinds of geometry arrays.
package org.jagatoo.opengl.enums;

public enum GeometryArrayType
{
	LINES,
	LINE_STRIP,
	TRIANGLES,
	TRIANGLE_FAN,
	QUADS;
}
