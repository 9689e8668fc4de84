/*
 * Holds one search hit: the matching topic, a plain-text context and an HTML context;
 * ResultSetFrame reads the topic and the HTML context to build its rows.
 */
package net.lanmerex.icehelp;

public class IceHelpSearchResult {

	private TopicNode	topicNode;
	private String context;
	private String htmlContext;

	/**
	 * Leaves all three fields null.
	 */
	public IceHelpSearchResult(){
		
	}
	
	public IceHelpSearchResult(TopicNode topicNode, String context, String htmlContext) {
		this.context = context;
		this.topicNode = topicNode;
		this.htmlContext = htmlContext;
	}

	public String toString() {
		return "SearchResult: " + topicNode.getNumber() + " Context: " + context;
	}

	public TopicNode getTopic() {
		return topicNode;
	}

	public String getContext() {
		return context;
	}

	public String getHtmlContext() {
		return htmlContext;
	}
}
