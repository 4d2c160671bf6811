/*
 * Plain record of six text fields, a version number and two byte arrays. Both arrays are cloned on
 * the way in and on the way out, so caller and record never hold the same array; null passes
 * through as null.
 */
package unnamed;

public final class BinaryRecord extends CloneableBase implements Persistable
{
	public String		key;
	public String		label;
	public String		description;
	public String		note;
	public String		source;
	public String		reference;
	public byte			payload[];
	public int			version;
	public byte			extraPayload[];



	public BinaryRecord()
	{
		super();
		this.key=null;
		this.label=null;
		this.description=null;
		this.note=null;
		this.source=null;
		this.reference=null;
		this.payload=null;
		this.version=0;
		this.extraPayload=null;
	}




	public final byte[] getPayload()
	{
		return(payload==null ? null : (byte[])payload.clone());
	}


	public final int getPayloadLength()
	{
		// Null counts as length 0, so size can be tested without making a copy.
		return(payload==null ? 0 : payload.length);
	}


	public final void setPayload(byte[] b)
	{
		payload=(b==null ? null : (byte[])b.clone());
	}


	public final byte[] getExtraPayload()
	{
		return(extraPayload==null ? null : (byte[])extraPayload.clone());
	}


	public final int getExtraPayloadLength()
	{
		return(extraPayload==null ? 0 : extraPayload.length);
	}


	public final void setExtraPayload(byte[] b)
	{
		extraPayload=(b==null ? null : (byte[])b.clone());
	}




	/**
	 * Returns the constant -1 for every instance.
	 */
	public final int getKind()
	{
		return(-1);
	}
}
