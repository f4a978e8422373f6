// Stand-in for Google Play services' Drive Query: filters (all must match) and a sort order.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Query {
    public static final class Builder {
        private final List<Filter> filters = new ArrayList<Filter>();
        private SortOrder sortOrder;

        /** Adds a filter; an item must match every filter added. */
        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Builder setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        /** Builds the query. */
        public Query build() {
            return new Query(filters, sortOrder);
        }
    }

    private final List<Filter> filters;
    private final SortOrder sortOrder;

    private Query(List<Filter> filters, SortOrder sortOrder) {
        this.filters = new ArrayList<Filter>(filters);
        this.sortOrder = sortOrder;
    }

    /** The items that match, in the query's order. */
    public List<Metadata> select(List<Metadata> items) {
        List<Metadata> selected = new ArrayList<Metadata>();
        for (Metadata item : items) {
            boolean matches = true;
            for (Filter filter : filters) {
                matches &= filter.matches(item);
            }
            if (matches) {
                selected.add(item);
            }
        }
        if (sortOrder != null) {
            Collections.sort(selected, sortOrder);
        }
        return selected;
    }
}
