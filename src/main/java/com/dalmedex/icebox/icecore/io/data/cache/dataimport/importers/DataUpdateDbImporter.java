package com.dalmedex.icebox.icecore.io.data.cache.dataimport.importers;

import com.dalmedex.icebox.icecore.io.data.cache.dataimport.DataUpdateException;
import com.dalmedex.icebox.icecore.io.db.DBStatementLessor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

/**
 * Importer class for importing data to a relational database table.
 *
 */
@SuppressWarnings( "unused" )
public abstract class DataUpdateDbImporter extends BaseDataUpdateImporter {

    /**
     * Rows are sent to the database in batches of this many inserts.
     */
    private static final int BATCH_SIZE = 500;

    private static final String VERSION_TABLE_CREATION_STATEMENT = "CREATE TABLE versions (table_name varchar(100) NOT NULL, " +
                                                                   "version varchar(100) NOT NULL, " +
                                                                   "PRIMARY KEY (table_name))";
    private static final String VERSION_TABLE_INSERT_STATEMENT = "INSERT INTO versions (table_name, version) VALUES (?,?)";
    private static final String VERSION_TABLE_SELECT_STATEMENT = "SELECT version FROM versions WHERE table_name = ?";

    private final DBStatementLessor newDbStatementLessor;
    private final DBStatementLessor existingDbStatementLessor;

    private PreparedStatement statement;
    private int batchRecordsProcessed = 0;

    private boolean headerProcessed = false;

    /**
     * Constructor.
     *
     * @param newDbStatementLessor      DbStatementLessor for writing the new data
     * @param existingDbStatementLessor DbStatementLessor for reading the existing data
     */
    public DataUpdateDbImporter( DBStatementLessor newDbStatementLessor, DBStatementLessor existingDbStatementLessor ) {
        this.newDbStatementLessor = newDbStatementLessor;
        this.existingDbStatementLessor = existingDbStatementLessor;
    }

    @Override
    public void startImport( DataUpdateImportContext context ) throws DataUpdateException {

        super.startImport( context );

        // Counters are reset here because the same importer instance can run several imports in
        // turn.
        batchRecordsProcessed = 0;
        headerProcessed = false;

        try {
            newDbStatementLessor.reset();

            createTable();

            // A null version writes nothing. In that case transferExistingData copies the old
            // version instead.
            writeVersion( context.getPackageVersion() );

            // This insert statement stays leased until finishImport returns it.
            statement = newDbStatementLessor.leasePreparedStatement( getInsertQuery() );
        }
        catch ( SQLException e ) {
            throw new DataUpdateException( "Error setting up for the data import.", e );
        }
    }

    /**
     * Creates the database table (if it doesn't yet exist).
     *
     * @throws SQLException Thrown in case of an issue
     */
    protected abstract void createTable() throws SQLException;

    /**
     * @return DbStatementLessor for writing new data
     */
    protected final DBStatementLessor getNewDbStatementLessor() {
        return newDbStatementLessor;
    }

    /**
     * @return DbStatementLessor for reading existing data
     */
    protected final DBStatementLessor getExistingDbStatementLessor() {
        return existingDbStatementLessor;
    }

    @Override
    public void finishImport() throws DataUpdateException {
        super.finishImport();

        try {
            // Only rows added since the last full batch remain. Example: 1234 rows give two
            // flushes of 500 while processing and 234 here.
            if ( batchRecordsProcessed > 0 ) {
                statement.executeBatch();
            }

            // Data rows are committed only here, after the version row was committed separately in
            // writeVersion.
            statement.getConnection().commit();
        }
        catch ( SQLException e ) {
            throw new DataUpdateException( "Error finishing data import.", e );
        }
        finally {
            // The insert statement goes back to the lessor even when the batch or the commit
            // fails.
            if ( statement != null ) {
                newDbStatementLessor.returnStatement( statement );
            }
        }
    }

    @Override
    public void process( Collection<String> lines ) throws DataUpdateException {

        try {
            for ( String line : lines ) {
                // The first line of each entry is treated as a header and dropped; startImport
                // resets the flag.
                if ( !headerProcessed ) {
                    headerProcessed = true;
                    continue;
                }

                // Rows the subclass rejects are neither batched nor counted.
                if ( populateQueryParameters( statement, line ) ) {
                    statement.addBatch();
                    incrementRecordsProcessed();
                }
            }
        }
        catch ( SQLException e ) {
            throw new DataUpdateException( "Error importing data.", e );
        }
    }

    protected void incrementRecordsProcessed() throws SQLException {

        batchRecordsProcessed++;

        // The counter restarts after each flush, so finishImport only sends the remainder.
        if ( batchRecordsProcessed == BATCH_SIZE ) {
            statement.executeBatch();
            batchRecordsProcessed = 0;
        }
    }

