// Stand-in for JagaToo (org.jagatoo.opengl.enums): depth, alpha and stencil test functions.
package org.jagatoo.opengl.enums;

public enum TestFunction
{
	ALWAYS,
	LESS_OR_EQUAL;
}
