package net.lanmerex.icehelp;

/**
 * A section of contents for the help file, like "Basic Concepts".
 *
 */

public class HeaderNode extends SectionNode implements Comparable<HeaderNode>{
	
	/**
	 * The sort number, used to order the headers.
	 */
	private int sortNumber = -1;
	
	/**
	 * Construct a HeaderNode, 
	 * 
	 * @param s  The title, like "Basic Concepts"
	 * @param sortNumber  The sort number, used to order the headers.
	 */
	public HeaderNode(String s, int sortNumber){
		super(s);
		this.sortNumber = sortNumber;
	}
	
	/**
	 * @return The global sort number.
	 */
	public int getSortNumber(){
		return sortNumber;
	}


	/**
	 * Ascending by sortNumber; equal numbers compare as 0. Comparing instead of subtracting avoids
	 * int overflow at extreme values.
	 */
	@Override
	public int compareTo(HeaderNode node) {
		if(this.sortNumber > node.getSortNumber()){
			return 1;
		}else if(this.sortNumber < node.getSortNumber()){
			return -1;
		}else{
			return 0;
		}
	}
}
