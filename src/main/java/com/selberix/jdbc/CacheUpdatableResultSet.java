package com.selberix.jdbc;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * A CONCUR_UPDATABLE result set. The pre-parser put the row id (%ID) first in the select list; the
 * server leaves it out of the column info, so each row carries one element more than there are
 * columns, the row id at element 0. Changes go to the server as UPDATE, INSERT and DELETE with
 * their values as parameters, keyed by %ID, through a PreparedStatement on the same connection;
 * the current row shows the values it was updated with. A TYPE_SCROLL_INSENSITIVE set moves a
 * CacheStaticResultSet over the statement's static cursor (its staticFetch counts the extra
 * element, as statement.myResultSet is this set) and reads the row that one has fetched.
 */
class CacheUpdatableResultSet extends CacheResultSet {
	/**
	 * Null unless the set is TYPE_SCROLL_INSENSITIVE; when set, it holds the position and the
	 * fetched row.
	 */
	CacheStaticResultSet scroll;
	/** Values given with updateXxx since the last move, by column. */
	Map<Integer, Object> updates = new TreeMap<Integer, Object>();
	/** Values the current row was updated with. */
	Map<Integer, Object> shown = new TreeMap<Integer, Object>();
	/**
	 * Cleared together by moved(), so they describe only the row the cursor is on.
	 */
	boolean onInsertRow, updated, deleted;

	CacheUpdatableResultSet(CacheStatement stmt) throws SQLException {
		super(stmt);
		if (stmt.resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE)
			scroll = new CacheStaticResultSet(stmt);
	}

	int rowElementCount() {
		// One extra element for the row id. For example, 3 columns give 4 elements: the row id at
		// 0 and column c at element c.
		return statement.columns.size() + 1;
	}

	/** The set that holds the position and the indexed row. */
	CacheResultSet at() {
		return scroll != null ? scroll : this;
	}

	/** A move leaves the insert row and forgets the changes of the row left. */
	void moved() {
		// Runs before the move is tried, so pending changes are dropped even if the move then
		// fails.
		onInsertRow = updated = deleted = false;
		updates.clear();
		shown.clear();
	}

	/** Whether the column reads a value given with updateXxx rather than the fetched row. */
	boolean local(int column) {
		// On the insert row the current row's shown values do not apply; only values given since
		// moveToInsertRow count.
		return updates.containsKey(column) || !onInsertRow && shown.containsKey(column);
	}

	/** A stream column given a new value reads that value, not a server stream. */
	boolean isStreamColumn(int i) throws SQLException {
		return !local(i) && super.isStreamColumn(i);
	}

	public Clob getClob(int i) throws SQLException {
		if (!local(i))
			return super.getClob(i);
		String s = getString(i);
		return s == null ? null : new SerialClob(s.toCharArray());
	}

	public Blob getBlob(int i) throws SQLException {
		if (!local(i))
			return super.getBlob(i);
		byte[] b = getBytes(i);
		return b == null ? null : new SerialBlob(b);
	}

	synchronized <T> T read(int column, Reading<T> reading) throws SQLException {
		checkColumn(column);
		if (local(column)) {
			// Checks updates with containsKey, so a pending updateNull reads as null instead of
			// falling back to shown.
			Object v = updates.containsKey(column) ? updates.get(column) : shown.get(column);
			// Encodes the local value as a one-element list with the connection's settings, so the
			// same reading decodes it at offset 0 and sets wasNull as for a fetched value.
			SysList list = new SysList();
			list.setConnectionInfo(statement.connection.connectionInfo);
			list.setParameter(v);
			CacheBufferRO wire = new CacheBufferRO(new ListItem(list.getBuffer(), list.getLength()), statement.connection.connectionInfo.serverLocale);
			T value = reading.read(wire, 0);
			wasNull = wire.isNull();
			return value;
		}
		// Only fetched values need a row, so local values can also be read on the insert row.
		checkRow();
		CacheBufferRO wire = statement.input.wire;
		// The offset comes from at() (the scrolled set when scrolling), but the bytes always come
		// from the statement's wire.
		T value = reading.read(wire, at().rsRow.getOffset(column));
		wasNull = wire.isNull();
		return value;
	}

	/** Throws unless the cursor is on a row (not the insert row). */
	void checkRow() throws SQLException {
		throwIfClosed();
		CacheResultSet rs = at();
		if (onInsertRow || rs.rsRow == null || rs.currentRow == 0 || rs.isAfterLast)
			throw new SQLException("Invalid cursor position.", "24000");
	}

