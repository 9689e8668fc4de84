/*
 * Specializes the symbol table record as a block: it registers and unregisters itself in the
 * container's block collection and writes its name under the BLK_NAME key.
 */
package net.dalmedex.icecore.icecad.ice.tree;

public abstract class AbstractIceCadBlock extends AbstractIceCadSymbolTableRecord implements IceCadBlock {

	public AbstractIceCadBlock(IceCadNodeContainer nodeContainer, String name) {
		super(nodeContainer, name);
	}

	@Override
	protected void addToContainer() {
		getNodeContainer().addBlock(this);
	}
	@Override
	protected void removeFromContainer() {
		getNodeContainer().removeBlock(this);
	}
	@Override
	protected String getNameKey() {
		return "BLK_NAME";
	}

	/**
	 * After the inherited teardown, the block also leaves the container's block collection.
	 */
	@Override
	public void destroy(boolean needsData) {
		super.destroy(needsData);
		if(getNodeContainer()!=null) {
			getNodeContainer().removeBlock(this);
		}
	}
}
