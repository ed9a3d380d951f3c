/*
 * Sends row-level requests over a CacheConnection and turns the SysList replies into Java values.
 * The requests cover load, store, create and remove, lookups by row id, primary key or constraint,
 * child-table reads and writes, bulk operations and queries. Nearly every request method follows
 * one pattern while holding connection.messageCount: write a header with this statement's
 * cursorNumber into connection.outMessage.wire, append the arguments, send with a count from
 * connection.messageCount, then read the reply for the same cursor from connection.inMessage.
 * Stream parameters go to RealStream.sendStream first and are replaced in the caller's Vector
 * before the request body is built. Batch gathers rows for bulk create, sending them either in one
 * bulkCreate call or in chunks through BulkStream, and the jpa methods let several entries share
 * one message between startJPAFlush and sendJPAFlush.
 */
package com.selberix.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Each instance owns one cursor number. Request methods lock both the instance and
 * connection.messageCount, because outMessage and inMessage belong to the connection and every
 * statement on it writes to and reads from the same wires.
 */
public class QuickStatement {
	/**
	 * Marker type; its only instance is UNCHANGED_OBJECT, and it is recognised by identity, never
	 * by equals.
	 */
	private static class Unchanged {}

	/**
	 * Sends one logical message as several continuation chunks over the connection's outMessage
	 * wire, all under the same message count, and waits for a reply after each chunk.
	 */
	public static class BulkStream {
		CacheConnection connection;
		/**
		 * -1 means no chunk of the current message has gone out yet; otherwise it holds the count
		 * taken when the first chunk was sent.
		 */
		int messageCount;
		int cursorNumber;

		BulkStream(CacheConnection conn, int cn) {
			connection = conn;
			cursorNumber = cn;
			messageCount = -1;
			// Reserves header space in the shared outMessage wire before any body is appended;
			// send fills in that space later with writeContinuationHeader, once the chunk body is
			// in place.
			connection.outMessage.wire.reserveHeader();
		}

		/**
		 * Reserves the header again and hands back the outMessage wire as an Object; Batch casts
		 * it to SysList and appends the next chunk body to it.
		 */
		Object getWire() {
			connection.outMessage.wire.reserveHeader();
			return connection.outMessage.wire;
		}

