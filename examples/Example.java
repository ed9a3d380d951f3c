/*
 * Drives the driver end to end from the command line: it builds the URL from the port and
 * namespace arguments, creates a table, inserts one row with literal SQL and one through a
 * prepared statement, prints the rows in ID order and drops the table.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The library's caller: connects through DriverManager, creates a table, inserts and queries.
 * Arguments: port namespace user password.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		String url = "jdbc:Cache://127.0.0.1:" + args[0] + "/" + args[1];
		try (Connection conn = DriverManager.getConnection(url, args[2], args[3])) {
			Statement stmt = conn.createStatement();
			stmt.executeUpdate("CREATE TABLE Person (ID INT PRIMARY KEY, Name VARCHAR(40), Born DATE)");
			stmt.executeUpdate("INSERT INTO Person VALUES (1, 'Ada', {d '1815-12-10'})");
			PreparedStatement ps = conn.prepareStatement("INSERT INTO Person VALUES (?, ?, ?)");
			ps.setInt(1, 2);
			ps.setString(2, "Alan");
			ps.setDate(3, java.sql.Date.valueOf("1912-06-23"));
			ps.executeUpdate();
			ResultSet rs = stmt.executeQuery("SELECT ID, Name, Born FROM Person ORDER BY ID");
			while (rs.next())
				System.out.println(rs.getInt(1) + " " + rs.getString("Name") + " " + rs.getDate(3));
			// Reached only when every step above succeeded; otherwise the table stays.
			stmt.executeUpdate("DROP TABLE Person");
		}
	}
}
