package com.dalmedex.icebox.engine3d;

import com.google.common.collect.Lists;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceDestroyProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.IceEntityFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.dalmedex.pubsub.IceSubscriber;

public class SceneGraphTransmitter {

	private static org.apache.log4j.Logger	logger	= org.apache.log4j.Logger.getLogger(SceneGraphTransmitter.class);

	public static enum SceneGraphTransmitterTrackedEntities {
		IceScapesOrigin;
	}

	private static Timer	icerealityAutoReconnectTimer;
	private static Timer	icerealityAutomateActionsTimer;

	private static class AutomatedChangeEntityCommand extends Command {

		public AutomatedChangeEntityCommand() {
			super(IceApp.getCurrentSolution(), true);
		}

		@Override
		protected boolean doAction() throws CommandException {
			for (IceEntity entity : NodeAspectUtilities.getFilteredChildren(IceBoxApp.getCurrentSolution(), new IceEntityFilter<IceEntity>() {

				@Override
				public boolean passes(IceEntity entity) {
					// Entities must have non-empty attribute IDs, because the attribute pick later
					// calls nextInt(length), which throws on a length of zero.
					return entity.findAspect(IceTypedProvisoryAspect.class) != null && entity.findAspect(IceAttributesProvisoryAspect.class) != null
							&& !entity.findAspect(IceAttributesProvisoryAspect.class).getAttributeIDs().isEmpty()
							&& entity.findAspect(IceSolveProvisoryAspect.class) != null;
				}
			}, Integer.MAX_VALUE)) {
				// 1 in 2 chance we touch this entity
				if (ThreadLocalRandom.current().nextBoolean()) {
					continue;
				}

				TypeObject type = entity.getAspect(IceTypedProvisoryAspect.class).getType();
				OptionObject option = entity.getAspect(IceTypedProvisoryAspect.class).getOption();
				IceAttributesProvisoryAspect attributesAspect = entity.getAspect(IceAttributesProvisoryAspect.class);

				// choose random attribute to change
				String attrToChange = attributesAspect.getAttributeIDsAsArray()[ThreadLocalRandom.current().nextInt(attributesAspect.getAttributeIDsAsArray().length)];

				// randomly pick an attribute value
				Collection<PossibleValue> possibleValues = ((EntityObject) entity).getAttributePossibleValues(attrToChange, false, type);
				// A single possible value leaves nothing else to pick, so the entity is skipped
				// without any change.
				if (possibleValues.isEmpty() || possibleValues.size() == 1) {
					// nothing to choose from
					continue;
				}

				// The value is picked uniformly among the possible values.
				PossibleValue possibleValue = possibleValues.toArray(new PossibleValue[possibleValues.size()])[ThreadLocalRandom.current().nextInt(possibleValues.size())];

				logger.debug("----- changing " + attrToChange + " on entity " + type.getId() + "-" + option.getId() + " to " + possibleValue.getValue());

				// change it
				applyChangeForEntity(entity, attrToChange, possibleValue.getValue());

				// apply the same change to all children that have this attribute
				for (IceEntity childInEntity : NodeAspectUtilities.getFilteredChildren(entity, new HasAttributeObjectFilter(attrToChange), Integer.MAX_VALUE)) {
					// Each child that passes the filter receives the same value picked for the
					// parent.
					applyChangeForEntity(childInEntity, attrToChange, possibleValue.getValue());
				}
			}

			// Solve and model events run once, after all changes, so listeners get one batch per
			// command run.
			getSolution().solve();
			getSolution().fireModelEvents();

			return true;
		}

		/**
		 * Change the attribute on the entity, and then mark the entity as
		 * modified.
		 * 
		 * @param entity
		 * @param attribute
		 * @param pvValue
		 */
		private void applyChangeForEntity(IceEntity entity, String attribute, String pvValue) {
			IceAttributesProvisoryAspect attributesAspect = entity.findAspect(IceAttributesProvisoryAspect.class);
			// This check guards the parent entity. Children already passed the same test in
			// HasAttributeObjectFilter.
			if (attributesAspect != null && attributesAspect.containsAttribute(attribute)) {
				Attribute attributeObject = attributesAspect.getAttributeObject(attribute);

				// set the value
				attributesAspect.applyChangesForAttribute(attribute, pvValue, true, true, true);

				// now mark as modified
				IceModificationProvisoryAspect modificationAspect = entity.findAspect(IceModificationProvisoryAspect.class);
				if (modificationAspect != null) {
					modificationAspect.setModified(true);
					// mark modified if this was a material attribute
					if (attributeObject.isMaterial()) {
						modificationAspect.setMaterialsModified(true);
					}
				}
			}
		}

