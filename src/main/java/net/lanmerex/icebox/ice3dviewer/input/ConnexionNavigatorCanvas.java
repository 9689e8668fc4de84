/*
 * Contract a canvas fulfils so the navigator thread can choose it as its target and ask its
 * navigation mode. The thread then pushes translation and rotation steps, and finally prepares and
 * schedules move or rotate events, in that order.
 */
package net.lanmerex.icebox.ice3dviewer.input;

public interface ConnexionNavigatorCanvas
{

	public abstract boolean isCanvasActive();

	public abstract boolean inWalkingState();

	public abstract boolean inTopViewState();

	public abstract void setTranslationSteps( float translationX, float translationY, float translationZ );

	public abstract void setRotationSteps( float rotationX, float rotationY );

	public abstract void prepareMoveEvent();

	public abstract void prepareRotateEvent();

	public abstract void scheduleMoveEvent();

	public abstract void scheduleRotateEvent();

}
