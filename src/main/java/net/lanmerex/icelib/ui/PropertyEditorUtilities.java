package net.lanmerex.icelib.ui;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.EnumerationIterator;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;

/**
 * Static helpers that find SIF option entities under selected nodes, group them and build the
 * finish editor window. An instance exists only to own the inner CustomFinishPanel.
 */
public class PropertyEditorUtilities {	
	/**
	 * This method will gather from given properties Vector all TypeableEntities which are SIF Options and return them in Collection
	 * @param properties - Vector with items to be analyzed for SIF Options
	 * @return Collection of TypeableEntity acting as SIF Optioins which are under Property Editor
	 */
	public static Collection<TypeableEntity> getThirdFileSIFOptionEntities(Vector properties){
		// A HashSet, so an option reached through more than one selected node, for example a
		// parent and its child, is returned once. The order is not kept.
		Collection<TypeableEntity>returnList=new HashSet<TypeableEntity>();
		if (properties != null){
			Iterator<Object> propertiesIterator = properties.iterator();
			while (propertiesIterator.hasNext()){
				Object selectedObject=propertiesIterator.next();
				if (selectedObject instanceof EntityObject){
					EntityObject treeNode = (EntityObject) selectedObject;
					returnList.addAll(getThirdFileSIFOptionEntities(treeNode));					
				}
			}
		}
		return returnList;
	}
	/**
	 * This method will find under given EntityObject all nodes which are TypeableEntities and SIF Options
	 * @param treeNode - Parent Entity which to search for SIF Options
	 * @return Collection of the SIF Options found under the given entity, including the entity itself
	 */
	private static Collection<TypeableEntity> getThirdFileSIFOptionEntities(EntityObject treeNode){
		Collection<TypeableEntity>returnList=new HashSet<TypeableEntity>();
		if (treeNode != null){
			// The breadth-first enumeration includes treeNode itself, so a selected node that is
			// an option is returned too.
			Iterator<EntityObject> enumIterator = new EnumerationIterator<EntityObject>(treeNode.breadthFirstEnumeration());
			while (enumIterator.hasNext()){
				EntityObject ent = enumIterator.next();
				if (ent instanceof TypeableEntity){
					if(((TypeableEntity)ent).isSifThreeOption()){
						returnList.add((TypeableEntity)ent);					
					}
				}
			}
		}
		return returnList;
	}
	/**
	 * This method will receive a Collection of entities which represent finishes. 
	 * The method will then group them into a HashMap where objects of the same group ID for the editor will be grouped together.
	 * @param entityCollection Incoming collection of all the selected objects
	 * @return Returns a HashMap where all objects of the same group are grouped together. 
	 */
	public static HashMap<String, Collection<TypeableEntity>> groupMaterialEntitiesByType(Collection<TypeableEntity> entityCollection){
		//This collection will have a list of collections which group the material entities by type
		HashMap<String, Collection<TypeableEntity>> typeHashMap = new HashMap<String, Collection<TypeableEntity>>();
		if (entityCollection != null){
			Iterator<TypeableEntity>collectionIterator = entityCollection.iterator();
			while (collectionIterator.hasNext()){
				TypeableEntity currentEntity = collectionIterator.next();
				String groupID = currentEntity.getGroupIDForEditor();
				Collection<TypeableEntity> entityList = typeHashMap.get(groupID);
				if (entityList == null){
					//The group does not exist, we need to create it
					entityList = new Vector<TypeableEntity>();
				}
				//Add the current entity to the group and reinsert the group
				entityList.add(currentEntity);
				// Putting the list back is harmless for an existing group and needed for a new
				// one. Entities whose group ID is null all share the null key.
				typeHashMap.put(groupID, entityList);
			}	
		}
		return typeHashMap;
	}

	/**
	 * Collects every TypeableEntity in the solution whose current type description equals
	 * questionDescription, in breadth-first order. Matching is by description text, so different
	 * types with the same description are collected together. Entities without a type are skipped,
	 * and the result is empty when either argument is null.
	 */
	public static Collection<TypeableEntity> findAllTypesForGivenQuestion(String questionDescription, Solution solution){
		Collection<TypeableEntity> typeableCollection = new Vector<TypeableEntity>();
		if (solution != null && questionDescription != null){
			Iterator<EntityObject> treeIter = new EnumerationIterator<EntityObject>(solution.breadthFirstEnumeration());
			while (treeIter.hasNext()){
				EntityObject currentObject = treeIter.next();
				if (currentObject instanceof TypeableEntity){
					TypeableEntity typeable = (TypeableEntity) currentObject;
					TypeObject currentType=typeable.getCurrentType();
					if (currentType != null && questionDescription.equals(currentType.getDescription())){		
						typeableCollection.add(typeable);
					}
				}
			}
		}

		return typeableCollection;
	}

