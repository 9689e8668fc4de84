/*
 * Helpers for reporting that read per-interface configuration flags by reflection, falling back to
 * an empty or false result when the lookup fails. They also build the child layer of a compare
 * tree by asking each child's reportable aspect whether, and at what level, it contributes a node.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceReportableProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.Iterator;

import net.lanmerex.icelib.report.ReportLevelGetter;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.util.ReportUtility;

import org.apache.log4j.Logger;

public class ReportableAspectUtilities {

	private static Logger logger = Logger.getLogger(ReportableAspectUtilities.class);
	
	public static String[] extractRequiredAttributes(Class<?> classType){
		String[] temRequiredAtt = new String[0];
		try {
			// Reads the static requiredAttributes field, for which the instance argument is
			// ignored; a missing field, an access error or a value that is not a String array is
			// caught, and an empty array is returned.
			temRequiredAtt = (String[])classType.getField("requiredAttributes").get(temRequiredAtt);
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log (ReportableAspectUtilities.extractRequiredAttributes) ["
					 + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}

		return temRequiredAtt;
	}
	
	/**
	 * Adds the compare trees of the reportable children of the entity to the parent node.
	 */
	public static void generateCompareTreeChildren(IceEntity iceEntity,Class<Reportable> referenceInterface, int reportLevel, 
			ReportLevelGetter reportLevelGetter, CompareNode parentNode) {
		
		IceReportableProvisoryAspect reportableAspect = iceEntity.findAspect(IceReportableProvisoryAspect.class);
		// A parent aspect can cut off the whole child layer for this interface.
		if(reportableAspect != null &&  reportableAspect.shouldIgnoreChildren(referenceInterface))
			return ;
		
		Iterable<IceEntity> children = NodeAspectUtilities.getChildren(iceEntity);
		Iterator<IceEntity> iterator = children.iterator();
		while(iterator.hasNext()){
			
			IceEntity tempEntity = iterator.next();
			IceReportableProvisoryAspect rAspect = tempEntity.findAspect(IceReportableProvisoryAspect.class);
			// Children without a reportable aspect are skipped, and this method does not visit
			// their subtrees.
			if(rAspect == null)
				continue;
			// shouldAlwaysCompareChildren on the parent overrides each child's own ignore flag.
			if(reportableAspect == null || !reportableAspect.shouldAlwaysCompareChildren(referenceInterface))
	 			if(rAspect.shouldIgnoreForCompareTree(referenceInterface) )
					continue;
			int tempReportLevel = rAspect.getReportLevel(reportLevelGetter);

			
 			// Example with reportLevel 2: a child at level 3 or -1 gets a node, a child at level 2
 			// or 1 does not.
 			if(tempReportLevel > reportLevel || tempReportLevel == -1){
	 			CompareNode tempNode = rAspect.generateCompareTree(referenceInterface,reportLevel,reportLevelGetter);
	 			parentNode.add(tempNode);
	 		}
 		}

	}

	public static boolean isAllowedToAddExtraValues(Class<?> classType) {
		boolean ret = false;
		try {
		
			// Any exception yields false after logging.
			ret = ReportUtility.isAllowedToAddExtraValues(classType);
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log (EntityObject.populateCompareNode) ["
					 + e.getClass() + "]: " + e.getMessage());
			logger.error("TypeableEntity[populateCompareNodeWithExtraValues()] allowToAddExtraValues Field cant be found in Interface: "+classType);
			e.printStackTrace();
		}
		return ret;
	}
	
	public static boolean shouldCheckIndicatorWhenAddingToCompareTree(Class<?> classType) {
		boolean ret = false;
		try {
			// Only these three reflection exceptions are caught and turned into false; other
			// exceptions propagate.
			ret = ReportUtility.isCheckIndicatorWhenAddingToTree(classType);
		} catch (NoSuchFieldException e) {
			logger.error("TypeableEntity[shouldCheckIndicatorWhenAddingToCompareTree()] checkIndicatorWhenAddingToTree Field can't be found in Interface: "+classType);
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			logger.error("TypeableEntity[shouldCheckIndicatorWhenAddingToCompareTree()] checkIndicatorWhenAddingToTree Field can't be found in Interface: "+classType);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			logger.error("TypeableEntity[shouldCheckIndicatorWhenAddingToCompareTree()] checkIndicatorWhenAddingToTree Field can't be found in Interface: "+classType);
			e.printStackTrace();
		}
		return ret;
	
	}
	
}
