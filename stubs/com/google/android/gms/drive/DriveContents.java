// Stand-in for Google Play services' DriveContents: bytes written for a new file of the Drive
// (kept in <context.getFilesDir()>/drive, see DriveStore), committed once into a folder.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public final class DriveContents {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Until committed the contents have an id of their own, outside the Drive's paths.
    private DriveId id = new DriveId("/new/" + UUID.randomUUID());
    private boolean committed;

    DriveContents() {
    }

    /** The id of the file these contents went into, or their own id before that. */
    public synchronized DriveId getDriveId() {
        return id;
    }

    /** Where to write the contents. */
    public OutputStream getOutputStream() {
        return bytes;
    }

    /** Writes the contents to the file; contents are committed once, whether or not that succeeds. */
    synchronized boolean commit(File file, DriveId fileId) {
        if (committed) {
            return false;
        }
        committed = true;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bytes.writeTo(out);
            out.close();
            out = null;
            id = fileId;
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
