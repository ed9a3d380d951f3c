/*
 * Iterates the elements of a list buffer, with CacheList.getListElement filling the shared
 * ListItem and returning the next element's offset.
 */
package com.selberix.jdbc;

import java.util.Iterator;

public class ListItemIterator implements Iterable<ListItem>, Iterator<ListItem> {

    // reused for every element; next() returns this same instance
    private ListItem li;

    public ListItemIterator(byte[] listBuffer,int length) {
    	li = new ListItem(listBuffer,length);
    }

	public boolean hasNext() {
		return li.hasNext();
	}

	public ListItem next() {
		li.nextOffset = CacheList.getListElement(li.nextOffset, li);
		return li;
	}

	/**
	 * Returns itself, so a for-each loop uses up the iterator; reset rewinds it to the start.
	 */
	public Iterator<ListItem> iterator() {
		 return this;
	}

	public void remove() {
	}

	public void reset() {
		li.nextOffset=li.dataLength=li.dataOffset=0;
	}
}
