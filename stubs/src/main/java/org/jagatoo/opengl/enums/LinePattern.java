// Stand-in for JagaToo (org.jagatoo.opengl.enums): line stipple patterns.
package org.jagatoo.opengl.enums;

public enum LinePattern
{
	SOLID,
	DASHED,
	DASHED_DOTTED;
}
