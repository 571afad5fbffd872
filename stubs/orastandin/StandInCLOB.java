// Stand-in for an Oracle CLOB locator (oracle.sql.CLOB as the Oracle server hands it out), over a value read from H2;
// written from this project's call sites; not Oracle's code.
package orastandin;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.SQLException;

import oracle.sql.CLOB;

/**
 * A CLOB read from a row. Read from a query FOR UPDATE it knows its row (the row key) and writing through
 * getCharacterOutputStream() stores the written text as the column's value when the stream is closed;
 * otherwise it is read-only, as an Oracle locator of an unlocked row.
 */
class StandInCLOB extends CLOB {
    private String value;
    private final LobPlace place;

    StandInCLOB(String value, LobPlace place) {
        this.value = value;
        this.place = place;
    }

    public long length() throws SQLException {
        return value.length();
    }

    public String getSubString(long pos, int length) throws SQLException {
        int from = (int) pos - 1;
        if (from < 0 || from > value.length())
            throw new SQLException("Invalid LOB offset " + pos);
        return value.substring(from, Math.min(value.length(), from + Math.max(0, length)));
    }

    public Reader getCharacterStream() throws SQLException {
        return new StringReader(value);
    }

    public Writer getCharacterOutputStream() throws SQLException {
        if (place == null)
            throw LobPlace.notLocked();
        return new StringWriter() {
            private boolean closed;

            public void close() throws IOException {
                if (closed)
                    return;
                closed = true;
                place.storeWritten(toString());
                value = toString();
            }
        };
    }

    public String toString() {
        return value;
    }
}