		/**
		 * Filter that accepts any entity that has an attribute with the given
		 * key.
		 */
		private class HasAttributeObjectFilter implements IceEntityFilter<IceEntity> {

			private String	key;

			public HasAttributeObjectFilter(String key) {
				this.key = key;
			}

			@Override
			public boolean passes(IceEntity entity) {
				IceAttributesProvisoryAspect attributesAspect = entity.findAspect(IceAttributesProvisoryAspect.class);
				return attributesAspect != null && attributesAspect.containsAttribute(key);
			}

		}

	}

	private static class AutomatedDeleteEntityCommand extends Command {

		public AutomatedDeleteEntityCommand() {
			super(IceApp.getCurrentSolution(), true);
		}

		@Override
		protected boolean doAction() throws CommandException {
			// The candidate list is built once, before any entity is destroyed, and is not updated
			// during the loop.
			ArrayList<IceEntity> originalAllEntities = Lists.newArrayList(NodeAspectUtilities.getFilteredChildren(IceBoxApp.getCurrentSolution(), new IceEntityFilter<IceEntity>() {

				@Override
				public boolean passes(IceEntity entity) {
					return entity.findAspect(IceTypedProvisoryAspect.class) != null && entity.findAspect(IceAttributesProvisoryAspect.class) != null
							&& !entity.findAspect(IceAttributesProvisoryAspect.class).getAttributeIDs().isEmpty()
							&& entity.findAspect(IceSolveProvisoryAspect.class) != null;
				}
			}, Integer.MAX_VALUE));

			for (int i = 0; i < 10; i++) {
				// The isEmpty check keeps nextInt(size) from throwing when no entity passed the
				// filter. Each of the 10 rounds destroys with a 1 in 2 chance, so 0 to 10 destroys
				// per run, about 5 on average.
				if (!ThreadLocalRandom.current().nextBoolean() && !originalAllEntities.isEmpty()) {
					IceEntity randomEntity = originalAllEntities.get(ThreadLocalRandom.current().nextInt(originalAllEntities.size()));
					TypeObject type = randomEntity.getAspect(IceTypedProvisoryAspect.class).getType();
					OptionObject option = randomEntity.getAspect(IceTypedProvisoryAspect.class).getOption();

					logger.debug("----- destroying entity " + type.getId() + "-" + option.getId());

					randomEntity.getAspect(IceDestroyProvisoryAspect.class).destroy();
				}

			}

			getSolution().solve();
			getSolution().fireModelEvents();

			return true;
		}

	}

	private static class AutomatedAddEntityCommand extends Command {

		public AutomatedAddEntityCommand() {
			super(IceApp.getCurrentSolution(), true);
		}

		@Override
		protected boolean doAction() throws CommandException {
			String[] typeIds = { "FlatscreenOnArmType", "ComputerType", "Ceiling_Strobe_Type", "Exit_Sign_Red_Type", "Fire_Alarm_Type", "Smoke_Detector_Type", "Thermostat_Type",
					"Laptop-AppleMacbook_Type", "Laptop-AppleMacbookPro_Type", "Ipad_type", "BallType", "ChairType", "Generic_OfficeChairType", "Generic_TrainingChairType",
					"Generic_WoodSideChairType", "PedType", "TableType", "Arch_WallSetType" };
			// Each of 10 rounds adds with a 1 in 2 chance, so about 5 new entities per run.
			for (int i = 0; i < 10; i++) {
				if (!ThreadLocalRandom.current().nextBoolean()) {
					TypeObject randomType = Solution.typeObjectByName(typeIds[ThreadLocalRandom.current().nextInt(typeIds.length)]);
					// The option is drawn uniformly from the type's possible options.
					// nextInt(size) needs at least one option.
					EntityObject newEntity = EntityObject.createNewEntity(randomType.getId(), randomType, (OptionObject) randomType.getPossibleOptionVector().get(ThreadLocalRandom.current().nextInt(randomType.getPossibleOptionVector().size())));
					OptionObject newEntityOption = newEntity.getAspect(IceTypedProvisoryAspect.class).getOption();
					getSolution().addToTree(newEntity);

					//	X,Y; +/- 500 for X & Y
					
					Point3f rndLocation = new Point3f(ThreadLocalRandom.current().nextInt(-500, 500), ThreadLocalRandom.current().nextInt(-500, 500), 0);
					// nextInt(-500, 500) excludes its upper bound, so X and Y fall in -500..499
					// and Z stays 0.
					newEntity.setBasePoint(rndLocation);

					// if its a wall also change its other points
					if (newEntity instanceof ArchWallSet) {
						((ArchWallSet) newEntity).setStartPoint(rndLocation);
						((ArchWallSet) newEntity).setEndPoint(rndLocation.x + ThreadLocalRandom.current().nextInt(-100, 100), rndLocation.y + ThreadLocalRandom.current().nextInt(-100, 100), rndLocation.z);
					}

					newEntity.getAspect(IceModificationProvisoryAspect.class).setModified(true);

					logger.debug("----- added entity " + randomType.getId() + "-" + newEntityOption.getId() + " at [" + rndLocation.x + "," + rndLocation.y + "," + rndLocation.z + "]");
				}
			}

			getSolution().solve();
			getSolution().fireModelEvents();

			return true;
		}

	}

