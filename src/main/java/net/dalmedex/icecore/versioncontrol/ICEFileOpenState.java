/*
 * Lists the possible outcomes of opening a file, each printing as its description. The static
 * checks treat FILE_OPENED_WITH_CONFLICTS as neither successful nor blocked, and a null state
 * makes both checks return false.
 */
package net.dalmedex.icecore.versioncontrol;

public enum ICEFileOpenState
{
	FILE_OPENED_SUCCESSFULLY("File was opened with no problems"),
	FILE_OPENED_WITH_CONFLICTS("File contained conflicts but user decided to open"),
	FILE_CANNOT_BE_OPENED("File contained conlicts that prevent file load"),
	FILE_CONTAINED_CONFLICTS_AND_USER_DECLINED_LOAD("File opened contained conflicts and the user chose not to continue loading");
	
	private String desc = "";
	
	ICEFileOpenState(String desc)
	{
		this.desc = desc;
	}
	public String toString()
	{
		return desc;
	}
	
	public static boolean isSuccessful(ICEFileOpenState state)
	{
		return FILE_OPENED_SUCCESSFULLY.equals(state);
	}
	
	public static boolean shouldNotBeOpened(ICEFileOpenState state)
	{
		return FILE_CANNOT_BE_OPENED.equals(state) ||
			   FILE_CONTAINED_CONFLICTS_AND_USER_DECLINED_LOAD.equals(state);
	}
	
	
}
