package net.lanmerex.icelib.undo.iceobjects;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.UndoTransform;

/**
 * This is an undoable object to be used to store translation (x, y, z), rotation (x, y, z) and scaling (x, y, z).
 *
 */
public class TransformWithUndo implements Cloneable
{
	/**
	 * Last turn to be saved. Used as a quick reference point to ensure that an undo is only created 
	 * once per turn to stop double saves from occuring. 
	 * 
	 */
	private Turn lastSavedTurn = null;

	//translation, rotation, scale[3]
	private Vector3f translation;
	private Vector3f rotation;
	private Vector3f scale;

	/**
	 * Default constructor that creates a identity transform. 
	 * 
	 */
	public TransformWithUndo()
	{
		this(new Vector3f(), new Vector3f(), new Vector3f(1.0f, 1.0f, 1.0f));
	}

	/**
	 * Constructor that copies the passed translation, rotation and scale vectors. 
	 * 
	 */
	public TransformWithUndo(Vector3f newTranslation, Vector3f newRotation, Vector3f newScale)
	{
		// The vectors are copied, so the caller's vectors and this transform never share state.
		this.translation = new Vector3f(newTranslation);
		this.rotation = new Vector3f(newRotation);
		this.scale = new Vector3f(newScale);
	}

	/**
	 * Constructor that copies the vectors of the passed transform.
	 */
	public TransformWithUndo(TransformWithUndo newTransform)
	{
		// The getters return live vectors, but the constructor called here copies them.
		this(newTransform.getTranslation(), newTransform.getRotation(), newTransform.getScale());
	}

	/**
	 * Sets the translation, rotation and scale to the passed values. If any of them changed, the previous 
	 * values are saved for an undo operation. 
	 */
	public void setTransform(Vector3f newTranslation, Vector3f newRotation, Vector3f newScale)
	{
		// The save runs first so the undo entry captures the previous vectors.
		this.saveForUndo(newTranslation, newRotation, newScale);
		// set copies components, so the passed vectors stay independent.
		translation.set(newTranslation); 
		rotation.set(newRotation);
		scale.set(newScale);
	}
	
	public float[] getData()
	{
		// Order is translation, rotation, scale, matching setData and toXMLString.
		return new float[]{
				translation.x, translation.y, translation.z,
				rotation.x, rotation.y, rotation.z, 
				scale.x, scale.y, scale.z
		};
	}
	
	/**
	 * Needs at least nine values, read from indices 0 to 8; fewer throws
	 * ArrayIndexOutOfBoundsException. No undo entry is made.
	 */
	public void setData(float[] data)
	{
		translation.x = data[0];
		translation.y = data[1];
		translation.z = data[2];
		
		rotation.x = data[3];
		rotation.y = data[4];
		rotation.z = data[5];
		
		scale.x = data[6];
		scale.y = data[7];
		scale.z = data[8];
	}

	/**
	 * @return Vector3f translation
	 */
	public Vector3f getTranslation()
	{
		// The live vector: changing it directly makes no undo entry.
		return(this.translation);
	}

	/**
	 * @return Vector3f rotation
	 */
	public Vector3f getRotation()
	{
		return(this.rotation);
	}

	/**
	 * @return Vector3f scale
	 */
	public Vector3f getScale()
	{
		return(this.scale);
	}

	/**
	 * @return Transform3D based upon set data
	 */
	public Transform3D getTransform()
	{
		// Built as T * Rx * Ry * Rz * S, so a point is scaled first, then rotated about Z, Y and
		// X, then translated. Example: translation (1, 0, 0), no rotation and scale (2, 2, 2) move
		// (1, 1, 1) to (3, 2, 2).
		Transform3D toReturn = new Transform3D();
		toReturn.setIdentity();
		toReturn.setTranslation(this.translation);

		Transform3D temp = new Transform3D();
		temp.setIdentity();
		// Rotation values are angles in radians.
		temp.rotX(this.rotation.x);
		toReturn.mul(temp);

		temp.setIdentity();
		temp.rotY(this.rotation.y);
		toReturn.mul(temp);

		temp.setIdentity();
		temp.rotZ(this.rotation.z);
		toReturn.mul(temp);

		temp.setIdentity();

		// setScale takes a Vector3d, hence the conversion.
		Vector3d temp2 = new Vector3d(this.scale);                                
		temp.setScale(temp2);

		toReturn.mul(temp);

		return(toReturn);
	}

	/*
	 * Returns a matrix4f built from the Transform3D.
	 */
	public Matrix4f getMatrix()
	{
		Matrix4f toReturn = new Matrix4f();

		// Values are narrowed from the transform's doubles to float.
		this.getTransform().get(toReturn);

		return(toReturn);
	}

