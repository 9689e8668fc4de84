/*
 * Fills attributeIds with each attribute ID that appears on the selected options, in the order it
 * is first seen. startFilter empties the list, then either walks a root with a fresh pre-order
 * traversal or looks each stored ID up in the world options and visits those options directly.
 * Only visitOptionObject is overridden, so the other node kinds are passed through the adapter.
 * Results are read through getAttributeIds, which returns the live vector.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.util.Vector;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeTreeTraversal;
import net.lanmerex.icelib.main.TypeTreeVisitorAdapter;

/*
 * Walks a subtree beginning at a given type, option, or light weight type and collects a vector of all id's
 * for all attributes on options in the subtree
 */
public class UniqueAttributeIdFilter extends TypeTreeVisitorAdapter {
	protected Vector<String> attributeIds;

	protected TypeObject typeRoot;
	protected OptionObject optionRoot;
	protected LightWeightTypeObject lwtRoot;
	
	/**
	 * Set only by the vector constructor; the other constructors leave it null, so the ID lookup
	 * branch runs only when no root is set.
	 */
	protected Vector<String> optionIds;

	public UniqueAttributeIdFilter(TypeObject typeRoot) {
		super();
		attributeIds = new Vector<String>();

		this.typeRoot = typeRoot;
		optionRoot = null;
		lwtRoot = null;
	}

	public UniqueAttributeIdFilter(OptionObject optionRoot) {
		super();
		attributeIds = new Vector<String>();

		typeRoot = null;
		this.optionRoot = optionRoot;
		lwtRoot = null;
	}

	public UniqueAttributeIdFilter(LightWeightTypeObject lwtRoot) {
		super();
		attributeIds = new Vector<String>();

		typeRoot = null;
		optionRoot = null;
		this.lwtRoot = lwtRoot;
	}
	
	public UniqueAttributeIdFilter(Vector<String> optionIds) {
		super();
		attributeIds = new Vector<String>();

		typeRoot = null;
		optionRoot = null;
		lwtRoot = null;
		
		this.optionIds = optionIds;
	}

	public void startFilter() {
		attributeIds.clear();

		TypeTreeTraversal traverser = new TypeTreeTraversal(this, false, new CoreDataGroup());
		if (typeRoot != null)
			traverser.preOrderTraversal(typeRoot);
		else if (optionRoot != null)
			traverser.preOrderTraversal(optionRoot);
		else if (lwtRoot != null)
			traverser.preOrderTraversal(lwtRoot);
		else if (optionIds != null) {
			for (String id : optionIds) {
				// IDs not found in the world options are skipped without notice.
				OptionObject opt = Solution.getWorldOptions().get(id);
				// -1 stands in for a tree depth here because these options are not reached by a
				// walk; visitOptionObject never reads level.
				if (opt != null)
					visitOptionObject(opt, -1);
			}
		}
	}

	public Vector<String> getAttributeIds() {
		return attributeIds;
	}

	@Override
	public void visitOptionObject(OptionObject opt, int level) {
		// Example: options with keys a, b and then b, c give a, b, c.
		for (String id : opt.getAttributeListKeys()) {
			if (!attributeIds.contains(id))
				attributeIds.add(id);
		}
	}

}
