package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.util.Vector;

import net.dalmedex.icecore.basemodule.baseclasses.BasicPost;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;

/**
 * SubILine whose segments are posts.
 */
public interface PostSubILineInterface extends PanelSubILineInterface {
	/**
	 * @return a vector of all posts below this SubILine
	 */
	public Vector<BasicPost> getAllChildrenPosts();
	
	/**
	 * When false, the post comparator prefers fewer stacking segments once total heights tie.
	 */
	public boolean useStackingPost();
}
