// Stand-in for Google Play services' Drive SearchableField: metadata fields a query can test.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public abstract class SearchableField {
    /** The title. */
    public static final SearchableField TITLE = new SearchableField() {
        @Override
        Object of(Metadata metadata) {
            return metadata.getTitle();
        }
    };
    /** Whether the item is trashed. */
    public static final SearchableField TRASHED = new SearchableField() {
        @Override
        Object of(Metadata metadata) {
            return metadata.isTrashed();
        }
    };

    private SearchableField() {
    }

    abstract Object of(Metadata metadata);
}
