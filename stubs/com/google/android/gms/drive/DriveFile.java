// Stand-in for Google Play services' DriveFile: a file of the Drive kept in
// <context.getFilesDir()>/drive (see DriveStore).
package com.google.android.gms.drive;

public final class DriveFile {
    private final DriveId id;

    DriveFile(DriveId id) {
        this.id = id;
    }

    public DriveId getDriveId() {
        return id;
    }
}
