/*
 * Caches SQL insert rows per integer id and writes them, along with formatted and plain lines, to
 * a wrapped Writer. addInsert compiles values into a parenthesized row stored under its id, and
 * writeInserts later drains that id's rows into multi-row insert statements. One buffer, bob, is
 * cleared and reused by compileRow, writeInserts and the format write, so these calls must not
 * interleave.
 */
package net.dalmedex.icebox.database;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SQLWriter extends Writer {

    private Writer out;
    private StringBuffer bob; /* bob = big old buffer */

    private Map<Integer,List<String>> insertCache;

    /**
     * When true, inserts end without a semicolon and are never split into 1000-row statements.
     */
    private boolean directQuery;

    public SQLWriter(Writer out){
        this(out, false);
    }

    public SQLWriter(Writer out, boolean directQuery){
        this.directQuery = directQuery;
        this.out = out;
        bob = new StringBuffer();
        insertCache = new HashMap<>();
    }

    @Override
    public void close()
            throws IOException {
        out.flush();
        out.close();
    }

    @Override
    public void flush()
            throws IOException {
        out.flush();
    }

    @Override
    public void write(char cbuf[], int off, int len)
            throws IOException {
        out.write(cbuf, off, len);
    }


    public void writeInserts(String table, int options_id)
            throws IOException {
        // Removing the entry means an id's rows are written once; an id with no cached rows writes
        // nothing.
        List<String> batches = insertCache.remove(options_id);
        if(batches != null && batches.size() > 0) {
            boolean startStatement = true;
            int idx = 0;
            for(String batch: batches) {
                if (startStatement) {
                    bob.setLength(0);
                    bob.append("insert into ");
                    bob.append(table);
                    bob.append(" values ");
                    startStatement = false;
                }
                else {
                    bob.append(",");
                    bob.append("\n\t");
                }
                bob.append(batch);
                /* split into statements of at most 1000 rows unless writing a direct query */
                if (++idx == 1000 && !directQuery) {
                    bob.append((directQuery ? "" : ";") + "\n");
                    // A single String argument resolves to Writer.write(String), not the format
                    // method, so percent signs in row data are not read as placeholders.
                    write(bob.toString());
                    idx = 0;
                    startStatement = true;
                }
            }
            // Writes the remainder: 2500 rows give statements of 1000, 1000 and 500, while exactly
            // 2000 rows leave nothing here.
            if (idx > 0) {
                bob.append((directQuery ? "" : ";") + "\n");
                write(bob.toString());
            }
        }
    }


    public void addInsert(int options_id, String ... vals) {
        List<String> batch = insertCache.get(options_id);
        if (batch == null) {
            batch = new LinkedList<>();
            insertCache.put(options_id, batch);
        }
        batch.add(compileRow(vals));
    }

    /* values starting with a quote are treated as quoted strings and have inner quotes doubled */
    private final String compileRow (String ... vals) {
        bob.setLength(0);
        bob.append('(');
        char vchar;
        for(String val: vals) {
            // Length 1 means only the opening parenthesis is present, so every value but the first
            // gets a leading comma.
            if (bob.length() != 1) bob.append(',');
            // The last character is skipped as the closing quote, so 'O'Brien' becomes 'O''Brien'.
            if (val.charAt(0) == '\'') {
                bob.append("'");
                for (int i=1; i< (val.length()-1); i++) {
                    vchar = val.charAt(i);
                    if (vchar == '\'') {
                        bob.append("''");
                    }
                    else {
                        bob.append(vchar);
                    }
                }
                bob.append("'");
            }
            else {
                bob.append(val);
            }
        }
        bob.append(')');
        return bob.toString();
    }

    /**
     *	Format %0 is replaced by the 0'th argument, %1 by the next one, etc.
     *	Arguments placed right after a quote are validated.
     */
    public void write(String format, String ... args)
            throws IOException {
        boolean placeholder = false, afterQuote = false;
        char fChar;
        int v;
        bob.setLength(0);
        for (int i=0; i< format.length(); i++) {
            fChar = format.charAt(i);
            if (fChar == '%') { placeholder = true; }
            else if (placeholder) {
                // Only one digit after % is read, so arguments %0 to %9 can be referenced.
                v = Character.digit(fChar,10);
                bob.append((afterQuote) ? DatabaseUtilites.validate(args[v]) : args[v]);
                placeholder = false;
            }
            else {
                // Tracks whether the last literal character was a quote, so in '%0' the argument
                // goes through DatabaseUtilites.validate while a bare %0 is inserted unchanged.
                afterQuote = (fChar == '\'');
                bob.append(fChar);
            }
        }
        bob.append('\n');
        write(bob.toString());
    }

    public void writeLine(String line)
            throws IOException {
        write(line + "\n");
    }
}
