// Stand-in for Google Play services' Metadata: what a query tells of an item of the Drive kept in
// <context.getFilesDir()>/drive (see DriveStore).
package com.google.android.gms.drive;

public final class Metadata {
    private final DriveId id;
    private final String title;
    private final long modified;

    Metadata(DriveId id, String title, long modified) {
        this.id = id;
        this.title = title;
        this.modified = modified;
    }

    public DriveId getDriveId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** Items here are never trashed: the stand-in has no trash. */
    public boolean isTrashed() {
        return false;
    }

    public long getModifiedDate() {
        return modified;
    }
}