	/**
	 * Will determine if an undo is allowed. If it is allowed, it will save the current values in an UndoTransform
	 * for undo operation. 
	 * 
	 */
	private void saveForUndo(Vector3f newTranslation, Vector3f newRotation, Vector3f newScale)
	{
		if(UndoManager.isUndoAllowed(lastSavedTurn))
		{
			// Exact per-component comparison. A change to any one of the three vectors saves all
			// three.
			if(!this.translation.equals(newTranslation) || !this.rotation.equals(newRotation) || !this.scale.equals(newScale))
			{
				new UndoTransform(this);
				lastSavedTurn = TurnManager.getInstance().getCurrentTurn();
			}
		}
	}


	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone()
	{
		// Copies the vectors. The clone has no saved turn.
		return new TransformWithUndo(this.translation, this.rotation, this.scale);
	}

	/**
	 * Returns a nicely formated debug string for the transform. Invaluable when messing around in the 
	 * undo code. 
	 * 
	 * @return Debug string.
	 */
	public String getDebugInformation()
	{
		// hashCode is content based here, so equal transforms show the same number.
		return "Transform ; [Ptr @" + this.hashCode() + "]";
	}

	/**
	 * @return The translation, rotation and scale values as a semicolon separated string, readable by 
	 * buildFromXMLString.
	 */
	public String toXMLString()
	{
		StringBuilder toReturn = new StringBuilder();
		// Example output for the default transform: 0.0;0.0;0.0;0.0;0.0;0.0;1.0;1.0;1.0.
		toReturn.append(translation.x + ";" + translation.y + ";" + translation.z + ";");
		toReturn.append(rotation.x + ";" + rotation.y + ";" + rotation.z + ";");
		toReturn.append(scale.x + ";" + scale.y + ";" + scale.z);
		return(toReturn.toString());
	}

	/**
	 * @param XMLData
	 * @return The transform rebuilt from a string created by toXMLString.
	 */
	public static TransformWithUndo buildFromXMLString(String XMLData)
	{
		// split drops trailing empty parts, so a trailing semicolon still gives nine parts. Any
		// other count is rejected, and a part that is not a number makes parseFloat throw
		// NumberFormatException.
		String s[] = XMLData.split(";");
		if(s.length == 9)
		{
			Vector3f newTranslation = new Vector3f(Float.parseFloat(s[0]), Float.parseFloat(s[1]), Float.parseFloat(s[2]));
			Vector3f newRotation = new Vector3f(Float.parseFloat(s[3]), Float.parseFloat(s[4]), Float.parseFloat(s[5]));
			Vector3f newScale = new Vector3f(Float.parseFloat(s[6]), Float.parseFloat(s[7]), Float.parseFloat(s[8]));

			return(new TransformWithUndo(newTranslation, newRotation, newScale));
		}
		else
			throw new IllegalArgumentException("Invalid XML data");
	}

	/**
	 * Returns a nicely formated debug string for the transform. Invaluable when messing around in the 
	 * undo code. 
	 * 
	 * @return Debug string.
	 */
	public String toString()
	{
		StringBuilder toReturn = new StringBuilder();
		toReturn.append("Translation: " + translation);
		toReturn.append("Rotation: " + rotation);
		toReturn.append("Scale: " + scale);
		return(toReturn.toString());
	}
	
	/**
	 * Will invalidate the internal last saved turn reference. This is primarily used by the turn class when a stale 
	 * ward is being cleaned. 
	 */
	public void cleanup()
	{
		lastSavedTurn = null;
	}

	/**
     * Compares this object against the specified object. The result is <code>true</code> if and only if the argument is not
     * <code>null</code> and is a <code>TransformWithUndo</code> with the same translation, rotation and scale as this object.
     * 
     * @param obj
     *            The object to compare with.
     * @return <code>true</code> if the objects have the same value; <code>false</code> otherwise.
     */
    public boolean equals(Object obj)
    {
        boolean result = false;

        if ((obj != null) && obj instanceof TransformWithUndo)
        {
        	TransformWithUndo transform = (TransformWithUndo) obj;

            // Each constructor always fills all three fields. Comparison is exact per component,
            // and it stops at the first vector that differs.
            result = (this.translation == null ? transform.getTranslation() == null
                    : this.translation.equals(transform.getTranslation()));

            if (result)
            {
                result = (this.rotation == null ? transform.getRotation() == null : this.rotation
                        .equals(transform.getRotation()));
            }
            
            if (result)
            {
                result = (this.scale == null ? transform.getScale() == null : this.scale
                        .equals(transform.getScale()));
            }
        }

        return result;
    }

	/**
     * Overrides the Object.hashCode() method. Returns the hashcode for this object.
     * 
     * @return The hashcode
     */
    public int hashCode()
    {
        // Built only from the three vectors that equals compares, so equal transforms hash alike.
        // Overflow in the int product wraps.
        return this.translation.hashCode() * 7 * (this.rotation.hashCode() * 37) * (this.scale.hashCode() * 71);
    }
}
