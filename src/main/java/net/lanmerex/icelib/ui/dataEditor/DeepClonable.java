package net.lanmerex.icelib.ui.dataEditor;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.ui.dataEditor.utility.DeepCloneConfiguration;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainer;

/**
 * A data editor item that can be copied together with what hangs under it, under ids turned by a
 * text translator.
 */
public interface DeepClonable {

	/**
	 * Copies the item and its branch.
	 *
	 * @param translator turns the ids of the originals into the ids of the copies
	 * @param dataGroup the data the copies go into
	 * @param blockedGroup data that is not copied but shared
	 * @param flag a switch of the copy (its meaning depends on the kind of item)
	 * @param database the database the copies belong to
	 * @param configuration what the copy takes along
	 * @return the copy, or null when it was not made
	 */
	DeepClonable deepCopyBranch(TextTranslatorContainer translator, CoreDataGroup dataGroup, CoreDataGroup blockedGroup,
			boolean flag, String database, DeepCloneConfiguration configuration);

	/**
	 * @return true when a copy may be made under the given id (no item has it yet)
	 */
	boolean canBeCloned(String newId);
}
