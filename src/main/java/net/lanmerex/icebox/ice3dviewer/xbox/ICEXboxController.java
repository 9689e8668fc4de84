/*
 * Lazily builds a single shared wrapper that, when an Xbox controller is connected, registers an
 * adapter for the controller's callbacks and starts a polling thread. The adapter stores stick
 * directions, magnitudes, trigger and shoulder values and button bits in fields guarded by the
 * shared lock. The thread reads those fields under the same lock and passes the chosen listener
 * translation and rotation steps, level-view requests and button press, hold and release calls. It
 * polls every 15 ms while a listener may receive input, otherwise every 200 ms. Ending the loop or
 * removing the last listener releases the controller and resets the singleton, so the next
 * instance() call builds a fresh one.
 */
package net.lanmerex.icebox.ice3dviewer.xbox;

import ch.aplu.xboxcontroller.XboxController;
import ch.aplu.xboxcontroller.XboxControllerAdapter;

import java.awt.KeyboardFocusManager;
import java.util.BitSet;
import java.util.LinkedList;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

public class ICEXboxController implements Runnable
{
	private static Logger logger = Logger.getLogger(ICEXboxController.class);
	private XboxController controller;
	private LinkedList<XboxControllerListener> listeners = new LinkedList<XboxControllerListener>();
	private boolean running;
	private static ICEXboxController instance = null;
	private static Boolean initialized = false;
	private ICEXboxControllerAdapter adapter = null;
	/**
	 * Button bits from the previous poll, compared with the adapter's current bits to find press
	 * and release edges.
	 */
	private BitSet oldButtons = new BitSet(XboxButton.values().length);

	/**
	 * Guards every adapter field, which the controller callbacks write and run() reads.
	 */
	private static Object lock = new Object();
	/**
	 * 
	 * @return the Xbox Controller
	 */
	public static ICEXboxController instance()
	{
		synchronized (initialized)
		{
			// Only the first call, or the first after release(), constructs; later calls return
			// the same object.
			if (!initialized)
			{
				initialized = true;
				instance = new ICEXboxController();
			}
		}
		return instance;
	}

	public static void start()
	{
		instance();
	}

	private ICEXboxController()
	{
		instance = this;
		controller = new XboxController();
		// Without a connected controller the handle is released and no adapter or polling thread
		// is created, so this instance delivers no events.
		if(!controller.isConnected())
		{
			controller.release();
			return;
		}
		// Dead zones of 0.2 for the sticks and 0.05 for the triggers keep small resting
		// deflections from producing motion.
		controller.setLeftThumbDeadZone(0.2);
		controller.setRightThumbDeadZone(0.2);
		controller.setLeftTriggerDeadZone(0.05);
		controller.setRightTriggerDeadZone(0.05);

		adapter = new ICEXboxControllerAdapter();
		controller.addXboxControllerListener(adapter);

		try
		{
			// running is set before the thread starts so the loop's first check sees true; if
			// starting fails it is set back to false.
			running = true;
			Thread t = new Thread(this);
			t.setName("XboxControllerThread");
			t.start();
		}
		catch (Exception e)
		{
			running = false;
		}
	}

	/**
	 * Currently does nothing; the listener is not registered.
	 * @param listener
	 */
	public void setActiveListener(XboxControllerListener listener)
	{
	}

