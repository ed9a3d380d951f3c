/*
 * Cursor state for one element of an encoded list buffer: where its data lies, its type and null
 * flag, and nextOffset, where the following element starts.
 */
package com.selberix.jdbc;

/**
 * Cache List-Element type class.
 */
public class ListItem implements Cloneable {
	public byte[] buffer = null;
	public int listBufferEnd = 0;
	public int dataOffset = 0;
	public int dataLength = 0;
	public int type = 0;
	public boolean isNull = false;
	public int nextOffset = 0;

	public ListItem(byte[] inBuffer, int listEnd) {
		 buffer = inBuffer;
		 listBufferEnd = listEnd;
	}

    public ListItem(byte[] inBuffer) {
         buffer = inBuffer;
         listBufferEnd = inBuffer.length;
    }
    
	public boolean hasNext() {
		// Elements remain while the next offset is before listBufferEnd.
		if(listBufferEnd > nextOffset)
			return true;
		else
			return false;
	}
	
	/**
	 * Shallow copy, so the clone shares the buffer array.
	 */
	public ListItem clone() {
		try {
			 return (ListItem)super.clone();
		} catch(CloneNotSupportedException e) {
			 return new ListItem(this.buffer,this.listBufferEnd);
		}
	}
}
