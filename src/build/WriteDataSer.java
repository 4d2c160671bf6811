import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Build step: writes the demo database's SQL (data.sql, statements ending in ';' at a line end,
 * lines starting with -- are comments) as data.ser, the gzip'ed serialized String[] that
 * DemoLogonProcess reads through StringUtils.deserialize(..., true).
 * Usage: java WriteDataSer.java data.sql data.ser
 */
public class WriteDataSer {
    public static void main(String[] args) throws Exception {
        List<String> statements = new ArrayList<>();
        StringBuilder statement = new StringBuilder();
        for (String line : Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8)) {
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                continue;
            }
            statement.append(statement.length() > 0 ? "\n" : "").append(line);
            if (trimmed.endsWith(";")) {
                statement.setLength(statement.lastIndexOf(";"));
                statements.add(statement.toString().trim());
                statement.setLength(0);
            }
        }
        Files.createDirectories(Path.of(args[1]).toAbsolutePath().getParent());
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(args[1])))) {
            out.writeObject(statements.toArray(new String[0]));
        }
    }
}
