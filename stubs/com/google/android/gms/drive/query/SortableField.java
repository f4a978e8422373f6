// Stand-in for Google Play services' Drive SortableField: metadata fields results can be sorted by.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Comparator;

public final class SortableField {
    /** The time of the last change, oldest first. */
    public static final SortableField MODIFIED_DATE = new SortableField(new Comparator<Metadata>() {
        @Override
        public int compare(Metadata x, Metadata y) {
            return Long.compare(x.getModifiedDate(), y.getModifiedDate());
        }
    });

    final Comparator<Metadata> order;

    private SortableField(Comparator<Metadata> order) {
        this.order = order;
    }
}
