/*
 * Builds a tree of contents nodes, each holding an id, a description, a nesting level, child nodes
 * and a list of PartItem entries. Children point back to their parent, which lets getRoot walk up
 * to the top, and addChild sets that link when the child has none. PartItem equality and ordering
 * both depend on the part name alone.
 */
package net.lanmerex.icelib.main;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class TableOfContents {

	private static Logger logger = Logger.getLogger(TableOfContents.class);
	
	private long id;
	
	private String description;

	private TableOfContents parent;
	
	private List<TableOfContents> children;
	
	private List<PartItem> partItems;
	
	private int tocLevel;	// indicate what level of nesting this is
	
	public TableOfContents(long id, String description) {
		this.id = id;
		this.description = description;
		children = new LinkedList<TableOfContents>();
		partItems = new LinkedList<PartItem>();
	}
	
	/**
	 * The id stays -1 until setId is called. The parent is recorded here, but this node is not put
	 * into the parent's children list; addChild on the parent does that.
	 */
	public TableOfContents(String description, TableOfContents parent) {
		this.id = -1L;
		this.description = description;
		children = new LinkedList<TableOfContents>();
		partItems = new LinkedList<PartItem>();
		this.parent = parent;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public TableOfContents getParent() {
		return parent;
	}

	public void setParent(TableOfContents parent) {
		this.parent = parent;
	}

	/**
	 * Replaces a null list, such as one passed to setChildren, with an empty one, so callers can
	 * add to the result directly.
	 */
	public List<TableOfContents> getChildren() {
		if (children == null) {
			children = new LinkedList<TableOfContents>();
		}
		return children;
	}

	public void setChildren(List<TableOfContents> children) {
		this.children = children;
	}

	public List<PartItem> getPartItems() {
		return partItems;
	}

	public void setPartItems(List<PartItem> partItems) {
		this.partItems = partItems;
	}

	public int getTocLevel() {
		return tocLevel;
	}

	public void setTocLevel(int tocLevel) {
		this.tocLevel = tocLevel;
	}

	/**
	 * Follows parent links upward and returns this node when it has no parent.
	 */
	public TableOfContents getRoot() {
		TableOfContents root = this;
		while (root.getParent() != null) {
			root = root.getParent();
		}
		
		return root;
	}
	
	/**
	 * A child already in the list is ignored. A child whose parent is another node is still added
	 * here but keeps its old parent, and only a trace message is logged.
	 */
	public void addChild(TableOfContents toc) {
		if (!this.getChildren().contains(toc)) {
			this.getChildren().add(toc);
			if (toc.getParent() == null) {
				toc.setParent(this);
			} else {
				if (!this.equals(toc.getParent())) {
					logger.trace("Error adding TableOfContents to parent");
				}
			}
		}
	}
	
	public static class PartItem implements Comparable {
		private String partName;
		private String description;
		private String group;
		
		/**
		 * The group defaults to an empty string, so hasGroup returns false for items made with
		 * this constructor.
		 */
		public PartItem(String partName, String description) {
			this(partName, description, "");
		}
		
		public PartItem(String partName, String description, String group) {
			this.partName = partName;
			this.description = description;
			this.group = group;
		}

		public String getPartName() {
			return partName;
		}

		public void setPartName(String partName) {
			this.partName = partName;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getGroup() {
			return group;
		}

		public void setGroup(String group) {
			this.group = group;
		}
		
		public boolean hasGroup() {
			return !group.isEmpty();
		}
		
		@Override
		public String toString() {
			return partName + ": " + description;
		}
		
		/**
		 * Two items are equal when their part names match, whatever their descriptions or groups.
		 */
		@Override
		public boolean equals(Object t) {
			if (t instanceof PartItem) {
				PartItem pi = (PartItem) t;
				return this.partName.equals(pi.getPartName());
			}
			
			return false;
		}
		
		/**
		 * Orders items alphabetically by part name and returns 0 for any object that is not a
		 * PartItem.
		 */
		@Override
		public int compareTo(Object t) {
			if (t instanceof PartItem) {
				PartItem pi = (PartItem) t;
				return this.partName.compareTo(pi.getPartName());
			}
			
			return 0;
		}
		
	}
	
}
