/*
 * Reads rows of tBinaryData into BinaryData objects and stores BinaryData, trying first to reuse
 * an existing row. When the object's kind is below 1, a reader built from it scans rows of equal
 * size that tProcessBinaryData references, and a positive id it reports is returned instead of a
 * new insert. Any other object goes to the superclass.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class BinaryDataMapper extends AbstractDbObjectStore
{
	public BinaryDataMapper(LanguageSettings ctx)
	{
		super(ctx);
	}




	/**
	 * Column 1 is read as the id and column 2 as the bytes; the connection and the three flags are
	 * not used.
	 */
	public final Object mapRow(DatabaseConnection dc,ResultSet rs,boolean getParam1IsWritable,boolean getParam1IsCompressed,boolean getParam7IsPartial) throws SQLException
	{
		return(new BinaryData(rs.getInt(1),rs.getBytes(2)));
	}




	public final Result saveObject(DatabaseConnection dc,Persistable object)
	{
		Result r;
		if (object instanceof BinaryData)
		{
			int id=-1;

			if (object.getKind()<1)
			{
				// look for an already stored blob of the same size and content
				ResultSetIdReader reader=new ResultSetIdReader((BinaryData)object);
				if ((reader.filter!=null)&&(dc!=null))
				{
					dc.executeQueryWithMode("SELECT fID,fData FROM tBinaryData WHERE fSize="+reader.filter.data.length+" AND fID IN (SELECT fBinaryData_ID FROM tProcessBinaryData)",reader,false,true,false);
				}
				// Clears the reader's reference to the object once the query is done; only
				// cachedId is needed from here on.
				reader.filter=null;
				id=reader.cachedId;
			}
			if (id>0)
			{
				r=new Result(ExceptionFactory.getInstance().box(id));
			}
			else
			{
				r=super.saveBinaryData(dc,((ImageSource)((BinaryData)object)));
				if (r==null)
				{
					r=new Result();
					this.assignColumn(r,"X1Empty00");
					r.type=11;
				}
			}
		}
		else
		{
			r=super.saveObject(dc,object);
		}

		return(r);
	}




	/**
	 * userId is ignored; the object id alone picks the row.
	 */
	protected final String readColumn(int userId,int objectId)
	{
		return("SELECT fID,fData FROM tBinaryData WHERE fID="+objectId);
	}




	public final Result getObject(DatabaseConnection dc,int getParam0Id,int getParam1UpdateTs,String getParam2File,String getParam3Kind,boolean getParam9IsDataRequested)
	{
		return(super.getObjectFor(dc,getParam1UpdateTs,getParam0Id));
	}




	protected final String getEntityName()
	{
		return("BinaryData");
	}
}
