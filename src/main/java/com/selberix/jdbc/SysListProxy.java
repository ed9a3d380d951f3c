package com.selberix.jdbc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes collections as nested lists, in the shapes QuickStatement reads them back:
 * getArrayList, getHashMap, getListOfReferences and getArrayOfReferences.
 */
public class SysListProxy {

	/**
	 * Each nested list takes the outer list's connection info so its values are written with the
	 * same connection settings as the outer list.
	 */
	private static SysList newList(SysList wire) {
		SysList list = new SysList();
		list.setConnectionInfo(wire.connectionInfo);
		return list;
	}

	/**
	 * One nested list holding the values.
	 */
	public static void setListOfDatatypes(SysList wire, ArrayList values) throws SQLException {
		SysList list = newList(wire);
		for (Object value : values)
			list.setParameter(value);
		// The outer list gets exactly one item per call, added only once it is filled. An empty
		// collection still adds an empty nested list.
		wire.set(list);
	}

	/**
	 * One nested list holding a list (key, value) per entry.
	 */
	public static void setMapOfDatatypes(SysList wire, HashMap map) throws SQLException {
		SysList list = newList(wire);
		// Entries follow HashMap iteration order, which is not fixed, so readers must not rely on
		// their position.
		for (Object o : map.entrySet()) {
			SysList entry = newList(wire);
			entry.setParameter(((Map.Entry)o).getKey());
			entry.setParameter(((Map.Entry)o).getValue());
			list.set(entry);
		}
		wire.set(list);
	}

	/**
	 * One nested list holding a one-element list per reference.
	 */
	public static void setListOfReferences(SysList wire, ArrayList references) throws SQLException {
		SysList list = newList(wire);
		for (Object reference : references) {
			SysList entry = newList(wire);
			entry.setParameter(reference);
			list.set(entry);
		}
		wire.set(list);
	}

	/**
	 * One nested list holding a list (key, list (reference)) per entry.
	 */
	public static void setMapOfReferences(SysList wire, HashMap map) throws SQLException {
		SysList list = newList(wire);
		for (Object o : map.entrySet()) {
			SysList entry = newList(wire);
			SysList reference = newList(wire);
			entry.setParameter(((Map.Entry)o).getKey());
			reference.setParameter(((Map.Entry)o).getValue());
			// The value gets its own one-element list, the same shape that setListOfReferences
			// gives each reference.
			entry.set(reference);
			list.set(entry);
		}
		wire.set(list);
	}

	public static void clearList(SysList list) throws SQLException {
		list.clearList();
	}

	public static SysList createSysList() {
		return new SysList();
	}
}
