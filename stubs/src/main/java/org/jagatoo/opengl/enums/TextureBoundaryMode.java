// Stand-in for JagaToo (org.jagatoo.opengl.enums): texture wrap modes.
package org.jagatoo.opengl.enums;

public enum TextureBoundaryMode
{
	WRAP,
	CLAMP_TO_EDGE;
}
