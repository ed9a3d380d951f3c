// The stand-in server's object access (QuickStatement, the QUICK_* requests); not part of the driver.
package com.selberix.jdbc;

import java.io.IOException;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Answers one QUICK_* request with SQL on HSQLDB. Every table has an ID row id column (identity);
 * its data columns are the others (for a child table, also not its foreign key to the parent).
 * Values with no count in front are as many as the table's data columns.
 */
class StandInQuick {
	final StandInServer.Session s;
	int inserted; // the count HSQLDB returned for the last insert

	StandInQuick(StandInServer.Session s) {
		this.s = s;
	}

	/** A table's quoted name, columns, SQL types and (child tables) the foreign key to its parent. */
	class Table {
		final String schema, name, q;
		final List<String> cols = new ArrayList<String>(), data = new ArrayList<String>();
		final List<Integer> types = new ArrayList<Integer>();
		String fk, parent;

		Table(String schema, String name) throws SQLException {
			this.schema = schema == null || schema.isEmpty() ? s.db.getSchema() : schema.toUpperCase();
			this.name = name.toUpperCase();
			q = StandInServer.quote(this.schema) + "." + StandInServer.quote(this.name);
			try (ResultSet rs = s.db.getMetaData().getImportedKeys(null, this.schema, this.name)) {
				if (rs.next()) {
					fk = rs.getString("FKCOLUMN_NAME");
					parent = rs.getString("PKTABLE_NAME");
				}
			}
			try (Statement st = s.db.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + q + " WHERE 1=0")) {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					cols.add(md.getColumnName(i));
					types.add(md.getColumnType(i));
					if (!md.getColumnName(i).equals("ID") && !md.getColumnName(i).equals(fk))
						data.add(md.getColumnName(i));
				}
			}
		}

		int type(String col) {
			return types.get(cols.indexOf(col));
		}

		List<String> pk() throws SQLException {
			TreeMap<Short, String> pk = new TreeMap<Short, String>();
			try (ResultSet rs = s.db.getMetaData().getPrimaryKeys(null, schema, name)) {
				while (rs.next())
					pk.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
			}
			return new ArrayList<String>(pk.values());
		}

		List<String> constraint(String c) throws SQLException {
			List<String> k = new ArrayList<String>();
			try (PreparedStatement ps = s.db.prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND CONSTRAINT_NAME = ? ORDER BY ORDINAL_POSITION")) {
				ps.setString(1, schema);
				ps.setString(2, name);
				ps.setString(3, c.toUpperCase());
				ResultSet rs = ps.executeQuery();
				while (rs.next())
					k.add(rs.getString(1));
			}
			if (k.isEmpty())
				throw new SQLException("No constraint " + c + " on " + name, "42501");
			return k;
		}
	}

	static String join(List<String> cols, String sep, String suffix) {
		StringBuilder b = new StringBuilder();
		for (String c : cols)
			b.append(b.length() == 0 ? "" : sep).append(StandInServer.quote(c)).append(suffix);
		return b.toString();
	}

	/** Binds the values to the columns' types from index 1 on; undefined values are skipped. */
	PreparedStatement prepare(String sql, Table t, List<String> cols, List<ListItem> vals) throws SQLException {
		PreparedStatement ps = sql.startsWith("INSERT") ? s.db.prepareStatement(sql, new String[] {"ID"}) : s.db.prepareStatement(sql);
		for (int i = 0, p = 1; i < vals.size(); i++)
			if (vals.get(i).type != -1) {
				Object v = s.streams.value(vals.get(i), t.type(cols.get(i)));
				if (v == null)
					ps.setNull(p++, t.type(cols.get(i)));
				else
					ps.setObject(p++, v);
			}
		return ps;
	}

	/** The rows of cols where the where columns equal the values (one SysList per row). */
	List<SysList> select(Table t, List<String> cols, List<String> where, List<ListItem> vals) throws SQLException {
		List<SysList> rows = new ArrayList<SysList>();
		try (PreparedStatement ps = prepare("SELECT " + join(cols, ", ", "") + " FROM " + t.q + " WHERE " + join(where, " AND ", " = ?") + " ORDER BY ID", t, where, vals)) {
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				rows.add(s.row(rs));
		}
		return rows;
	}

	int update(Table t, List<String> cols, List<ListItem> vals, List<String> where, List<ListItem> key) throws SQLException {
		List<String> set = new ArrayList<String>();
		List<ListItem> all = new ArrayList<ListItem>();
		for (int i = 0; i < vals.size(); i++)
			if (vals.get(i).type != -1) {
				set.add(cols.get(i));
				all.add(vals.get(i));
			}
		List<String> names = new ArrayList<String>(set);
		names.addAll(where);
		all.addAll(key);
		String sql = "UPDATE " + t.q + " SET " + (set.isEmpty() ? "ID = ID" : join(set, ", ", " = ?")) + " WHERE " + join(where, " AND ", " = ?");
		try (PreparedStatement ps = prepare(sql, t, names, all)) {
			return ps.executeUpdate();
		}
	}

	/** Inserts the values into cols; returns the new row's ID element. */
	ListItem insert(Table t, List<String> cols, List<ListItem> vals) throws SQLException {
		String sql = "INSERT INTO " + t.q + " (" + join(cols, ", ", "") + ") VALUES (" + join(cols, ", ", "").replaceAll("\"(?:[^\"]|\"\")*\"", "?") + ")";
		try (PreparedStatement ps = prepare(sql, t, cols, vals)) {
			inserted = ps.executeUpdate();
			ResultSet k = ps.getGeneratedKeys();
			k.next();
			return elements(s.row(k)).get(0);
		}
	}

	int delete(Table t, List<String> where, List<ListItem> key) throws SQLException {
		try (PreparedStatement ps = prepare("DELETE FROM " + t.q + " WHERE " + join(where, " AND ", " = ?"), t, where, key)) {
			return ps.executeUpdate();
		}
	}

	/* Reading the request */

	static List<ListItem> elements(SysList l) throws SQLException {
		return elements(new ListItem(l.getBuffer(), l.getLength()));
	}

	static List<ListItem> elements(ListItem it) throws SQLException {
		List<ListItem> l = new ArrayList<ListItem>();
		while (it.hasNext()) {
			it.nextOffset = CacheList.getListElement(it.nextOffset, it);
			l.add(it.clone());
		}
		return l;
	}

	ListItem one() throws SQLException {
		return s.next().clone();
	}

	/** A nested list of values. */
	List<ListItem> nested() throws SQLException {
		return elements(new ListItem(CacheList.getByteArray(s.next())));
	}

	List<ListItem> take(int n) throws SQLException {
		List<ListItem> l = new ArrayList<ListItem>();
		for (int i = 0; i < n; i++)
			l.add(one());
		return l;
	}

	/** The rest of the request: n values, with or without a count n in front. */
	List<ListItem> values(int n) throws SQLException {
		List<ListItem> l = elements(s.item);
		if (l.size() == n + 1 && l.get(0).type == CacheList.INT && CacheList.getInt(l.get(0)) == n)
			l.remove(0);
		if (l.size() != n)
			throw new SQLException("Wrong number of values for the " + n + " data columns", "42564");
		return l;
	}

	static List<String> of(String c) {
		List<String> l = new ArrayList<String>();
		l.add(c);
		return l;
	}

	static List<ListItem> of(ListItem v) {
		List<ListItem> l = new ArrayList<ListItem>();
		l.add(v);
		return l;
	}

	/** The values of the key columns taken from a row of values in cols. */
	static List<ListItem> pick(List<String> key, List<String> cols, List<ListItem> row) {
		List<ListItem> l = new ArrayList<ListItem>();
		for (String k : key)
			l.add(row.get(cols.indexOf(k)));
		return l;
	}

	/** The parent's row id from its primary key (the child table's parent). */
	ListItem parentId(Table child, List<ListItem> key) throws SQLException {
		Table p = new Table(child.schema, child.parent);
		List<SysList> rows = select(p, of("ID"), p.pk(), key);
		if (rows.isEmpty())
			throw new SQLException("Parent row not found", "02000");
		return elements(rows.get(0)).get(0);
	}

	/* Replies */

	void reply(List<SysList> rows, boolean nested) throws SQLException, IOException {
		SysList r = s.list();
		for (SysList row : rows)
			if (nested)
				r.set(row);
			else
				r.append(row);
		s.reply(rows.isEmpty() ? 100 : 0, r);
	}

	void reply(ListItem... vals) throws SQLException, IOException {
		SysList r = s.list();
		for (ListItem v : vals)
			r.setParameter(StandInServer.value(v, Types.OTHER));
		s.reply(0, r);
	}

	void handle(String type) throws SQLException, IOException {
		Table t = type.equals("QZ") || type.equals("QX") ? null : new Table(s.nextString(), s.nextString());
		ListItem id;
		List<ListItem> key;
		SysList r = s.list();
		switch (type) {
		case "QL": // load: [id][nolock] -> the data columns
			id = one();
			reply(select(t, t.data, of("ID"), of(id)), false);
			break;
		case "QB": // bulk load: [ids list][nolock] -> a row list per id (null when not there)
			key = nested();
			boolean any = false;
			for (ListItem i : key) {
				List<SysList> rows = select(t, t.data, of("ID"), of(i));
				if (rows.isEmpty())
					r.set((String)null);
				else
					r.set(rows.get(0));
				any |= !rows.isEmpty();
			}
			s.reply(any ? 0 : 100, r);
			break;
		case "QS": // store: [id][nolock][values]
			id = one();
			s.nextInt();
			s.reply(update(t, t.data, values(t.data.size()), of("ID"), of(id)) == 0 ? 100 : 0, r);
			break;
		case "QT": // bulk store: [nolock] then rows of id and values -> a count per row
			s.nextInt();
			for (List<ListItem> row : rows(t.data.size() + 1))
				r.set(update(t, t.data, row.subList(1, row.size()), of("ID"), of(row.get(0))));
			s.reply(0, r);
			break;
		case "QV": // bulk save by primary key: [nolock] then rows of values -> the row ids
			s.nextInt();
			for (List<ListItem> row : rows(t.data.size())) {
				List<SysList> found = select(t, of("ID"), t.pk(), pick(t.pk(), t.data, row));
				if (found.isEmpty())
					r.setParameter(StandInServer.value(insert(t, t.data, row), Types.OTHER));
				else {
					update(t, t.data, row, t.pk(), pick(t.pk(), t.data, row));
					r.append(found.get(0));
				}
			}
			s.reply(0, r);
			break;
		case "QC": // create: [nolock][values] -> the new id
			s.nextInt();
			reply(insert(t, t.data, values(t.data.size())));
			break;
		case "QD": // bulk create: [nolock][n] then n rows; a streamed run answers with all its ids at the end
			s.nextInt();
			int n = s.nextInt();
			StandInServer.Cursor run = s.cursors.get(s.cursor);
			if (run == null || run.generated == null) {
				s.drop(s.cursor);
				s.cursors.put(s.cursor, run = new StandInServer.Cursor());
				run.generated = new SysList();
			}
			for (List<ListItem> row : rows(t.data.size()).subList(0, n))
				run.generated.setParameter(StandInServer.value(insert(t, t.data, row), Types.OTHER));
			if (!s.more) {
				r.append(run.generated);
				run.generated = null;
			}
			s.reply(0, r);
			break;
		case "QR": // remove: [id][nolock]
			s.reply(delete(t, of("ID"), of(one())) == 0 ? 100 : 0, r);
			break;
		case "QF": // find row id by primary key: [key list]
			reply(select(t, of("ID"), t.pk(), nested()), false);
			break;
		case "QG": // find row id by constraint: [name][key list]
			reply(select(t, of("ID"), t.constraint(s.nextString()), nested()), false);
			break;
		case "QH": // find primary key by constraint: [name][key list]
			reply(select(t, t.pk(), t.constraint(s.nextString()), nested()), false);
			break;
		case "QY": // find primary key by row id: [id]
			reply(select(t, t.pk(), of("ID"), of(one())), false);
			break;
		case "QA": // load by primary key: [key list][nolock]
			reply(select(t, t.data, t.pk(), nested()), false);
			break;
		case "QE": // store by primary key: [key list][nolock][values]
			key = nested();
			s.nextInt();
			update(t, t.data, values(t.data.size()), t.pk(), key);
			s.reply(0, r);
			break;
		case "QM": // remove by primary key: [key list][nolock]
			delete(t, t.pk(), nested());
			s.reply(0, r);
			break;
		case "QN": // create by primary key: [nolock][values] -> the new row's key
			s.nextInt();
			reply(select(t, t.pk(), of("ID"), of(insert(t, t.data, values(t.data.size())))), false);
			break;
		case "QI": // child insert: [parent id][nolock][values] -> the child's id
		case "QP": // the same with the parent's key list
			id = type.equals("QI") ? one() : parentId(t, nested());
			s.nextInt();
			reply(childInsert(t, id, values(t.data.size())));
			break;
		case "QJ": // remove a parent's children: [parent id][nolock]
		case "QO":
			delete(t, of(t.fk), of(type.equals("QJ") ? one() : parentId(t, nested())));
			s.reply(0, r);
			break;
		case "QK": // load children: [parent id][nolock] -> a list per child: id, data columns
		case "QQ":
			id = type.equals("QK") ? one() : parentId(t, nested());
			List<String> cols = new ArrayList<String>(t.data);
			cols.add(0, "ID");
			reply(select(t, cols, of(t.fk), of(id)), true);
			break;
		case "QU": // the children's keys: [parent id][nolock] -> a list per child: id, key
		case "QW":
			id = type.equals("QU") ? one() : parentId(t, nested());
			cols = t.pk();
			cols.add(0, "ID");
			reply(select(t, cols, of(t.fk), of(id)), true);
			break;
		case "QZ": // query: [queryType][text][className][objectCount][0][values] -> a list per row
			s.nextInt();
			String sql = StandInServer.translate(s.nextString(), null, false, null);
			s.nextString();
			s.nextInt();
			s.nextInt();
			List<SysList> rows = new ArrayList<SysList>();
			try (PreparedStatement ps = s.db.prepareStatement(sql)) {
				s.bind(ps, elements(s.item).toArray(new ListItem[0]));
				ResultSet rs = ps.executeQuery();
				while (rs.next())
					rows.add(s.row(rs));
			}
			for (SysList row : rows)
				r.set(row);
			s.reply(0, r);
			break;
		case "QX": // JPA flush: records QS [table][id][nolock][values], QC [table][nolock][values], QX [table][parent][nolock][values]
			while (s.item.hasNext()) {
				String rec = s.nextString();
				t = new Table(s.nextString(), s.nextString());
				id = rec.equals("QC") ? null : one();
				s.nextInt();
				List<ListItem> vals = take(t.data.size());
				if (rec.equals("QS"))
					r.set(update(t, t.data, vals, of("ID"), of(id)));
				else {
					if (rec.equals("QC"))
						insert(t, t.data, vals);
					else
						childInsert(t, id, vals);
					r.set(inserted);
				}
			}
			s.reply(0, r);
			break;
		}
	}

	ListItem childInsert(Table t, ListItem parent, List<ListItem> vals) throws SQLException {
		List<String> cols = new ArrayList<String>(t.data);
		cols.add(0, t.fk);
		vals = new ArrayList<ListItem>(vals);
		vals.add(0, parent);
		return insert(t, cols, vals);
	}

	/** The rest of the request as rows of n values. */
	List<List<ListItem>> rows(int n) throws SQLException {
		List<ListItem> l = elements(s.item);
		List<List<ListItem>> rows = new ArrayList<List<ListItem>>();
		for (int i = 0; i + n <= l.size(); i += n)
			rows.add(l.subList(i, i + n));
		return rows;
	}
}
