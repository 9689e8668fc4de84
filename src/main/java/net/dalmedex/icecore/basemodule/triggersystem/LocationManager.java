/*
 * Turns text specifications for two points and a rotation into concrete values for a TriggerUser.
 * The setters split each spec once, through TriggerUtilities, into an absolute point, a
 * named-point name, an offset and parameters, and keep them in fields. The getters resolve those
 * fields against whichever entity is passed, in local or world space, so one spec can serve any
 * entity. For each point an absolute value takes priority over a name. A rotation is either a
 * single angle, applied about z, or a full vector. BasicSpace holds one instance and always asks
 * for world space.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.NamedPoint;

public class LocationManager {

	/**
	 * The setter for each point fills four fields together: the absolute point, the named-point
	 * name, an optional offset and optional parameters for the named point.
	 */
	private Point3f point1 = null;
	private Point3f point2 = null;
	private String strPoint1 = null;
	private String strPoint2 = null;
	private Point3f offsetPoint1 = null;
	private Point3f offsetPoint2 = null;
	private String[] strPoint1Parameters = null;
	private String[] strPoint2Parameters = null;

	/**
	 * Single-angle rotation in radians. When the text was not a number, strRotation holds it
	 * instead, and the getter then reads the z component of the entity's named rotation with that
	 * name.
	 */
	private Float rotation = null;
	/**
	 * Vector rotation in radians, or else a named rotation plus an offset in radians. setRotation
	 * fills these when the spec yields an absolute point, or a name together with an offset.
	 */
	private Vector3f rotationVector = null;
	private String strRotationVector = null;
	private Vector3f offsetRotationVector = null;
	private String strRotation = null;

	public void setPoint1(String point1) {
		// Null or blank text clears all four point1 fields, so hasPoint1 becomes false.
		if (point1 != null && point1.trim().length() != 0) {
			this.point1 = TriggerUtilities.getAbsolutePoint(point1);
			this.strPoint1 = TriggerUtilities.getNamedPoint(point1);
			this.offsetPoint1 = TriggerUtilities.getOffsetPoint(point1);
			this.strPoint1Parameters = TriggerUtilities.getParameters(point1);
		} else {
			this.point1 = null;
			this.strPoint1 = null;
			this.offsetPoint1 = null;
			this.strPoint1Parameters = null;
		}	
	}

	public void setPoint2(String point2) {
		if (point2 != null && point2.trim().length() != 0) {
			this.point2 = TriggerUtilities.getAbsolutePoint(point2);
			this.strPoint2 = TriggerUtilities.getNamedPoint(point2);
			this.offsetPoint2 = TriggerUtilities.getOffsetPoint(point2);
			this.strPoint2Parameters = TriggerUtilities.getParameters(point2);
		} else {
			this.point2 = null;
			this.strPoint2 = null;
			this.offsetPoint2 = null;
			this.strPoint2Parameters = null;
		}
	}

	public void setRotation(String rotation) {
		if (rotation != null && rotation.trim().length() != 0) {
			Point3f rotationPoint = TriggerUtilities.getAbsolutePoint(rotation);
			String rotationPoint2Ptr = TriggerUtilities.getNamedPoint(rotation);
			Point3f offsetRotationPoint = TriggerUtilities.getOffsetPoint(rotation);
			// The cases are tried in order. An absolute point becomes a vector rotation, a name
			// with an offset becomes a named vector rotation, and anything else is read as one
			// angle. Each component goes through Math.toRadians, so 90 becomes about 1.5708.
			if (rotationPoint != null) {
				this.rotationVector = new Vector3f(
						(float) Math.toRadians(rotationPoint.x), 
						(float) Math.toRadians(rotationPoint.y), 
						(float) Math.toRadians(rotationPoint.z));
			} else if (rotationPoint2Ptr != null && offsetRotationPoint != null) {
				this.strRotationVector = rotationPoint2Ptr;
				offsetRotationVector = new Vector3f(
						(float) Math.toRadians(offsetRotationPoint.x), 
						(float) Math.toRadians(offsetRotationPoint.y), 
						(float) Math.toRadians(offsetRotationPoint.z));
			} else {
				boolean isValidRotation = true;
				float numericRotation = 0.0f;
				try {
					// For example "45" parses to 45, which is stored as radians through
					// convertDegreesIntoRadians with strRotation cleared. Text that does not parse
					// is kept in strRotation and looked up on the entity when it is read.
					numericRotation = Float.parseFloat(rotation);
				}
				catch (NumberFormatException e) {
					isValidRotation = false;
				}
				if (isValidRotation) {
					strRotation = null;
					this.rotation = MathUtilities.convertDegreesIntoRadians(numericRotation);
				} else {
					strRotation = rotation;
				}
			}
		} else {
			strRotation = null;
			this.rotation = null;
		}
	}

	/**
	 * A point counts as present if it has either an absolute value or a name. A name that the
	 * entity later cannot resolve still counts.
	 */
	public boolean hasPoint1() {
		return point1 != null || strPoint1 != null;
	}

	public boolean hasPoint2() {
		return point2 != null || strPoint2 != null;

	}

	/**
	 * Resolution order: the absolute point, converted through the entity when worldSpace is set;
	 * else the named point, fetched directly or through a NamedPoint when parameters were given;
	 * else null. genninSkinOnError only decides whether a null result is reported on System.err.
	 */
	public Point3f getPoint1(TriggerUser entity, boolean worldSpace, boolean genninSkinOnError) {
		Point3f outputPoint = null;
		if (point1 != null) {
			if (worldSpace) {
				outputPoint = entity.convertPointToWorldSpace(point1);
			} else {
				outputPoint = point1;
			}
		} else if (strPoint1 != null) {
			// Without an offset, the entity or the NamedPoint can return the point in the wanted
			// space directly.
			if (offsetPoint1 == null) {
				if (strPoint1Parameters != null) {
					NamedPoint namedPoint = entity.getNamedPoint(strPoint1);
					if (namedPoint != null) {
						if (worldSpace) {
							outputPoint = namedPoint.getPointWorld(strPoint1Parameters);
						} else {
							outputPoint = namedPoint.getPointLocal(strPoint1Parameters);
						}
					}
				} else {
					if (worldSpace) {
						outputPoint = entity.getNamedPointWorld(strPoint1);
					} else {
						outputPoint = entity.getNamedPointLocal(strPoint1);
					}
				}
			} else {
				// With an offset, the named point is fetched in local space, the offset is added
				// there, and only the sum is converted to world space, so the offset is measured
				// in the entity's own frame. For example, inner (1,0,0) plus offset (0,2,0) gives
				// (1,2,0) before conversion.
				Point3f innerPoint = null;
				if (strPoint1Parameters != null) {
					NamedPoint namedPoint = entity.getNamedPoint(strPoint1);
					if (namedPoint != null) {
						innerPoint = namedPoint.getPointLocal(strPoint1Parameters);
					}
				} else {
					innerPoint = entity.getNamedPointLocal(strPoint1);
				}
				if (innerPoint != null) {
					// The copy keeps whatever point3fAdd does to its first argument away from the
					// point the entity returned.
					outputPoint = MathUtilities.point3fAdd(new Point3f(innerPoint), offsetPoint1);
					if (worldSpace) {
						outputPoint = entity.convertPointToWorldSpace(outputPoint);
					}
				}
			}
		} 
		// This check runs after every branch. An unresolved name, a missing NamedPoint and an
		// unset point are all reported the same way.
		if (outputPoint == null && genninSkinOnError) {
			System.err.println("Returning null for point1. This is bad: ");
			System.err.println("\tEntity class: " + entity.getClass().getSimpleName());
			System.err.println("\tEntity option: " + entity.getCurrentOption());
			System.err.println("\tNamed Point: " + strPoint1);
		}
		return outputPoint;
	}

	/**
	 * Mirrors getPoint1 step for step, using the point2 fields.
	 */
	public Point3f getPoint2(TriggerUser entity, boolean worldSpace, boolean genninSkinOnError) {
		Point3f outputPoint = null;
		if (point2 != null) {
			if (worldSpace) {
				outputPoint = entity.convertPointToWorldSpace(point2);
			} else {
				outputPoint = point2;
			}
		} else if (strPoint2 != null) {
			if (offsetPoint2 == null) {
				if (strPoint2Parameters != null) {
					NamedPoint namedPoint = entity.getNamedPoint(strPoint2);
					if (namedPoint != null) {
						if (worldSpace) {
							outputPoint = namedPoint.getPointWorld(strPoint2Parameters);
						} else {
							outputPoint = namedPoint.getPointLocal(strPoint2Parameters);
						}
					}
				} else {
					if (worldSpace) {
						outputPoint = entity.getNamedPointWorld(strPoint2);
					} else {
						outputPoint = entity.getNamedPointLocal(strPoint2);
					}
				}
			} else {
				Point3f innerPoint = null;
				if (strPoint2Parameters != null) {
					NamedPoint namedPoint = entity.getNamedPoint(strPoint2);
					if (namedPoint != null) {
						innerPoint = namedPoint.getPointLocal(strPoint2Parameters);
					}
				} else {
					innerPoint = entity.getNamedPointLocal(strPoint2);
				}
				if (innerPoint != null) {
					outputPoint = MathUtilities.point3fAdd(new Point3f(innerPoint), offsetPoint2);
					if (worldSpace) {
						outputPoint = entity.convertPointToWorldSpace(outputPoint);
					}
				}
			}
		} 
		if (outputPoint == null && genninSkinOnError) {
			System.err.println("Returning null for point2. This is bad: ");
			System.err.println("\tEntity class: " + entity.getClass().getSimpleName());
			System.err.println("\tEntity option: " + entity.getCurrentOption());
			System.err.println("\tNamed Point: " + strPoint2);
		}
		return outputPoint;
	}

	/**
	 * A numeric angle wins over a named one, and a named rotation contributes only its z
	 * component. Returns null when neither is set or when the name does not resolve.
	 */
	public Float getRotation(TriggerUser entity, boolean worldSpace) {
		if (rotation != null) {
			if (worldSpace) {
				return convertRotationToWorld(rotation, entity);
			} else {
				return rotation;
			}
		} else if (strRotation != null) {
			Vector3f namedRotation = entity.getNamedRotationLocal(strRotation);
			if (namedRotation != null) {
				if (worldSpace) {
					return convertRotationToWorld(namedRotation.z, entity);
				} else {
					return namedRotation.z;
				}
			}
		}
		return null;
	}

	public Vector3f getRotationVector(TriggerUser entity, boolean worldSpace) {
		if (rotationVector != null) {
			if (worldSpace) {
				return convertRotationToWorld(rotationVector, entity);
			} else {
				return rotationVector;
			}
		} else if (strRotationVector != null) {
			Vector3f namedRotation = entity.getNamedRotationLocal(strRotationVector);
			if (namedRotation != null) {
				// The offset is added component by component into a new vector, so the vector the
				// entity returned is left unchanged.
				if (offsetRotationVector != null) {
					namedRotation = new Vector3f(
							namedRotation.x + offsetRotationVector.x,
							namedRotation.y + offsetRotationVector.y,
							namedRotation.z + offsetRotationVector.z);
				}
				if (worldSpace) {
					return convertRotationToWorld(namedRotation, entity);
				} else {
					return namedRotation;
				}
			}
		}
		return null;
	}

	/**
	 * Adds the entity's world rotation to the local angle and normalizes the sum through
	 * MathUtilities.
	 */
	private Float convertRotationToWorld(Float rotation, TriggerUser entity) {
		float worldRotation = entity.getRotationWorldSpace() + rotation;
		worldRotation = MathUtilities.normalizeRotation(worldRotation);
		return worldRotation;
	}

	/**
	 * Unlike the single angle, vectors are not added component by component; they are combined
	 * through getRotationVectorAfterApplyingXYZrotations with the entity's world rotation vector.
	 */
	private Vector3f convertRotationToWorld(Vector3f rotationVector, TriggerUser entity) {
		return MathUtilities.getRotationVectorAfterApplyingXYZrotations(entity.getRotationVectorWorldSpace(), rotationVector);
	}
}
