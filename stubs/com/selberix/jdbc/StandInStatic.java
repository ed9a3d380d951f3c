// The stand-in server's static (scrollable) cursors and dialect statements; not part of the driver.
package com.selberix.jdbc;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DS, FS and DD for StandInServer.Session. A static cursor keeps its whole result as rows; the
 * client fetches blocks of it by position.
 */
class StandInStatic {

	/** DS: as DQ; one reply, columnInfo + parameterInfo (error 0); the rows stay with the cursor. */
	static void directStatic(StandInServer.Session s, String sql) throws SQLException, IOException {
		s.skipParamInfo();
		List<ListItem[]> sets = s.params();
		StandInServer.Cursor c = s.prepare(sql, sets.get(0), null);
		SysList r = s.list();
		try {
			c.kind = 'S';
			s.execute(c, sets);
			s.columnInfo(r, c.rs.getMetaData());
			s.paramInfo(r, c, 0);
			c.rows = new ArrayList<SysList>();
			while (c.rs.next())
				c.rows.add(s.row(c.rs));
			c.closeResult();
		} catch (SQLException e) {
			c.close();
			throw e;
		}
		s.cursors.put(s.cursor, c);
		s.reply(0, r);
	}

	/**
	 * FS: [offset][size], offset 1-based, 0 the last row. Reply [off][rows] and the rows; 100 when
	 * they reach the last row (or there are none).
	 */
	static void fetch(StandInServer.Session s, StandInServer.Cursor c, int offset, int size) throws SQLException, IOException {
		if (c == null || c.rows == null)
			throw new SQLException("No static cursor " + s.cursor + ".", "24000");
		int total = c.rows.size();
		int off = offset == 0 ? total : offset;
		int n = offset == 0 ? Math.min(total, 1) : Math.max(0, Math.min(size, total - off + 1));
		SysList r = s.list();
		r.set(off);
		r.set(n);
		for (int i = off - 1; i < off - 1 + n; i++)
			r.append(c.rows.get(i));
		s.reply(off - 1 + n >= total ? 100 : 0, r);
	}

	/**
	 * DD: [dialect][sql][fetchForward 0, 1 scrollable][queryTimeout][maxRows]. The text runs as is
	 * (the dialect number is not used). Reply [0 parameters] then the update count, or -2 with the
	 * columnInfo and the first block of rows (FD fetches the rest).
	 */
	static void dialect(StandInServer.Session s, int dialect, String sql) throws SQLException, IOException {
		if (s.nextInt() != 0)
			throw new SQLException("Scrollable dialect statements are not supported by the stand-in server.", "0A000");
		s.drop(s.cursor);
		StandInServer.Cursor c = new StandInServer.Cursor();
		c.kind = 'X';
		c.ps = s.db.prepareStatement(sql);
		SysList r = s.list();
		r.set(0);
		try {
			c.ps.setQueryTimeout(s.nextInt());
			c.ps.setMaxRows(s.nextInt());
			if (!c.ps.execute()) {
				r.set(c.ps.getUpdateCount());
				c.close();
				s.reply(100, r);
				return;
			}
			c.rs = c.ps.getResultSet();
			r.set(-2);
			s.columnInfo(r, c.rs.getMetaData());
		} catch (SQLException e) {
			c.close();
			throw e;
		}
		s.cursors.put(s.cursor, c);
		// the metadata goes ahead of the first row in the first block
		c.pending = r;
		s.sendBlock(c);
	}
}
