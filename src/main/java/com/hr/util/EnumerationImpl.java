/*
 * Walks a List front to back as a legacy Enumeration, fixing its size once at construction.
 */
package com.hr.util;

import java.util.Enumeration;
import java.util.List;

// Enumeration impl

class EnumerationImpl implements Enumeration {
    private List items = null;
    private int index;
    private int count;
    public EnumerationImpl(List mitems) {
    	this.items = mitems;
        // A null list counts as empty, so hasMoreElements is false from the start.
        this.count = this.items == null ? 0 : this.items.size();
    	index = 0;
    }
    public boolean hasMoreElements() {
        return count > 0 && index < count;
    }
    public Object nextElement() {
        return items.get(index++);
    }

}
