package com.dalmedex.icefileversioncontrol.loadanalyzer;

/**
 * Something an ICE file needs that this installation does not give it.
 */
public class ICEFileLoadConflict {

	public enum ConflictType {
		/** A required application of the file is not installed. */
		REQUIRED_APPLICATION_MISSING,
		/** An application whose content the file holds is not installed. */
		APPLICATION_MISSING,
		/** An installed application is older than the one the file was saved with. */
		APPLICATION_OUT_OF_DATE,
		/** The file was saved with an application that is not installed any more. */
		CONTENT_REMOVED
	}

	private final ConflictType conflictType;
	private final String conflictedResourceName;
	private final String fileVersion;
	private final String installedVersion;

	public ICEFileLoadConflict(ConflictType conflictType, String conflictedResourceName, String fileVersion, String installedVersion) {
		this.conflictType = conflictType;
		this.conflictedResourceName = conflictedResourceName;
		this.fileVersion = fileVersion;
		this.installedVersion = installedVersion;
	}

	public ConflictType getConflictType() {
		return conflictType;
	}

	public String getConflictedResourceName() {
		return conflictedResourceName;
	}

	/**
	 * @return true when the file cannot be used as it should without this being mended
	 */
	public boolean isBlocking() {
		return conflictType == ConflictType.REQUIRED_APPLICATION_MISSING;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(conflictedResourceName);
		if (fileVersion != null) {
			sb.append(" (file: ").append(fileVersion);
			sb.append(installedVersion != null ? ", installed: " + installedVersion : "").append(')');
		}
		return sb.toString();
	}
}
