// Stand-in for JagaToo (org.jagatoo.opengl.enums): the quality of perspective-correct texturing.
package org.jagatoo.opengl.enums;

public enum PerspectiveCorrectionMode
{
	NICEST;
}