	/**
	 * remove an XboxControllerListener
	 * @param listener
	 */
	public void removeListener(XboxControllerListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
			// Removing the last listener shuts the controller down and clears the singleton, so a
			// later instance() call reconnects from scratch.
			if(listeners.isEmpty())
			{
				this.release();
			}
		}
	}

	/**
	 * @return the first active listener, or else the first registered listener
	 */
	private XboxControllerListener getActiveListener()
	{
		XboxControllerListener activeListener = null;
		synchronized (listeners)
		{
			for (XboxControllerListener l : listeners)
			{
				if (l.isXboxControllerListenerActive())
				{
					activeListener = l;
					break;
				}
			}

			if (activeListener == null && !listeners.isEmpty())
			{
				activeListener = listeners.getFirst();
			}
			return activeListener;
		}
	}

	public void release()
	{
		if(controller != null)
			controller.release();
		listeners.clear();
		controller = null;
		running = false;
		// Resetting under the same monitor as instance() lets the next call construct a new
		// wrapper.
		synchronized (initialized)
		{
			instance = null;
			initialized = false;
		}
	}

	@Override
	public void run()
	{
		// Each counter counts consecutive idle polls up to 2, and a step is still sent while it is
		// below 2, so after input stops the listener gets one zero step and then no further move
		// or rotate events until input resumes.
		int transStillCnt = 0;
		int rotStillCnt = 0;
		while (running)
		{
			try
			{
				boolean eventOccurred = false;
				XboxControllerListener listener = getActiveListener();
				// Events go out only if a listener exists and either reports itself active or some
				// application window has keyboard focus; otherwise the loop sleeps 200 ms.
				if (
					listener != null && 
					(
							listener.isXboxControllerListenerActive() || 
							KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() != null 
					)
				)
				{
					synchronized (lock)
					{
						//check joystick still
						double mag = adapter.magnitude * adapter.accelerator * adapter.decelerator;

							// Speed combines stick deflection with both triggers: full right
							// trigger gives accelerator 9 and full left gives decelerator 0.125,
							// so a full stick with both held gives mag 1.125. Vertical speed is
							// the shoulder sum (+1, -1, or 0 with both held), scaled the same way
							// and later by 0.33, so left shoulder with full right trigger sends 9
							// × 0.33 = 2.97.
							adapter.translationVec.y = (adapter.moveUp + adapter.moveDown) * adapter.accelerator * adapter.decelerator;

							if(mag > 0.001f || Math.abs(adapter.moveUp + adapter.moveDown) > 0.001f)
							{
								transStillCnt = 0;
							}
							else
							{
								if(transStillCnt < 2)
									transStillCnt++;
							}

							if(transStillCnt < 2)
							{
								// x and z are the horizontal unit direction set in
								// leftThumbDirection, scaled by mag.
								listener.setTranslationSteps(
									(float)(adapter.translationVec.x * mag ),
									(float)(adapter.translationVec.y * 0.33),
									(float)(adapter.translationVec.z * mag )
								);
								listener.prepareMoveEvent();
								listener.scheduleMoveEvent();
							}

						double rotMagMult = adapter.rotMagnitude * 1.5;
						
						if(rotMagMult > 0.001f)
						{
							rotStillCnt = 0;
						}
						else
						{
							if(rotStillCnt < 2)
								rotStillCnt++;
						}
						
						if(rotStillCnt < 2)
						{
							// The first step is the negated z of the rotated right-stick
							// direction, sign-flipped by pitchFlip and tripled; the second is the
							// negated x; both scale with 1.5 × stick magnitude.
							listener.setRotationSteps((float)(-adapter.rotationVec.z * adapter.pitchFlip * rotMagMult * 3.0), (float)(-adapter.rotationVec.x * rotMagMult));
							listener.prepareRotateEvent();
							listener.scheduleRotateEvent();
						}

						// An A press is consumed here once, so holding A triggers only one
						// level-view call.
						if(adapter.levelView)
						{
							listener.levelView();
							adapter.levelView = false;
						}

						// Press and release fire once when a bit differs from the previous poll;
						// hold fires on every poll while the bit stays set. Bit indices map back
						// to XboxButton by ordinal.
						for (int i = 0; i < adapter.buttonBitSet.size(); i++)
						{
							if (adapter.buttonBitSet.get(i) != oldButtons.get(i))
							{
								if (adapter.buttonBitSet.get(i))
								{
									listener.xboxButtonPress(XboxButton.values()[i]);
								}
								else
								{
									listener.xboxButtonRelease(XboxButton.values()[i]);
								}
							}

							if (adapter.buttonBitSet.get(i))
							{
								listener.xboxButtonHold(XboxButton.values()[i]);
								
							}
						}

						// Copies the current bits into the snapshot used for the next poll's edge
						// detection.
						oldButtons.clear();
						oldButtons.or(adapter.buttonBitSet);
						
						eventOccurred = true;

					}
				}
				try
				{
					// Interruption is ignored; the loop continues until running turns false.
					Thread.sleep(eventOccurred ? 15 : 200);
				}
				catch (InterruptedException e)
				{
					// do nothing
				}
			}
			catch (Exception e)
			{
				logger.error("Unexpected error occurred in ICEXboxController", e);
				// Any exception ends polling, and the controller is then released after the loop.
				running = false;
			}
		}

		logger.info("Disconnecting ICEXboxController");
		this.release();
	}



	/**
	 * For each move or rotation the polling thread calls the set...Steps method, then prepare...,
	 * then schedule..., in that order.
	 */
	public interface XboxControllerListener
	{
		public abstract void setRotationSteps(float left, float up);
		public abstract void prepareRotateEvent();
		public abstract void scheduleRotateEvent();
		public abstract void setTranslationSteps(float x, float y, float z);
		public abstract void prepareMoveEvent();
		public abstract void scheduleMoveEvent();
		public abstract void xboxButtonPress(XboxButton b);
		public abstract void xboxButtonHold(XboxButton b);
		public abstract void xboxButtonRelease(XboxButton b);
		public abstract boolean isXboxControllerListenerActive();
		public abstract void levelView();
	}

	/**
	 * dpad() stores the reported direction value directly as a bit index, and run() maps bits back
	 * to these constants by ordinal. The first eight must therefore keep the library's direction
	 * numbering; A, X, B and Y sit at 8 to 11.
	 */
	public enum XboxButton
	{
			DPAD_UP, DPAD_UPRIGHT, DPAD_RIGHT, DPAD_DOWNRIGHT, DPAD_DOWN, DPAD_DOWNLEFT, DPAD_LEFT, DPAD_UPLEFT, A, X, B, Y
	}

	/**
	 * Records each controller callback into fields under lock for run() to read.
	 */
	private class ICEXboxControllerAdapter extends XboxControllerAdapter
	{

		private Vector3d translationVec = new Vector3d();
		private Vector3d rotationVec = new Vector3d();
		
		private double magnitude, rotMagnitude, accelerator, decelerator;
		private double moveUp, moveDown, pitchFlip;
		private BitSet buttonBitSet;
		private boolean levelView;

		/**
		 * Full right trigger multiplies speed by 1 + 8 = 9.
		 */
		final double moveSpeedMultiplier = 8.0;

		public ICEXboxControllerAdapter()
		{
			magnitude = 0.0;
			accelerator = 1.0;
			decelerator = 1.0;
			pitchFlip = 1.0;
			moveUp = 0.0;
			moveDown = 0.0;
			buttonBitSet = new BitSet(XboxButton.values().length);
		}

		@Override
		public void leftThumbDirection(double angle)
		{
			super.leftThumbDirection(angle);

			Matrix3d r = new Matrix3d();
			// Rotating (0, y, -1) about Y by -angle degrees keeps y and turns the stick angle into
			// a horizontal unit direction: angle 0 gives (0, y, -1), angle 90 gives (1, y, 0).
			r.rotY(Math.toRadians(-angle));

			synchronized (lock)
			{
				translationVec.set(0, translationVec.y, -1.0);
				r.transform(translationVec);
			}
			
		}

		@Override
		public void leftThumbMagnitude(double magnitude)
		{
			super.leftThumbMagnitude(magnitude);
			synchronized (lock)
			{
				this.magnitude = magnitude;
			}
		}

		@Override
		public void rightThumbDirection(double angle)
		{
			super.rightThumbDirection(angle);
				synchronized (lock)
				{

					Matrix3d r = new Matrix3d();
					r.rotY(Math.toRadians(-angle));
					// Same rotation as the left stick, with no vertical part; run() reads only x
					// and z.
					rotationVec.set(0, 0, -1.0);
					r.transform(rotationVec);
				}
			
		}

		@Override
		public void rightThumbMagnitude(double magnitude)
		{
			super.rightThumbMagnitude(magnitude);
			synchronized (lock)
			{
				this.rotMagnitude = magnitude;
			}
		}
		
		@Override
		public void leftTrigger(double value)
		{
			super.leftTrigger(value);
			synchronized (lock)
			{
			
				// Full left trigger slows speed to 0.125 of normal.
				decelerator = 1.0 - 0.875 * value;

			}

		}
		
		@Override
		public void rightTrigger(double value)
		{
			super.rightTrigger(value);
			synchronized (lock)
			{
				accelerator = 1.0 + moveSpeedMultiplier * value;
			}
		}

		@Override
		public void leftShoulder(boolean pressed)
		{
			super.leftShoulder(pressed);
			synchronized (lock)
			{
			
				// moveUp and moveDown cancel out when both shoulders are held.
				moveUp = pressed ? 1.0 : 0.0;
			}
		}

		@Override
		public void rightShoulder(boolean pressed)
		{
			super.rightShoulder(pressed);
			synchronized (lock)
			{
			
				moveDown = pressed ? -1.0 : 0.0;
			}
		}
		
		@Override
		public void buttonA(boolean pressed)
		{
			synchronized (lock)
			{
			
				// Besides marking A, a press requests one level-view action for run().
				if(pressed)
				{
					buttonBitSet.set(XboxButton.A.ordinal());
					levelView = true;
				}
				else
				{
					buttonBitSet.clear(XboxButton.A.ordinal());
				}
			}
		}

		@Override
		public void buttonB(boolean pressed)
		{
			synchronized (lock)
			{
					if(pressed)
						buttonBitSet.set(XboxButton.B.ordinal());
					else
						buttonBitSet.clear(XboxButton.B.ordinal());
			}
		}

		@Override
		public void buttonX(boolean pressed)
		{
			synchronized (lock)
			{
				if(pressed) 
					buttonBitSet.set(XboxButton.X.ordinal());
				else 
					buttonBitSet.clear(XboxButton.X.ordinal());
			}
		}

		@Override
		public void buttonY(boolean pressed)
		{
			synchronized (lock)
			{
				// Each press of Y toggles pitchFlip between 1 and -1.
				if(pressed) pitchFlip *= -1.0;
				if(pressed) 
					buttonBitSet.set(XboxButton.Y.ordinal());
				else 
					buttonBitSet.clear(XboxButton.Y.ordinal());
			}
		}

		@Override
		public void dpad(int direction, boolean pressed)
		{
			synchronized (lock)
			{
				if(pressed) 
					buttonBitSet.set(direction);
				else
					buttonBitSet.clear(direction);
			}
		}

	}

}