	private static class DisconnectFromICErealityCommand extends Command {
		public DisconnectFromICErealityCommand() {
			super(IceApp.getCurrentSolution(), false);
		}

		@Override
		protected boolean doAction() throws CommandException {
			// The disconnect is requested only when the remote library exists. Otherwise the
			// command reports false.
			if (SceneGraphTransmitterAvenueManager.doesLibraryExist(SceneGraphTransmitterAvenueManager.LibraryAvenue.Remote)) {
				requestServerClose();
				return true;
			} else {
				return false;
			}
		}

	}

	private static class ConnectToICErealityCommand extends Command {

		public ConnectToICErealityCommand() {
			super(IceApp.getCurrentSolution(), false);
		}

		@Override
		protected boolean doAction() throws CommandException {
			// The window opens later on the Swing event thread, so this returns true before it is
			// shown.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					openWindow(false, false, false, false, true);
				}
			});
			return true;
		}

	}

	private static class ICEClosingHandler implements IceSubscriber {
		@Override
		public void receive(String topic, Object payload) {
			// Each timer exists only if its flag was on at startup, so both the flag and a
			// non-null timer are checked before cancelling.
			if (IceApp.icereality_autoreconnect_enabled && icerealityAutoReconnectTimer != null) {
				icerealityAutoReconnectTimer.cancel();
			}
			if (IceApp.icereality_automate_actions_enabled && icerealityAutomateActionsTimer != null) {
				icerealityAutomateActionsTimer.cancel();
			}
		}
	}

	private static class ICEStartedHandler implements IceSubscriber {

		@Override
		public void receive(String topic, Object payload) {
			// connect
			if (IceApp.icereality_launchOnStart) {
				ICEEventQueue.scheduleEvent(new IceQueueExecutable() {

					@Override
					public void executeTask() {
						new ConnectToICErealityCommand().scheduleExecute(CommandModule.getIceConsole());
					}
				});
			}

			// setup auto-reconnect timer
			if (IceApp.icereality_autoreconnect_enabled) {
				// Minutes are converted to milliseconds; for example, 10 gives 600000. The first
				// run comes one interval after startup, not immediately.
				final long reconnectInterval = IceApp.icereality_autoreconnect_reconnectEveryXMinutes * 60 * 1000;

				// A daemon timer thread does not keep the JVM alive at exit.
				icerealityAutoReconnectTimer = new Timer(true);
				icerealityAutoReconnectTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						// The timer thread runs no command itself. It hands the work to
						// ICEEventQueue.
						ICEEventQueue.scheduleEvent(new IceQueueExecutable() {

							@Override
							public void executeTask() {
								new DisconnectFromICErealityCommand().scheduleExecute(CommandModule.getIceConsole());

								// wait just a bit before reconnecting
								try {
									// This pauses this queue task for 5000 ms between scheduling
									// the disconnect and scheduling the reconnect.
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									// unimportant
								}

								new ConnectToICErealityCommand().scheduleExecute(CommandModule.getIceConsole());
							}
						});
					}
				}, reconnectInterval, reconnectInterval);
			}

			// setup automated additions, delete, changes timer
			if (IceApp.icereality_automate_actions_enabled) {
				// Seconds are converted to milliseconds; for example, 30 gives 30000.
				final long automatedActionsInterval = IceApp.icereality_automate_actions_executeEveryXSeconds * 1000;

				icerealityAutomateActionsTimer = new Timer(true);
				icerealityAutomateActionsTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						ICEEventQueue.scheduleEvent(new IceQueueExecutable() {

							@Override
							public void executeTask() {
								// Each tick schedules add, then delete, then change, in that
								// order.
								new AutomatedAddEntityCommand().scheduleExecute(CommandModule.getIceConsole());
								new AutomatedDeleteEntityCommand().scheduleExecute(CommandModule.getIceConsole());
								new AutomatedChangeEntityCommand().scheduleExecute(CommandModule.getIceConsole());
							}
						});
					}
				}, automatedActionsInterval, automatedActionsInterval);
			}
		}
	}

}
