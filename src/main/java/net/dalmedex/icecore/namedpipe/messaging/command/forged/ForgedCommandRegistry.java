package net.dalmedex.icecore.namedpipe.messaging.command.forged;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.dalmedex.icecore.namedpipe.messaging.MessageCreateable;
import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedCommandInvokeable;

import org.apache.log4j.Logger;
import org.reflections.Reflections;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;

/**
 * The forged command invokeables found in a set of packages, by command name. The other side
 * creates one by sending its name; the target object is made by the factory of a
 * {@link DefaultForgedCommandContext}.
 */
public class ForgedCommandRegistry {

	private static Logger logger = Logger.getLogger(ForgedCommandRegistry.class);

	private final Map<String, Class<?>> invokeables;
	private final ForgedCommandInvokeableTargetFactory targetFactory;

	public ForgedCommandRegistry(Set<String> packages, DefaultForgedCommandContext forgedCommandContext) {
		this.invokeables = packages.isEmpty() ? Collections.<String, Class<?>>emptyMap() : scan(packages);
		this.targetFactory = forgedCommandContext.createForgedCommandInvokeableTargetFactory();
	}

	private static Map<String, Class<?>> scan(Set<String> packages) {
		String[] names = packages.toArray(new String[packages.size()]);
		FilterBuilder filter = new FilterBuilder();
		for (String name : names) {
			filter.includePackage(name);
		}
		Reflections reflections = new Reflections(new ConfigurationBuilder().forPackages(names).filterInputsBy(filter));
		Map<String, Class<?>> found = new HashMap<String, Class<?>>();
		for (Class<?> type : reflections.getTypesAnnotatedWith(ForgedCommandInvokeable.class)) {
			ForgedCommandInvokeable annotation = type.getAnnotation(ForgedCommandInvokeable.class);
			if (annotation == null || type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
				continue;
			}
			Class<?> previous = found.put(annotation.name(), type);
			if (previous != null && previous != type) {
				logger.warn("Forged command " + annotation.name() + " is declared by both " + previous.getName()
						+ " and " + type.getName() + "; using " + type.getName());
			}
		}
		logger.debug("Forged command invokeables in " + packages + ": " + found.keySet());
		return found;
	}

	/**
	 * @return a new command for the forged invokeable of that name, or null when there is none
	 * @throws IllegalArgumentException when the target cannot be created
	 */
	public MessageCreateable create(String type) {
		Class<?> targetClass = invokeables.get(type);
		if (targetClass == null) {
			return null;
		}
		try {
			return new ForgedCommandInvokeableAdapter(type, targetFactory.createInvokeableTarget(targetClass));
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Cannot create forged command " + type, e);
		} catch (InstantiationException e) {
			throw new IllegalArgumentException("Cannot create forged command " + type, e);
		}
	}
}
