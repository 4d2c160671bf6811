package unnamed;

import java.util.Date;
import java.util.Vector;

/**
  * Entry for the files list table.
  */
public final class FileEntry extends CloneableBase implements Persistable
{
  /**
    * Generates a string with the path components joined.
    * @param comps the components to join
    * @param indexes the component indexes to produce the path
    * @return the joined path
    */
  public static String joinValues( String[] comps, int[] indexes )
  {
    // is it empty?
    int idxs = ( indexes == null ? 0 : indexes.length );
    // Only indexes inside comps are used. Separators go between kept values only: comps
    // {"a","b","c"} with indexes {2,9,0} give "c/a". Null indexes give "".
    int cmax = comps.length;
    StringBuffer buff = new StringBuffer();
    for( int i = 0; i < idxs; i++ )
    {
      // is the index valid?
      int n = indexes[ i ];
      if( n > -1 && n < cmax )
      {
        // add it to the contents
        if( buff.length() > 0 )
          buff.append( '/' );
        buff.append( comps[ n ] );
      }
    }
    return buff.toString();
  }

  /**
    * Shortcut for default column indexes.
    * @return the default array of indexes
    */
  public static int[] defaultIndexes()
  {
    // A new array on each call, so callers may change it.
    return new int[]{ 0, 1, 2, 3, 4 };
  }

  /**
    * Creates a new entry for the table.
    * @param keyId the code for the file
    * @param typeId the group of the file
    * @param keyIndex the index of the category name for the entry
    * @param fileName the name of the file
    * @param filePath the path of the file
    * @param str the summary for the entry
    * @param statusCode the status code for the entry
    * @param targetPath the owner value of the entry
    * @param targetOwner the source value of the entry
    * @param lastUsed the time of the file or <code>0</code> for none
    * @param caryId the number shown with the label
    * @param panelName the label shown with the number
    */
  public FileEntry( int keyId, int typeId, byte keyIndex, String fileName, String filePath, String str,
    short statusCode, String targetPath, String targetOwner, long lastUsed, int caryId, String panelName )
  {
    // initialize fields
    code = keyId;
    group = typeId;
    this.keyIndex = keyIndex;
    title = fileName;
    path = filePath;
    summary = str;
    this.statusCode = statusCode;
    // targetPath is stored as owner, and targetOwner as source.
    owner = targetPath;
    source = targetOwner;
    modifiedTime = lastUsed;
    number = caryId;
    label = panelName;

    // the title is the primary column
    columnId = 0;
  }

  /**
    * Generates a vector containing row data for the file
    * @param cols the required columns in the tree entry
    * @return the row contents
    */
  public final Object getRowValues( int[] cols )
  {
    // validate the columns required
    int clen = ( cols == null ? 0 : cols.length );
    // Null or empty columns fall back to columns 0 to 4.
    if( clen < 1 )
      return getRowValues( defaultIndexes() );

    // generate a vector to hold values
    Vector cont = new Vector();

    // always add itself
    cont.addElement( this );

    // first column is set as primary to produce toString contents
    columnId = cols[ 0 ];
    for( int n = 1; n < clen; n++ )
      cont.add( getColumn( cols[ n ] ) );

    // return the resulting array
    return cont;
  }

  /**
    * Generates a vector containing row data for the file
    * @param catNames the category names to use for the program
    * @return the row contents
    * @see #getRowValues(int[]);
    */
  public final Object buildRow( String[] catNames )
  {
    // generate an array to hold values
    Vector cont = new Vector();

    // build the whole contents or just this category's?
    if( catNames == null )
    {
      // no category title found, so simply get category identifier
      cont.addElement( new NamedKey( String.valueOf( group ), String.valueOf( code ) ) );

      // add the description
      cont.addElement( getColumn( 0 ) );
      cont.addElement( getColumn( 5 ) );
      cont.addElement( getColumn( 7 ) );
      cont.addElement( getColumn( 3 ) );
      cont.addElement( getColumn( 6 ) );
      cont.addElement( getColumn( 2 ) );
      cont.addElement( getColumn( 1 ) );
    }
    else
    {
      // add the category title first and the description
      // An index without a name gets an empty title, as TaskFrame.updateRow gives it.
      cont.addElement( keyIndex >= 0 && keyIndex < catNames.length ? catNames[ keyIndex ] : "" );
      // The entry shows whichever column columnId was last set to.
      cont.addElement( this );
      cont.addElement( getColumn( 5 ) );
      cont.addElement( getColumn( 6 ) );
      cont.addElement( getColumn( 1 ) );
      cont.addElement( getColumn( 3 ) );
      cont.addElement( getColumn( 2 ) );
    }
    String nr = String.valueOf( number );
    cont.addElement( new NamedKey( nr, nr, label ) );

    // return the resulting array
    return cont;
  }

  /**
    * Gets the text of the primary column of this entry.
    */
  public final String toString()
  {
    Object tmp = getColumn( columnId );
    return StringUtils.toStringOrEmpty( tmp );
  }

  /**
    * Gets the code of the file.
    */
  public final int getKind()
  {
    return code;
  }

  /**
    * Gets the value for the specific column required.
    * @param columnId the column index
    * @return the column value
    */
  private Object getColumn( int columnId )
  {
    // get the right value for it
    Object cont = null;
    // An unknown column index gives null.
    switch( columnId )
    {
      case 0: // title
        cont = title;
        break;
      case 1: // time
        // A time of 0 gives null rather than a date.
        cont = ( modifiedTime == 0 ? null : new Date( modifiedTime ) );
        break;
      case 2: // source
        cont = source;
        break;
      case 3: // status
        cont = ExceptionFactory.getInstance().box( (int)statusCode );
        break;
      case 4: // number and label
      {
        // For example, number 7 and label "Main" give "7 - Main" keyed by "7".
        String prv = number + " - " + label;
        cont = new NamedKey( prv, String.valueOf( number ), prv );
        break;
      }
      case 5: // path
        cont = path;
        break;
      case 6: // owner
        cont = owner;
        break;
      case 7: // summary
        cont = summary;
    }

    // and return the resulting component
    return cont;
  }

  // member fields
  /**
    * Code for the file.
    */
  public final int code;
  /**
    * Group a file belongs to.
    */
  public final int group;
  /**
    * Index of the category name for the entry.
    */
  public final byte keyIndex;
  /**
    * Name of the file.
    */
  private final String title;
  /**
    * The path of the file.
    */
  public String path;
  /**
    * A simple text reference to the file.
    */
  private final String summary;
  /**
    * Status code of the file.
    */
  public final short statusCode;
  /**
    * The owner value of the file.
    */
  public String owner;
  /**
    * The source value of the file.
    */
  private final String source;
  /**
    * The time of the file, where <code>0</code> means none.
    */
  public final long modifiedTime;
  /**
    * The number shown with the label.
    */
  private final int number;
  /**
    * The label shown with the number.
    */
  public final String label;
  /**
    * The column whose value <code>toString</code> shows.
    */
  private int columnId;
}
