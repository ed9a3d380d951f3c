/*
 * Scroll-insensitive result set over a server-side static cursor, with rows numbered from 1 and
 * currentRow 0 meaning before the first row. staticFetch requests a block of rows starting at a
 * given row number and indexes the first returned row into rsRow. next then steps through the rest
 * of that block in the current reply buffer and asks for the following block when the buffer runs
 * out. The positioning methods turn their arguments into row numbers, learning the total through
 * last when it is still unknown, and then call staticFetch.
 */
package com.selberix.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CacheStaticResultSet extends CacheResultSet {
	/**
	 * Number of the final row, or -1 until the server reports the end of the cursor.
	 */
	int lastRow = -1;
	/**
	 * Number of the last row in the block most recently received from the server.
	 */
	int lastFetchedRow = 0;

	 CacheStaticResultSet(CacheStatement statement) throws SQLException {
		 super(statement);
	 }

	 public synchronized boolean next() throws SQLException {
		 throwIfClosed();

		 if(!streamsFetchedAsLiterals.isEmpty()  ){
			 closeLiteralStreams();
		 }

		 // Before the first row, the first block is requested starting at row 1.
		 if(currentRow == 0) {
			 return staticFetch(1, statement.fetchSize);
		 }

		 if(isAfterLast || (lastRow != -1 && currentRow > lastRow)) {
			 return false;
		 } else if(currentRow == lastRow) {
		 	isAfterLast = true;
		 	return false;
		 }


		// The block held in the buffer is exhausted, so either the cursor is finished or the next
		// block starts at currentRow+1.
		if(currentRow == lastFetchedRow) {
			if(statement.fetchDone) {
				isAfterLast = true;
				return false;
			} else {
				return staticFetch(currentRow+1, statement.fetchSize);
			}
		} else if(!rsRow.indexRow(statement.input.wire.getTCPBuffer(),statement.input.wire.getEndLength())) {
			if(statement.fetchDone) {
				isAfterLast = true;
				return false;
			} else {
				return staticFetch(currentRow+1, statement.fetchSize);
			}
		}

		currentRow++;

		return true;
	}

	
	 public synchronized boolean isBeforeFirst() throws SQLException {
		throwIfClosed();
		return(currentRow == 0);
	}

	public synchronized boolean isAfterLast() throws SQLException {
		throwIfClosed();
		return(isAfterLast);
	}

	public synchronized boolean isFirst() throws SQLException {
		throwIfClosed();
		return(!isAfterLast && currentRow == 1);
	}

	public synchronized boolean isLast() throws SQLException {
		throwIfClosed();
		return(!isAfterLast && currentRow > 0 && lastRow == currentRow);
	}

	public synchronized void beforeFirst() throws SQLException {
		throwIfClosed();
		statement.fetchDone = false;
		currentRow = 0;
		lastFetchedRow = 0;
		isAfterLast = false;
	}

	public synchronized void afterLast() throws SQLException {
		throwIfClosed();
		statement.fetchDone = false;
		
		// With currentRow on the final row, the following next call marks the cursor as after the
		// last row.
		if(!isAfterLast) {
			last();

			next();
		}
	}

	public synchronized boolean first() throws SQLException {
		throwIfClosed();
		statement.fetchDone = false;
		return (staticFetch(1,statement.fetchSize ));
	}

	public synchronized boolean last() throws SQLException {
		throwIfClosed();
		isAfterLast = false; 
		statement.fetchDone = false;
		if(!staticFetch(0,1)) return(false);

		lastRow = currentRow;

		return(true);
	}

	public synchronized boolean absolute(int row) throws SQLException {
		throwIfClosed();
		isAfterLast = false;
		statement.fetchDone = false;
		
		if(row == 0)
			throw new SQLException("Invalid cursor position.");
		else if(row == 1)
			return first();
		else if(row == -1)
			return last();

		// Negative and out-of-range positions need the row count, so last is called once to learn
		// it and the current position is then restored.
		if(lastRow == -1) {
			int cr = currentRow;
			last();
			currentRow = cr;
		}

		// Counts back from the end: with lastRow 50, row -3 becomes 48, and results at or below 0
		// leave the cursor before the first row.
		if(row < 0) {
			row = lastRow+row+1;
			if(row <= 0) {
				currentRow = 0;
				return(false);
			}

			return staticFetch(row, statement.fetchSize);
		} else {
			// Past the end, the cursor is left after the last row.
			if(row > lastRow) {
				currentRow = lastRow;
				isAfterLast = true;
				return(false);
			}

			return staticFetch(row, statement.fetchSize);
		}
	}

	public synchronized boolean relative(int rows)  throws SQLException {
		throwIfClosed();
		
		if( isAfterLast || currentRow == 0)
			throw new SQLException("Invalid cursor position.");

		statement.fetchDone = false;
		isAfterLast = false;
		if(rows == 0)
			 return(true);

		// Converted to an absolute row number, so currentRow 5 with rows -2 gives 3.
		rows += currentRow;

		if(rows <= 0) {
			currentRow = 0;
			return(false);
		}

		if(lastRow == -1) {
			int cr = currentRow;
			last();
			currentRow = cr;
		}

		if(rows > lastRow) {
			isAfterLast = true;
			return(false);
		}

		return(staticFetch( rows, statement.fetchSize ));
	}

	public synchronized boolean previous() throws SQLException {
		throwIfClosed();
		statement.fetchDone = false;

		// From after the last row, previous fetches the final row again.
		if(isAfterLast) {
			isAfterLast = false;
			return staticFetch(lastRow, statement.fetchSize);
		} else if(currentRow <= 1) {
			currentRow = 0;
			return(false);
		}

		rsRow.newBuffer = true;
		return staticFetch(currentRow-1, statement.fetchSize);
	}

	  public void setFetchDirection(int direction) throws SQLException { 
		  if(direction != ResultSet.FETCH_FORWARD) 
			  throw new SQLException("Not supported.", "IM001");
	}	
  
	  public int getFetchDirection() throws SQLException {
		return ResultSet.FETCH_FORWARD;
	}
	  
	  public int getType() throws SQLException {
			return(ResultSet.TYPE_SCROLL_INSENSITIVE);
	  }

	  public synchronized int getRow() throws SQLException {
		  // After the last row, no row number is reported.
		  if(isAfterLast)
			  return(0);
	      return currentRow;
	}

	synchronized boolean staticFetch(int offset, int size) throws SQLException {
		int err, off, rows;
		throwIfClosed();
		// A fetch size of 0 is sent as a block of 10 rows.
		if(size == 0) size = 10;

		isAfterLast = false;
		statement.fetchDone = false;

		// Holding the connection's message counter lock keeps this request and its reply together.
		synchronized(statement.connection.messageCount) {
				statement.output.wire.writeHeader(statement.serverCursorNumber, CacheConnection.FETCH_STATIC_CURSOR);
				// Row number to start from; 0 requests the final row, which last does with a block
				// size of 1.
				statement.output.wire.set(offset); //call index OR start index
				statement.output.wire.set(size);
				statement.output.send(statement.connection.messageCount.getCount());
				err = statement.input.readMessage(statement, InStream.SEND_DATA, 100);
				// The reply begins with the number of its first row and the count of rows it
				// holds, so off 21 with 10 rows makes lastFetchedRow 30.
				off = statement.input.wire.getInt();
				rows = statement.input.wire.getInt();

			if(rows == 0)
				lastFetchedRow = currentRow;
			else
				lastFetchedRow = off + rows - 1;

			// Asking for the final row, or receiving error 100, means the end of the cursor is now
			// known.
			if(offset == 0 || err == 100) {
				statement.fetchDone = true;
				lastRow = lastFetchedRow;
			}

			if(rows == 0)
				return false;

		 	// The row index is created only on a fresh cursor, and for an updatable result set it
		 	// covers one extra column.
		 	if(currentRow == 0) {
				if(statement.myResultSet != null && statement.myResultSet instanceof CacheUpdatableResultSet)
					rsRow = new CacheResultSetRow(statement.columns.size()+1, statement.input.wire.getOffset());
				else
					rsRow = new CacheResultSetRow(statement.columns.size(), statement.input.wire.getOffset());
		 	}

			if(offset > 0)
				currentRow = offset;
			else 
				currentRow = lastRow;
			
			// The first returned row begins at the buffer's current read offset.
			if(!rsRow.indexRow(statement.input.wire.getTCPBuffer(),statement.input.wire.getEndLength(),statement.input.wire.getOffset())) {
				if(statement.fetchDone) {
					isAfterLast = true;
					return false;
				}
			} 

			return true;
		}
	}

}
