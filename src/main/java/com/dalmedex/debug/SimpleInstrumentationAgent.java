package com.dalmedex.debug;

import java.lang.instrument.Instrumentation;

/**
 * A Java agent that only keeps the JVM's instrumentation, so debug tools can list the loaded
 * classes. Started with -javaagent: pointing at a jar whose manifest names this class as
 * Premain-Class (and Agent-Class).
 */
public class SimpleInstrumentationAgent {

	private static volatile Instrumentation instrumentation;

	public static void premain(String args, Instrumentation inst) {
		instrumentation = inst;
	}

	public static void agentmain(String args, Instrumentation inst) {
		instrumentation = inst;
	}

	/**
	 * @return the instrumentation, or null when the agent was not started
	 */
	public static Instrumentation getInstrumentation() {
		return instrumentation;
	}

	/**
	 * @return every class the JVM has loaded; none when the agent was not started
	 */
	public static Class<?>[] getAllLoadedClasses() {
		Instrumentation inst = instrumentation;
		return (inst == null) ? new Class<?>[0] : inst.getAllLoadedClasses();
	}
}
