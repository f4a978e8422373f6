// Stand-in for Google Play services' MetadataChangeSet: the title of an item to create.
package com.google.android.gms.drive;

public final class MetadataChangeSet {
    public static final class Builder {
        private String title;

        /** Sets the title. */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** Sets the MIME type; files kept as plain files have none, so it is not kept. */
        public Builder setMimeType(String mimeType) {
            return this;
        }

        /** Builds the change set. */
        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }

    final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }
}
