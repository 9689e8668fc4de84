package com.dalmedex.icebox.icecore.libraries.system.implemenation;

/**
 * Context information for library merge operations.
 * Contains metadata about the source of the merge and the conflict resolver type to use.
 */
public class IceLibraryMergeContext {
	/**
	 * One shared instance with a null source; its fields are final, so sharing it is harmless.
	 */
	public static final IceLibraryMergeContext AUTOMATIC_RESOLVER_CONTEXT = new IceLibraryMergeContext(null, IceLibraryItemConflictResolver.AUTOMATIC_CONFLICT_RESOLVER_TYPE);
	private final Object source;
	private final String conflictResolverType;

	/**
	 * Creates a new merge context.
	 * 
	 * @param source the source of the merge operation (e.g., file, library, etc.)
	 * @param conflictResolverType the type of conflict resolver to use
	 */
	public IceLibraryMergeContext(Object source, String conflictResolverType) {
		// The resolver type is not validated. Callers should pass one of the type constants in
		// IceLibraryItemConflictResolver.
		this.source = source;
		this.conflictResolverType = conflictResolverType;
	}

	/**
	 * Gets the source of the merge operation.
	 * 
	 * @return the source object
	 */
	public Object getSource() {
		return source;
	}

	/**
	 * Gets the conflict resolver type to use.
	 * 
	 * @return the conflict resolver type
	 */
	public String getConflictResolverType() {
		return conflictResolverType;
	}

}
