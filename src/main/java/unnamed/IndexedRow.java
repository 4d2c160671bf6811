package unnamed;

public final class IndexedRow
{
	final int index;
	Object value;

	//creates a new instance
	public IndexedRow(int index, Object val)
	{
		super();
		this.index = index;
		this.value = val;
	}
}
