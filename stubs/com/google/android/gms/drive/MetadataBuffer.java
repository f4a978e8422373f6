// Stand-in for Google Play services' MetadataBuffer: the items a Drive query found.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MetadataBuffer implements Iterable<Metadata> {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = new ArrayList<Metadata>(items);
    }

    @Override
    public Iterator<Metadata> iterator() {
        return items.iterator();
    }

    /** Releases the buffer; it is empty afterwards. */
    public void release() {
        items.clear();
    }
}
