/*
 * Holds one proposed change of a single attribute, made up of a key, a new value and optionally
 * the value it replaces, for one or more entities, and applies it on acceptance. accepted writes
 * the value into each entity and marks the entity and its ancestors dirty, and can then solve and
 * fire model events. When an old value is known, acceptAll accepts every matching question in the
 * current solution with events held back, then solves and fires once. select opens whichever
 * editors the application flags enable.
 */
package net.lanmerex.icelib.main.questions;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.AttributeUtilities;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;

public class BasicQuestion implements Question {

	protected final String questionText;
	protected final String attributeKey;
	protected Collection<EntityObject> entities;
	protected final String newValue;
	protected final String oldValue;
	protected final boolean isMaterial;
	/**
	 * This is set only from whether an old value was given; the allowAcceptSimilar method repeats
	 * the same test on oldValue.
	 */
	protected final boolean allowAcceptSimilar;
	
	

	public BasicQuestion(Collection<EntityObject> entities, String questionText, String key, String newValue, boolean isMaterial) {
		this(entities, questionText, key, newValue, null, isMaterial);
	}

	public BasicQuestion(Collection<EntityObject> entities, String questionText, String key, String newValue, String oldValue, boolean isMaterial) {
		this.entities = entities;
		this.questionText = questionText;
		this.attributeKey = key;
		this.newValue = newValue;
		this.oldValue = oldValue;
		this.isMaterial = isMaterial;
		this.allowAcceptSimilar = oldValue!=null;
	}
	
	public BasicQuestion(EntityObject entity, String questionText, String key, String newValue, boolean isMaterial) {
		this(entity, questionText, key, newValue, null, isMaterial);
	}
	
	public BasicQuestion(EntityObject entity, String questionText, String key, String newValue, String oldValue, boolean isMaterial) {
		// Starts from a new empty list so that the single entity can be added to it.
		this(new LinkedList(), questionText, key, newValue, oldValue, isMaterial);
		entities.add(entity);
	}

	/**
	 * Walks the current solution breadth-first and accepts each question on any TypeableEntity
	 * whose key, old value and new value equal this one's. Passing false keeps each acceptance
	 * from solving, so the solve and the event firing happen once, after the loop.
	 */
	public void acceptAll() {
		if (allowAcceptSimilar()){
			Enumeration enumeration = IceBoxApp.getCurrentSolution().breadthFirstEnumeration();
			while (enumeration.hasMoreElements()){
				Object eo = enumeration.nextElement();
				if (eo instanceof TypeableEntity) {
					Collection<Question> questions = ((TypeableEntity)eo).getQuestions();
					if (questions!=null){
						for (Question question : questions) {
							// getOldValue is not null here because allowAcceptSimilar held; the
							// other question's key and new value must not be null.
							if (question.getKey().equals(getKey()) && getOldValue().equals(question.getOldValue()) && question.getNewValue().equals(getNewValue())){
								question.accepted(false);
							}
						}
					}
				}
			}
			IceBoxApp.getCurrentSolution().solve();
			IceBoxApp.getCurrentSolution().fireModelEvents();
		}
		else {
			accepted(true); // fire model events immediately on accepted questions
		}
	}
	
	public void accepted(boolean fireModelEvents) {
		// With fireModelEvents true, every entity triggers its own solve and fire, so three
		// entities give three passes.
		for (EntityObject entity : entities) {
			entity.applyChangesForAttribute(getKey(), getNewValue());
			EntityObject parent = entity;
			while (parent !=null) {
				parent.setJustThisDirty();
				parent = parent.getParentEntity();
			} // end while (parent !=null)
			if (fireModelEvents) {
				entity.getSolution().solve();
				entity.getSolution().fireModelEvents();
			}
		}
	}
	
