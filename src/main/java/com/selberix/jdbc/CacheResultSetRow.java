/*
 * Builds and holds an offset index for one row of length-prefixed column values inside a received
 * reply buffer. indexRow walks the columns from the row's start and installs the result through
 * Update. Update clears newBuffer, so the next indexRow call continues from the end of the row
 * just indexed. A fresh buffer is marked with newBuffer, or passed through the three-argument
 * indexRow, so that indexing restarts at the given first offset.
 */
package com.selberix.jdbc;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicReference;

class CacheResultSetRow {

	/**
	 * Slot 0 is the row's start offset and slot j is the end offset of column j, so slot
	 * m_colCount is where the next row begins.
	 */
	int[]  rowIndex;
	Object[]  items;
	boolean newBuffer;
	/**
	 * Set when the buffer ended partway through a row or through a length prefix, meaning the row
	 * continues in the next block.
	 */
	boolean partialIndex;
	private int m_colCount;
	private int m_firstOffset;
	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	private AtomicReference<int[]> aRef = new AtomicReference(rowIndex);

	CacheResultSetRow(int columnCount, int offset) {
		m_colCount = columnCount;
		m_firstOffset = offset;
		newBuffer = true;
		partialIndex = false;
	}

	public CacheResultSetRow(int columnCount, CacheBufferRO outParamList) throws SQLException {
		m_colCount = columnCount;
		m_firstOffset = outParamList.getOffset();
		newBuffer = true;
		partialIndex = false;
		indexRow(outParamList.getTCPBuffer(),outParamList.getEndLength());
	}

	private void Update(int[] index) {
		newBuffer = false;
		// Each newly indexed row gets a fresh items array sized to the column count.
		items = new Object[m_colCount];
		synchronized(this) {
		    rowIndex = index;
		}
	}

	boolean indexRow(byte[] buffer, int Length, int offset) throws SQLException {
		this.m_firstOffset = offset;
		newBuffer = true;
		return indexRow(buffer,Length);
	}

	boolean indexRow(byte[] buffer, int Length) throws SQLException {
		int itemLength = 0;
		int j = 0;
		int offset = 0;
		int[]  index_list = new int[m_colCount+1];
	 	if(newBuffer) {
	 		offset = m_firstOffset;
	 		m_firstOffset = 0;
	 	} else {
	 		// Continuing in the same buffer, the next row starts where the previous one ended.
	 		offset = rowIndex[m_colCount];
	 	}

	 	partialIndex=false;

		for(j=0;j<=m_colCount;j++) {
			if(offset > Length) {
				throw new SQLException("CacheResultSetRow::createIndexRowCursor offset out of range.");
			} else if(offset==Length) {
				// Reaching the end after at least one column means the row is split across blocks;
				// at column 0 there is simply no further row.
				if(j!=0) {
					partialIndex=true;
					if(newBuffer) {
							 if(rowIndex!=null)
								rowIndex[m_colCount] = 0;
					}
				} else {
					if(rowIndex!=null)
						 rowIndex[m_colCount] = 0;
				}
				return false;
			} else if(j==0) {
				index_list[0]=offset;
			} else {
				// A nonzero first byte is the whole item length including that byte, so a byte of
				// 5 advances five bytes.
				if(buffer[offset]!=0) {
		 			itemLength = ((int)buffer[offset]) & 0xFF;
		 			offset += itemLength;
				} else {
			 		// Three zero-led prefix bytes are followed by a length in the next three
			 		// bytes, and the item is skipped together with seven prefix bytes.
			 		if(buffer[offset+1]==0 && buffer[offset+2]==0) {	//32bit+
				 		if((offset+6)<Length) {
					 		itemLength = ((int)buffer[offset+3]) & 0xFF;
					 		itemLength |= (((int)buffer[offset+4]) << 8) & 0xFF00;
					 		itemLength |= (((int)buffer[offset+5]) << 16) & 0xFF0000;
					 		offset += itemLength + 7;
				 		} else {
				 			partialIndex = true;	// the length goes on in the next block
				 			return false;
				 		}
			 		} else if((offset+2)<Length) {		//16bit+
				 		itemLength = ((int)buffer[offset+1]) & 0xFF;
				 		itemLength |= (((int)buffer[offset+2]) << 8) & 0xFF00;
				 		offset += itemLength + 3;
			 		} else {
			 			partialIndex = true;
			 			return false;
			 		}
			 	}
				index_list[j] = offset;
			}
		}
		Update(index_list);
    	return true;
	}

 	int getOffset(int Index){
 		return rowIndex[Index];
	}

 	int getLastOffset() {
 		return rowIndex[m_colCount];
	}
}
