// Stand-in for JagaToo (org.jagatoo.opengl.enums): depth, alpha and stencil test functions.
package org.jagatoo.opengl.enums;

public enum TestFunction
{
	ALWAYS,
	NEVER,
	EQUAL,
	NOT_EQUAL,
	LESS,
	LESS_OR_EQUAL,
	GREATER,
	GREATER_OR_EQUAL;
}
