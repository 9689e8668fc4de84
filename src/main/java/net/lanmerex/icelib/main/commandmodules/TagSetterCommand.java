/*
 * Clears the TagName attribute on every tagged descendant of the selected typeable entities, while
 * the selected entities keep their own tags. getWorkList builds the (entity, tag) pairs by walking
 * each selected entity breadth-first. queryUser logs that list and shows it in a confirmation
 * dialog. doAction builds the list again from the current selection, empties each tag, then solves
 * once. The list doAction acts on therefore matches the one the dialog showed only if the
 * selection has not changed between the two calls.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.Pair;

import org.apache.log4j.Logger;

public class TagSetterCommand extends Command
{
	private static Logger logger = Logger.getLogger(TagSetterCommand.class);

	public TagSetterCommand(Solution sol)
	{
		super(sol, true);
	}

	@Override
	protected boolean doAction() 
	{
		Vector<Pair<EntityObject, String>> work = getWorkList(solution);

		Iterator<Pair<EntityObject, String>> workIterator = work.iterator();
		while (workIterator.hasNext())
		{
			Pair<EntityObject, String> workPair = workIterator.next();

			EntityObject current = workPair.first;
			String tag = workPair.second;

			// The tag string in the pair is not used here; each tag is set to an empty string and
			// its entity marked modified.
			Attribute tagName = current.getAttributeObject("TagName");
			if (tagName != null)
			{
				tagName.setCurrentValueAsString("");
				current.setModified(true);
			}
		}

		solution.solve();
		solution.fireModelEvents();


		return true;
	}

	/**
	 * Only collects pairs into remaining and changes no attribute itself.
	 */
	protected static void clearTagsOnChildren(TypeableEntity current, Vector<Pair<EntityObject, String>> remaining)
	{
		Iterator<EntityObject> iteratorBF = current.getBreadthFirstEnumerationIterator();
		while (iteratorBF.hasNext())
		{
			EntityObject descendent = iteratorBF.next();

			// Skipping the root keeps a selected entity's own tag out of the list.
			if (descendent == current)
			{
				continue;
			}

			// collect descendants that carry a non-empty tag
			Attribute tag = descendent.getAttributeObject("TagName");
			if ((tag != null) && !("".equalsIgnoreCase(tag.getValueAsString())))
			{
				remaining.add(new Pair<EntityObject, String>(descendent, tag.getValueAsString()));
			}
		}
	}

	/**
	 * A descendant reachable from two selected entities, for example when a parent and its child
	 * are both selected, is added once per selected ancestor, so the list can hold duplicates.
	 */
	public static Vector<Pair<EntityObject, String>> getWorkList(Solution sol)
	{
		Vector<Pair<EntityObject, String>> work = new Vector<Pair<EntityObject, String>>();

		// create a list of entities to be operated on
		List selected = sol.getSelectedEntities();

		// Get vector of affected entities and tags
		Iterator i = selected.iterator();
		while (i.hasNext())
		{
			Object selectedObject = i.next();

			if (selectedObject instanceof TypeableEntity)
			{
				TypeableEntity current = (TypeableEntity) selectedObject;
				clearTagsOnChildren(current, work);
			}
		}

		return work;
	}

	public static int queryUser(CommandInterator ci, JFrame owner)
	{
		Vector<Pair<EntityObject, String>> work = getWorkList(ci.getSolution());
		StringBuffer sb = new StringBuffer();

		logger.debug("TagSetterCommand WorkList:");
		Iterator iterator = work.iterator();
		while (iterator.hasNext())
		{
			Pair<EntityObject, String> workPair = (Pair<EntityObject, String>) iterator.next();

			EntityObject current = workPair.first;
			String tag = workPair.second;

			// Each description is fitted to the spacer's width w: a longer bracketed text is cut
			// to w-4 characters plus "...]", and a shorter one is padded with spaces and then cut
			// to exactly w, so tags line up in a column.
			String desc = "[" + current.getDescription() + "]";
			String spacer = "                          ";
			if (desc.length() > spacer.length())
			{
				desc = desc.substring(0, spacer.length() - 4) + "...]";
			}
			desc += spacer;
			desc = desc.substring(0, spacer.length());

			String s = "\t\t" + desc + " [" + tag + "]";
			logger.debug("-      " + s);
			sb.append(s + "\n");
		}

		String message = "The following tags will be removed:\n" + sb;
		// An empty list gets its own message, and at 20 entries or more the listing is replaced by
		// a pointer to the log, where the debug lines above were written.
		if (work.size() == 0)
		{
			message = "No Objects will be affected.";
		}
		else if (work.size() >= 20)
		{
			message = "More than 20 objects will be affected (listing can be found in ICE log file).";
		}

		// The int result of the confirmation dialog is returned unchanged to the caller.
		return GuiUtilities.confirmDialog(owner, "Tag Setter Command", "This command removes the user tags from all children of the selected items.\n The tags on selected items will remain unchanged.\n "
				+ message + "\n\nContinue?");
	}
}
