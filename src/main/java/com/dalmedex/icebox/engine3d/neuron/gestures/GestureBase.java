/*
 * Decides whether a tracked pose matches per-node conditions that subclasses put into four maps.
 * isHappening checks rotations, then movements, then coplanar groups, then proximity groups
 * against the entity's nodes, and stops at the first failure. The exhausted flag is set by
 * setExhausted and cleared once the pose fails, so a held match reports true only once.
 */
package com.dalmedex.icebox.engine3d.neuron.gestures;

import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuron;
import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuronEntity;
import com.dalmedex.polyhedron.math.Plane3d;
import com.dalmedex.polyhedron.utils.PolyhedronPlaneUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * GestureBase. This class represents a specific "gesture" for pose and movement musculature, including orientation in space and movement within space.
 */
abstract public class GestureBase {
  /**
   * While true, isHappening returns false even for a matching pose.
   */
  boolean exhausted = false;
  PerceptionNeuronEntity neuronEntity;

  /**
   * What is the relative orientation of this neuron?
   */
  HashMap<PerceptionNeuron.PerceptionNeuronId, GestureOrientation> neuronRotations = new HashMap<>();
  HashMap<PerceptionNeuron.PerceptionNeuronId, GestureMovement> neuronMovements = new HashMap<>();
  /**
   * The first node in each key is the reference the others are measured against; keys must not be
   * changed after insertion, since ArrayList hashes by its contents.
   */
  HashMap<ArrayList<PerceptionNeuron.PerceptionNeuronId>, GestureCoplanarity> neuronCoplanarities = new HashMap<>();
  /**
   * Same list layout; every later node must be within 2.5 of the first.
   */
  HashMap<ArrayList<PerceptionNeuron.PerceptionNeuronId>, GestureProximity> neuronProximities = new HashMap<>();

  public GestureBase (PerceptionNeuronEntity neuronEntity) {
    this.neuronEntity = neuronEntity;
  }

  public boolean isHappening () {
    boolean isHappening = false;

    // Proximity entries alone leave the result false, so a gesture with only proximities never
    // matches.
    if (!this.neuronMovements.isEmpty() ||
        !this.neuronCoplanarities.isEmpty() ||
        !this.neuronRotations.isEmpty())
      isHappening = true;

    if (isHappening && !this.neuronRotations.isEmpty()) {
      for (var item : this.neuronRotations.entrySet()) {
        var key = item.getKey();

        // Nodes are looked up by the id's ordinal, so the entity's node array must follow
        // PerceptionNeuronId order.
        if (this.neuronEntity.getNodes()[key.ordinal()].getGestureRotation() != item.getValue()) {
          isHappening = false;
          break;
        }
      }
    }

    if (!this.neuronMovements.isEmpty() && isHappening) {
      for (var item : this.neuronMovements.entrySet()) {
        var key = item.getKey();

        if (this.neuronEntity.getNodes()[key.ordinal()].getGestureMovement() != item.getValue()) {
          isHappening = false;
          break;
        }
      }
    }

    if (!this.neuronCoplanarities.isEmpty() && isHappening) {
      for (var item : this.neuronCoplanarities.entrySet()) {
        var ids = item.getKey();
        var type = item.getValue();

        switch (type) {
          case HorizontalWith -> {
            var target = new Vector3d(0, 0, 1);
            var first = ids.get(0);
            var firstPos = this.neuronEntity.getNodes()[first.ordinal()].position;
            // The reference plane comes from the first node's position and the vertical z vector.
            var plane = PolyhedronPlaneUtilities.getPlane(firstPos, target);

            for (int index = 1; index < ids.size(); ++index) {
              var idPos = this.neuronEntity.getNodes()[ids.get(index).ordinal()].position;
              var distance = plane.distanceTo(idPos);
              // This is the offset from the plane over the straight-line separation; for example,
              // nodes 10 apart with the second 2 off the plane give 0.2 and pass, while 4 off
              // gives 0.4 and fails.
              var rating = Math.abs(distance / firstPos.distance(idPos));

              if (rating > .3) {
                isHappening = false;
                break;
              }
            }
          }
          case VerticalWith -> {
            var first = ids.get(0);
            var firstPos = this.neuronEntity.getNodes()[first.ordinal()].position;

            for (int index = 1; index < ids.size(); ++index) {
              var idPos = this.neuronEntity.getNodes()[ids.get(index).ordinal()].position;
              var offset = new Vector3d(idPos);
              offset.sub(firstPos);
              var z = offset.z;
              offset.z = 0;

              // This is the vertical offset over the horizontal offset; for example, (3, 0, 4)
              // gives 4/3 and passes, while (4, 0, 3) gives 0.75 and fails.
              var rating = Math.abs(z) / offset.length();

              if (rating < .85) {
                isHappening = false;
                break;
              }
            }
          }
          default -> {
          }
        }

        // The inner break only leaves the node loop; this break skips the remaining groups.
        if (!isHappening)
          break;
      }
    }

    if (!this.neuronProximities.isEmpty() && isHappening) {
      for (var item : this.neuronProximities.entrySet()) {
        var ids = item.getKey();
        var type = item.getValue();

        switch (type) {
          case NearSomething -> {
            var first = ids.get(0);
            var firstPos = this.neuronEntity.getNodes()[first.ordinal()].position;

            for (int index = 1; index < ids.size(); ++index) {
              var idPos = this.neuronEntity.getNodes()[ids.get(index).ordinal()].position;
              var distance = firstPos.distance(idPos);

              if (distance > 2.5) {
                isHappening = false;
                break;
              }
            }
          }
          default -> {
          }
        }

        if (!isHappening)
          break;
      }
    }

    /**
     * If we've already reported we were happening before but are no longer true, reset exhausted
     */
    if (this.exhausted) {
      // A failure while exhausted clears the flag, so the next match returns true again; an
      // exhausted gesture reports false either way.
      if (!isHappening)
        this.clear();
      return false;
    }

    return isHappening;
  }

  /**
   * After a true result, calling this suppresses further true results until an evaluation fails.
   */
  public void setExhausted () {
    this.exhausted = true;
  }

  public void clear () {
    this.exhausted = false;
  }

  public enum GestureOrientation {
    Unknown,
    Stationary,
    Rotation
  }

  public enum GestureMovement {
    Unknown,
    Stationary,
    Move
  }

  public enum GestureMovementDirection {
    MoveHorizontal,
    MoveVertical
  }

  public enum GestureCoplanarity {
    None,
    HorizontalWith,
    VerticalWith
  }

  public enum GestureProximity {
    None,
    NearSomething
  }

}