    /**
     * Populates the insertion query parameters.
     *
     * @param statement Query to be populated
     * @param line File line to parse
     * @return 'true' if record was populated, 'false' if it should be discarded
     * @throws SQLException In case of an SQL error
     */
    protected abstract boolean populateQueryParameters( PreparedStatement statement, String line )
            throws SQLException;

    /**
     * Must return an insert SQL statement.
     *
     * @return Statement
     */
    protected abstract String getInsertQuery();

    @Override
    public void transferExistingData() throws DataUpdateException {

        // Off by default, so transfer does nothing unless a subclass opts in.
        if ( !requiresCurrentDataTransfer() ) {
            return;
        }

        Statement statement = null;

        try {
            // Carries the old version forward to the new database; if the old versions table has
            // no row for this table, nothing is written.
            writeVersion( getExistingVersion() );
            statement = existingDbStatementLessor.leaseStatement();
            // The local statement reads from the existing database; this.statement is the insert
            // statement leased in startImport.
            ResultSet resultSet = statement.executeQuery( getExistingDataSelectQuery() );

            while ( resultSet.next() ) {
                // Uses the ResultSet overload, which by default rejects every row.
                if ( populateQueryParameters( this.statement, resultSet ) ) {
                    this.statement.addBatch();
                    incrementRecordsProcessed();
                }
            }
        }
        catch ( SQLException e ) {
            throw new DataUpdateException( "Transferring existing data.", e );
        }
        finally {
            if ( statement != null ) {
                existingDbStatementLessor.returnStatement( statement );
            }
        }
    }

    private String getExistingVersion() throws SQLException {

        String version = null;
        PreparedStatement statement = null;

        try {
            statement = getExistingDbStatementLessor().leasePreparedStatement( VERSION_TABLE_SELECT_STATEMENT );
            statement.setString( 1, getTargetTableName() );
            ResultSet resultSet = statement.executeQuery();
            // At most one row can match, since table_name is the primary key.
            if ( resultSet.next() ) {
                version = resultSet.getString( 1 );
            }
        }
        finally {
            if ( statement != null ) {
                getExistingDbStatementLessor().returnStatement( statement );
            }
        }

        return version;
    }

    /**
     * Should return whether or not there is a need to transfer the data from the existing database.
     *
     * @return Transfer required
     */
    protected boolean requiresCurrentDataTransfer() {
        return false;
    }

    /**
     * Should return an SQL select statement for reading existing data.
     *
     * @return Statement
     */
    protected abstract String getExistingDataSelectQuery();

    /**
     * Override if transfer of current data is supported.
     *
     * @param insertStatement Target insert statement to be added to
     * @param resultSet       Data table contents
     * @return 'true' if target insert statement should be added to the batch, 'false' if record should be discarded
     * @throws SQLException In case of an SQL error
     */
    @SuppressWarnings( "unused" )
    protected boolean populateQueryParameters( PreparedStatement insertStatement, ResultSet resultSet ) throws SQLException {
        return false;
    }

    /**
     * Should return the name of the target table.
     *
     * @return Target table name
     */
    protected abstract String getTargetTableName();

    /**
     * Writes the data package version to the versions table.
     *
     * @param version Data version
     * @throws SQLException In case of an SQL exception
     */
    protected void writeVersion( String version ) throws SQLException {

        // Version can be null when there is no existing data
        if ( version == null ) {
            return;
        }

        // The versions table is created on first use, before the insert.
        tryCreateVersionsTable();
        PreparedStatement statement = null;

        try {
            statement = getNewDbStatementLessor().leasePreparedStatement( VERSION_TABLE_INSERT_STATEMENT );
            statement.setString( 1, getTargetTableName() );
            statement.setString( 2, version );
            statement.execute();
            // Committed at once, independently of the data rows that finishImport commits.
            statement.getConnection().commit();
        }
        finally {
            if ( statement != null ) {
                getNewDbStatementLessor().returnStatement( statement );
            }
        }
    }

    private void tryCreateVersionsTable() throws SQLException {

        Statement statement = null;

        try {
            statement = getNewDbStatementLessor().leaseStatement();

            ResultSet resultSet = null;
            boolean versionsTableExists;
            try {
                // Looked up by the upper-case name VERSIONS, the form that upper-case-folding
                // databases store unquoted identifiers in.
                resultSet = statement.getConnection().getMetaData().getTables( null, null, "VERSIONS", null );
                versionsTableExists = resultSet.next();
            }
            finally {
                if ( resultSet != null ) {
                    resultSet.close();
                }
            }

            if ( !versionsTableExists ) {
                statement.execute( getVersionTableCreationStatement() );
                statement.getConnection().commit();
            }
        }
        finally {
            if ( statement != null ) {
                getNewDbStatementLessor().returnStatement( statement );
            }
        }
    }

    /**
     * Override to provide a DB-specific version table creation statement. Most likely one will not have to override this.
     *
     * @return Table creation statement, default supported by most DBs
     */
    protected String getVersionTableCreationStatement() {
        return VERSION_TABLE_CREATION_STATEMENT;
    }
}
