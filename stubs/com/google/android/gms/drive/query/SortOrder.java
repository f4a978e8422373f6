// Stand-in for Google Play services' Drive SortOrder: the fields query results are sorted by, in turn.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class SortOrder implements Comparator<Metadata> {
    public static final class Builder {
        private final List<SortableField> fields = new ArrayList<SortableField>();

        /** Sorts by the field, ascending, after the fields added before. */
        public Builder addSortAscending(SortableField field) {
            fields.add(field);
            return this;
        }

        /** Builds the order. */
        public SortOrder build() {
            return new SortOrder(fields);
        }
    }

    private final List<SortableField> fields;

    private SortOrder(List<SortableField> fields) {
        this.fields = new ArrayList<SortableField>(fields);
    }

    @Override
    public int compare(Metadata x, Metadata y) {
        for (SortableField field : fields) {
            int result = field.order.compare(x, y);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
