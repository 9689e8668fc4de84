/*
 * Collects into one suite every ICEUnitTest subtype found under a package prefix, wrapping each in
 * a JUnit4TestAdapter. It keeps only classes whose class file comes from the same jar as the given
 * suite class. All non-jar locations count as one place.
 */
package com.dalmedex.testing;

import java.net.URL;
import java.util.Set;

import junit.framework.JUnit4TestAdapter;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.reflections.Reflections;
import org.reflections.scanners.Scanner;

public class UnitTestLoader{
	
	private Class<?> projectSuiteClass;
	
	public UnitTestLoader(Class<?> projectSuiteClass){
		this.projectSuiteClass = projectSuiteClass;
	}

	public Test getUnitTestSuite(String webappsFolder){
		
		TestSuite suite = new TestSuite("Unit Test Loader");
		
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		// The scan runs with the suite class's loader as the context loader, and the caller's
		// loader is put back before returning.
		Thread.currentThread().setContextClassLoader(projectSuiteClass.getClassLoader());
		
		/*
		 * the ICEUnitTest label is used to exclude any normal treads that would also 
		 * show up as Test descendents
		 */
		Reflections reflections = new Reflections(webappsFolder, new Scanner[0]);
		Set<Class<? extends ICEUnitTest>> tests = reflections.getSubTypesOf(ICEUnitTest.class);
		
		String projectJar = getLoadingResource(projectSuiteClass);
		
		for(Class<? extends ICEUnitTest> test : tests){
			if(getLoadingResource(test).equals(projectJar)){
				Test t = new JUnit4TestAdapter(test);
				suite.addTest(t);
			}
		}
		
		Thread.currentThread().setContextClassLoader(context);
		
		return suite;
	}
	
	/**
	 * Example: a URL path "file:/lib/app.jar!/com/x/T.class" splits on "!" and yields
	 * "file:/lib/app.jar"; a path with no "!" yields "bin".
	 */
	private String getLoadingResource(Class<?> clazz){
		URL path = clazz.getClassLoader().getResource(getResourcePath(clazz));
		String[] resources = path.getPath().split("!");
		
		if(resources.length >= 2)
			return resources[0];
		else
			return "bin";
	}
	
	/**
	 * Example: com.x.T becomes "com/x/T.class".
	 */
	private String getResourcePath(Class<?> clazz){
		StringBuilder sb = new StringBuilder(0);
		sb.append(clazz.getName().replace(".", "/"));
		sb.append(".class");
		return sb.toString();
	}
	
}
