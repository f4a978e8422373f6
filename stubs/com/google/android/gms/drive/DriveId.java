// Stand-in for Google Play services' DriveId: names an item of the Drive by its path relative to
// the Drive folder (see DriveStore), encoded as "DriveId:" + path.
package com.google.android.gms.drive;

public final class DriveId {
    private static final String PREFIX = "DriveId:";

    final String path;

    DriveId(String path) {
        this.path = path;
    }

    public static DriveId decodeFromString(String encoded) {
        if (encoded == null || !encoded.startsWith(PREFIX)) {
            throw new IllegalArgumentException("not an encoded DriveId: " + encoded);
        }
        return new DriveId(encoded.substring(PREFIX.length()));
    }

    /** The folder with this id. */
    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    /** Encodes the id as a String (see decodeFromString). */
    public String encodeToString() {
        return PREFIX + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DriveId && ((DriveId) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return encodeToString();
    }
}
