package unnamed;

import java.util.Comparator;
import java.util.Vector;

/**
 * Orders rows held in Vectors field by field. Null sorts first, and a Vector sorts before a
 * non-Vector.
 */
public final class RowComparator implements Comparator 
{
    // The list of indexes of fields to compare
    private transient int[] indexes = null;

    // The end of the compared range, or the first compared index when no index list is set
    private transient int endIndex = 0;

    // The comparator to use for Strings and values that are not Comparable
    private transient Comparator comparator = null;

    /**
     * Constructs a RowComparator without an index list and without a String comparator.
     */
    public RowComparator()
    {
         this(0, null);
    }

    /**
     * Both arguments are ignored: start is always 0, so the check never throws. No index list is
     * set, and comparison starts at field 0.
     */
    private RowComparator(int from, Comparator comparator)
    {
        int start = 0;

        if(start < 0)
        {
            throw new IllegalArgumentException("The index is not usable, it's smaller than 0 (" + start + ")");
        }

        indexes = null;
        endIndex = start;
        this.comparator = null;
    }

    /**
     * Constructs a RowComparator on the fields 1 to 2 without a String comparator.
     * The arguments are not used.
     */
    public RowComparator(int from, int to, Comparator comparator)
    {
        // The arguments are ignored: fields 1 and 2 are always compared, and no String comparator
        // is kept.
        setRange(1, 2);
        this.comparator = null;
    }

    /**
     * Sets the range of field indexes to compare on.
     * @param from the first index
     * @param to the last index
     */
    private void setRange(int from, int to)
    {
        if(from < 0)
        {
            throw new IllegalArgumentException("The index is not usable, it's smaller than 0 (" + from + ")");
        }

        if(to < from)
        {
            throw new IllegalArgumentException("The End-Index is smaller than the StartIndex : " + to + " < " + from);
        }

        // Example: from 1, to 2 gives indexes {1, 2} and endIndex 2.
        indexes = new int[to - from + 1];

        for(int i = 0; i < indexes.length; i++)
        {
            indexes[i] = from + i;
        }

        endIndex = to;
    }

    /**
     * Compares two rows. Vectors are compared element by element on the configured indexes,
     * otherwise by their sizes; null is less than any value.
     * @param obj first vector representing a group of column values
     * @param obj2 second vector representing a group of column values
     */
    public final int compare(Object obj, Object obj2)
    {
        int comparisonResult;

        if (obj == null)
        {
            comparisonResult = (obj2 == null) ? 0 : -1;
        }
        else if (obj2 == null)
        {
            comparisonResult = 1;
        }
        else if ((obj instanceof Vector) && (obj2 instanceof Vector))
        {
            comparisonResult = 0;

            int minSize;

            // Both rows need more than endIndex fields; otherwise they are ordered by size alone.
            // With the range 1 to 2, each row needs at least 3 fields.
            if ((minSize = Math.min(((Vector)obj).size(), ((Vector)obj2).size())) > endIndex)
            {
                if ((indexes == null) || (minSize >= indexes.length))
                {
                    int copyCount = minSize;
                    // Without an index list, fields endIndex to minSize - 1 are compared. Example:
                    // endIndex 0 and sizes 3 and 5 compare fields 0, 1 and 2.
                    int[] k = (indexes == null) ? new int[copyCount - endIndex] : indexes;

                    if (indexes == null)
                    {
                        for (int i = 0; i < (minSize - endIndex); i++)
                        {
                            k[i] = endIndex + i;
                        }
                    }

                    Vector rowVec1 = ((Vector)obj);
                    Vector rowVec2 = ((Vector)obj2);

                    for (int l = 0; l < k.length; l++)
                    {
                        Object rowVec1Elem = rowVec1.elementAt(k[l]);
                        Object rowVec2Elem = rowVec2.elementAt(k[l]);



                        if (rowVec1Elem == null)
                        {
                            comparisonResult = (rowVec2Elem == null) ? 0 : -1;
                        }
                        else if (rowVec2Elem == null)
                        {
                            comparisonResult = 1;
                        }
                        else if ((comparator != null) && ((rowVec1Elem instanceof String) || (!(rowVec1Elem instanceof Comparable))))
                        {
                            comparisonResult = comparator.compare(rowVec1Elem, rowVec2Elem);
                        }
                        else if (rowVec2Elem.getClass() == rowVec1Elem.getClass())
                        {
                            if (rowVec1Elem instanceof Comparable)
                            {
                                comparisonResult = ((Comparable)rowVec1Elem).compareTo(rowVec2Elem);
                            }
                            else
                            {
                                // Non-Comparable elements of the same class are ordered by their
                                // toString text.
                                comparisonResult = rowVec1Elem.toString().compareTo(rowVec2Elem.toString());
                            }
                        }

                        if (comparisonResult == 0)
                        {
                            continue;
                        }

                        break;
                    }
                }
                else
                {
                    comparisonResult = ((Vector)obj).size() - ((Vector)obj2).size();
                }
            }
            else
            {
                // Sizes are never negative, so this subtraction cannot overflow.
                comparisonResult = ((Vector)obj).size() - ((Vector)obj2).size();
            }
        }
        else if ((obj instanceof Vector) || (obj2 instanceof Vector))
        {
            comparisonResult = (obj instanceof Vector) ? (-1) : 1;
        }
        else if ((obj.getClass() == obj2.getClass()) && (obj instanceof Comparable))
        {
            comparisonResult = ((Comparable)obj).compareTo(obj2);
        }
        else
        {
            // Non-Vector values of different classes, or values that are not Comparable, count as
            // equal.
            comparisonResult = 0;
        }

        return comparisonResult;
    }
}
