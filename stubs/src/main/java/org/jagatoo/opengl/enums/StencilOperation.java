// Stand-in for JagaToo (org.jagatoo.opengl.enums): stencil buffer operations.
package org.jagatoo.opengl.enums;

public enum StencilOperation
{
	KEEP,
	REPLACE;
}
