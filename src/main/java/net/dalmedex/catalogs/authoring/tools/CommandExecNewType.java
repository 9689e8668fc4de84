package net.dalmedex.catalogs.authoring.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.HangableChild;
import net.lanmerex.icelib.main.HangableHostInterface;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.MaterialAreaEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

/**
 * Adds a specified data part as a child of an arbitrary number of entities.
 * 
 */
public abstract class CommandExecNewType {
	private JFrame frame;

	private ArrayList<EntityObject> selected = new ArrayList<EntityObject>();

	/**
	 * Static: setDB on any instance changes the name used by all instances. It stays "Unknown"
	 * until some caller sets it.
	 */
	private static String CURRENT_DATABASE = "Unknown";

	private Solution solution;

	/**
	 * Constructor.
	 * 
	 * @param solution
	 * @param s
	 * @param frame
	 */
	public CommandExecNewType(Solution solution, Collection<EntityObject> s, JFrame frame) {
		setSolution(solution);
		selected.addAll(s);
		this.frame = frame;
	}

	/**
	 * 
	 * @param target the part that will now be a required child (usually bundled entity) for the selected entities
	 * 				to potentially host.
	 * @param classToLookFor The designated implementing class to be used for the entities to create now hosting this part.
	 */
	public void executeCommand(OptionObject target, String classToLookFor, AssignPartDialog.Functionality functionality) {
		// A missing part or class is a silent no-op.
		if (target == null || classToLookFor == null) {
			return;
		}
		// The type ID is the part ID plus "_Type"; for example, "P1" gives "P1_Type".
		String typeID = target.getId() + "_Type";
		TypeObject type = Solution.getWorldTypes().get(typeID);
		TypeObject newType;
		LightWeightTypeObject lwtype;

		if (type == null) {
			// Lets create the type.
			newType = TypeObject.createNewTypeFromEditor(typeID,"",classToLookFor,target.getId(),CURRENT_DATABASE);
			// A brand-new type gets LW type number 01, for example "P1_01_LWType".
			lwtype = LightWeightTypeObject.createNew(target.getId()+"_01_LWType",
					newType.getId(),CURRENT_DATABASE);
		} else {
			Class<?> entityClass = type.getEntityClass();
			// An existing type is reused only if its entity class matches the requested one.
			// Otherwise the user is warned and nothing is created.
			if (entityClass.getName().equals(classToLookFor)) {
				newType = type;
				if (functionality.has3DAsset()) {
					Vector lwTypesForEditor = newType.getLWTypesForEditor();
					int largest = -1;
					for (int i = 0; i < lwTypesForEditor.size(); i++) {
						String s = ((LightWeightTypeObject) lwTypesForEditor.get(i)).getId();
						// Only IDs that split into exactly four pieces contribute a number, taken
						// from the second-to-last piece. For example, "AB_CD_03_LWType" gives 3.
						// Other IDs count as 0, and non-numeric pieces are ignored.
						String[] substrings = s.split("_");
						int largestFromString = 0;
						if (substrings.length == 4) {
							try {
								largestFromString = Integer.parseInt(substrings[substrings.length-2]);
							} catch (NumberFormatException e) {
								//Do nothing
							}
						}
						largest = (Math.max(largest, largestFromString));
					}
					// largest stays -1 only for an empty list, so numbering starts at 1; otherwise
					// the next number is largest + 1.
					int lwTypeNumber = largest == -1 ? 1 : largest+1;
					String lwTypeId;
					// This skips numbers already taken in the world map, so the chosen ID never
					// collides with an existing LW type there.
					while (true) {
						// %02d pads to two digits: 4 gives "04", while 100 stays "100".
						lwTypeId = target.getId()+"_"+String.format("%02d",lwTypeNumber)+"_LWType";
						LightWeightTypeObject tempLWT = Solution.getWorldLightWeightTypes().get(lwTypeId);
						if (tempLWT == null) {
							break;
						}
						lwTypeNumber++;
					}
					lwtype = LightWeightTypeObject.createNew(lwTypeId,
							newType.getId(),CURRENT_DATABASE);
				} else {
					// Without a 3D asset, the LW type shares the type's own ID and is reused when
					// it already exists.
					String lwTypeId = newType.getId();
					LightWeightTypeObject l = Solution.getWorldLightWeightTypes().get(lwTypeId);
					if (l != null) {
						lwtype = l;
					} else {
						lwtype = LightWeightTypeObject.createNew(lwTypeId,
								newType.getId(), CURRENT_DATABASE);
					}
				}
			} else {
				String previousFunctionality = AssignPartDialog.Functionality.getFunctionalityByClassName(entityClass.getName()).getName();
				JOptionPane.showMessageDialog(frame, "This part was assigned as a '"+previousFunctionality+"' previously.", "Incompatible Part", JOptionPane.WARNING_MESSAGE);
				newType = null;
				lwtype = null;
			}
		}

		if (newType != null) {
			final TypeObject fNewType = newType;
			final LightWeightTypeObject fLWType = lwtype;
			// The entity changes are queued, so executeCommand returns before they happen. The
			// task then waits for the command to run on the console.
			ICEEventQueue.scheduleEvent(new IceQueueExecutable(this.toString()) {

				@Override
				public void executeTask() {
					new Command(CommandExecNewType.this.getSolution(),true) {

						@Override
						protected boolean doAction() throws CommandException {
							if (fNewType != null) {
								Iterator<EntityObject> it = selected.iterator();
								while (it.hasNext()) {
									EntityObject current = it.next();
									// Hangable hosts take the type as a hanging entity. Any other
									// entity gets a new child created from the type's default
									// option.
									if (current instanceof HangableHostInterface) {
										((HangableHostInterface)current).addHangingEntity(fNewType, fLWType);
									} else {
										EntityObject created = EntityObject.createNewEntity(fNewType.getId()+"",fNewType,fNewType.getDefaultOption());
										if (created != null) {
											if(created instanceof TypeableEntity){
												((TypeableEntity)created).setLwTypeCreatedFrom(fLWType);
											}
											current.addToTree(created);
										}
									}
									// Hangable children and material areas also need the part
									// registered as a required type on their current option.
									if (current instanceof HangableChild || current instanceof MaterialAreaEntity) {
										addRequiredTypeToParent(current,fLWType,target.getId());
									}
								}
								// The solution is solved and the model events fired once, after
								// all selected entities have been processed.
								getSolution().solve();
								getSolution().fireModelEvents();
							}
							return true;
						} 
					}.scheduleExecuteAndWait(CommandModule.getIceConsole());
				}
			});
		}
	}

