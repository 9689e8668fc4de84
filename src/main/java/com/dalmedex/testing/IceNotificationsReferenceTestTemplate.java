/*
 * Checks that the warning definitions point only at things that exist: every authored class name
 * must load, and every authored type and option id must resolve through Solution. Missing
 * references are gathered across all three checks before anything fails. One run therefore reports
 * them all in a single AssertionFailedError, whose text is also logged.
 */
package com.dalmedex.testing;

import java.util.ArrayList;
import java.util.List;

import junit.framework.AssertionFailedError;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.warnings.underwood.WarningDefinitionLibrary;
import net.dalmedex.test.framework.fail.FailTestCase;

import org.apache.log4j.Logger;

public class IceNotificationsReferenceTestTemplate extends FailTestCase{
	
	private static final Logger logger = Logger.getLogger(IceNotificationsReferenceTestTemplate.class);
	public IceNotificationsReferenceTestTemplate(String name) {
		super(name + "_NotificationReferenceTest");
	}
	
	/*
	 * Checks that every class, type and option referenced by the authored warning definitions exists.
	 */
	protected void runTest() throws Throwable {
		
		List<String> problems = new ArrayList<String>();
		
		for(String className : WarningDefinitionLibrary.instance().getAuthoredClassReferences().keySet()){
			try {
				// Class.forName loads and initializes the class; only ClassNotFoundException
				// counts as missing, and other throwables propagate out of runTest.
				Class.forName(className);
			} catch (ClassNotFoundException e) {
				problems.add("Missing class " + className);
			}
		}
		
		for(String typeId : WarningDefinitionLibrary.instance().getAuthoredTypeReferences().keySet()){
			// A null lookup result is what marks the id as missing.
			if(Solution.typeObjectByName(typeId) == null){
				problems.add("Missing type " + typeId);
			}
		}
		
		for(String optionId : WarningDefinitionLibrary.instance().getAuthoredOptionReferences().keySet()){
			if(Solution.optionObjectByName(optionId) == null){
				problems.add("Missing option " + optionId);
			}
		}
		
		if(!problems.isEmpty()){
			StringBuffer errorMessage = new StringBuffer();
			for(String err : problems){
				errorMessage.append(err + "\n");
			}
			logger.error(errorMessage.toString());
			throw new AssertionFailedError(errorMessage.toString());
		}
		assertEquals("All classes types and options found!",true, true);
	}
}