		/**
		 * Example with three chunks: the first call finds -1 and takes a count, say 7, from the
		 * connection, and the next two calls reuse 7. Calls with done=false write a header whose
		 * last flag is true (more to come). The call with done=true sets the field back to -1, so
		 * the next message takes a fresh count.
		 */
		Object send(byte[] type, boolean done) throws SQLException {
			if (messageCount == -1)
				messageCount = connection.messageCount.getCount();
			connection.outMessage.wire.writeContinuationHeader(cursorNumber, type, !done);
			// Sending the chunk and reading its reply happen under one lock, so no other statement
			// on the connection can use the shared wires between the two steps.
			synchronized (connection.messageCount) {
				connection.outMessage.send(messageCount);
				connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 0);
			}
			if (done)
				messageCount = -1;
			connection.outMessage.wire.resetHeader();
			// The reply wire is handed back only for the final chunk of a bulk create. type is
			// compared by reference, so callers must pass connection.QUICK_BULK_CREATE itself, as
			// Batch.doFlush does; any other call returns null.
			return (type == connection.QUICK_BULK_CREATE && done) ? connection.inMessage.wire : null;
		}
	}



	/**
	 * Pairs a child row's id with its data. The list readers store a value converted by getObject
	 * as data, while the serial readers store the row's SysList itself.
	 */
	public static class ChildTableRow {
		public  Object id;
		public  Object data;

		ChildTableRow (Object i, Object d) {
			id = i;
			data = d;
		}
	}


	/**
	 * Tags a parameter so writeStreamParameters or writeParameters knows how to send it: as a
	 * stream, as a reader, or as a list or map of references.
	 */
	private static class Wrapper {
		static final int CHARACTER_STREAM 	= 0;
		static final int BINARY_STREAM 		= 1;
		static final int ARRAY_OF_REFERENCES 	= 2;
		static final int MAP_OF_REFERENCES 	= 3;

		static final int READER 		= 101;

		/**
		 * Stays -1 only until the constructor assigns the tag passed in.
		 */
		int 	type = -1;
		Object	obj;

		Wrapper (Object o, int t) {
			obj = o;
			type = t;
		}
	}

	/**
	 * Put this in a parameters Vector to make writeParameters write setUndefined for that position
	 * instead of a value.
	 */
	public static final Unchanged UNCHANGED_OBJECT = new Unchanged();
	
	private CacheConnection connection;
	/**
	 * Written into every request header and passed to readMessage, so each reply is matched to
	 * this statement's cursor.
	 */
	private int cursorNumber;

	QuickStatement(CacheConnection conn) throws SQLException {
		connection = conn;
		// Pre-increment on the connection's shared counter: if nextServerCursorNumber is 4, this
		// statement takes 5 and the counter is left at 5 for the next statement.
		cursorNumber = ++connection.nextServerCursorNumber;     // cursor number should be unique
	}
	
	
	/**
	 * The wrap methods only tag the object. They matter only to the methods that take a Vector of
	 * parameters, which run it through writeStreamParameters and writeParameters; the overloads
	 * taking a ready SysList never look for Wrapper values.
	 */
	public final Wrapper wrapBinaryStream (InputStream is) {
		return new Wrapper (is, Wrapper.BINARY_STREAM);
	}
	
	public final Wrapper wrapCharacterStream (InputStream is) {
		return new Wrapper (is, Wrapper.CHARACTER_STREAM);
	}

	public final Wrapper wrapReader (Reader r) {
		return new Wrapper (r, Wrapper.READER);
	}

	/**
	 * A wrapped map or list is written with SysListProxy's reference setters. A bare HashMap or
	 * ArrayList in the parameters goes through the datatype setters instead.
	 */
	public final Wrapper wrapHashMapOfReferences (HashMap m) {
		return new Wrapper (m, Wrapper.MAP_OF_REFERENCES);
	}
	

	public final Wrapper wrapArrayListOfReferences (ArrayList a) {
		return new Wrapper (a, Wrapper.ARRAY_OF_REFERENCES);
	}
	

	/**
	 * Returns the reply as a SysList, or null when readMessage reports 100. nolock is sent as a
	 * plain int after the row id.
	 */
	public synchronized Object load(String schema, String table, Object rowID, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_LOAD);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.setParameter(rowID);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.send(connection.messageCount.getCount());

			// The third argument to readMessage is 100, and a return of 100 is treated as "no
			// row": the method returns null without parsing the reply. Methods that pass 0 instead
			// never test the return value.
			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				return null;

			return connection.inMessage.wire.getSysList(connection.connectionInfo);
		}
	}


	/**
	 * rowIDs is cast to SysList and written as one nested list, so passing any other type fails
	 * with ClassCastException before anything is sent.
	 */
	public synchronized Object bulkLoad(String schema, String table, Object rowIDs, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_BULK_LOAD);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.set((SysList)rowIDs);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.send(connection.messageCount.getCount());

			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				return null;

			return connection.inMessage.wire.getSysList(connection.connectionInfo);
		}
	}


	/**
	 * Vector form: stream and reader wrappers in parameters are uploaded and replaced first, then
	 * the header, the row id, nolock and the counted values are written.
	 */
	public synchronized void store(String schema, String table, Object rowID, Vector<Object> parameters, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			// This has to come before writeParameters, which has no branch for stream or reader
			// wrappers; it replaces them in the caller's Vector, so the caller sees the replaced
			// elements afterwards.
			writeStreamParameters(parameters);
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_STORE);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.setParameter(rowID);
			connection.outMessage.wire.set(nolock);
			writeParameters(parameters);
			connection.outMessage.send(connection.messageCount.getCount());

			// Unlike load, a missing row is reported by throwing instead of by a null return.
			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				throw new SQLException ("Row not found");
		}
	}

	/*** Store using Simple** */

	public synchronized void store(String schema, String table, Object rowID, Object parameters, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			
			// SysList form: the caller's list is appended after nolock as it is, with no stream
			// conversion and no count written by this method.
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_STORE);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.setParameter(rowID);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.wire.append((SysList)parameters);
			connection.outMessage.send(connection.messageCount.getCount());
			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				throw new SQLException ("Row not found");
		}
	}


	/**
	 * The reply is read with a third argument of 0 and its return is not checked, so a SysList is
	 * always parsed from the reply and returned.
	 */
	public synchronized Object bulkStore(String schema, String table, Object parameters, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_BULK_STORE);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.wire.append((SysList)parameters);
			connection.outMessage.send(connection.messageCount.getCount());

			connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 0);

			return connection.inMessage.wire.getSysList(connection.connectionInfo);
		}
	}


	/**
	 * Same message layout as bulkStore, differing only in the header code: schema, table, nolock,
	 * then the caller's SysList appended.
	 */
	public synchronized Object bulkSaveByPK(String schema, String table, Object parameters, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_BULK_SAVE_BY_PK);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.wire.append((SysList)parameters);
			connection.outMessage.send(connection.messageCount.getCount());

			connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 0);

			return connection.inMessage.wire.getSysList(connection.connectionInfo);
		}
	}

	/**
	 * The new row id is the reply's first value, converted by getObject: rowIDType Types.BIGINT
	 * gives a Long, Types.INTEGER an Integer, and an unlisted code a String.
	 */
	public synchronized Object create(String schema, String table, int rowIDType, Vector<Object> parameters, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			writeStreamParameters(parameters);
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_CREATE);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.set(nolock);
			writeParameters(parameters);
			connection.outMessage.send(connection.messageCount.getCount());
			connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 0);
			return getObject (connection.inMessage.wire.getSysList(connection.connectionInfo), rowIDType);
		}
	}

	/*********** Create using Simple *******************/


	public synchronized Object create(String schema, String table, int rowIDType, Object parameters, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_CREATE);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.wire.append((SysList)parameters);
			connection.outMessage.send(connection.messageCount.getCount());
			connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 0);
			return getObject (connection.inMessage.wire.getSysList(connection.connectionInfo), rowIDType);
		}
	}

	/**
	 * Accepts either a ready SysList or a Batch; anything else is rejected with an SQLException
	 * that names its class.
	 */
	public synchronized Object bulkCreate(String schema, String table, int rowIDType, Object parameters, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_BULK_CREATE);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.set(nolock);

			if (parameters instanceof SysList)
				connection.outMessage.wire.append((SysList) parameters);
			else if (parameters instanceof Batch) {
				// A Batch contributes its row count first, then the rows it collected, so counter
				// must match the number of rows in list.
				connection.outMessage.wire.set(((Batch)parameters).counter);
				connection.outMessage.wire.append(((Batch)parameters).list);
			} else {
				throw new SQLException("Unsupported type for batch parameters: " + parameters.getClass().getName()); 
			}

			connection.outMessage.send(connection.messageCount.getCount());
			connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 0);
			return connection.inMessage.wire.getSysList(connection.connectionInfo);
		}
	}


	/**
	 * Like store, reports a missing row by throwing SQLException("Row not found").
	 */
	public synchronized void remove(String schema, String table, Object rowID, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_REMOVE);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.setParameter(rowID);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.send(connection.messageCount.getCount());

			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				throw new SQLException ("Row not found");
		}
	}


	/**
	 * The parent is written with setParameter, so it is sent like any single value. The reply's
	 * first value is the new child row id, converted with childTableRowIDType.
	 */
	public synchronized Object childTableRowInsert(String schema, String table, int childTableRowIDType, Object parentID, Vector<Object> parameters, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			writeStreamParameters(parameters);
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_CHILD_TABLE_CREATE);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.setParameter(parentID);
			connection.outMessage.wire.set(nolock);
			writeParameters(parameters);
			connection.outMessage.send(connection.messageCount.getCount());

			connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 0);
			return getObject (connection.inMessage.wire.getSysList(connection.connectionInfo), childTableRowIDType);
		}
	}


	/**
	 * SysList form of childTableRowInsert: parameters is appended unchanged, with no stream
	 * handling.
	 */
	public synchronized Object childTableRowInsert(String schema, String table, int childTableRowIDType, Object parentID, Object parameters, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_CHILD_TABLE_CREATE);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.setParameter(parentID);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.wire.append((SysList) parameters);
			connection.outMessage.send(connection.messageCount.getCount());

			connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 0);
			return getObject (connection.inMessage.wire.getSysList(connection.connectionInfo), childTableRowIDType);
		}
	}


	/**
	 * The reply is read but not inspected, so this method reports no "not found" case of its own.
	 */
	public synchronized void removeChildTable(String schema, String table, Object parentID, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_CHILD_TABLE_REMOVE);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.setParameter(parentID);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.send(connection.messageCount.getCount());

			connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 0);
		}
	}


	/**
	 * Writes the value count, then one entry per element in order. Which setter is used depends on
	 * the element's runtime type, checked in the order shown.
	 */
	private synchronized void  writeParameters(Vector parameters) throws SQLException {
		synchronized (connection.messageCount) {
			int count = parameters.size();

			connection.outMessage.wire.set(count);
			for(int i = 0; i < count; i++) {
				Object x = parameters.elementAt(i);

				// Identity test: a separately created Unchanged would not match, but the class is
				// private, so only UNCHANGED_OBJECT can reach here.
				if (x == UNCHANGED_OBJECT)
					connection.outMessage.wire.setUndefined();
				else if (x instanceof java.util.ArrayList) {
					SysListProxy.setListOfDatatypes(connection.outMessage.wire, (ArrayList)x);
				} else if (x instanceof java.util.HashMap) {
					SysListProxy.setMapOfDatatypes(connection.outMessage.wire, (HashMap)x);
				} else  if (x instanceof SysList) {
					connection.outMessage.wire.set((SysList) x);
				} else if (x instanceof Wrapper) {
					if (((Wrapper)x).type == Wrapper.ARRAY_OF_REFERENCES) {
						SysListProxy.setListOfReferences(connection.outMessage.wire, (ArrayList)((Wrapper)x).obj);
					} else if (((Wrapper)x).type == Wrapper.MAP_OF_REFERENCES) {
						SysListProxy.setMapOfReferences(connection.outMessage.wire, (HashMap)((Wrapper)x).obj);
					}
				} else
					connection.outMessage.wire.setParameter(x);
			}
		}
	}
	/**
	 * Replaces stream and reader wrappers in place, by index. Example: [42, wrapBinaryStream(in)]
	 * becomes [42, result of RealStream.sendStream]. A wrapper holding a null stream becomes a
	 * null element, and other values are left alone.
	 */
	private synchronized void writeStreamParameters(Vector<Object> parameters) throws SQLException {
		for(int i = 0; i < parameters.size(); i++) {
			Object x = parameters.elementAt(i);
			if (x instanceof Wrapper) {

				if ((((Wrapper)x).type == Wrapper.CHARACTER_STREAM) ||
				   (((Wrapper)x).type == Wrapper.BINARY_STREAM)) {

					parameters.setElementAt(setStream((Wrapper)parameters.elementAt(i)), i);

				} else if (((Wrapper)x).type == Wrapper.READER) {

					parameters.setElementAt(setReader((Wrapper)parameters.elementAt(i)), i);
				}
			}
		}
	}





	/**
	 * These public getters only delegate. The datatype and reference variants share one
	 * implementation and differ only in the type code passed for the value column.
	 */
	public final ArrayList getListOfDatatypesAsChildTable(String schema, String table, Object parentId, int id_type, int value_type, int nolock) throws SQLException {
		return getListAsChildTable(schema, table, parentId, id_type, value_type, nolock);
	}

	public final HashMap getArrayOfDatatypesAsChildTable(String schema, String table, Object parentId, int id_type, int key_type, int value_type, int nolock) throws SQLException {
		return getArrayAsChildTable(schema, table, parentId, id_type, key_type, value_type, nolock);
	}

	public final ArrayList getListOfReferencesAsChildTable(String schema, String table, Object parentId, int id_type, int reference_type, int nolock) throws SQLException {
		return getListAsChildTable(schema, table, parentId, id_type, reference_type, nolock);
	}


	public HashMap getArrayOfReferencesAsChildTable(String schema, String table, Object parentId, int id_type, int key_type, int reference_type, int nolock) throws SQLException {
		return getArrayAsChildTable(schema, table, parentId, id_type, key_type, reference_type, nolock);
	}

	/**
	 * Each row holds the child id, then the value, then the key, and each getObject call reads the
	 * row's next value. A key that repeats replaces the earlier entry. A null reply gives an empty
	 * map.
	 */
	private synchronized HashMap<Object, ChildTableRow> getArrayAsChildTable(String schema, String table, Object parentId, int id_type, int key_type, int value_type, int nolock) throws SQLException {
		HashMap<Object, ChildTableRow> hashMap = new HashMap<Object, ChildTableRow>();
		SysList list = loadChildTable(schema, table, parentId, nolock);
		if (list == null)
			return hashMap;
		else
			try {
				while (true) {
					// The loop has no other exit: it ends only when SysList.NoMoreDataException is
					// raised after the last row.
					SysList row = list.getListEx();
					Object id = getObject(row, id_type);
					Object value = getObject(row, value_type);
					// The key is read third, because id and value were already taken into locals
					// before this call's arguments are evaluated.
					hashMap.put(getObject(row, key_type), new ChildTableRow(id, value));
				}
			} catch (SysList.NoMoreDataException e) {
				return hashMap;
			}        
	}

	/**
	 * Each row is read as the id, then the value. Row order is kept, and a null reply gives an
	 * empty list.
	 */
	private synchronized ArrayList<ChildTableRow> getListAsChildTable(String schema, String table, Object parentId, int id_type, int value_type, int nolock) throws SQLException {
		ArrayList<ChildTableRow> array = new ArrayList<ChildTableRow>();
		SysList list = loadChildTable(schema, table, parentId, nolock);
		if (list == null)
			return array;
		else
			try {
				while (true) {
					SysList row = list.getListEx();
					array.add(new ChildTableRow(getObject(row, id_type), getObject(row, value_type)));
				}
			} catch (SysList.NoMoreDataException e) {
				return array;
			}
	}

	/**
	 * data holds the row's SysList itself, positioned just after the id, so callers read the
	 * remaining serial fields from it.
	 */
	public synchronized ArrayList<ChildTableRow> getListOfSerialsAsChildTable(String schema, String table, Object parentId, int id_type, int nolock) throws SQLException {
		ArrayList<ChildTableRow> array = new ArrayList<ChildTableRow>();        
		SysList list = loadChildTable(schema, table, parentId, nolock);
		if (list == null)
			return array;
		else
			try {
				while (true) {
					SysList row = list.getListEx();
					array.add (new ChildTableRow(getObject(row, id_type), row));
				}
			} catch (SysList.NoMoreDataException e) {
				return array;
			}                
	}


	/**
	 * Reads the id, then the key, and keeps the rest of the row as data. A key that repeats
	 * overwrites the earlier row.
	 */
	public synchronized HashMap<Object, ChildTableRow> getArrayOfSerialsAsChildTable(String schema, String table, Object parentId, int id_type, int key_type, int nolock) throws SQLException {
		HashMap<Object, ChildTableRow> hashMap = new HashMap<Object, ChildTableRow>();
		SysList list = loadChildTable(schema, table, parentId, nolock);
		if (list == null) 
			return hashMap;
		else
			try {
				while (true) {
					SysList row = list.getListEx();
					Object id = getObject(row, id_type);
					hashMap.put(getObject(row, key_type), new ChildTableRow(id, row));
				}
			} catch (SysList.NoMoreDataException e) {
				return hashMap;
			}
	}


	/**
	 * The argument's first element is itself a list whose entries are sublists; one value of the
	 * given type is read from each sublist.
	 */
	public static final ArrayList<Object> getListOfReferences(Object inList, int type) throws SQLException {
		SysList list = ((SysList) inList).getList();
		ArrayList<Object> array = new ArrayList<Object>();
		try {
			while (true) {
				SysList entry = list.getListEx();
				array.add (getObject(entry, type));
			}
		} catch (SysList.NoMoreDataException e) {
			return array;        	
		}
	}

	/**
	 * Each entry holds a key, then a nested list from which the referenced value is read. A key
	 * that repeats keeps only the last value.
	 */
	public static final HashMap<Object, Object> getArrayOfReferences(Object inList, int type, int key_type) throws SQLException {
		SysList list = ((SysList) inList).getList();
		HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
		try {
			while (true) {
				SysList entry = list.getListEx();
				Object key = getObject(entry, key_type);
				SysList reference = entry.getListEx();
				hashMap.put(key, getObject(reference, type));
			}
		} catch (SysList.NoMoreDataException e) {
			return hashMap;
		}
	}

	/**
	 * Shared by the child-table readers. It returns null when readMessage reports 100, and the
	 * callers turn that null into an empty collection.
	 */
	private synchronized SysList loadChildTable(String schema, String childTable, Object parentID, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_CHILD_TABLE_LOAD);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(childTable);
			connection.outMessage.wire.setParameter(parentID);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.send(connection.messageCount.getCount());

			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				return null;

			return connection.inMessage.wire.getSysList(connection.connectionInfo);
		}
	}



	/**
	 * Each of these casts its argument to SysList and reads one value with the matching getter, so
	 * a non-SysList argument fails with ClassCastException. The Short, Long, Integer, Double and
	 * Boolean forms use the boxed getters.
	 */
	public final static SysList getSysList(Object list) throws SQLException {
		return ((SysList)list).getList();
	}
	public final static String getString(Object list) throws SQLException {
		return ((SysList)list).getString();
	}
	public final static byte[] getByte(Object list) throws SQLException {
		return ((SysList)list).getByte();
	}
	public final static Short getShort(Object list)  throws SQLException {
		return ((SysList)list).getShortWrapper();
	}
	
	public final static Long getLong(Object list) throws SQLException {
		return ((SysList)list).getLongWrapper();
	}

	public final static Integer getInteger(Object list) throws SQLException {
		return ((SysList)list).getIntegerWrapper();
	}

	public final static BigDecimal getBigDecimal(Object list) throws SQLException {
		return ((SysList)list).getBigDecimal();		
	}

	public final static Double getDouble(Object list) throws SQLException {
		return ((SysList)list).getDoubleWrapper();
	}

	public final static java.lang.Boolean getBoolean(Object list) throws SQLException {
		return ((SysList)list).getBooleanWrapper();
	}	
	
	public final static Date getDate(Object list) throws SQLException {
		return ((SysList)list).getDate();		
	}

	public final static Time getTime(Object list) throws SQLException {
		return ((SysList)list).getTime();		
	}
	public final static Timestamp getTimestamp(Object list) throws SQLException {
		return ((SysList)list).getTimestamp();		
	}



	/**
	 * The field holds an oid string. A null oid, or a stream whose isNull is true, gives null
	 * instead of an empty stream.
	 */
	public final CacheInputStream getCharacterStream (Object list) throws SQLException {
		String oid = ((SysList)list).getString();
		if (oid == null) return null;
		CacheInputStream x = new CacheInputStream (connection, oid, cursorNumber,0,Types.LONGVARCHAR,0);
		return x.isNull() ? null : x;
	}

	/**
	 * Same as getCharacterStream but for binary content, with Types.LONGVARBINARY and a different
	 * mode argument.
	 */
	public final CacheInputStream getBinaryStream (Object list) throws SQLException {
		String oid = ((SysList)list).getString();
		if (oid == null) return null;
		CacheInputStream x = new CacheInputStream (connection, oid, cursorNumber,1,Types.LONGVARBINARY,0);
		return x.isNull() ? null : x;		
	}

	/**
	 * Reader counterpart of getCharacterStream, with the same two null cases.
	 */
	public final CacheReader getReader (Object list) throws SQLException {
		String oid = ((SysList)list).getString();
		if (oid == null) return null;
		CacheReader reader = new CacheReader (connection, oid, cursorNumber,Types.LONGVARCHAR,0);
		return reader.isNull() ? null : reader;
	}


	/**
	 * The values sit flat in the nested list with no per-entry sublists, unlike
	 * getListOfReferences; reading stops when the list is used up.
	 */
	public final static ArrayList<Object> getArrayList(Object inList, int type) throws SQLException {
		SysList list = ((SysList) inList).getList();
		ArrayList<Object> array = new ArrayList<Object>();
		
		try {
			while (true)
				array.add (getObject(list, type));
		} catch (SysList.NoMoreDataException e) {}
		return array;        	
	}

	/**
	 * Each entry is a sublist holding a string key read with getStringEx, then the value. A key
	 * that repeats keeps only the last value.
	 */
	public final static HashMap<String, Object> getHashMap(Object inList, int type) throws SQLException {
		SysList list = ((SysList) inList).getList();
		HashMap<String, Object> hash = new HashMap<String, Object>();
		try {
			while (true) {
				SysList entry = list.getListEx();
				hash.put(entry.getStringEx(), getObject(entry, type));
			}
		} catch (SysList.NoMoreDataException e) {}
		return hash;
	}

	/**
	 * Reads the list's next value as the Java type matching a java.sql.Types code. TINYINT,
	 * SMALLINT and INTEGER all give Integer, BINARY and VARBINARY give byte[], and NUMERIC gives
	 * BigDecimal.
	 */
	public final static Object getObject(Object list, int type) throws SQLException {
		((SysList)list).isEndEx();
		switch (type){
		case Types.BIT:
			return ((SysList)list).getBooleanWrapper();
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return ((SysList)list).getIntegerWrapper();
		case Types.BIGINT:
			return ((SysList)list).getLongWrapper();
		case Types.NUMERIC:
			return ((SysList)list).getBigDecimal();
		case Types.DOUBLE:
			return ((SysList)list).getDoubleWrapper();
		case Types.VARCHAR:
			return ((SysList)list).getString();
		case Types.BINARY:
		case Types.VARBINARY:
			return ((SysList)list).getByte();
		case Types.DATE:
			return ((SysList)list).getDate();
		case Types.TIME:
			return ((SysList)list).getTime();
		case Types.TIMESTAMP:
			return ((SysList)list).getTimestamp();
		}
		// Any code not listed above, for example Types.CHAR or Types.FLOAT, is read as a String.
		return ((SysList)list).getString();
	}
	

	
	/**
	 * Packs all values into one standalone SysList and writes it as a single nested element,
	 * whereas writeParameters writes a count and then the values inline. The connectionInfo is set
	 * before any values are added, and an empty Vector gives an empty nested list.
	 */
	private void writeListOfParameters (Vector parameters) throws SQLException {

		SysList list = new SysList();
		list.setConnectionInfo(connection.connectionInfo);

		int count = parameters.size();
		for(int i = 0; i < count; i++)
			list.setParameter(parameters.elementAt(i));

		connection.outMessage.wire.set(list);
	}

	/**
	 * A null stream gives null, and nothing is sent. The length is InputStream.available(), the
	 * byte count readable without blocking. The cast sits inside the try, so a non-InputStream
	 * object is also reported as "Invalid stream length".
	 */
	public synchronized Object setStream(Wrapper x) throws SQLException {
		int length;
		if (x.obj == null) 
			return null;
		try {
			length = ((InputStream) x.obj).available();
		} catch (Exception e) {
			throw new SQLException ("Invalid stream length: " + e.getMessage());
		}
		if (x.type == Wrapper.CHARACTER_STREAM)
			return RealStream.sendStream(connection, x.obj,length,0, Types.LONGVARCHAR, cursorNumber);
		else if (x.type == Wrapper.BINARY_STREAM)
			return RealStream.sendStream(connection, x.obj,length,1, Types.LONGVARBINARY, cursorNumber);
		else 
			throw new SQLException ("Invalid stream type");
	}

	/**
	 * A Reader has no available(), so -1 is passed as the length. Only READER wrappers are
	 * accepted.
	 */
	public synchronized Object setReader(Wrapper x) throws SQLException {
		if (x.type == Wrapper.READER)
			return (x.obj == null) ? null :RealStream.sendStream(connection, x.obj,-1,4, Types.LONGVARCHAR, cursorNumber);
		else 
			throw new SQLException ("Invalid stream type");
	}


	/**
	 * Turns a status byte array into an SQLException and always throws it; it never returns
	 * normally. It first fetches a QuickStatement through a query on conn to reach the
	 * CacheConnection's connectionInfo.
	 */
	public static final void parseStatus(byte[] status, Connection conn) throws SQLException {
		Statement stmt = conn.createStatement();
		java.sql.ResultSet rs = stmt.executeQuery("**getQuickStatement**");
		QuickStatement qs = (QuickStatement)rs.getObject("**QuickStatement**");
		CacheConnection cn = qs.connection;
		rs.close();
		stmt.close();
		// Skips the first two bytes, so status must be at least two bytes long; a shorter array
		// makes the new array's size negative.
		byte[] shiftright = new byte[status.length-2];
		System.arraycopy(status, 2, shiftright, 0, status.length-2);
		SysList wrapper = new SysList(shiftright);
		wrapper.setConnectionInfo(cn.connectionInfo);
		// Element 0 of the outer list, read as bytes, is itself a SysList. Its element 1 becomes
		// the message and its element 0 the vendor code, with SQLState "00000".
		SysList errorlist = new SysList(wrapper.getByte(0));
		errorlist.setConnectionInfo(cn.connectionInfo);
		throw new SQLException(errorlist.getString(1), "00000", errorlist.getInt(0));
	}



	/**
	 * The key columns travel as one nested list built by writeListOfParameters. No nolock is sent
	 * for this request.
	 */
	public synchronized Object findRowIdByPrimaryKey(String schema, String table, Vector primaryKey, int rowIDType) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_FIND_ROWID_BY_PK);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			writeListOfParameters(primaryKey);
			connection.outMessage.send(connection.messageCount.getCount());

			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				return null;
			
			// The row id is the reply's first element, not a nested list.
			return getObject(connection.inMessage.wire.getSysList(connection.connectionInfo), rowIDType);
		}
	}

	/**
	 * SysList form: the caller's key list is written as one nested element with set, matching the
	 * layout of the Vector form.
	 */
	public synchronized Object findRowIdByPrimaryKey(String schema, String table, Object primaryKey, int rowIDType) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_FIND_ROWID_BY_PK);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.set((SysList)primaryKey);
			connection.outMessage.send(connection.messageCount.getCount());

			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				return null;
			
			return getObject(connection.inMessage.wire.getSysList(connection.connectionInfo), rowIDType);
		}
	}

	/**
	 * The constraint name comes before the field values, which are packed into one nested list. A
	 * return of 100 from readMessage gives null.
	 */
	public synchronized Object findRowIdByConstraint(String schema, String table, String constraintName, Vector constraintFields, int rowIDType) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_FIND_ROWID_BY_CONSTRAINT);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.set(constraintName);
			writeListOfParameters(constraintFields);
			connection.outMessage.send(connection.messageCount.getCount());

			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				return null;
			
			return getObject(connection.inMessage.wire.getSysList(connection.connectionInfo), rowIDType);
		}
	}
	
	/**
	 * SysList form of findRowIdByConstraint, writing the caller's list as the nested element.
	 */
	public synchronized Object findRowIdByConstraint(String schema, String table, String constraintName, Object constraintFields, int rowIDType) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_FIND_ROWID_BY_CONSTRAINT);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.set(constraintName);
			connection.outMessage.wire.set((SysList)constraintFields);
			connection.outMessage.send(connection.messageCount.getCount());

			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				return null;
			
			return getObject(connection.inMessage.wire.getSysList(connection.connectionInfo), rowIDType);
		}
	}

	/**
	 * Returns one value per entry in jdbcTypes, converted in order; each entry must be an Integer.
	 * Example: [Types.INTEGER, Types.VARCHAR] gives [Integer, String].
	 */
	public synchronized Vector<Object> findPkByConstraint (String schema, String table, String constraintName, Vector constraintFields, Vector jdbcTypes) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_FIND_PK_BY_CONSTRAINT);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.set(constraintName);
			writeListOfParameters(constraintFields);
			connection.outMessage.send(connection.messageCount.getCount());

			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				return null;
			
			SysList reply =  connection.inMessage.wire.getSysList(connection.connectionInfo);
			Vector<Object> v = new Vector<Object>();
			// null is kept for the readMessage 100 case; a null reply list instead gives an empty
			// Vector.
			if (reply == null)
				return v;
			else
				for (int i = 0; i < jdbcTypes.size(); i++)
				try {
					v.add(getObject(reply,((Integer) jdbcTypes.elementAt(i)).intValue()));
				} catch (SysList.NoMoreDataException e) {
					// Raised when the reply holds fewer values than jdbcTypes has entries; any
					// extra reply values are ignored.
					throw new SQLException("jdbcType.size() != result.size()");
				}
			return v;
		}		
	}	
	
	/**
	 * The key is packed as a nested list, and nolock follows it. Returns the reply SysList, or
	 * null when readMessage reports 100.
	 */
	public synchronized Object loadByPk(String schema, String table, Vector primaryKey, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_LOAD_BY_PK);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			writeListOfParameters(primaryKey);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.send(connection.messageCount.getCount());

			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				return null;
			
			return connection.inMessage.wire.getSysList(connection.connectionInfo);
		}
	}
	
	public synchronized Object loadByPk(String schema, String table, Object primaryKey, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_LOAD_BY_PK);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.set((SysList)primaryKey);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.send(connection.messageCount.getCount());

			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				return null;
			
			return connection.inMessage.wire.getSysList(connection.connectionInfo);
		}
	}
	
	
	/**
	 * Streams are replaced before the header, as in store. The reply is not checked, so no "Row
	 * not found" is raised here, unlike store.
	 */
	public synchronized void storeByPk(String schema, String table, Vector primaryKey, Vector<Object> parameters, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			writeStreamParameters(parameters);
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_STORE_BY_PK);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			writeListOfParameters(primaryKey);
			connection.outMessage.wire.set(nolock);
			writeParameters(parameters);
			connection.outMessage.send(connection.messageCount.getCount());

			connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 0);
		}
	}

	/**
	 * SysList form: the key is written as a nested list and the values are appended unchanged
	 * after nolock.
	 */
	public synchronized void storeByPk(String schema, String table, Object primaryKey, Object parameters, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_STORE_BY_PK);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.set((SysList)primaryKey);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.wire.append((SysList)parameters);
			connection.outMessage.send(connection.messageCount.getCount());

			connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 0);
		}
	}

	/**
	 * Like removeByPk's SysList form, this reads the reply without checking it.
	 */
	public synchronized void removeByPk(String schema, String table, Vector primaryKey, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_REMOVE_BY_PK);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			writeListOfParameters(primaryKey);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.send(connection.messageCount.getCount());

			connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 0);
		}
	}

	public synchronized void removeByPk(String schema, String table, Object primaryKey, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_REMOVE_BY_PK);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.set((SysList)primaryKey);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.send(connection.messageCount.getCount());

			connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 0);
		}
	}
	
	
	
	/**
	 * Returns the new row's key columns converted per jdbcTypes, with the same size rule as
	 * findPkByConstraint, or null when readMessage reports 100.
	 */
	public synchronized Vector<Object> createByPk(String schema, String table, int rowIDType, Vector<Object> parameters, int nolock, Vector jdbcTypes) throws SQLException {
		synchronized (connection.messageCount) {
			writeStreamParameters(parameters);
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_CREATE_BY_PK);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.set(nolock);
			writeParameters(parameters);
			connection.outMessage.send(connection.messageCount.getCount());

			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				return null;
		
			SysList reply =  connection.inMessage.wire.getSysList(connection.connectionInfo);
			Vector<Object> v = new Vector<Object>();
			if (reply == null)
				return v;
			else
				for (int i = 0; i < jdbcTypes.size(); i++)
					try {
						v.add(getObject(reply, ((Integer) jdbcTypes.elementAt(i)).intValue()));
					} catch (SysList.NoMoreDataException e) {
						throw new SQLException("jdbcType.size() != result.size()");
					}
			return v;
		}
	}

	/**
	 * Writes the parent key as a nested list followed by nolock; the reply is read but not
	 * inspected.
	 */
	public synchronized void removeChildTableByPk(String schema, String childTable, Vector primaryKey, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_CHILD_TABLE_REMOVE_BY_PK);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(childTable);
			writeListOfParameters(primaryKey);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.send(connection.messageCount.getCount());

			connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 0);
		}
	}
	
	/**
	 * Same as childTableRowInsert, except that the parent is named by its key columns instead of a
	 * row id.
	 */
	public synchronized Object childTableRowInsertByPk(String schema, String table, int childTableRowIDType, Vector primaryKey, Vector<Object> parameters, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			writeStreamParameters(parameters);
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_CHILD_TABLE_CREATE_BY_PK);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			writeListOfParameters(primaryKey);
			connection.outMessage.wire.set(nolock);
			writeParameters(parameters);
			connection.outMessage.send(connection.messageCount.getCount());

			connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 0);
			return getObject (connection.inMessage.wire.getSysList(connection.connectionInfo), childTableRowIDType);
		}
	}

	/**
	 * Behaves exactly like getListOfReferencesAsChildTable: it sends the same child-table load and
	 * returns (id, reference) pairs.
	 */
	public ArrayList getChildrenRowIds(String schema, String table, Object rowId, int id_type, int reference_type, int nolock) throws SQLException{
		return getListAsChildTable(schema, table, rowId, id_type, reference_type, nolock);
	}
	
	public ArrayList getChildrenRowIdsByPk(String schema, String table, Vector primaryKey, int id_type, int reference_type, int nolock) throws SQLException{
		return getListAsChildTableByPk(schema, table, primaryKey, id_type, reference_type, nolock);
	}
	
	public ArrayList getListOfDatatypesAsChildTableByPk(String schema, String table, Vector primaryKey, int id_type, int value_type, int nolock) throws SQLException {
		return getListAsChildTableByPk(schema, table, primaryKey, id_type, value_type, nolock);
	}
	
	public ArrayList getListOfReferencesAsChildTableByPk(String schema, String table, Vector primaryKey, int id_type, int reference_type, int nolock) throws SQLException {
		return getListAsChildTableByPk(schema, table, primaryKey, id_type, reference_type, nolock);
	}
	
	/**
	 * Same row reading as getListAsChildTable, but the parent is named by its key columns.
	 */
	private synchronized ArrayList<ChildTableRow> getListAsChildTableByPk(String schema, String table, Vector primaryKey, int id_type, int value_type, int nolock) throws SQLException {
		ArrayList<ChildTableRow> array = new ArrayList<ChildTableRow>();
		SysList list = loadChildTableByPk (schema, table, primaryKey, nolock);
		if (list == null)
			return array;
		else
			try {
				while (true) {
					SysList row = list.getListEx();
					array.add(new ChildTableRow(getObject(row, id_type), getObject(row, value_type)));
				}
			} catch (SysList.NoMoreDataException e) {
				return array;
			}
	}
	
	
	/**
	 * Differs from loadChildTable only in sending the key as a nested list instead of a single row
	 * id.
	 */
	private synchronized SysList loadChildTableByPk (String schema, String childTable, Vector primaryKey, int nolock) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_CHILD_TABLE_LOAD_BY_PK);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(childTable);
			writeListOfParameters(primaryKey);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.send(connection.messageCount.getCount());

			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				return null;

			return connection.inMessage.wire.getSysList(connection.connectionInfo);
		}
	}
	
	public HashMap getArrayOfDatatypesAsChildTableByPk (String schema, String table, Vector primaryKey, int id_type, int key_type, int value_type, int nolock) throws SQLException{
		return getArrayAsChildTableByPk(schema, table, primaryKey, id_type, key_type, value_type, nolock);
	}
	
	public HashMap getArrayOfReferencesAsChildTableByPk (String schema, String table, Vector primaryKey, int id_type, int key_type, int reference_type, int nolock) throws SQLException{
		return getArrayAsChildTableByPk(schema, table, primaryKey, id_type, key_type, reference_type, nolock);
	}
	
	/**
	 * Same row layout as getArrayAsChildTable: id, then value, then key.
	 */
	private synchronized HashMap<Object, ChildTableRow> getArrayAsChildTableByPk(String schema, String table, Vector primaryKey, int id_type, int key_type, int value_type, int nolock) throws SQLException {
		HashMap<Object, ChildTableRow> hashMap = new HashMap<Object, ChildTableRow>();
		SysList list = loadChildTableByPk(schema, table, primaryKey, nolock);
		if (list == null)
			return hashMap;
		else
			try {
				while (true) {
					SysList row = list.getListEx();
					Object id = getObject(row, id_type);
					Object value = getObject(row, value_type);
					hashMap.put(getObject(row, key_type), new ChildTableRow(id, value));
				}
			} catch (SysList.NoMoreDataException e) {
				return hashMap;
			}        
	}
	
	/**
	 * By-key form of getListOfSerialsAsChildTable; data is the row SysList, left after the id.
	 */
	public synchronized ArrayList<ChildTableRow> getListOfSerialsAsChildTableByPk(String schema, String table, Vector primaryKey, int id_type, int nolock) throws SQLException{
		ArrayList<ChildTableRow> array = new ArrayList<ChildTableRow>();        
		SysList list = loadChildTableByPk(schema, table, primaryKey, nolock);
		if (list == null)
			return array;
		else
			try {
				while (true) {
					SysList row = list.getListEx();
					array.add (new ChildTableRow(getObject(row, id_type), row));
				}
			} catch (SysList.NoMoreDataException e) {
				return array;
			}                
	}
	
	
	/**
	 * By-key form of getArrayOfSerialsAsChildTable: reads the id, then the key, and keeps the rest
	 * of the row as data.
	 */
	public synchronized HashMap<Object, ChildTableRow> getArrayOfSerialsAsChildTableByPk(String schema, String table, Vector primaryKey, int id_type, int key_type, int nolock)throws SQLException{
		HashMap<Object, ChildTableRow> hashMap = new HashMap<Object, ChildTableRow>();
		SysList list = loadChildTableByPk(schema, table, primaryKey, nolock);
		if (list == null) 
			return hashMap;
		else
			try {
				while (true) {
					SysList row = list.getListEx();
					Object id = getObject(row, id_type);
					hashMap.put(getObject(row, key_type), new ChildTableRow(id, row));
				}
			} catch (SysList.NoMoreDataException e) {
				return hashMap;
			}
	}
	
	/**
	 * Sends its own request code instead of using loadChildTable. The readMessage 100 case returns
	 * null, while a null reply list returns an empty list. Each row gives an (id, reference) pair.
	 */
	public synchronized ArrayList<ChildTableRow> getChildrenPks(String schema, String table, Object rowId, int id_type, int reference_type, int nolock) throws SQLException{
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_GET_CHILDREN_PKS);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.setParameter(rowId);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.send(connection.messageCount.getCount());

			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				return null;
			SysList reply =  connection.inMessage.wire.getSysList(connection.connectionInfo);
			ArrayList<ChildTableRow> array = new ArrayList<ChildTableRow>();
			if (reply == null)
				return array;
			else
				try {
					while (true) {
						SysList row = reply.getListEx();
						array.add(new ChildTableRow(getObject(row, id_type), getObject(row, reference_type)));
					}
				} catch (SysList.NoMoreDataException e) {                        
				} return array;
		}
	}
	
	/**
	 * By-key form of getChildrenPks, with the key as a nested list followed by nolock.
	 */
	public synchronized  ArrayList<ChildTableRow> getChildrenPksByPk(String schema, String table, Vector primaryKey, int id_type, int reference_type, int nolock) throws SQLException{
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_GET_CHILDREN_PKS_BY_PK);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			writeListOfParameters(primaryKey);
			connection.outMessage.wire.set(nolock);
			connection.outMessage.send(connection.messageCount.getCount());

			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				return null;
			SysList reply =  connection.inMessage.wire.getSysList(connection.connectionInfo);
			ArrayList<ChildTableRow> array = new ArrayList<ChildTableRow>();
			if (reply == null)
				return array;
			else
				try {
					while (true) {
						SysList row = reply.getListEx();
						array.add(new ChildTableRow(getObject(row, id_type), getObject(row, reference_type)));
					}
				} catch (SysList.NoMoreDataException e) {                        
				} return array;
			}
	}
	
	
	/**
	 * Takes a single row id and returns its key columns, one per jdbcTypes entry, under the same
	 * size rule as findPkByConstraint.
	 */
	public synchronized Vector<Object> findPkByRowId (String schema, String table, Object rowID, Vector jdbcTypes) throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_FIND_PK_BY_ROWID);
			connection.outMessage.wire.set(schema);
			connection.outMessage.wire.set(table);
			connection.outMessage.wire.setParameter(rowID);
			connection.outMessage.send(connection.messageCount.getCount());

			if (connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 100) == 100)
				return null;
			
			SysList reply =  connection.inMessage.wire.getSysList(connection.connectionInfo);
			Vector<Object> v = new Vector<Object>();
			if (reply == null)
				return v;
			else
				for (int i = 0; i < jdbcTypes.size(); i++)
				try {
					v.add(getObject(reply,((Integer) jdbcTypes.elementAt(i)).intValue()));
				} catch (SysList.NoMoreDataException e) {
					throw new SQLException("jdbcType.size() != result.size()");
				}
			return v;
		}		
	}
	/**
	 * Sends a header-only CLOSE_STATEMENT message for this cursor and reads no reply.
	 */
	public void close() throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.wire.writeHeader(cursorNumber,connection.CLOSE_STATEMENT);
			connection.outMessage.send(connection.messageCount.getCount());
		}
	}








	/**
	 * Collects rows for bulk create. Built from a ConnectionInfo, it holds the rows until the
	 * static execute sends them in one bulkCreate call. Built from a Connection, it streams chunks
	 * through a BulkStream while rows are being added.
	 */
	public static class Batch {
		private boolean optimistic = false;
		/**
		 * The row count that triggers a flush in optimistic mode; the other mode flushes by list
		 * length instead.
		 */
		private int rows = 320;

		public SysList list;
		private SysList header;
		/**
		 * Number of rows added since the last flush or clear, incremented by flushRecord.
		 */
		public 	int counter;
		private QuickStatement qs;
		private BulkStream stream;
		private ConnectionInfo connectionInfo;

		/**
		 * No QuickStatement or stream yet; the static execute creates the QuickStatement on first
		 * use.
		 */
		public Batch (ConnectionInfo cInfo) {
			list = new SysList();
			connectionInfo = cInfo;
			list.setConnectionInfo(connectionInfo);
			counter = 0;
			stream = null;
			header = null;
		}
		
		@Deprecated
		public Batch (boolean isUnicode, String locale) {
			// Wraps the two settings in a ConnectionInfo; the first argument is passed as -1 as it
			// stands.
			this (new ConnectionInfo(-1, locale, isUnicode));
		}

		/**
		 * Streaming form: it gets a BulkStream on this batch's own QuickStatement and prepares a
		 * header of schema, table and nolock, which is prepended to every chunk.
		 */
		public Batch (Connection con, String schema, String table, int type, int nolock) throws SQLException {
			CacheConnection connection = (CacheConnection) con;
			counter = 0;
			connectionInfo = connection.connectionInfo;
			setQuickStatement(connection);

			stream = qs.getBulkStream();

			header = new SysList();
			header.setConnectionInfo(connectionInfo);
			header.set(schema);
			header.set(table);
			header.set(nolock);

			// In optimistic mode rows are written straight into the stream wire, after the header
			// and the fixed row count; otherwise they go into a separate list that is copied in at
			// flush time.
			if (optimistic) {
				this.list = (SysList)stream.getWire();
				this.list.append(header);
				this.list.set(rows);
			} else  {
				this.list = new SysList();
				this.list.setConnectionInfo(connectionInfo);
			}
		}





		public final boolean getIsUnicode () {
			return this.connectionInfo.isUnicodeServer;
		}
		public final String getLocale () {
			return this.connectionInfo.serverLocale;
		}

		/**
		 * Call once after each row is written into list. Without a stream, nothing is sent here;
		 * the rows wait for the static execute.
		 */
		public final void flushRecord() throws SQLException {
			counter ++;

			if (stream != null) {
				if (optimistic) {
					if (counter == rows)
						flush (false);
				} else {
					// Example: if each row adds 1,000 to getLength, the 32nd row brings it to
					// 32,000, which is over 31,000, so a chunk with counter 32 is sent and the
					// batch starts again at zero.
					if (list.getLength() > 31000)
						flush(false);
				}
			}
		}

		/**
		 * Empties the list and resets the count without sending anything.
		 */
		public void clear() throws SQLException {
			SysListProxy.clearList(list);
			counter = 0;      
		}


		/**
		 * Sends the last chunk with done=true, so the reply holding the created ids is returned.
		 */
		public Object execute() throws SQLException {
			return flush(true);
		}

		/**
		 * The steps run in order: the wire is filled, the chunk is sent, then the list and counter
		 * are reset for the next chunk.
		 */
		private Object flush(boolean done) throws SQLException {
			beforeFlush();
			Object ids = doFlush(done);			
			afterFlush();
			return ids;
		}

		private void beforeFlush() throws SQLException {
			if (optimistic) {
				// At zero rows, for example execute right after a flush, the header is written
				// with a count of 0. A full chunk already has its header and row count in the
				// wire, and any other count is an error.
				if (counter == 0) {
					SysList l = (SysList) stream.getWire(); 
					l.append(header); 
					l.set(0);
				} else if (counter == rows) {
				} else {
					throw new SQLException("Error in optimistic logic: counter = " + counter);
				}
			} else {
				// A non-optimistic chunk is the header, the row count, then the collected rows,
				// all appended to the stream wire.
				SysList streamList = (SysList) stream.getWire();
				streamList.append(header);
				streamList.set(counter);
				streamList.append(this.list);
			}			
		}

		private Object doFlush(boolean done) throws SQLException {
			return stream.send(qs.connection.QUICK_BULK_CREATE, done);
		}

		/**
		 * Resets counter in both modes; the optimistic mode also lays down a fresh header and row
		 * count for the next chunk.
		 */
		private void afterFlush() throws SQLException {
			if (optimistic) {
				this.list = (SysList)stream.getWire();
				this.list.append(header);
				this.list.set(rows);				
			} else {
				this.list.clearList();
			} 
			counter = 0;
		}
		
		
		/**
		 * A streaming batch just sends its final chunk. Otherwise the whole batch goes through
		 * bulkCreate and is cleared afterwards, so the same Batch can collect the next set of
		 * rows.
		 */
		public static Object execute(String schema, String table, int type, Object batch, Connection con, int nolock) throws SQLException {
			Batch qb = (Batch)batch;
			Object ids;
			if( qb.stream != null) {
				ids = qb.execute();
			} else {
				if (qb.qs == null)
					qb.setQuickStatement(con);

				ids = qb.qs.bulkCreate(schema, table, type, qb, nolock);
				qb.clear();
			}
			return ids;
		}

		/**
		 * Keeps an existing QuickStatement. A CacheConnection creates one directly, and any other
		 * Connection is asked for one through a query, whose statement and result set are closed
		 * even when the query fails.
		 */
		private void setQuickStatement(Connection con) throws SQLException {
			if (qs != null) return;
			if (con instanceof CacheConnection) {
				qs = ((CacheConnection)con).createQuickStatement();
				return;
			}

			Statement stmt = con.createStatement();
			ResultSet rs = null;
			try {
				rs = stmt.executeQuery("**getQuickStatement**");
				qs = (QuickStatement)rs.getObject("**QuickStatement**");
			} finally {
				if (rs != null) rs.close();
				stmt.close();
			}

			// Reached when the query's result holds no QuickStatement.
			if (qs == null) throw new SQLException("JDBC Connection object used is not obtained through Cache driver");
		}
	}			

	/**
	 * The stream shares this statement's cursor number, so its replies are read for the same
	 * cursor.
	 */
	public BulkStream getBulkStream () {
		return new BulkStream(connection, cursorNumber);
	}




	/**
	 * Reads the reply through a new InStream made for this call instead of connection.inMessage.
	 * parameters, when not null, is appended after the fixed fields.
	 */
	public synchronized Object query(int queryType, String queryText, String className, int objectCount, Object parameters) throws SQLException {
		synchronized (connection.messageCount) {
			InStream	input = null;
			
			try {
			// An IOException while creating the InStream is rethrown as SQLException, keeping only
			// its message.
			input = new InStream(connection);
			} catch (IOException e){
				throw new SQLException (e.getMessage());
			}
  
			input.setLocale (connection);
 
			connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_QUERY);
			connection.outMessage.wire.set(queryType);
			connection.outMessage.wire.set(queryText);
			connection.outMessage.wire.set(className);
			connection.outMessage.wire.set(objectCount);
			connection.outMessage.wire.set(0);
			if (parameters != null )
				connection.outMessage.wire.append((SysList)parameters);
			connection.outMessage.send(connection.messageCount.getCount());

			input.readMessage(cursorNumber, InStream.SEND_DATA, 0);
			return input.wire.getSysList(connection.connectionInfo);
		}
	}



	/**
	 * The jpa methods only append one entry to the outMessage wire; they neither send nor read.
	 * They belong between startJPAFlush, which writes the header, and sendJPAFlush, which sends
	 * everything as one message.
	 */
	public synchronized void jpaStore(String schema, String table, Object rowID, Object parameters, int nolock) throws SQLException {
		connection.outMessage.wire.set("QS");
		connection.outMessage.wire.set(schema);
		connection.outMessage.wire.set(table);
		connection.outMessage.wire.setParameter(rowID);
		connection.outMessage.wire.set(nolock);
		connection.outMessage.wire.append((SysList)parameters);
	}

	/**
	 * Same as jpaStore but with no row id, since the row is new.
	 */
	public synchronized void jpaCreate(String schema, String table, int rowIDType, Object parameters, int nolock) throws SQLException {
		connection.outMessage.wire.set("QC");
		connection.outMessage.wire.set(schema);
		connection.outMessage.wire.set(table);
		connection.outMessage.wire.set(nolock);
		connection.outMessage.wire.append((SysList)parameters);
	}


	/**
	 * Adds a child-row entry naming its parent, in the same position as jpaStore's row id.
	 */
	public synchronized void jpaChildTableRowInsert(String schema, String table, int childTableRowIDType, Object parentID, Object parameters, int nolock) throws SQLException {
		connection.outMessage.wire.set("QX");
		connection.outMessage.wire.set(schema);
		connection.outMessage.wire.set(table);
		connection.outMessage.wire.setParameter(parentID);
		connection.outMessage.wire.set(nolock);
		connection.outMessage.wire.append((SysList) parameters);		
	}


	/**
	 * Must be called first: it writes the header that the following jpa entries are appended
	 * behind.
	 */
	public synchronized void startJPAFlush() {
		connection.outMessage.wire.writeHeader(cursorNumber,connection.QUICK_JPA_FLUSH);
	}

	/**
	 * Sends the accumulated message and collects every int in the reply, in order, until the
	 * reply's end; an empty reply gives an empty list.
	 */
	public synchronized List<Integer> sendJPAFlush() throws SQLException {
		synchronized (connection.messageCount) {
			connection.outMessage.send(connection.messageCount.getCount());
			connection.inMessage.readMessage(cursorNumber, InStream.SEND_DATA, 0);
			List<Integer> updateCount = new ArrayList<Integer>();
			while (!connection.inMessage.wire.isEnd()) {
				updateCount.add(connection.inMessage.wire.getInt());
			}
			return updateCount;
		}
	}





}
