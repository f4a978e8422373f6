// Stand-in for Google Play services' Drive query Filters: equality and conjunction.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public final class Filters {
    private Filters() {
    }

    /** Items whose field equals the value. */
    public static Filter eq(final SearchableField field, final Object value) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                return value.equals(field.of(metadata));
            }
        };
    }

    /** Items that match both filters. */
    public static Filter and(final Filter first, final Filter second) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                return first.matches(metadata) && second.matches(metadata);
            }
        };
    }
}
