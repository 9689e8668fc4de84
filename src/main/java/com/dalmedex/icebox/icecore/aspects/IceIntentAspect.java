/*
 * Declares an intent aspect that joins the cloning, initialization and serialization contracts
 * with a name, a mesh draw style and two no-argument hooks.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.polyhedron.mesh.PolyhedronMesh;

public interface IceIntentAspect extends IceAspect, IceAspectCloning, IceAspectInitialization,
  IceAspectSerialization {

  public String getName();

  public PolyhedronMesh.DrawStyle getDrawStyle();

  public void calculateNamedData();

  public void postBringSeedToLife();

}