	/**
	 * True only when value is among the indicator attribute's possible values after higher
	 * priorities are taken into account. False for a null entity, a missing indicator attribute or
	 * a missing type.
	 */
	public static boolean isIndicatorAttributeAcceptableByType(TypeableEntity typeable, String value){
		boolean returnValue=false;
		if (typeable != null){
			Attribute targetAttribute = getIndicatorAttributeForSifOptionEntity(typeable);
			TypeObject currentType=typeable.getCurrentType();
			if (targetAttribute != null && currentType != null){
				Vector finalVector=IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(targetAttribute.getKey(), typeable, new Vector(), currentType.getPossibleOptionVector());
				returnValue=finalVector.contains(value);
			}
		}
		
		return returnValue;
	}
	
	/**
	 * This method will find the Indicator atribute for TypeableEntity assuming that TypeableEntity is a SIF Option
	 * @param typeable - This must be a SIF Option which has at least one Priority attribute in its type
	 * @return Proper Attribute object of SIF Option or null if attribute is not found.
	 */
	public static Attribute getIndicatorAttributeForSifOptionEntity(TypeableEntity typeable){
		Attribute returnValue=null;
		if (typeable != null){
			TypeObject type=typeable.getCurrentType();
			if (type != null){
				Vector priorityVector = type.getPriorityVector();
				// Both cases only log. With several priorities the first one from the iterator is
				// used, and with none the method returns null.
				if (priorityVector.size() > 1){
					System.err.println("SIF Option type has more then one priority attribute: " + type);
				} else if (priorityVector.size() == 0){
					System.err.println("SIF Option type has no priority attributes: " + type);
				}
				Iterator priorityIterator = priorityVector.iterator();
				if (priorityIterator.hasNext()){
					Priority prio = (Priority) priorityIterator.next();
					String attrID = prio.getAttributeID();
					// Null when the entity does not carry the attribute named by its type's
					// priority.
					returnValue= typeable.getAttributeObject(attrID);
					if (returnValue == null){
						System.err.println("SIF Option doesn't have priority attribute. " +
																"Looking for Atttribute ID: " + attrID +
																" in option: " + typeable);
					}
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Sets the indicator attribute to newAttrVal on every option in the solution whose type
	 * description matches. Options whose type does not accept the value are logged and left
	 * unchanged. Nothing happens if any argument is null.
	 */
	public static void applyToAllSifOptions(Solution solution, String questionDescription, String newAttrVal){
		if (solution != null && questionDescription != null && newAttrVal != null){
			Collection<TypeableEntity> sifOptions = findAllTypesForGivenQuestion(questionDescription, solution);		
			Iterator<TypeableEntity> sifOptionsIterator = sifOptions.iterator();
			while (sifOptionsIterator.hasNext()){
				TypeableEntity currentEntity = sifOptionsIterator.next();
				if (currentEntity != null && isIndicatorAttributeAcceptableByType(currentEntity, newAttrVal)){
					Attribute targetAttribute = getIndicatorAttributeForSifOptionEntity(currentEntity);
					if (targetAttribute != null){
						// Equal values are skipped so no modified flag is raised for an unchanged
						// option. This also makes a repeated call for the same description change
						// nothing.
						if (!newAttrVal.equals(targetAttribute.getValueAsString())) {
							//The new value MUST be different than the current value for certain
							if (targetAttribute.isMaterial()){
								// The modified flag is raised before the value is written.
								// Material attributes mark materials, all others mark children.
								currentEntity.setMaterialsModified(true);
							} else {
								currentEntity.setChildrenModified(true);
							}

							targetAttribute.setCurrentValueAsString(newAttrVal);
						}

					}
				} else{
					// The acceptance check is evaluated again only to print its result.
					System.err.println("Following sif option can't accept new attribute value. " +
							"Ent: " + currentEntity +" New Value: " + newAttrVal +
							" Can accept?:"+isIndicatorAttributeAcceptableByType(currentEntity, newAttrVal));
				}
			}
		}
	}
	

	/**
	 * Like applyToAllSifOptions, but an option is changed only if its indicator value currently
	 * equals oldAttrVal.
	 */
	public static void applyToAllSifOptionsBasedOnOldValue(Solution solution, String questionDescription, String newAttrVal, String oldAttrVal){
		if (solution != null && questionDescription != null && newAttrVal != null){
			Collection<TypeableEntity> sifOptions = findAllTypesForGivenQuestion(questionDescription, solution);		
			Iterator<TypeableEntity> sifOptionsIterator = sifOptions.iterator();
			while (sifOptionsIterator.hasNext()){
				TypeableEntity currentEntity = sifOptionsIterator.next();
				if (currentEntity != null && isIndicatorAttributeAcceptableByType(currentEntity, newAttrVal)){
					Attribute targetAttribute = getIndicatorAttributeForSifOptionEntity(currentEntity);
					if (targetAttribute != null){
						// oldAttrVal is not null-checked with the other arguments, so it must be
						// non-null whenever an option accepts the new value.
						if (oldAttrVal.equals(targetAttribute.getValueAsString())) {
							//Only options still holding the old value are changed
							if (targetAttribute.isMaterial()){
								currentEntity.setMaterialsModified(true);
							} else {
								currentEntity.setChildrenModified(true);
							}

							targetAttribute.setCurrentValueAsString(newAttrVal);
						}

					}
				} else{
					System.err.println("Following sif option can't accept new attribute value. " +
							"Ent: " + currentEntity +" New Value: " + newAttrVal +
							" Can accept?:"+isIndicatorAttributeAcceptableByType(currentEntity, newAttrVal));
				}
			}
		}
	}
	


	
	/**
	 * This method will receive the selected nodes and collect the SIF Options which represent finishes under them.
	 * These options are divided into groups and each group gets its own panel.
	 * @param selectedRows selected nodes to search for SIF Options
	 * @return one finish panel per group of SIF Options
	 */
	public static Collection<Component> getMaterialUIComponents(Vector selectedRows){
		//The following list will contain all the components required to display the material attributes in a UI
		Collection<Component> finishComponentCollection = new Vector<Component>();
		if (selectedRows != null){
			//This call fetches all the Materials
			Collection<TypeableEntity> sifEntities = PropertyEditorUtilities.getThirdFileSIFOptionEntities(selectedRows);
			//This call will group the sif entities by type
			HashMap<String, Collection<TypeableEntity>> groups = PropertyEditorUtilities.groupMaterialEntitiesByType(sifEntities);
			// HashMap key order decides panel order, so the order is not stable between calls.
			Iterator<String> groupHashIterator = groups.keySet().iterator();
			while (groupHashIterator.hasNext()) {
				String att=groupHashIterator.next();
				Collection<TypeableEntity> myCol = groups.get(att);			
				// CustomFinishPanel is an inner class and needs an enclosing instance. One is
				// created per group and holds no state.
				PropertyEditorUtilities inst = new PropertyEditorUtilities();
				CustomFinishPanel panel = inst.new CustomFinishPanel(myCol);
				finishComponentCollection.add(panel);
			}
		}
		return finishComponentCollection;
	}
	
	/**
	 * Opens a window with one finish panel per group of SIF options under selectedNodes. Its Apply
	 * button writes the chosen values and solves.
	 */
	public static void createJFrame(final Vector selectedNodes){
		final JFrame frame = new JFrame("Detailed Finish Editor Prototype");
		//This panel is the scrollable panel
		JPanel scrollablePanel = new JPanel();
		JScrollPane scrollPane = new JScrollPane(scrollablePanel);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		//The apply button will be the last component of the JPanel
		JButton applyButton = new JButton("Apply");
		final Collection<Component> panels = getMaterialUIComponents(selectedNodes);
		//The +1 will account for the "apply" button
		scrollablePanel.setLayout(new GridLayout(panels.size()+1, 1));
		Iterator<Component> i = panels.iterator();
		while (i.hasNext()){
			Component c = i.next();
			scrollablePanel.add(c);
		}
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Iterator<Component> componentIterator = panels.iterator();
				while (componentIterator.hasNext()){
					Component current = componentIterator.next();
					if (current instanceof CustomFinishPanel)
					{
						CustomFinishPanel finishPanel = (CustomFinishPanel) current;
						finishPanel.closeOperation();
						frame.setVisible(false);
						frame.dispose();
						// Solve the whole Solution again
						Iterator<Object> toSolveIterator = selectedNodes.iterator();
						while(toSolveIterator.hasNext()) {
							Object o = toSolveIterator.next();
							if (o instanceof EntityObject) {
								EntityObject ent = (EntityObject) o;
								Solution sol = ent.getSolution();
								if (sol != null) {
									sol.fireModelEvents();
									sol.solve();
									// Only the first selected entity that has a Solution is fired
									// and solved.
									break;

								}
							}
						}
					}
				}
			}
		});

		scrollablePanel.add(applyButton);
		frame.add(scrollPane);
		frame.setSize(700, 500);
		// Closing the window without Apply only hides it and applies nothing.
		frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		frame.setVisible(true);
	}
	
	/**
	 * One row of the editor for one group of options: a label, a value combo box and a scope combo
	 * box. All options in the group are assumed to share the first option's type.
	 */
	class CustomFinishPanel extends JPanel{
		Collection<TypeableEntity> sifOptions;
		String attr;
		JLabel label;
		JComboBox box;
		String currentSelection;
		JComboBox cmbInheritance = new JComboBox();
		String currentInheritance = null;
		String oldValue;

		public CustomFinishPanel(Collection<TypeableEntity> sifOptions){
			oldValue = null;
			box = new JComboBox();
			currentSelection = null;
			this.sifOptions = sifOptions;
			createPanel();
		}

		private void createPanel(){
			//The first option should be the group the rest of them should be similar 
			Iterator<TypeableEntity> typeableIterator = sifOptions.iterator();
			if (typeableIterator.hasNext()){
				TypeableEntity entity = typeableIterator.next();
				TypeObject currentEntityType = entity.getCurrentType();
				JLabel label = new JLabel(currentEntityType.getDescription());
				JComboBox box = new JComboBox();
				Vector priorityVector = currentEntityType.getPriorityVector();
				Iterator priorityIterator = priorityVector.iterator();
				if (priorityIterator.hasNext()){

					Priority prio = (Priority) priorityIterator.next();
					attr = prio.getAttributeID();


					Vector finalVector = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(attr, entity, new Vector(), currentEntityType.getPossibleOptionVector());
					// Sorted before the model is built so indexOf below matches the displayed
					// order. The values must be mutually comparable.
					Collections.sort(finalVector);
					oldValue = entity.getAttributeValueAsString(attr);
					currentSelection = oldValue;
					box.setModel(new DefaultComboBoxModel(finalVector));
					//Preselect the entity's current value
					box.setSelectedIndex(finalVector.indexOf(oldValue));
					box.addActionListener (new ActionListener () {
						public void actionPerformed(ActionEvent e) {
							JComboBox box = (JComboBox) e.getSource();
							currentSelection = (String) box.getSelectedItem();

						}
					});

					//Inheritance combo box	
					Vector inheritanceVector = new Vector();	
					// These strings must match the ones compared in closeOperation exactly,
					// spelling included.
					inheritanceVector.add("Selected items only");
					inheritanceVector.add("All simular objects");
					inheritanceVector.add("All simular finishes");
					cmbInheritance.setModel(new DefaultComboBoxModel(inheritanceVector));
					// Set before the listener is added, so currentInheritance stays null until the
					// user changes it. closeOperation treats null as "Selected items only".
					cmbInheritance.setSelectedIndex(0);
					cmbInheritance.addActionListener (new ActionListener () {
						public void actionPerformed(ActionEvent e) {
							JComboBox box = (JComboBox) e.getSource();
							currentInheritance = (String) box.getSelectedItem();
						}
					});
				}
				if (priorityVector.size() == 0){
					System.err.println("Type: " + currentEntityType + " doesn't have any priorities!!!!");
				}
				// GridLayout ignores the column count when rows is nonzero, so the three
				// components sit in one row of three.
				setLayout(new GridLayout(1, 2));				
				add(label);				
				add(box);
				add(cmbInheritance);
			}
			if (sifOptions.size() == 0){
				System.err.println("Materials size is zero!!!!!!!!!!!!");
			}
		}
		
		/**
		 * This method will take care of applying the selected option to all or given materials
		 */
		public void closeOperation(){
			// currentSelection is null when the group is empty or its type has no priority
			// attribute.
			if (currentSelection != null) {
				if (currentInheritance == null || "Selected items only".equals(currentInheritance)){
					Iterator<TypeableEntity> sifOptionIterator = sifOptions.iterator();
					while (sifOptionIterator.hasNext()){
						TypeableEntity current=sifOptionIterator.next();
						// Writes to this group's options only, without the acceptance check used
						// by the solution-wide passes.
						current.modifyAttributeValue(attr, currentSelection);
					}
				} else if ("All simular objects".equals(currentInheritance)){
					Iterator<TypeableEntity> sifOptions = this.sifOptions.iterator();
					while (sifOptions.hasNext()){
						TypeableEntity entity = sifOptions.next();
						if (entity != null){
							Solution solution = entity.getSolution();
							TypeObject type=entity.getCurrentType();
							if (type != null){
								// Runs once per option in the group. After the first pass, the
								// other options find their value already set and change nothing.
								applyToAllSifOptions(solution, type.getDescription(), currentSelection);
							}
						}
					}
				} else if ("All simular finishes".equals(currentInheritance)){
					Iterator<TypeableEntity> sifOptions = this.sifOptions.iterator();
					while (sifOptions.hasNext()){
						TypeableEntity entity = sifOptions.next();
						if (entity != null){
							Solution solution = entity.getSolution();
							TypeObject type=entity.getCurrentType();
							if (type != null){
								// oldValue is the first option's value when the panel was built,
								// so only options still sharing that finish are changed.
								applyToAllSifOptionsBasedOnOldValue(solution, type.getDescription(), currentSelection, oldValue);
							}
						}
					}
				}
			} else{
				System.err.println("Current selection is null!!!");
			}
		}
	}
}
