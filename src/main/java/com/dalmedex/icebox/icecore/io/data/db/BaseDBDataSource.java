/*
 * Database-backed data source that holds one statement lessor. Data sets are built from that
 * lessor through a factory and registered, and close also closes the lessor when it is
 * AutoCloseable.
 */
package com.dalmedex.icebox.icecore.io.data.db;

import com.dalmedex.icebox.icecore.io.data.BaseDataSource;
import com.dalmedex.icebox.icecore.io.db.DBStatementLessor;

import java.util.function.Function;

/**
 * An implementation of the {@link BaseDataSource} for those data sources which retrieve data from a database.
 */
public abstract class BaseDBDataSource extends BaseDataSource {
	private final DBStatementLessor dbStatementLessor;

	public BaseDBDataSource (String sourceId, DBStatementLessor dbStatementLessor) {
		super(sourceId);
		this.dbStatementLessor = dbStatementLessor;
	}

	/**
	 * The creator gets this source's own lessor, so every data set registered here leases
	 * statements from the same object.
	 */
	public void initAndRegisterDataSet(Function<DBStatementLessor, DBDataSet> dataSetCreator) {
		registerDataSet(dataSetCreator.apply(this.dbStatementLessor));
	}

	@Override
	public void close () throws Exception {
		super.close();
		if (dbStatementLessor instanceof AutoCloseable) {
			((AutoCloseable)dbStatementLessor).close();
		}
	}

	protected DBStatementLessor getDbStatementLessor () {
		return dbStatementLessor;
	}
}
