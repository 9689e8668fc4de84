package net.lanmerex.icebox.ice3dviewer;

import javax.vecmath.Vector3f;

import org.xith3d.scenegraph.View;

/**
 * Camera defined by a position and two angles. theta turns in the XZ plane and phi is measured
 * from +Y.
 */
public class Camera3D
{
	//This is the distance to set the target
	//each time arbitrarily along the lookat vector
	public static final float TARGET_DISTANCE = 10f;
	protected Vector3f position = new Vector3f();
	
	protected float theta;
	protected float phi;
	
	/**
	 * phi = pi looks straight down -Y; with theta 0, up works out to +X.
	 */
	public Camera3D()
	{
		this(new Vector3f(0f,0f,0f),0.0f,(float)(Math.PI));
	}
	
	public Camera3D(Vector3f initialFocalPoint, float initialTheta, float initialPhi)
	{
		position = new Vector3f(initialFocalPoint.x,initialFocalPoint.y,initialFocalPoint.z);
		theta = initialTheta;
		phi = initialPhi;
	}
	
	/**
	 * Returns a copy, and setPosition copies too, so callers never share the stored vector.
	 */
	public Vector3f getPosition()
	{
		return new Vector3f(position.x,position.y,position.z);
	}
	
	public void setPosition(Vector3f newPosition)
	{
		position = new Vector3f(newPosition.x,newPosition.y,newPosition.z);
	}
	
	public float getTheta()
	{
		return theta;
	}
	
	public void setTheta(float newTheta)
	{
		this.theta = newTheta;
	}
	
	public float getPhi()
	{
		return phi;
	}
	
	public void setPhi(float newPhi)
	{
		this.phi = newPhi;
	}
	
	public void applyCameraToView(View targetView)
	{
		Vector3f targetVector = new Vector3f();
		
		// Only the direction matters to lookAt, so the target sits at an arbitrary TARGET_DISTANCE
		// along the view direction.
		targetVector.x = (float)(TARGET_DISTANCE * Math.cos(theta) * Math.sin(phi));
		targetVector.z = (float)(TARGET_DISTANCE * Math.sin(theta) * Math.sin(phi));
		targetVector.y = (float)(TARGET_DISTANCE * Math.cos(phi));
		
		
		targetVector.add(position);
		/*The up vector should always be perpendicular to the lookat vector
		 * The lookat vector is found by subtracting the position vector from the target vector */
		
		Vector3f upVector = new Vector3f();
		
		// The same direction formula at phi - pi/2 is perpendicular to the view direction: their
		// dot product is cos(pi/2) = 0.
		upVector.x = (float)(TARGET_DISTANCE * Math.cos(theta) * Math.sin(phi - Math.PI/2.0d));
		upVector.z = (float)(TARGET_DISTANCE * Math.sin(theta) * Math.sin(phi - Math.PI/2.0d));
		upVector.y = (float)(TARGET_DISTANCE * Math.cos(phi - Math.PI/2.0d));
		upVector.normalize();
		
		/* Now that we have the up vector, we can use the lookat tranformation matrix
		 * in order to simplify finding a new viewpoint.*/
		
		targetView.getTransform().lookAt(position.x,position.y,position.z,targetVector.x,targetVector.y,targetVector.z,upVector.x, upVector.y, upVector.z);
	}
	
	/**
	 * alpha 0 gives intermediateState and alpha 1 gives endState. Angles are interpolated without
	 * wrapping, so going from theta 0.1 to 6.2 turns the long way round.
	 */
	public void lerpCameraStates(float alpha, Camera3D intermediateState, Camera3D endState)
	{
		//Linearly interpolates between the given start and end camera states
		position.x = intermediateState.getPosition().x + (endState.getPosition().x - intermediateState.getPosition().x)*alpha;
		position.y = intermediateState.getPosition().y + (endState.getPosition().y - intermediateState.getPosition().y)*alpha;
		position.z = intermediateState.getPosition().z + (endState.getPosition().z - intermediateState.getPosition().z)*alpha; 
		
		theta = intermediateState.getTheta() + (endState.getTheta()-intermediateState.getTheta())*alpha;
		phi = intermediateState.getPhi() + (endState.getPhi()-intermediateState.getPhi())*alpha;
	}
}
