package net.dalmedex.icescenegraph.cameras;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;

/**
 * The viewer's camera: an origin, a target it looks at, an up vector and a horizontal field of
 * view. The view reads it once per frame through getLookAtValues, which also advances a flight
 * started by goTo.
 */
public class Camera
{
	/** Degrees the camera tilts per step of the mouse and keyboard tilt controls. */
	public static final float TILT_ROTATION_DELTA = 1.146f;

	private static volatile BookmarkScene currentBookmarkSpy = null;
	private static volatile boolean screenShotAcquired = false;

	private final Point3f origin = new Point3f(0, 50, 1);
	private final Point3f target = new Point3f(0, 50, -150);
	private final Vector3f up = new Vector3f(0, 1, 0);
	private float fieldOfViewHorz = 70.0f;

	// the flight started by goTo
	private boolean flying = false;
	private long flightStartNanos;
	private float flightSeconds;
	private final Point3f fromOrigin = new Point3f();
	private final Point3f fromTarget = new Point3f();
	private final Vector3f fromUp = new Vector3f();
	private float fromFov;
	private final Point3f toOrigin = new Point3f();
	private final Point3f toTarget = new Point3f();
	private final Vector3f toUp = new Vector3f();
	private float toFov;
	private boolean flyUp;
	private boolean flyFov;

	/**
	 * The bookmark whose camera is being edited, or null.
	 */
	public static BookmarkScene getCurrentBookmarkSpy()
	{
		return currentBookmarkSpy;
	}

	public static void setCurrentBookmarkSpy(BookmarkScene spy)
	{
		currentBookmarkSpy = spy;
	}

	/**
	 * Whether the frame of the current video step has been captured.
	 */
	public static boolean isScreenShotAcquired()
	{
		return screenShotAcquired;
	}

	public static void setScreenShotAcquired(boolean acquired)
	{
		screenShotAcquired = acquired;
	}

	/**
	 * Whether the direction (x, y, z) is parallel to the world up vector, which makes it unusable
	 * as a view direction together with that up vector.
	 */
	public static boolean isVectorVertical(float x, float y, float z)
	{
		Vector3f dir = new Vector3f(x, y, z);
		if (dir.lengthSquared() == 0.0f)
		{
			return true;
		}
		dir.normalize();
		Vector3f worldUp = worldUp();
		return Math.abs(dir.dot(worldUp)) > 0.9999f;
	}

	private static Vector3f worldUp()
	{
		Vector3f worldUp = (Ice3d.ice3dClient != null) ? new Vector3f(Ice3d.ice3dClient.getWorldUpVectorNormalized()) : new Vector3f(0, 1, 0);
		worldUp.normalize();
		return worldUp;
	}

	/**
	 * Places the camera at once, ending any flight.
	 */
	public synchronized void reset(float[] origin, float[] target, float[] up, float fieldOfViewHorz)
	{
		flying = false;
		this.origin.set(origin);
		this.target.set(target);
		this.up.set(up);
		this.fieldOfViewHorz = fieldOfViewHorz;
	}

	public synchronized float[] getPosition()
	{
		return new float[] { origin.x, origin.y, origin.z };
	}

	public synchronized float[] getTarget()
	{
		return new float[] { target.x, target.y, target.z };
	}

	public synchronized float[] getUpVector()
	{
		return new float[] { up.x, up.y, up.z };
	}

	public synchronized float getFieldOfViewHorz()
	{
		return fieldOfViewHorz;
	}

	/**
	 * The camera's own origin (changes as the camera moves).
	 */
	public Point3f getCameraOrigin()
	{
		return origin;
	}

	public Point3f getCameraTarget()
	{
		return target;
	}

	public Vector3f getCameraUpVector()
	{
		return up;
	}

	public synchronized boolean isFlying()
	{
		return flying;
	}

