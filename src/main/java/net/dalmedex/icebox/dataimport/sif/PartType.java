package net.dalmedex.icebox.dataimport.sif;

/**
 * A type that a part requires on one of its option branches, e.g. type "Fabric" on branch "G1".
 */
public class PartType {
	private final String typeName;
	private final String branch;

	public PartType(String typeName, String branch) {
		this.typeName = typeName;
		this.branch = branch;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getBranch() {
		return branch;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PartType)) {
			return false;
		}
		PartType other = (PartType) obj;
		return String.valueOf(typeName).equals(String.valueOf(other.typeName))
				&& String.valueOf(branch).equals(String.valueOf(other.branch));
	}

	@Override
	public int hashCode() {
		return String.valueOf(typeName).hashCode() * 31 + String.valueOf(branch).hashCode();
	}

	public String toString() {
		return branch + "=" + typeName;
	}
}
