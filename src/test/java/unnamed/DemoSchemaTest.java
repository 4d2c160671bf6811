package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The demo database's SQL (data.sql): every statement runs on HSQLDB, and every table or view
 * that the SQL of the program names exists afterwards.
 */
public class DemoSchemaTest {

	private static final Pattern LITERAL = Pattern.compile("\"((?:[^\"\\\\\n]++|\\\\.)*+)\"");
	private static final Pattern TABLE = Pattern.compile("\\b[tvq][A-Z][A-Za-z0-9_]*\\b");
	private static final Pattern SQL = Pattern.compile("\\b(SELECT|FROM|INSERT|UPDATE|DELETE|JOIN)\\b");

	@Test
	public void everyTableNamedInTheSqlExists() throws Exception {
		Class.forName("org.hsqldb.jdbcDriver");
		Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:schematest", "sa", "");
		Statement statement = connection.createStatement();
		StringBuilder sql = new StringBuilder();
		for (String line : Files.readAllLines(new File("src/main/sql/data.sql").toPath(), StandardCharsets.UTF_8)) {
			String trimmed = line.trim();
			if (trimmed.isEmpty() || trimmed.startsWith("--"))
				continue;
			sql.append(line).append('\n');
			if (trimmed.endsWith(";")) {
				// every statement must run; a failure throws and fails the test
				statement.executeUpdate(sql.substring(0, sql.lastIndexOf(";")));
				sql.setLength(0);
			}
		}
		Set<String> existing = new TreeSet<String>();
		DatabaseMetaData meta = connection.getMetaData();
		ResultSet tables = meta.getTables(null, null, "%", new String[] {"TABLE", "VIEW"});
		while (tables.next())
			existing.add(tables.getString("TABLE_NAME"));
		Set<String> missing = new TreeSet<String>();
		for (File file : new File("src/main/java/unnamed").listFiles()) {
			if (!file.getName().endsWith(".java"))
				continue;
			String source = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			// char literals such as '"' are taken out first, so they do not open a string
			source = source.replaceAll("'(\\\\.|[^\\\\'])'", "' '");
			Matcher literal = LITERAL.matcher(source);
			while (literal.find()) {
				String text = literal.group(1);
				// literals that are SQL, or that are a table name alone (passed to the helpers)
				boolean alone = TABLE.matcher(text).matches() && argument(source, literal.start());
				if (!alone && !SQL.matcher(text).find())
					continue;
				Matcher table = TABLE.matcher(text);
				while (table.find())
					if (!existing.contains(table.group().toUpperCase()))
						missing.add(table.group() + " (" + file.getName() + ")");
			}
		}
		connection.close();
		assertTrue("missing: " + missing, missing.isEmpty());
	}

	/** Whether the literal at the position is a method argument (follows '(' or ','). */
	private static boolean argument(String source, int position) {
		int i = position - 1;
		while (i >= 0 && Character.isWhitespace(source.charAt(i)))
			i--;
		return i >= 0 && (source.charAt(i) == '(' || source.charAt(i) == ',');
	}
}
