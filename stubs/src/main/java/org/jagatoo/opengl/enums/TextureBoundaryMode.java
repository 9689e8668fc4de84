// Stand-in for JagaToo (org.jagatoo.opengl.enums): texture wrap modes.
package org.jagatoo.opengl.enums;

public enum TextureBoundaryMode
{
	WRAP,
	CLAMP,
	CLAMP_TO_EDGE,
	CLAMP_TO_BORDER;
}
