package net.lanmerex.icelib.main.attributes;

import java.util.StringTokenizer;

import javax.vecmath.Vector3f;

import net.lanmerex.utilities.MathUtilities;

import org.apache.log4j.Logger;

/**
 * Holds a named position, rotation and scale, each with an x,y,z vector. The string form is twelve
 * comma-separated tokens: name,x,y,z for each part in that order.
 */
public class TransformAttribute extends Attribute {
    
    private static Logger logger = Logger.getLogger(TransformAttribute.class);
    
	public TransformAttribute(String attributeName, String value) {
		super(attributeName);
        setCurrentValueAsString(value);
	}

	String stringValue;
	/**
	 * Vectors are stored by reference, and stringValue stays null until setCurrentValueAsString is
	 * called.
	 */
	public TransformAttribute(String attributeName, String namedXYZ, Vector3f position, String namedRotation, Vector3f rotation, String namedScale, Vector3f scale) {
		super(attributeName);
		this.namedPosition = namedXYZ;
		this.position = position;
		this.namedRotation = namedRotation;
		this.rotation = rotation;
		this.namedScale = namedScale;
		this.scale = scale;
	}
	
	public Object clone() {
		// Vectors are cloned so the copy does not share mutable Vector3f objects. The string is
		// copied as is, so the cloned fields keep the current values.
		TransformAttribute toRet = new TransformAttribute(getKey(), namedPosition, (Vector3f)position.clone(),  namedRotation, (Vector3f)rotation.clone(), namedScale, (Vector3f)scale.clone());
        toRet.stringValue = getValueAsString();
		return toRet;
	}

	public String toString() {
		return(getKey() + " : "+getValueAsString());
	}
	
	public String getValueAsString() {
		return(stringValue);
	}
	
	/**
	 * Parses the twelve-token form. A "NULL" name becomes null. Rotation is read in degrees and
	 * stored in radians, so "NULL,0,0,0,NULL,90,0,0,NULL,1,1,1" gives rotation.x of about 1.5708.
	 */
	public void setCurrentValueAsString(String value) {
		// Set before parsing, so getValueAsString returns the raw input even when parsing fails.
		stringValue = value;
		StringTokenizer st = new StringTokenizer(value, ",");
		// Fields are assigned in order. On a bad number or too few tokens, the parts read before
		// the failure keep their new values and the later ones keep their old ones. The error is
		// only logged.
		try {
			namedPosition = st.nextToken();
			if(namedPosition.equals("NULL")) {
				namedPosition = null;
			}
			String x = st.nextToken();
			String y = st.nextToken();
			String z = st.nextToken();
			position = new Vector3f(Float.parseFloat(x), Float.parseFloat(y), Float.parseFloat(z));

			namedRotation = st.nextToken();
			if(namedRotation.equals("NULL")) {
				namedRotation = null;
			}
			x = st.nextToken();
			y = st.nextToken();
			z = st.nextToken();
			rotation = new Vector3f((float)Math.toRadians(Float.parseFloat(x)), (float)Math.toRadians(Float.parseFloat(y)), (float)Math.toRadians(Float.parseFloat(z)));
			
			namedScale = st.nextToken();
			if(namedScale.equals("NULL")) {
				namedScale = null;
			}
			x = st.nextToken();
			y = st.nextToken();
			z = st.nextToken();
			scale = new Vector3f(Float.parseFloat(x), Float.parseFloat(y), Float.parseFloat(z));
		} catch (NumberFormatException nfe) {
		    logger.debug("Exception caught in TransformAttribute.setCurrentValueAsString(): NumberFormatException.... "+value);
		} catch (Exception e) {
		    System.out.println("Automatically Generated Exception Log(TransformAttribute.java,151)["+e.getClass()+"]: "+e.getMessage());
            logger.debug("Exception caught in TransformAttribute.setCurrentValueAsString(): "+e.getMessage()+"... "+value,e);
        }
	}
	
	public String getNamedPosition() {
		return(namedPosition);
	}
	
	public String getNamedRotation() {
		return(namedRotation);
	}

	public String getNamedScale() {
		return(namedScale);
	}

	public Vector3f getPosition() {
		return(position);
	}
	
	public Vector3f getRotation() {
		return(rotation);
	}

	public Vector3f getScale() {
		return(scale);
	}
	
	/**
	 * Function: getValueAsStringForEditor
	 * <p>
	 * This function returns the name of the named position, rotation, 
	 * scale, then the x,y,z values of each, all seperated by ','.
	 * Rotation values are given in degrees.
	 * 
	 * @see net.lanmerex.icelib.main.attributes.Attribute#getValueAsStringForEditor()
	 */
	public String getValueAsStringForEditor() {
		// A null name is written as "NULL", which the parser turns back into null.
		String np = validateNamedDimension(namedPosition);
		String nr = validateNamedDimension(namedRotation);
		String ns = validateNamedDimension(namedScale);
		return(np+","+position.x+","+position.y+","+position.z+","+
				nr+","+MathUtilities.convertRadiansIntoDegrees(rotation.x)+","+MathUtilities.convertRadiansIntoDegrees(rotation.y)+","+MathUtilities.convertRadiansIntoDegrees(rotation.z)+","+
				ns+","+scale.x+","+scale.y+","+scale.z);
	}
	
	/** 
	 * Function: validateNamedDimension
	 * <p>
	 * This function returns a String if passed in a String
	 * or returns the string "NULL" if passed null.
	 */
	public String validateNamedDimension(String name) {
		String ret = name;
		if(name == null) {
			ret = "NULL";
		}
		return(ret);
	}

	/**
	 * The setters do not update stringValue, so getValueAsString keeps returning the last parsed
	 * string.
	 */
	public void setPosition(Vector3f position) {
		this.position = position;
	}
	public void setRotation(Vector3f rotation) {
		this.rotation = rotation;
	}
	public void setScale(Vector3f scale) {
		this.scale = scale;
	}

	public String namedPosition;
	public Vector3f position = new Vector3f();
	
	public String namedRotation;
	public Vector3f rotation = new Vector3f();
	
	public String namedScale;
	public Vector3f scale = new Vector3f();
	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.main.attributes.Attribute#getAttributeType()
	 */
	public String getAttributeType() {
		return("transform");
	}
	public String getParameterString() {
		return("transform("+getValueAsStringForEditor()+")");
	}
}
