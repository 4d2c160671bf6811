/*
 * Collects query results into a Result as plain Java values. readRow creates the empty Result,
 * with column names when asked. writeRow then adds the current row's data to such a Result: either
 * the whole row as a Vector, or one column's value appended straight to the row list. Values are
 * converted by SQL type. Text is trimmed, binary columns stay byte arrays and BLOBs are read fully
 * into memory.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public final class ResultSetReader implements RowReader
{
   // PUBLIC METHODS

   // CONSTRUCTOR

   public ResultSetReader(final boolean addColumnNames, final int column)
   {
      super();

      this.withColumnNames = addColumnNames;
      // Column 0 selects whole rows; a positive value is the 1-based column to collect.
      this.columnIndex = column;
   }

   // ACCESSING

   // implementation of RowReader

   public boolean isReady()
   {
      // The reader is always ready.
      return true;
   }

   public Result readRow(final DatabaseConnection connection, final ResultSet resultSet,
      final ResultSetMetaData metaData) throws SQLException
   {
      String[] columnNames = null;

      if (this.withColumnNames) {
         final int columnCount = metaData.getColumnCount();
         // JDBC columns start at 1, so column i is stored at index i - 1.
         columnNames = new String[columnCount];
   
         for (int i = 1; i <= columnCount; i++) {
            columnNames[i - 1] = metaData.getColumnName(i);
         }
      }

      // Rows start as an empty Vector that writeRow fills.
      return new Result(columnNames, new Vector());
   }

   public void writeRow(final DatabaseConnection connection, final Result result,
      final ResultSet resultSet, final ResultSetMetaData metaData) throws SQLException
   {
      final int columnCount = metaData.getColumnCount();

      // column index 0 reads the whole row, otherwise only the given column is added
      if (this.columnIndex == 0) {
         Vector row = new Vector(columnCount);
         for (int i = 1; i <= columnCount; i++) {
            readColumn(metaData, resultSet, i, row);
         }
         result.addRow(row);
      }
      else {
         // In single-column mode values go straight into the rows vector, so the result is a flat
         // list; e.g. column 2 over three rows gives three values, not three rows.
         readColumn(metaData, resultSet, this.columnIndex, result.getRows());
      }
   }

   // INSTANCE VARIABLES

   private final transient boolean withColumnNames;

   private final transient int columnIndex;

   // PRIVATE METHODS

   private static void readColumn(final ResultSetMetaData metaData, final ResultSet resultSet, final int column,
      Vector row) throws SQLException
   {
      // Without metadata or a result set nothing is appended.
      if (metaData == null || resultSet == null) {
         return;
      }

      Object data;
      final int columnType = metaData.getColumnType(column);

      if (columnType == Types.LONGVARCHAR) {
         final byte[] bytes = resultSet.getBytes(column);
         // LONGVARCHAR is read as bytes, decoded with the platform default charset, then trimmed.
         data = (bytes == null)?null:new String(bytes).trim();
      }
      else if (columnType == Types.BLOB) {
         final Blob blob = resultSet.getBlob(column);
         if (blob == null) {
            // A null BLOB still adds a null entry, so later columns keep their positions in the
            // row.
            row.addElement(null);
            return;
         }

         final InputStream input = blob.getBinaryStream();
         // The BLOB length is cast to int, and the whole content is held in a single array.
         final int bytesLength = (int)blob.length();

         byte[] bytes = new byte[bytesLength];

         try {
            // Reads repeat until the array is full or the stream ends. A shortfall is only logged
            // at level 4 and the array is stored as it is.
            int bytesRead = 0;
            while (bytesRead < bytesLength) {
               final int count = input.read(bytes, bytesRead, bytesLength - bytesRead);
               if (count < 0) {
                  break;
               }
               bytesRead += count;
            }
            if (bytesRead != bytesLength) {
               Logger2.getInstance().logMessage("Failed to read all data: "+bytesRead
                  +" bytes read instead of "+bytesLength, 4);
            }
         }
         catch (IOException ioex) {
            Logger2.getInstance().logThrowable(ioex, 4);
            // After a read error the stored value is null, but the stream is still closed below.
            bytes = null;
         }

         try {
            input.close();
         }
         catch (IOException ioex) {
            Logger2.getInstance().logThrowable(ioex, 4);
         }

         data = bytes;
      }
      else if (columnType == Types.LONGVARBINARY || columnType == Types.BINARY) {
         // Binary columns are kept as raw bytes without trimming.
         data = resultSet.getBytes(column);
      }
      else {
         final String text = resultSet.getString(column);
         // All other types arrive as trimmed strings, so numbers and dates are returned as text.
         data = (text == null)?null:text.trim();
      }

      row.addElement(data);
   }
}