	/**
	 * Starts a flight to the bookmark's camera that getLookAtValues advances.
	 * @param seconds duration; 0 or less places the camera at once
	 * @param startUp the up vector the flight starts from
	 * @param changeFov whether the field of view also goes to the bookmark's
	 * @param wait whether this call returns only when the flight is over
	 * @param changeUp whether the up vector also goes to the bookmark's
	 */
	public void goTo(float seconds, BookmarkScene scene, Vector3f startUp, boolean changeFov, boolean wait, boolean changeUp, Animation.PathType pathType)
	{
		synchronized (this)
		{
			fromOrigin.set(origin);
			fromTarget.set(target);
			fromUp.set(startUp != null ? startUp : up);
			fromFov = fieldOfViewHorz;
			toOrigin.set(scene.getOrigin());
			toTarget.set(scene.getTarget());
			toUp.set(scene.getUp());
			toFov = scene.getFov();
			flyUp = changeUp;
			flyFov = changeFov;
			flightSeconds = seconds;
			flightStartNanos = System.nanoTime();
			flying = true;
			if (seconds <= 0.0f)
			{
				advanceFlight();
			}
		}
		if (Ice3d.ice3dClient != null)
		{
			Ice3d.ice3dClient.setAnimatingNeedRefreshState(true);
		}
		while (wait && isFlying())
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
			synchronized (this)
			{
				advanceFlight();
			}
		}
	}

	/**
	 * Ends a flight where it is.
	 */
	public synchronized void stopFlight()
	{
		flying = false;
	}

	private void advanceFlight()
	{
		if (!flying)
		{
			return;
		}
		float t = flightSeconds <= 0.0f ? 1.0f : (System.nanoTime() - flightStartNanos) * 1.0e-9f / flightSeconds;
		if (t >= 1.0f)
		{
			t = 1.0f;
		}
		// eased in and out (smoothstep)
		float s = t * t * (3.0f - 2.0f * t);
		origin.interpolate(fromOrigin, toOrigin, s);
		target.interpolate(fromTarget, toTarget, s);
		if (flyUp)
		{
			up.interpolate(fromUp, toUp, s);
			if (up.lengthSquared() > 0.0f)
			{
				up.normalize();
			}
		}
		if (flyFov)
		{
			fieldOfViewHorz = fromFov + (toFov - fromFov) * s;
		}
		if (t >= 1.0f)
		{
			flying = false;
			if (Ice3d.ice3dClient != null)
			{
				Ice3d.ice3dClient.setAnimatingNeedRefreshState(false);
			}
		}
	}

	/**
	 * Fills values with origin, target and up vector (nine floats), after advancing a flight.
	 */
	public synchronized void getLookAtValues(float[] values)
	{
		advanceFlight();
		values[0] = origin.x;
		values[1] = origin.y;
		values[2] = origin.z;
		values[3] = target.x;
		values[4] = target.y;
		values[5] = target.z;
		values[6] = up.x;
		values[7] = up.y;
		values[8] = up.z;
	}

	private Vector3f viewDirection()
	{
		Vector3f dir = new Vector3f();
		dir.sub(target, origin);
		return dir;
	}

	/**
	 * The horizontal unit vector to the camera's right.
	 */
	private Vector3f rightDirection()
	{
		Vector3f right = new Vector3f();
		right.cross(viewDirection(), worldUp());
		if (right.lengthSquared() > 0.0f)
		{
			right.normalize();
		}
		return right;
	}

	/**
	 * The view direction without its vertical part, of unit length.
	 */
	private Vector3f horizontalDirection()
	{
		Vector3f dir = viewDirection();
		Vector3f worldUp = worldUp();
		Vector3f vertical = new Vector3f(worldUp);
		vertical.scale(dir.dot(worldUp));
		dir.sub(vertical);
		if (dir.lengthSquared() > 0.0f)
		{
			dir.normalize();
		}
		return dir;
	}

	private void translate(Vector3f dir, float step)
	{
		flying = false;
		origin.scaleAdd(step, dir, origin);
		target.scaleAdd(step, dir, target);
	}

	/** Moves origin and target forward (horizontally) by step. */
	public synchronized void moveForward(float step)
	{
		translate(horizontalDirection(), step);
	}

	public synchronized void moveBackward(float step)
	{
		translate(horizontalDirection(), -step);
	}

	public synchronized void moveLeft(float step)
	{
		translate(rightDirection(), -step);
	}

	public synchronized void moveRight(float step)
	{
		translate(rightDirection(), step);
	}

	public synchronized void moveUp(float step)
	{
		translate(worldUp(), step);
	}

	public synchronized void moveDown(float step)
	{
		translate(worldUp(), -step);
	}

	/** Turns the camera to the left about the world up axis through its origin, by angle degrees. */
	public synchronized void rotateLeft(float angle)
	{
		turnTarget(worldUp(), (float) Math.toRadians(angle));
	}

	public synchronized void rotateRight(float angle)
	{
		turnTarget(worldUp(), (float) -Math.toRadians(angle));
	}

	/**
	 * Tilts the view up by angle degrees, stopping short of looking straight up.
	 */
	public synchronized void lookUp(float angle)
	{
		tilt((float) Math.toRadians(angle));
	}

	public synchronized void lookDown(float angle)
	{
		tilt((float) -Math.toRadians(angle));
	}

	private void tilt(float angle)
	{
		Vector3f dir = viewDirection();
		if (dir.lengthSquared() == 0.0f)
		{
			return;
		}
		Vector3f worldUp = worldUp();
		float pitch = (float) Math.asin(Math.max(-1.0f, Math.min(1.0f, dir.dot(worldUp) / dir.length())));
		float limit = (float) Math.toRadians(Ice3d.ice3dClient != null ? Ice3d.ice3dClient.getCameraPitchAngleLimit() : 88.8f);
		float newPitch = Math.max(-limit, Math.min(limit, pitch + angle));
		turnTarget(rightDirection(), newPitch - pitch);
	}

	private void turnTarget(Vector3f axis, float angle)
	{
		flying = false;
		if (axis.lengthSquared() == 0.0f || angle == 0.0f)
		{
			return;
		}
		Matrix3f rot = new Matrix3f();
		rot.set(new AxisAngle4f(axis, angle));
		Vector3f dir = viewDirection();
		rot.transform(dir);
		target.add(origin, dir);
	}
}