	/** The quoted table name of the first column and the quoted column names (cached in the statement). */
	String table() throws SQLException {
		// Builds updatableRSColumnNames too, so table() must run before either is indexed, as in
		// updateRow and insertRow.
		if (statement.updatableRSTableName == null) {
			CacheStatement.Column first = statement.columns.get(0);
			// The schema and table of the first column stand for the whole set.
			if (first.tableName == null || first.tableName.isEmpty())
				throw new SQLException("The result set has no table to update.", "42000");
			String[] names = new String[statement.columns.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = quote(statement.columns.get(i).name);
			statement.updatableRSColumnNames = names;
			// For example, schema Sales and table Orders give "Sales"."Orders"; an empty schema
			// gives "Orders".
			statement.updatableRSTableName = (first.schema == null || first.schema.isEmpty() ? "" : quote(first.schema) + ".") + quote(first.tableName);
		}
		return statement.updatableRSTableName;
	}

	static String quote(String name) {
		// Embedded quotes are doubled: a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/** The current row's id, element 0 of the row. */
	Object rowId() throws SQLException {
		checkRow();
		if (deleted)
			throw new SQLException("The row has been deleted.", "24000");
		return statement.input.wire.getString(at().rsRow.getOffset(0));
	}

	void execute(String sql, List<Object> values) throws SQLException {
		try (PreparedStatement ps = statement.connection.prepareStatement(sql)) {
			for (int i = 0; i < values.size(); i++)
				ps.setObject(i + 1, values.get(i));
			ps.executeUpdate();
		}
	}

	public synchronized void updateRow() throws SQLException {
		// Runs before the empty check, so updateRow with no changes still throws off a row or on a
		// deleted one.
		Object id = rowId();
		if (updates.isEmpty())
			return;
		String table = table();
		StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
		// updates is a TreeMap, so keySet and values share ascending column order. For example,
		// {2: "x", 5: 7} gives SET "b" = ?, "e" = ? with the parameters x, 7 and then the id.
		for (int c : updates.keySet())
			sql.append(statement.updatableRSColumnNames[c - 1]).append(" = ?, ");
		// Drops the trailing ", ".
		sql.setLength(sql.length() - 2);
		List<Object> values = new ArrayList<Object>(updates.values());
		values.add(id);
		execute(sql.append(" WHERE %ID = ?").toString(), values);
		// Reached only if the UPDATE succeeded; on failure the pending values stay in updates.
		shown.putAll(updates);
		updates.clear();
		updated = true;
	}

	public synchronized void deleteRow() throws SQLException {
		List<Object> values = new ArrayList<Object>();
		values.add(rowId());
		// rowId throws on a row already deleted; deleted stays set until the next move.
		execute("DELETE FROM " + table() + " WHERE %ID = ?", values);
		deleted = true;
	}

	public synchronized void insertRow() throws SQLException {
		throwIfClosed();
		if (!onInsertRow)
			throw new SQLException("Not on the insert row.", "24000");
		// Unlike updateRow, an insert with no values throws instead of doing nothing.
		if (updates.isEmpty())
			throw new SQLException("No values for the insert row.", "24000");
		String table = table();
		StringBuilder names = new StringBuilder(), marks = new StringBuilder();
		for (int c : updates.keySet()) {
			names.append(names.length() == 0 ? "" : ", ").append(statement.updatableRSColumnNames[c - 1]);
			marks.append(marks.length() == 0 ? "?" : ", ?");
		}
		// The cursor stays on the insert row afterwards; the new row never shows in this set.
		execute("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")", new ArrayList<Object>(updates.values()));
		updates.clear();
	}

	public synchronized void cancelRowUpdates() throws SQLException {
		throwIfClosed();
		if (onInsertRow)
			throw new SQLException("On the insert row.", "24000");
		// Values already sent with updateRow stay in shown.
		updates.clear();
	}

	public synchronized void moveToInsertRow() throws SQLException {
		throwIfClosed();
		// shown and the flags are kept for the current row; local() ignores shown while
		// onInsertRow is set.
		updates.clear();
		onInsertRow = true;
	}

	public synchronized void moveToCurrentRow() throws SQLException {
		throwIfClosed();
		if (onInsertRow) {
			updates.clear();
			onInsertRow = false;
		}
	}

	public boolean rowUpdated() throws SQLException { checkRow(); return updated; }
	public boolean rowDeleted() throws SQLException { checkRow(); return deleted; }
	/** Inserted rows do not show in this set. */
	public boolean rowInserted() throws SQLException { checkRow(); return false; }

	void update(int column, Object x) throws SQLException {
		checkColumn(column);
		// Off the insert row, rowId first checks the position and that the row is not deleted.
		if (!onInsertRow)
			rowId();
		updates.put(column, x);
	}

	public void updateNull(int i) throws SQLException { update(i, null); }
	public void updateBoolean(int i, boolean x) throws SQLException { update(i, x); }
	public void updateByte(int i, byte x) throws SQLException { update(i, x); }
	public void updateShort(int i, short x) throws SQLException { update(i, x); }
	public void updateInt(int i, int x) throws SQLException { update(i, x); }
	public void updateLong(int i, long x) throws SQLException { update(i, x); }
	public void updateFloat(int i, float x) throws SQLException { update(i, x); }
	public void updateDouble(int i, double x) throws SQLException { update(i, x); }
	public void updateBigDecimal(int i, BigDecimal x) throws SQLException { update(i, x); }
	public void updateString(int i, String x) throws SQLException { update(i, x); }
	public void updateNString(int i, String x) throws SQLException { update(i, x); }
	public void updateBytes(int i, byte[] x) throws SQLException { update(i, x); }
	public void updateDate(int i, Date x) throws SQLException { update(i, x); }
	public void updateTime(int i, Time x) throws SQLException { update(i, x); }
	public void updateTimestamp(int i, Timestamp x) throws SQLException { update(i, x); }
	public void updateObject(int i, Object x) throws SQLException { update(i, x); }
	/**
	 * The scale or length is not used.
	 */
	public void updateObject(int i, Object x, int scaleOrLength) throws SQLException { update(i, x); }

	public void updateNull(String label) throws SQLException { updateNull(findColumn(label)); }
	public void updateBoolean(String label, boolean x) throws SQLException { updateBoolean(findColumn(label), x); }
	public void updateByte(String label, byte x) throws SQLException { updateByte(findColumn(label), x); }
	public void updateShort(String label, short x) throws SQLException { updateShort(findColumn(label), x); }
	public void updateInt(String label, int x) throws SQLException { updateInt(findColumn(label), x); }
	public void updateLong(String label, long x) throws SQLException { updateLong(findColumn(label), x); }
	public void updateFloat(String label, float x) throws SQLException { updateFloat(findColumn(label), x); }
	public void updateDouble(String label, double x) throws SQLException { updateDouble(findColumn(label), x); }
	public void updateBigDecimal(String label, BigDecimal x) throws SQLException { updateBigDecimal(findColumn(label), x); }
	public void updateString(String label, String x) throws SQLException { updateString(findColumn(label), x); }
	public void updateNString(String label, String x) throws SQLException { updateNString(findColumn(label), x); }
	public void updateBytes(String label, byte[] x) throws SQLException { updateBytes(findColumn(label), x); }
	public void updateDate(String label, Date x) throws SQLException { updateDate(findColumn(label), x); }
	public void updateTime(String label, Time x) throws SQLException { updateTime(findColumn(label), x); }
	public void updateTimestamp(String label, Timestamp x) throws SQLException { updateTimestamp(findColumn(label), x); }
	public void updateObject(String label, Object x) throws SQLException { updateObject(findColumn(label), x); }
	public void updateObject(String label, Object x, int scaleOrLength) throws SQLException { updateObject(findColumn(label), x, scaleOrLength); }

	/* Moves: a scroll-insensitive set moves its CacheStaticResultSet. */

	public synchronized boolean next() throws SQLException {
		throwIfClosed();
		moved();
		// moved() comes before the move, as each move forgets the row left.
		return scroll != null ? scroll.next() : super.next();
	}

	CacheStaticResultSet scroll() throws SQLException {
		throwIfClosed();
		if (scroll == null)
			throw notScrollable();
		// Reached only when scrolling is allowed, so a refused move keeps pending changes.
		moved();
		return scroll;
	}

	public boolean previous() throws SQLException { return scroll().previous(); }
	public boolean first() throws SQLException { return scroll().first(); }
	public boolean last() throws SQLException { return scroll().last(); }
	public boolean absolute(int row) throws SQLException { return scroll().absolute(row); }
	public boolean relative(int rows) throws SQLException { return scroll().relative(rows); }
	public void beforeFirst() throws SQLException { scroll().beforeFirst(); }
	public void afterLast() throws SQLException { scroll().afterLast(); }
	/**
	 * Position queries do not call moved(), so they keep pending changes.
	 */
	public boolean isLast() throws SQLException { return scroll != null ? scroll.isLast() : super.isLast(); }
	public boolean isFirst() throws SQLException { return scroll != null ? scroll.isFirst() : super.isFirst(); }
	public boolean isBeforeFirst() throws SQLException { return scroll != null ? scroll.isBeforeFirst() : super.isBeforeFirst(); }
	public boolean isAfterLast() throws SQLException { return scroll != null ? scroll.isAfterLast() : super.isAfterLast(); }
	public int getRow() throws SQLException { return scroll != null ? scroll.getRow() : super.getRow(); }

	public synchronized void close() throws SQLException {
		if (scroll != null)
			scroll.close();
		super.close();
	}
}
