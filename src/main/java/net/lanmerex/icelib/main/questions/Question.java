package net.lanmerex.icelib.main.questions;

import java.util.Collection;

import net.lanmerex.icelib.main.EntityObject;

/**
 * A tension between an intended attribute value and the value the model must use. Accepting
 * applies the new value to the question's entities.
 */
public interface Question {
	
	public static final String TENSION_RELEASER_NAME = "Tension Manager";
	public static final String TERM_TO_ACCEPT = "Clear";

	/*
	 * <p>Applies the new value to all entities of this question.</p>  
	 */
	public void accepted(boolean fireModelEvents);
	
	/*
	 * <p>Accepts this question and, where allowed, all similar questions in the current solution.</p>  
	 */
	public void acceptAll();
	
	/*
	 * <p>Opens the editor for this question.</p>
	 */
	public void select();
	
	/*
	 * <p>Return the collection of all entities this question applies to.</p> 
	 */
	public Collection<EntityObject> getEntities();

	/*
	 * <p>Add entities to this question.</p> 
	 */
	public void addAll(Collection<EntityObject> others);
	
	/*
	 * <p>Retrieves the text to be displayed for the Question</p> 
	 */
	public String getQuestion();
	
	/*
	 * <p>Retrieves the text to be displayed in the details window in the tension mode UI.</p> 
	 */
	public String getFormatedDetails();

	/*
	 * <p>Retrieves the name of the attribute that is causing the tension.</p>
	 */
	public String getKey();

	/*
	 * <p>Retrieves the value of the driving attribute that will be applied by acceptance.</p>
	 */
	public String getNewValue();
	
	/*
	 * <p>Retrieves the originally intended value that is being replaced.</p>
	 */
	public String getOldValue();
	
	/**
	 * In BasicQuestion this is true exactly when an old value is set. acceptAll then applies every
	 * question in the solution that has the same key, old value and new value.
	 */
	public boolean allowAcceptSimilar();

	/*
	 * <p>Tells whether the question concerns a material attribute.</p>
	 */
	public boolean isMaterial();	
	
}
