// Stand-in for an Oracle BLOB locator (oracle.sql.BLOB as the Oracle server hands it out), over a value read from H2;
// written from this project's call sites; not Oracle's code.
package orastandin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import oracle.sql.BLOB;

/**
 * A BLOB read from a row. Read from a query FOR UPDATE it knows its row (the row key) and writing through
 * getBinaryOutputStream() stores the written bytes as the column's value when the stream is closed;
 * otherwise it is read-only, as an Oracle locator of an unlocked row.
 */
class StandInBLOB extends BLOB {
    private byte[] value;
    private final LobPlace place;

    StandInBLOB(byte[] value, LobPlace place) {
        this.value = value;
        this.place = place;
    }

    public long length() throws SQLException {
        return value.length;
    }

    public InputStream getBinaryStream() throws SQLException {
        return new ByteArrayInputStream(value);
    }

    public OutputStream getBinaryOutputStream() throws SQLException {
        if (place == null)
            throw LobPlace.notLocked();
        return new ByteArrayOutputStream() {
            private boolean closed;

            public void close() throws IOException {
                if (closed)
                    return;
                closed = true;
                place.storeWritten(toByteArray());
                value = toByteArray();
            }
        };
    }
}
