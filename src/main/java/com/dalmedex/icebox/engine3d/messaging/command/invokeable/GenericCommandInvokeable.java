/*
 * Handles generic command messages that carry an entity id, a command name and an argument string.
 * For the recognised names, invoke queues one task on the application event queue, and that task
 * does all the work. The task looks up the entity under the solution's read lock. It then either
 * advances the entity's animation aspect and sends animation strings through
 * SceneGraphTransmitter, or, once the lock is released, schedules attribute-change commands. Model
 * updates that must wait for an animation go to a daemon DelayCommandThread, which schedules them
 * once the aspect's last animation time plus the duration has passed.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.icecore.aspects.AnimateAspect;
import com.dalmedex.icebox.icecore.aspects.AnimateFloatsAspect;
import com.dalmedex.icebox.icecore.aspects.AnimatedResultAspect;
import com.dalmedex.icebox.icecore.aspects.IceAnimateAspect;
import com.dalmedex.icebox.icecore.aspects.IceAnimatedResultAspect;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceIdAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.IceEntityFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;
import com.dalmedex.polyhedron.mesh.PolyhedronMesh;
import com.dalmedex.polyhedron.mesh.PolyhedronMeshHostInterface;

import java.io.File;
import java.util.Collection;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.OpenCommand;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.industry.walls.AbstractFrame;
import net.dalmedex.industry.walls.AbstractFrameFilter;
import net.dalmedex.industry.walls.AbstractWallSegment;

public class GenericCommandInvokeable extends AbstractCommandInvokeable {
	public static final String TYPE = "GEN_CMD";
	private static final String CHANGE_STYLE = "CHANGE STYLE";
	private static final String CHANGE_FINISH = "CHANGE FINISH";
	public static final String ANIMATE_DOOR_BY_HANDLE = "ANIMATE DOOR BY HANDLE";
	public static final String ANIMATE_MILLWORK_DOOR = "ANIMATE MILLWORK DOOR";
	public static final String ANIMATE_MILLWORK_DRAWER = "ANIMATE MILLWORK DRAWER";
	public static final String REPLACE_OBJECT = "REPLACE OBJECT";
	public static final String LOAD_FILE = "LOAD FILE";
	/**
	 * Two pipe-separated tooltip texts. The pair is placed whole into the generic data string sent
	 * for door animations, between the command name and the new state.
	 */
	public static final String ANIMATE_DOOR_TOOLTIPS = "Touch to open door|Touch to close door";
	public static final String ANIMATE_DRAWER_TOOLTIPS = "Touch to open drawer|Touch to close drawer";
	public static final String ANIMATE_OPACITY = "ANIMATE OPACITY";
	public static final String ANIMATE_OPACITY_TOOLTIPS = "Fade to Transparent|Fade to Opaque";

	@Override
	public void invoke(MessageData messageData, MessageData returnMessageData) throws Exception {
		// Messages carry the entity id under ID, the command name under C and its arguments under
		// A; returnMessageData is never written.
		final long uid = messageData.getLong("ID");
		final String commandStr = messageData.getString("C");
		final String arguments = messageData.getString("A");

		// Any other command name falls through, and nothing is scheduled. commandStr must be
		// non-null because equals is called on it.
		if(commandStr.equals(CHANGE_FINISH) ||
				commandStr.equals(CHANGE_STYLE) ||
				commandStr.equals(ANIMATE_DOOR_BY_HANDLE) ||
				commandStr.equals(ANIMATE_MILLWORK_DOOR) ||
				commandStr.equals(ANIMATE_MILLWORK_DRAWER) ||
				commandStr.equals(REPLACE_OBJECT) ||
				commandStr.equals(ANIMATE_OPACITY) ||
				commandStr.equals(LOAD_FILE)) {
			// The work runs later on the event queue, so invoke returns before any entity is found
			// or changed; uid, commandStr and arguments are captured as finals for the task.
			ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
				public void executeTask() {
					IceEntity entity = null;
					// parameters is filled only where parseArguments is called. It also carries
					// doApplyTo and applyToState out of the locked section to the apply-to step at
					// the end of the task.
					GenericCommandParameters parameters = new GenericCommandParameters();
					Solution solution = IceBoxApp.getCurrentSolution();
					try {
						// The read lock covers the lookup and every animation branch; the finally
						// block releases it even on the early return below.
						solution.getReadLock();
						
						entity = NodeAspectUtilities.findEntityById(solution, uid);
						// An unknown id ends the task here, after the finally block, so neither
						// the attribute change nor the apply-to step runs.
						if(entity == null) {
							return;
						} else if(commandStr.equals(CHANGE_STYLE)) {
							// CHANGE_STYLE swaps the found entity for its nearest
							// AbstractWallSegment ancestor; the change itself is scheduled after
							// the lock is released.
							entity = NodeAspectUtilities.getParent(entity, new EntityClassFilter(
									AbstractWallSegment.class));
						} else if(commandStr.equals(REPLACE_OBJECT) || commandStr.equals(LOAD_FILE)) {
							parameters.parseArguments(arguments);
							
							// Objects named by either of the two strings, compared
							// case-insensitively, get a float-array aspect and an articulation
							// delta on each step.
							boolean isArt = false;
							if(parameters.object.equalsIgnoreCase("heart monitor on arm") ||
									parameters.object.equalsIgnoreCase("medical tool on arm"))	{
								isArt = true;
							}
							
							IceAnimateAspect aspect = entity.findAspect(IceAnimateAspect.class);
							// The aspect is created on first use. Its state count is the length of
							// stateStrings, or 2 when there are none. For art objects the float
							// count is the number of comma-separated articulating values, so
							// "0,0,0" gives three floats.
							if(aspect == null) {
								if(isArt) {
									String[] artArr = parameters.articulatingValue.split("\\,");
									aspect = new AnimateFloatsAspect(parameters.stateStrings != null ? 
										parameters.stateStrings.length : 2, artArr.length);
								} else {
									aspect = new AnimateAspect(parameters.stateStrings != null ? 
										parameters.stateStrings.length : 2);
								}
								((MutableTreeNodeEntity)entity).putAspect(IceAnimateAspect.class, aspect);
							}
							// When allowToAnimate refuses, nothing else in this branch runs: no
							// state change, no messages, and doApplyTo stays false.
							if(aspect.allowToAnimate(parameters.duration, -1)) {
								int currentState = aspect.getState();
								boolean isReverse = false;
								// When the current state equals reverseAtState, advanceState is
								// called with true instead of false.
								if(parameters.reverseAtState == currentState) {
									isReverse = true;
								}

								aspect.advanceState(isReverse);
								int state = aspect.getState();

								if(isArt){
									// artDiff is read as "index,delta"; for example "1,15" adds
									// 15.0 to the float at index 1.
									String[] artArr = parameters.artDiff.split("\\,");
									int idx = Integer.parseInt(artArr[0]);
									float val = Float.parseFloat(artArr[1]);
									((AnimateFloatsAspect) aspect).addToFloat(idx, val);
								}

								// Rebuilds the tokens into a semicolon-joined string: the
								// current-state token gets the new state, the articulating token
								// gets the aspect's float values, the articulating-diff token is
								// dropped, and all others are copied. Tokens ["door","current
								// state=0","x=1"] with currentStateIndex 1 and new state 1 give
								// "door;current state=1;x=1".
								String addState = "";
								for(int i = 0; i < parameters.tokens.length; i++) {
									if(i != parameters.currentStateIndex && i != parameters.articulatingIndex && i != parameters.articulatingDiffIndex) {
										addState += (i != 0 ? ";" : "") + parameters.tokens[i];
									} else if(i == parameters.currentStateIndex) {
										String[] split = parameters.tokens[i].split("\\=");
										addState += (i != 0 ? ";" : "") + split[0] + "=" + state;
									} else if(i == parameters.articulatingIndex) {
										String[] split = parameters.tokens[i].split("\\=");
										addState += (i != 0 ? ";" : "") + split[0] + "=" + ((AnimateFloatsAspect) aspect).getValuesAsString();
									}
								}
								// When no token holds the current state, one is appended, so the
								// stored string always records the new state.
								if(parameters.currentStateIndex == -1) {
									addState += (addState.length() > 0 ? ";" : "") + "current state=" + state;
								}

								if(commandStr.equals(REPLACE_OBJECT)) {
									// Sends "ANIMATE <object>;<first token>;<state>"; for art
									// objects the float values are appended as an articulating
									// entry.
									String value = "ANIMATE " + parameters.object + ";" + parameters.tokens[0] + ";" + state;

									if(isArt){
										value += ";articulating=" + ((AnimateFloatsAspect) aspect).getValuesAsString();
									}

									SceneGraphTransmitter.sendUncachedGenericCommand("GenericCommand:ANIM:" + uid, value);
								} else if(commandStr.equals(LOAD_FILE)) {
									// For LOAD_FILE, states 0 and 1 only send the animation
									// string. State 2 also sends the signal, builds an OpenCommand
									// for parameters.file with its confirm dialog disabled, and
									// delays it on a daemon thread. Other states send nothing.
									if(state == 1 || state == 0) {
										String value = "ANIMATE " + parameters.object + ";" + parameters.tokens[0] + ";" + state;
										SceneGraphTransmitter.sendUncachedGenericCommand("GenericCommand:ANIM:" + uid, value);
									} else if(state == 2) {
										SceneGraphTransmitter.updateSignal("Tell Geisha to Begin Opening File");
										String value = "ANIMATE " + parameters.object + ";" + parameters.tokens[0] + ";" + state;
										SceneGraphTransmitter.sendUncachedGenericCommand("GenericCommand:ANIM:" + uid, value);
										OpenCommand openCommand = new OpenCommand(IceBoxApp.getMainPanel()
												.getCommandIteractor(), IceBoxApp.getMainPanel().getMainWindow(),
												new File(parameters.file), false, null, false, true, true);
										openCommand.showConfirmDialog(false);
										DelayCommandThread thread = new DelayCommandThread(openCommand, aspect
												.getLastAnimationTime(), parameters.doDestroy);
										thread.setDaemon(true);
										thread.start();
									}
								}

								// At LOAD_FILE state 2, the stored GenericCommand attribute is not
								// rewritten.
								boolean delay = false;
								if(commandStr.equals(LOAD_FILE) && state == 2) {
									delay = true;
								}
								// The attribute rewrite runs after the animation, as a
								// GenericCommand-only update. Using "##" and "=>" as delimiters
								// keeps the semicolon-joined string whole:
								// "GenericCommand=>door;current state=1" gives one entry, with key
								// GenericCommand and value "door;current state=1".
								if((parameters.hasMultipleStates || isArt) && !delay) {
									ChangeAttributeCommand cmd = new ChangeAttributeCommand(IceBoxApp
											.getCurrentSolution(), entity, "GenericCommand=>" + addState, "##",
											"=>", 0, true, false);

									DelayCommandThread thread = new DelayCommandThread(cmd, aspect.getLastAnimationTime(),
											parameters.duration);
									thread.setDaemon(true);
									thread.start();
								}

								// Arms the apply-to step after the lock is released, using the new
								// state as the index into its state list.
								parameters.doApplyTo = true;
								parameters.applyToState = state;
							}
						} else if(commandStr.equals(ANIMATE_OPACITY)) {
							IceAnimateAspect aspect = entity.findAspect(IceAnimateAspect.class);
							if(aspect == null) {
								aspect = new AnimateAspect();
								((MutableTreeNodeEntity)entity).putAspect(IceAnimateAspect.class, aspect);
							}
							// Opacity uses a fixed duration of 2.0 that is only sent to the
							// receiver; no model command is delayed for it.
							float duration = 2.0f;
							if(aspect.allowToAnimate(duration, -1)) {
								int currentState = aspect.getState();
								aspect.advanceState();
								int state = aspect.getState();
								String value = "ANIMATE OPACITY;" + ANIMATE_OPACITY_TOOLTIPS + ";" + state;
								SceneGraphTransmitter.updateGenericData("GenericCommand:" + uid, value);
								// State 0 targets opacity 0.08 and any other state 1.0; with state
								// 1 the string ends ";1;1.0;2.0".
								String value2 = "ANIMATE MATERIAL OPACITY;;" + uid + ";" + state + ";" +
										((state == 0) ? 0.08f : 1.0f) + ";" + duration;

								SceneGraphTransmitter.sendUncachedGenericCommand("GenericCommand:ANIM:" + uid, value2);
							}
						} else if(commandStr.equals(ANIMATE_DOOR_BY_HANDLE) ||
								commandStr.equals(ANIMATE_MILLWORK_DOOR)) {
							boolean isSlideDoor = false;
							boolean isPivotDoor = false;
							boolean isMillworkDoor = false;
							boolean isPivotDoorOnArm = false;

							// The door kind comes from matching the enclosing AbstractFrame's
							// option id. The first match wins: Pivot gives a pivot door, Barn a
							// sliding door, BH...Frame a pivot door on an arm. When none matches,
							// nothing is animated.
							if(commandStr.equals(ANIMATE_DOOR_BY_HANDLE)) {
								AbstractFrame frame = NodeAspectUtilities.getParent(entity,
										new AbstractFrameFilter());
								OptionObject frameOption = frame.getCurrentOption();
								if(frameOption.getId().matches("DWL_.*Pivot.*Door.*")) {
									isPivotDoor = true;
								} else if(frameOption.getId().matches("DWL_.*Barn.*Door.*")) {
									isSlideDoor = true;
								} else if(frameOption.getId().matches("DWL_.*BH.*Frame")) {
									isPivotDoorOnArm = true;
								}
							} else if(commandStr.equals(ANIMATE_MILLWORK_DOOR)) {
								isMillworkDoor = true;
							}
							if(isPivotDoor || isSlideDoor || isMillworkDoor || isPivotDoorOnArm) {
								IceEntity grandParent = null;
								if(isSlideDoor || isPivotDoor || isPivotDoorOnArm) {
									// Handle doors move the nearest ancestor holding one of the
									// four tile options; millwork doors move the entity itself.
									grandParent = getParentForDoorHandle(entity);
								} else if(isMillworkDoor) {
									grandParent = entity;
								}
								if(grandParent != null) {
									boolean isLeftHand = false;
									if(isSlideDoor || isPivotDoor || isPivotDoorOnArm) {
										OptionObject option = grandParent
												.getAspect(IceTypedProvisoryAspect.class).getOption();
										// Frame doors are left-handed for Barivot _LH or Swing1
										// tile options; millwork doors check the first child's
										// option for _LH.
										if(option.getId().matches("DWL_.*Tile_Barivot.*_LH.*") ||
												option.getId().matches("DWL_.*Tile_Swing1.*")) {
											isLeftHand = true;
										}
									} else if(isMillworkDoor) {
										IceEntity child = NodeAspectUtilities.getChildAt(grandParent,
												0);
										OptionObject option = child
												.getAspect(IceTypedProvisoryAspect.class).getOption();
										if(option.getId().matches(".*_LH.*")) {
											isLeftHand = true;
										}
									}
									IceAnimateAspect aspect = entity
											.findAspect(IceAnimateAspect.class);
									if(aspect == null) {
										aspect = new AnimateAspect();
										((MutableTreeNodeEntity)entity).putAspect(IceAnimateAspect.class, aspect);
									}

									// The duration is also the delay before
									// UpdateAnimatedEntitiesCommand runs.
									float duration = 3.0f;
									if(isMillworkDoor) {
										duration = 2.0f;
									}
									if(aspect.allowToAnimate(duration,-1)) {
										int currentState = aspect.getState();
										aspect.advanceState();
										int state = aspect.getState();
										// When grandParent is not a TransformableEntity, nothing
										// is sent, although the aspect state has already advanced.
										if(grandParent instanceof TransformableEntity) {
											Vector3f dist = null;
											Vector3f rotAxis = null;
											float rotAngle = 0;
											Matrix4f mat = Utility3D.getIdentityMatrix4f();
											// A sliding door moves along local x by its width
											// minus 5. The sign flips when moving from state 0 and
											// flips again for a right-hand door. With width 40, a
											// right-hand door from state 0 gets 35 and a left-hand
											// door gets -35.
											if(isSlideDoor) {
												Point3f p0, p1;
												p0 = new Point3f(((TransformableEntity)entity)
														.getBasePoint3f());
												p1 = new Point3f(p0);
												float scalar = ((TransformableEntity)grandParent)
														.getWidth() - 5;
												if(currentState == 0) {
													scalar *= -1.0f;
												}
												if(!isLeftHand) {
													scalar *= -1.0f;
												}
												p1.x += scalar;
												dist = new Vector3f(p1);
												dist.sub(p0);
												((TransformableEntity)entity).getEntWorldSpaceMatrix()
														.transform(p0);
												((TransformableEntity)entity).getEntWorldSpaceMatrix()
														.transform(p1);
												// dist is taken again from the two world-space
												// points, so the sent offset includes the entity's
												// world rotation and scale.
												dist = new Vector3f(p1);
												dist.sub(p0);
											}
											if(isPivotDoor || isMillworkDoor || isPivotDoorOnArm) {
												Point3f p0, p1;
												PolyhedronMesh mesh = null;
												if(isPivotDoor || isPivotDoorOnArm) {
													p0 = new Point3f(((TransformableEntity)grandParent)
														.getBasePoint3f());
												} else {
													p0 = new Point3f(((TransformableEntity)grandParent)
														.getBasePoint3f());
													mesh = ((PolyhedronMeshHostInterface)grandParent)
													.getMesh();
												}
												p1 = new Point3f(p0);
												float scalar = 0f;

												// hinge offset along the door's x axis
												if(isPivotDoor) {
													scalar = 3f;
												} else if(isPivotDoorOnArm) {
													scalar = 2f;
												} else {
													scalar = new Point3f(mesh.getMinPoint()).x + 0.5f;
												}
												if (! isLeftHand) {
													if(isPivotDoor) {
														scalar = ((TransformableEntity)grandParent)
														.getWidth() - 1.5f;
													} else if(isPivotDoorOnArm) {
														scalar = ((TransformableEntity)grandParent)
														.getWidth() + 1;
													} else {
														scalar = new Point3f(mesh.getMaxPoint()).x - 0.5f;
													}
												}
												p1.x += scalar;
												((TransformableEntity)grandParent).getEntWorldSpaceMatrix().transform(p0);
												((TransformableEntity)grandParent).getEntWorldSpaceMatrix().transform(p1);
												// anchor_pos_diff is the world-space offset from the
												// base point to the hinge, while dist here holds the
												// hinge point itself rather than an offset.
												Vector3f anchor_pos_diff = new Vector3f(p1);
												anchor_pos_diff.sub(p0);
												dist = new Vector3f(p1);
												rotAxis = new Vector3f(0, 0, 1);
												Matrix4f matRot = Utility3D.getIdentityMatrix4f();
												// The angle starts at 90 for pivot kinds and 100 for
												// millwork. It is negated when moving from state 1,
												// again for right-hand pivot kinds, and again for
												// left-hand millwork. A right-hand pivot door
												// opening from state 0 gets -90.
												if(isPivotDoor || isPivotDoorOnArm) {
													rotAngle = 90;
												} else {
													rotAngle = 100;
												}
												if (currentState == 1) {
													rotAngle *= -1;
												}
												if((isPivotDoor || isPivotDoorOnArm) && !isLeftHand) {
													rotAngle *= -1;
												}
												if(isMillworkDoor && isLeftHand) {
													rotAngle *= -1;
												}
												matRot.rotZ((float)Math.toRadians(rotAngle));

												Matrix4f matTrans = Utility3D.getIdentityMatrix4f();
												matTrans.setTranslation(anchor_pos_diff);
												Matrix4f inverseT = new Matrix4f(matTrans);
												inverseT.invert();
												Matrix4f matPos = Utility3D.getIdentityMatrix4f();
												matPos.setTranslation(new Vector3f(p0));
												Matrix4f inversePos = new Matrix4f(matPos);
												inversePos.invert();
												// vecmath mul post-multiplies, so mat =
												// T(p0)·T(diff)·R·T(diff)⁻¹·T(p0)⁻¹. Applied to a
												// point, this moves the hinge p0+diff to the origin,
												// rotates about Z, and moves it back: a rotation
												// about the vertical axis through the hinge.
												mat.mul(matPos);
												mat.mul(matTrans);
												mat.mul(matRot);
												mat.mul(inverseT);
												mat.mul(inversePos);
											}
											if(isSlideDoor || isPivotDoor || isPivotDoorOnArm) {
												String value = ANIMATE_DOOR_BY_HANDLE + ";" +
														ANIMATE_DOOR_TOOLTIPS + ";" + state;
												SceneGraphTransmitter.updateGenericData("GenericCommand:" +
														uid, value);
											}
											if(isMillworkDoor) {
												String value = ANIMATE_MILLWORK_DOOR + ";" +
														ANIMATE_DOOR_TOOLTIPS + ";" + state;
												SceneGraphTransmitter.updateGenericData("GenericCommand:" +
														uid, value);
											}
											// The id list starts with the moved entity and then
											// adds every TransformableEntity descendant at any
											// depth. Each one gets the same result aspect.
											String entityIDs = "";
											entityIDs += ((TransformableEntity)grandParent).getUniqueId();
											addAnimatedAspectToEntity(isPivotDoor || isMillworkDoor ||
													isPivotDoorOnArm, isSlideDoor, state, dist, mat, (TransformableEntity)
													grandParent);
											Iterable<TransformableEntity> col = NodeAspectUtilities
													.getFilteredChildren(grandParent,
															new EntityClassFilter(TransformableEntity.class),
															Integer.MAX_VALUE);
											for(TransformableEntity child: col) {
												IceIdAspect childId = child
														.getAspect(IceIdAspect.class);
												// Every descendant must have an IceIdAspect, since
												// getAspect is used rather than findAspect.
												long id = childId.getUniqueId();
												entityIDs += (entityIDs.length() > 0 ? "," : "") + id;
												addAnimatedAspectToEntity(isPivotDoor || isMillworkDoor ||
														isPivotDoorOnArm, isSlideDoor, state, dist, mat, child);
											}
											// Scaling happens after the result aspects were given
											// the unscaled dist, so only the sent strings use the
											// scaled values; 35 becomes 0.889.
											dist.x *= .0254f;
											dist.y *= .0254f;
											dist.z *= .0254f;
											if(isSlideDoor) {
												String value2 = "ANIMATE SLIDE DOOR;;" + uid + ";" + state +
														";" + dist.x + "," + dist.y + "," + dist.z + ";" +
														duration + ";" + entityIDs;

												SceneGraphTransmitter.sendUncachedGenericCommand("GenericCommand:" +
														"ANIM:" + uid, value2);
											}
											if(isPivotDoor || isMillworkDoor || isPivotDoorOnArm) {
												// The pivot string packs the hinge point, the axis
												// (0,0,1) and the angle into one comma list,
												// followed by the duration and the ids.
												String value2 = "ANIMATE PIVOT DOOR;;" + uid + ";" + state + ";" +
														dist.x + "," + dist.y + "," + dist.z + "," +
														rotAxis.x + "," + rotAxis.y + "," + rotAxis.z + "," +
														rotAngle + ";" + duration + ";" +
														entityIDs;

												SceneGraphTransmitter.sendUncachedGenericCommand("GenericCommand:" +
														"ANIM:" + uid, value2);
											}

											// Marks the moved entities modified and solves them
											// after the animation. For sliding doors, grandParent
											// is passed so it is solved as well.
											UpdateAnimatedEntitiesCommand cmd = new UpdateAnimatedEntitiesCommand(
													IceBoxApp.getCurrentSolution(), entityIDs, (isSlideDoor ? grandParent : null));
											DelayCommandThread thread = new DelayCommandThread(cmd, 
													aspect.getLastAnimationTime(), duration);
											thread.setDaemon(true);
											thread.start();
										}
									}
								}
							}
						} else if(commandStr.equals(ANIMATE_MILLWORK_DRAWER)){
							IceAnimateAspect aspect = entity.findAspect(IceAnimateAspect.class);
							if(aspect == null) {
								aspect = new AnimateAspect();
								((MutableTreeNodeEntity)entity).putAspect(IceAnimateAspect.class, aspect);
							}
							
							float duration = 3.0f;
							if(aspect.allowToAnimate(duration,-1)) {
								int currentState = aspect.getState();
								aspect.advanceState();
								int state = aspect.getState();
								Point3f p0, p1;
								p0 = new Point3f(((TransformableEntity)entity)
										.getBasePoint3f());
								p1 = new Point3f(p0);
								float scalar = 5;
								IceTypedProvisoryAspect grandParTp = null;
								IceEntity curParent = entity;
								// walk up to the enclosing millwork space
								while(curParent != null){
									curParent = NodeAspectUtilities.getParent(curParent);
									grandParTp = curParent.getAspect(IceTypedProvisoryAspect.class);
									if(grandParTp == null || grandParTp.getType().getId().matches("Millwork_Space_.*_Type")){
										break;
									}
								}
								IceEntity grandParent = curParent;
								String entityIds = "";
								if(grandParent != null){
									entityIds = "";
									entityIds += ((TransformableEntity)entity).getUniqueId();
									// The drawer travels along local z by the space's Y dimension
									// minus 8, negated when moving from state 1; a space 24 deep
									// gives 16 out and -16 back.
									float depth = ((TransformableEntity)grandParent).getYDimension() - 8;
									if(currentState == 1) {
										depth *= -1.0f;
									}
									p1.z += depth;
									Vector3f dist = new Vector3f(p1);
									dist.sub(p0);
									((TransformableEntity)entity).getEntWorldSpaceMatrix().transform(p0);
									((TransformableEntity)entity).getEntWorldSpaceMatrix().transform(p1);
									dist = new Vector3f(p1);
									dist.sub(p0);
									
									// The drawer's dimension parameters follow the state in the
									// generic data string.
									String value3 = SceneGraphTransmitter.getDrawerDimensionsParameters(entity);
									
									String value = ANIMATE_MILLWORK_DRAWER + ";" +
											ANIMATE_DRAWER_TOOLTIPS + ";" + state + ";" + value3;
									SceneGraphTransmitter.updateGenericData("GenericCommand:" +
											uid, value);
									// The drawer and all its transformable descendants get linear
									// result aspects; the id list starts with the drawer, not the
									// space.
									addAnimatedAspectToEntity(false, true, state, dist, null,
											(TransformableEntity)entity);
									
									Iterable<TransformableEntity> col = NodeAspectUtilities
											.getFilteredChildren(entity, new EntityClassFilter(
													TransformableEntity.class), Integer.MAX_VALUE);
									
									for(TransformableEntity child: col) {
										IceIdAspect childId = child
												.getAspect(IceIdAspect.class);
										long id = childId.getUniqueId();
										entityIds += (entityIds.length() > 0 ? "," : "") + id;
										addAnimatedAspectToEntity(false, true, state, dist, null, child);
									}
									dist.x *= .0254f;
									dist.y *= .0254f;
									dist.z *= .0254f;

									String value2 = "ANIMATE SLIDE DRAWER;;" + uid + ";" + state +
											";" + dist.x + "," + dist.y + "," + dist.z + ";" +
											duration + ";" + entityIds;
									SceneGraphTransmitter.sendUncachedGenericCommand("GenericCommand:" +
											"ANIM:" + uid, value2);

									// The drawer is passed as parent, so it is marked modified and
									// solved again after the listed ids.
									UpdateAnimatedEntitiesCommand cmd = new UpdateAnimatedEntitiesCommand(
											IceBoxApp.getCurrentSolution(), entityIds, entity);
									DelayCommandThread thread = new DelayCommandThread(cmd,
											aspect.getLastAnimationTime(), duration);
									thread.setDaemon(true);
									thread.start();
								}
							}
						}
					} finally {
						solution.releaseReadLock();
					}
					
					// Runs after the lock is released. Entries start after two leading fields plus
					// one each for category, subcategory and finishName when present. With
					// category and finishName set, entries from index 4 are applied. Only
					// CHANGE_STYLE also solves the whole solution.
					if(commandStr.equals(CHANGE_FINISH) || commandStr.equals(CHANGE_STYLE)) {
						if(entity != null) {
							parameters.parseArguments(arguments);
							int argsStart = 2;
							if(parameters.category != null) {
								argsStart++;
							}
							if(parameters.subcategory != null) {
								argsStart++;
							}
							if(parameters.finishName != null) {
								argsStart++;
							}
							ChangeAttributeCommand cmd = new ChangeAttributeCommand(IceBoxApp
									.getCurrentSolution(), entity, arguments, ";", "=", argsStart, false,
									commandStr.equals(CHANGE_STYLE));
							ICEEventQueue.scheduleCommand(cmd, commandStr);
						}
					}
					// applyToEntitiesValue is read as "ids|key|states". For example
					// "12,15|Light|Off^On" with applyToState 1 sets Light=On on entities 12 and
					// 15. A non-numeric id throws NumberFormatException inside the task.
					if(parameters.doApplyTo && parameters.applyToEntitiesValue != null) {
						String[] split = parameters.applyToEntitiesValue.split("\\|");
						if(split != null && split.length == 3) {
							String[] entityIDArr = split[0].split("\\,");
							String key = split[1];
							String[] stateArr = split[2].split("\\^");
							if(entityIDArr != null && stateArr != null) {
								for(int i = 0; i < entityIDArr.length; i++) {
									IceEntity genEntity = NodeAspectUtilities.findEntityById(solution, Long
											.parseLong(entityIDArr[i]));
									if(genEntity != null) {
										ChangeAttributeCommand childCmd = new ChangeAttributeCommand(IceBoxApp.
												getCurrentSolution(), genEntity, key + "=" +
												stateArr[parameters.applyToState], ";", "=", 0, false, false);
										ICEEventQueue.scheduleCommand(childCmd, "Change Attribute");
									}
								}
							}
						}
					}
				}
			});
		}
	}
	
	@Override
	public String getType() {
		return TYPE;
	}

	/**
	 * State 0 always stores the identity matrix. Otherwise a linear move puts dist into the
	 * translation column, and a rotational one copies mat; isLinear is checked first.
	 */
	private void addAnimatedAspectToEntity(boolean isRotational, boolean isLinear, int state,
			Vector3f dist, Matrix4f mat, TransformableEntity entity) {
		IceAnimatedResultAspect result = entity.findAspect(IceAnimatedResultAspect.class);
		if(result == null) {
			result = new AnimatedResultAspect();
			entity.putAspect(IceAnimatedResultAspect.class, result);
		}
		
		Matrix4f tMat = Utility3D.getIdentityMatrix4f();

		if(state != 0) {
			if(isLinear) {
				tMat.m03 = dist.x;
				tMat.m13 = dist.y;
				tMat.m23 = dist.z;
			} else if(isRotational) {
				tMat.set(mat);
			}
		}
		result.setState(state);
		result.setMatrix(tMat);
	}

	/**
	 * Finds the nearest ancestor whose typed option id is a Barivot _LH or _RH tile or a Swing1 or
	 * Swing2 tile. An entity with no typed aspect or no option never passes.
	 */
	private IceEntity getParentForDoorHandle(IceEntity entity) {
		return NodeAspectUtilities.getParent(entity, new IceEntityFilter<IceEntity>() {
			public boolean passes(IceEntity element) {
				IceTypedProvisoryAspect tp = element.findAspect(IceTypedProvisoryAspect.class);
				if(tp != null) {
					OptionObject option = tp.getOption();
					if(option != null && (option.getId().matches("DWL_.*Tile_Barivot.*_LH.*") ||
							option.getId().matches("DWL_.*Tile_Barivot.*_RH.*") ||
							option.getId().matches("DWL_.*Tile_Swing1.*") ||
							option.getId().matches("DWL_.*Tile_Swing2.*"))) {
						return true;
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Applies "key<entryDelimiter>value" entries found in arguments split by delimiter, skipping
	 * the first startIndex entries. Entries that do not split into exactly two parts are ignored.
	 * Both delimiters are regular expressions.
	 */
	public class ChangeAttributeCommand extends Command {
		IceEntity entity;
		String arguments;
		String delimiter;
		String entryDelimiter;
		int startIndex;
		boolean doGenericCommandUpdateOnly;
		boolean doSolutionSolve;
		
		public ChangeAttributeCommand(Solution solution, IceEntity entity, String arguments, 
				String delimiter, String entryDelimiter, int startIndex, 
				boolean doGenericCommandUpdateOnly, boolean doSolutionSolve) {
			super(solution, true);
			
			this.entity = entity;
			this.arguments = arguments;
			this.delimiter = delimiter;
			this.entryDelimiter = entryDelimiter;
			this.startIndex = startIndex;
			this.doGenericCommandUpdateOnly = doGenericCommandUpdateOnly;
			this.doSolutionSolve = doSolutionSolve;
		}

		@Override
		protected boolean doAction() throws CommandException {
			String[] split = arguments.split(delimiter);
			for(int i = startIndex; i < split.length; i++) {
				String[] tokens = split[i].split(entryDelimiter);
				if(tokens.length == 2) {
					String key = tokens[0].trim();
					String value = tokens[1].trim();
					// When the key exists somewhere in the subtree and this is a full update, the
					// entity is marked modified and solved.
					if(applyChangeForEntity(entity, key, value, doGenericCommandUpdateOnly)  && 
							!doGenericCommandUpdateOnly) {
						entity.getAspect(IceModificationProvisoryAspect.class).setModified(true);
						entity.getAspect(IceSolveProvisoryAspect.class).solve();
					}
					if(applyChangeForEntity(entity, key, value, doGenericCommandUpdateOnly) && 
							!doGenericCommandUpdateOnly) {
						entity.getAspect(IceModificationProvisoryAspect.class).setModified(true);
						entity.getAspect(IceSolveProvisoryAspect.class).solve();
					}
				}
			}
			// The file is flagged modified in both modes. A GenericCommand-only update resends the
			// entity's stored GenericCommand value when it is non-empty. A full update optionally
			// solves the solution and then fires model events.
			solution.setIceFileModified(true);
			if(doGenericCommandUpdateOnly) {
				IceIdAspect id = entity.getAspect(IceIdAspect.class);
				String genCommandVal = entity.getAspect(IceAttributesProvisoryAspect.class)
						.stringValue("GenericCommand", "");
				if(genCommandVal != null && genCommandVal.length() > 0) {
					SceneGraphTransmitter.updateGenericData("GenericCommand:" + id.getUniqueId(), genCommandVal);
				}
			} else {
				if(doSolutionSolve) {
					solution.solve();
				}
				solution.fireModelEvents();
			}
			return true;
		}
		
		/**
		 * Recurses over the whole subtree and changes the key on every entity that has it. Returns
		 * true if any entity had the key. Each child is visited before the || is evaluated, so
		 * short-circuiting never skips a subtree.
		 */
		private boolean applyChangeForEntity(IceEntity ent, String key, String value, boolean genCommandsOnly) {
			boolean atLeastOne = false;
			IceAttributesProvisoryAspect attrAspect = ent.findAspect(IceAttributesProvisoryAspect.class);
			if(attrAspect != null && attrAspect.containsAttribute(key)) {
				atLeastOne = true;
				if(ent instanceof EntityObject) {
					if(genCommandsOnly) {
						AttributeExplorerUtilities.applyChangesForAttribute(key, value, 
								(EntityObject)ent, true);
					} else {
						((EntityObject)ent).modifyAttributeValue(key, value);
					}
				}
				
				if(!genCommandsOnly) {
					Attribute attr = attrAspect.getAttributeObject(key);
					IceModificationProvisoryAspect modAspect = ent
							.findAspect(IceModificationProvisoryAspect.class);
					if(modAspect != null) {
						modAspect.setModified(true);
						if(attr.isMaterial()){
							modAspect.setMaterialsModified(true);
						}
					}
				}
			}
			Iterable<IceEntity> col = NodeAspectUtilities.getChildren(ent);
			for(IceEntity e: col) {
				boolean b = applyChangeForEntity(e, key, value, genCommandsOnly);
				atLeastOne = atLeastOne || b;
			}
			return atLeastOne;
		}
	}

	/**
	 * Marks each listed entity modified and solves it, skipping ids that are no longer found. Then
	 * it does the same for parent when one is given, and fires model events once.
	 */
	public class UpdateAnimatedEntitiesCommand extends Command {
		String entities;
		IceEntity parent;
		
		public UpdateAnimatedEntitiesCommand(Solution solution, 
				String entities, IceEntity parent) {
			super(solution, true);
			
			this.entities = entities;
			this.parent = parent;
		}

		@Override
		protected boolean doAction() throws CommandException {
			// entities must be comma-separated numeric ids; Long.parseLong throws on any other
			// entry.
			String[] split = entities.split("\\,");
			for(int i = 0; i < split.length; i++) {
				long id = Long.parseLong(split[i]);
				IceEntity ent = NodeAspectUtilities.findEntityById(solution, id);
				if(ent != null) {
					ent.getAspect(IceModificationProvisoryAspect.class).setModified(true);
					ent.getAspect(IceSolveProvisoryAspect.class).solve();
				}
			}
			if(parent != null) {
				parent.getAspect(IceModificationProvisoryAspect.class).setModified(true);
				parent.getAspect(IceSolveProvisoryAspect.class).solve();
			}
			solution.fireModelEvents();
			return true;
		}
	}
	
	/**
	 * Delays scheduling a command until an animation has had time to finish, polling instead of
	 * sleeping once for the whole delay.
	 */
	public class DelayCommandThread extends Thread {
		long animatedTime;
		float duration;
		Command command;
		
		public DelayCommandThread(Command command, long animatedTime, float duration) {
			super("DelayCommandThread");
			
			this.command = command;
			this.animatedTime = animatedTime;
			this.duration = duration;
		}
		
		public void run() {
			long start = System.currentTimeMillis();
			// animatedTime is compared with System.currentTimeMillis, so it is used as epoch
			// milliseconds. With a duration of 3.0, the loop waits until animatedTime plus 3000
			// ms. If that time has already passed, the command is scheduled at once, and
			// interrupts do not end the wait.
			while((start < (animatedTime + (long)(duration * 1000)))) {
				try {
					Thread.sleep(25);
				} catch(InterruptedException e) {
				}
				start = System.currentTimeMillis();
			}
			ICEEventQueue.scheduleCommand(command, command.getCommandName());
		}
	}
}
