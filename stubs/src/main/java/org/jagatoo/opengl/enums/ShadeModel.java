// Stand-in for JagaToo (org.jagatoo.opengl.enums): shading models.
package org.jagatoo.opengl.enums;

public enum ShadeModel
{
	FASTEST,
	NICEST,
	FLAT;
}
