package net.dalmedex;

import java.awt.Component;

import net.dalmedex.finalrender.FinalRenderPipe;
import net.dalmedex.finalrender.FinalRenderTest;

/**
 * The scene side of the final renderer (IceRender): what a traversal of the scene for the
 * renderer is doing.
 */
public interface IceRenderClientInterface
{
	public enum IceRenderTraverseGeometryMode
	{
		/** Counting the shapes. */
		COUNT,
		/** Counting the lights. */
		COUNT_LIGHTS,
		/** Sending the lights. */
		LIGHTS,
		/** Measuring the scene. */
		CALC_EXTENTS,
		/** Sending the shapes. */
		TRANSLATE_SCENE,
		/** Baking light maps. */
		BAKE,
		/** Preparing ambient occlusion. */
		AO_INIT,
		/** Applying ambient occlusion results. */
		AO_PUSH
	}

	/** The component the 3D view draws in. */
	public Component get3dComponent();

	/** Walks the scene for one pass of the final render, sending what the pass needs down the pipe. */
	public void traverseGeometry(FinalRenderTest test, FinalRenderPipe pipe, int frameNumber, IceRenderTraverseGeometryMode mode, float smoothAngle);
}