	/**
	 * Called after the required type has been newly added to the parent's current option.
	 * 
	 * @param optionId
	 */
	protected void fixUIAfterAdding(String optionId) {}

	/**
	 * 
	 * @param current The entity to have it's currently selected option informed that you may add an additional
	 * 					type as a required child.
	 */
	private void addRequiredTypeToParent(EntityObject current, LightWeightTypeObject lwtype, String optionId) {
		// The UI hook runs only when the required type was newly added, not when it was already
		// there.
		if (!addRequiredTypeToParentIfPossible(current,lwtype)) {
			fixUIAfterAdding(optionId);
		}
	}

	/**
	 * 
	 * @param current The entity to have it's currently selected option informed that you may add an additional
	 * 					type as a required child.
	 * @return whether or not the required type had already been added
	 */
	private boolean addRequiredTypeToParentIfPossible(EntityObject current, LightWeightTypeObject lwtype) {
		OptionObject curOption = current.getCurrentOption();
		boolean contains = checkAlreadyContainsLWType(curOption,lwtype.getId());
		if (!contains) {
			curOption.addRequiredTypeFromEditor(lwtype,1,1,0,CURRENT_DATABASE);
		}
		return contains;
	}

	private boolean checkAlreadyContainsLWType(OptionObject curOption, String lwTypeId){
		// A linear scan that compares the LW type ID of each required child.
		Iterator<RequiredChildTypeContainer> rcIt = curOption.getTypeKeyList().iterator();
		boolean found = false;
		while (rcIt.hasNext()){
			if (rcIt.next().getLwTypeId().equals(lwTypeId)){
				found = true;
				break;
			}
		}
		return found;
	}

	private Solution getSolution() {
		return solution;
	}

	private void setSolution(Solution solution) {
		this.solution = solution;
	}

	public String getDB(){
		return CURRENT_DATABASE;
	}

	public void setDB(String dbString){
		CURRENT_DATABASE = dbString;
	}

	public void setFrame(JFrame frame) {
		this.frame = frame;
	}

}