	public void select(){
		IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
		if (mainPanel==null) return;
		// v3 property editor
		if (IceBoxApp.SHOW_V3_PROPERTY_EDITOR && !isMaterial()) {
			AttributeExplorerMainFrame.showInstance(mainPanel.getSolution(), mainPanel.getMainWindow(), AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR, AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR, AttributeExplorerMode.AE_MODES.FINISH_EDITOR);			
		}
		// v3 finish editor
		if (IceBoxApp.SHOW_V3_FINISH_EDITOR && isMaterial()) {
			AttributeExplorerMainFrame.showInstance(mainPanel.getSolution(), mainPanel.getMainWindow(), AttributeExplorerMode.AE_MODES.FINISH_EDITOR, AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR, AttributeExplorerMode.AE_MODES.FINISH_EDITOR);
		}
		// v2 property editor
		if (IceBoxApp.SHOW_V2_PROPERTY_EDITOR){
			CommandModule.getInstance(mainPanel.getSolution())
				.executeChangeOptionsCommand(mainPanel, IceApp.getAAppFrame());
		}			
	}
	

	/**
	 * A null collection passed to a constructor is replaced here by an empty list, so callers can
	 * always iterate and add.
	 */
	public final Collection<EntityObject> getEntities() {
		if (entities==null){
			entities = new LinkedList<EntityObject>();
		}
		return entities;
	}


	public final String getKey() {
		return attributeKey;
	}

	public final String getNewValue() {
		return newValue;
	}

	public final String getOldValue() {
		return oldValue;
	}

	public final String getQuestion() {
		return questionText;
	}
	
	/**
	 * The prompt comes from the first entity's attribute for the key, so at least one entity is
	 * required. Each colour is written from its RGB parts; for example, parts 0, 128 and 0 give
	 * rgb(0,128,0).
	 */
	public String getFormatedDetails() {
		String prompt = AttributeUtilities.getPrompt(
									((EntityObject)getEntities().toArray()[0]).getAttributeObject(getKey()));
		return "<html>" +
				"ICE is using: " +
				"<font color=rgb("+
					IceBoxConstants.GREEN_FONT.getRed()+","+
					IceBoxConstants.GREEN_FONT.getGreen()+","+
					IceBoxConstants.GREEN_FONT.getBlue()+")>"+
					getNewValue()+
				"</font>"+
				"<br>" +
				"Instead of the intended "+prompt+": " +
				"<font color=rgb("+
					IceBoxConstants.ORANGE_FONT.getRed()+","+
					IceBoxConstants.ORANGE_FONT.getGreen()+","+
					IceBoxConstants.ORANGE_FONT.getBlue()+")>"+
					getOldValue()+
				"</font>"+
				"<br>" +
				"(Other selections make it no longer available)";
	}

	public final boolean isMaterial() {
		return isMaterial;
	}

	/**
	 * Only an object of exactly the same class with equal question text, key and new value counts
	 * as equal; the old value and the entities are ignored.
	 */
	public boolean equals(Object oobj) {
		boolean value = false;
		if (oobj instanceof Question){
			if (oobj.getClass().equals(this.getClass())){
				if (((Question)oobj).getQuestion().equals(getQuestion())){
					if (((Question)oobj).getKey().equals(getKey())){
						if (((Question)oobj).getNewValue().equals(getNewValue())){
							value = true;
						}
					}
				}
			}
		}
		return value;
	}

	/**
	 * Each entity not already present, judged by equals, is added, so merging the same collection
	 * twice changes nothing; a null argument is ignored.
	 */
	public void addAll(Collection<EntityObject> more) {
		if (more!=null){
			Iterator<EntityObject> itor = more.iterator();
			while (itor.hasNext()) {
				EntityObject eo = itor.next();
				if (!getEntities().contains(eo)){
					entities.add(eo);
				}
			}
		}
	}
	
	/**
	 * Bulk acceptance needs an old value to match other questions against.
	 */
	public boolean allowAcceptSimilar() {
		return oldValue!=null;
	}
}
