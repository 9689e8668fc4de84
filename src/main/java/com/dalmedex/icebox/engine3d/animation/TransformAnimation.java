/*
 * Holds a start and an end position, rotation and scale. Each time the base class hands it a
 * progress fraction, it fills reused current-value fields by blending between them.
 * getCurrentMatrix then folds those current values into a single transform. The start and end
 * objects are kept by reference, while each instance owns its current values and matrix.
 */
package com.dalmedex.icebox.engine3d.animation;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

/**
 * A concrete {@link AnimationEvent} sub-type that blends between a start and an end transform.
 */
public class TransformAnimation extends AnimationEvent
{
	private Point3f startPosition;
	private Quat4f startRotation;
	private Vector3f startScale;
	
	private Point3f endPosition;
	private Quat4f endRotation;
	private Vector3f endScale;
	
	/**
	 * These start at zero, including the quaternion and the scale. A part whose start or end is
	 * null keeps its last value, so a scale that is never set stays (0,0,0) and zeroes the
	 * rotation columns in getCurrentMatrix.
	 */
	private Point3f currentPosition = new Point3f();
	private Quat4f currentRotation = new Quat4f();
	private Vector3f currentScale = new Vector3f();
	private Matrix4f matrix = new Matrix4f();
	
	public TransformAnimation(long startTime, double duration, Point3f startPosition, Quat4f startRotation, Vector3f startScale, Point3f endPosition, Quat4f endRotation, Vector3f endScale)
	{
		super(startTime, duration);
		
		this.startPosition = startPosition;
		this.startRotation = startRotation;
		this.startScale = startScale;
		
		this.endPosition = endPosition;
		this.endRotation = endRotation;
		this.endScale = endScale;
	}

	@Override
	protected void animateByPercent(float percent)
	{
		// We just blend the two linearly.
		
		if(percent <= 0.0F) // In case of percent <= 0
		{
			if(startPosition != null)
			{
				currentPosition.set(startPosition);
			}

			if(startRotation != null)
			{
				currentRotation.set(startRotation);
			}

			if(startScale != null)
			{
				currentScale.set(startScale);
			}
		}
		else if(percent < 1.0F)
		{
			if(startPosition != null && endPosition != null)
			{
				// This is a per-component linear blend: with start x 0, end x 8 and percent 0.25,
				// the result is 0*0.75 + 8*0.25 = 2.
				currentPosition.x = startPosition.x * (1.0F - percent) + endPosition.x * percent;
				currentPosition.y = startPosition.y * (1.0F - percent) + endPosition.y * percent;
				currentPosition.z = startPosition.z * (1.0F - percent) + endPosition.z * percent;
			}
			
			if(startRotation != null && endRotation != null)
			{
				currentRotation.x = startRotation.x * (1.0F - percent) + endRotation.x * percent;
				currentRotation.y = startRotation.y * (1.0F - percent) + endRotation.y * percent;
				currentRotation.z = startRotation.z * (1.0F - percent) + endRotation.z * percent;
				currentRotation.w = startRotation.w * (1.0F - percent) + endRotation.w * percent;
				// Blending quaternion components moves the result off unit length between the two
				// ends, so it is renormalised before being used as a rotation.
				currentRotation.normalize();
			}
			
			if(startScale != null && endScale != null)
			{
				currentScale.x = startScale.x * (1.0F - percent) + endScale.x * percent;
				currentScale.y = startScale.y * (1.0F - percent) + endScale.y * percent;
				currentScale.z = startScale.z * (1.0F - percent) + endScale.z * percent;
			}
		}
		else // In case of percent >= 1
		{
			if(endPosition != null)
			{
				currentPosition.set(endPosition);
			}

			if(endRotation != null)
			{
				currentRotation.set(endRotation);
			}

			if(endScale != null)
			{
				currentScale.set(endScale);
			}
		}
	}
	
	public Point3f getCurrentPosition()
	{
		return currentPosition;
	}
	
	public Quat4f getCurrentRotation()
	{
		return currentRotation;
	}
	
	public Vector3f getCurrentScale()
	{
		return currentScale;
	}
	
	/**
	 * The returned matrix is a single reused field, so each call overwrites what an earlier caller
	 * got back; a caller must copy it to keep it.
	 */
	public Matrix4f getCurrentMatrix()
	{
		matrix.setIdentity();
		
		// set(Quat4f) writes the rotation into the upper 3x3; scaling column j by scale component
		// j then yields rotation times scale, and column 3 receives the position as translation.
		matrix.set(currentRotation);
		
		matrix.m00 *= currentScale.x;
		matrix.m10 *= currentScale.x;
		matrix.m20 *= currentScale.x;
		matrix.m01 *= currentScale.y;
		matrix.m11 *= currentScale.y;
		matrix.m21 *= currentScale.y;
		matrix.m02 *= currentScale.z;
		matrix.m12 *= currentScale.z;
		matrix.m22 *= currentScale.z;
		
		matrix.m03 = currentPosition.x;
		matrix.m13 = currentPosition.y;
		matrix.m23 = currentPosition.z;
		
		return matrix;
	}
	
	public TransformAnimation copy()
	{
		// The start and end objects are passed by reference, so the copy shares them with this
		// instance; only the current values and the matrix are duplicated.
		TransformAnimation result = new TransformAnimation(getStartTime(), getDuration(), startPosition, startRotation, startScale, endPosition, endRotation, endScale);
		
		result.matrix.set(this.matrix);
		
		result.currentPosition.set(this.currentPosition);
		result.currentRotation.set(this.currentRotation);
		result.currentScale.set(this.currentScale);
		
		return result;
	}
}
