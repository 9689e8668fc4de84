/*
 * Gathers every type, option and light weight type reached by a pre-order walk from a single root
 * into three vectors without duplicates. The constructor used decides the root. startCollector
 * empties the vectors and walks from whichever root is set, and TypeTreeTraversal calls back into
 * the three visit methods for each node it meets. The getters return the live vectors, so their
 * contents are replaced by the next startCollector call. With the no-argument constructor every
 * root is null, and startCollector only empties the vectors.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.util.Vector;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeTreeTraversal;
import net.lanmerex.icelib.main.TypeTreeVisitor;

public class TypeTreeCollector implements TypeTreeVisitor {		
	/**
	 * The three vectors are filled in visit order and keep only the first time each node is met.
	 */
	protected Vector<TypeObject> types;
	protected Vector<OptionObject> options;
	protected Vector<LightWeightTypeObject> lightWeightTypes;

	/**
	 * Built once per collector, bound to this instance so that its callbacks land in the visit
	 * methods, and reused on every startCollector call.
	 */
	protected TypeTreeTraversal traverser;

	protected TypeObject typeRoot;
	protected OptionObject optionRoot;
	protected LightWeightTypeObject lwtRoot;

	public TypeTreeCollector() {
		super();
		types = new Vector<TypeObject>();
		options = new Vector<OptionObject>();
		lightWeightTypes = new Vector<LightWeightTypeObject>();

		traverser = new TypeTreeTraversal(this, false, new CoreDataGroup());

		typeRoot = null;
		optionRoot = null;
		lwtRoot = null;
	}
	
	public TypeTreeCollector(TypeObject typeRoot) {
		super();
		types = new Vector<TypeObject>();
		options = new Vector<OptionObject>();
		lightWeightTypes = new Vector<LightWeightTypeObject>();

		traverser = new TypeTreeTraversal(this, false, new CoreDataGroup());

		this.typeRoot = typeRoot;
		optionRoot = null;
		lwtRoot = null;
	}

	public TypeTreeCollector(OptionObject optionRoot) {
		super();
		types = new Vector<TypeObject>();
		options = new Vector<OptionObject>();
		lightWeightTypes = new Vector<LightWeightTypeObject>();

		traverser = new TypeTreeTraversal(this, false, new CoreDataGroup());

		typeRoot = null;
		this.optionRoot = optionRoot;
		lwtRoot = null;
	}
	
	public TypeTreeCollector(LightWeightTypeObject lwtRoot) {
		super();
		types = new Vector<TypeObject>();
		options = new Vector<OptionObject>();
		lightWeightTypes = new Vector<LightWeightTypeObject>();

		traverser = new TypeTreeTraversal(this, false, new CoreDataGroup());

		typeRoot = null;
		optionRoot = null;
		this.lwtRoot = lwtRoot;
	}
	
	/**
	 * @return the types
	 */
	public Vector<TypeObject> getTypes() {
		return types;
	}

	/**
	 * @return the options
	 */
	public Vector<OptionObject> getOptions() {
		return options;
	}

	/**
	 * @return the lightWeightTypes
	 */
	public Vector<LightWeightTypeObject> getLightWeightTypes() {
		return lightWeightTypes;
	}

	
	public void startCollector() {
		types.clear();
		options.clear();
		lightWeightTypes.clear();

		// The constructors set at most one root, so at most one walk runs.
		if (typeRoot != null)
			traverser.preOrderTraversal(typeRoot);
		else if (optionRoot != null)
			traverser.preOrderTraversal(optionRoot);
		else if (lwtRoot != null)
			traverser.preOrderTraversal(lwtRoot);

	}

	@Override
	public void visitTypeObject(TypeObject item, int level) {
		// contains is a linear equality scan, so collecting n nodes costs about n squared over two
		// comparisons; for 1000 types that is roughly 500,000.
		if (!types.contains(item))
			types.add(item);
	}

	@Override
	public void visitOptionObject(OptionObject item, int level) {
		if (!options.contains(item))
			options.add(item);
	}

	@Override
	public void visitLightWeightTypeObject(LightWeightTypeObject item, int level) {
		if (!lightWeightTypes.contains(item))
			lightWeightTypes.add(item);
	}

}
