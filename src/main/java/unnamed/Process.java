/*
 * Holds one process diagram's record and writes it back as a Process XML element. The record
 * covers attribute metadata, an ordered list of participants, the activities kept as base-class
 * children, transitions, sections, sub-processes and binary ids. The Properties constructor only
 * stores the responsible participant's id; addParticipant later attaches the participant with that
 * id, so participants must be added after construction for a responsible to be set. Mutators set
 * the shared changed flag, and hasChanges and resetChanged read and clear it together with each
 * participant's flag and the translation's checked state. writeXml emits attributes, participants,
 * translation and children in that order, and copy duplicates participants while re-pointing the
 * responsible one by index.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Serves as a ValueLookup through getValue, which routes grouped ids either to findElement or to
 * getChildById.
 */
public final class Process extends BaseRecord implements ValueLookup
{
	/**
	 * Process in XML format.
	 *		<Process
	 *			id="1"
	 *			name="..." language="..." defaultlanguage="..."
	 *			viewflags="..." zoom="..." exportpath="..."
	 *			responsibleid="..." responsibletext="..."
	 *			>
	 *		</Process>
	 *
	 * Element content: zero or more objects.
	 */

	public long lastChanged = 0L;
	public String lastEditor = null;
	public String lastChangeUser = null;
	/**
	 * Pending participant id read from responsibleid, or -1 when nothing is pending.
	 * addParticipant resets it to -1 once a participant with this id arrives. writeXml never reads
	 * it; it writes the id of responsibleParticipant instead.
	 */
	private int responsibleId = -1;
	public String responsibleText = null;
	public TranslationSet translation = null;

	/**
	 * Scale factors for the diagram. A value of 0 is the default, which writeXml omits when
	 * writeAll is true. The setters compare with StringUtils.isNearlyEqual.
	 */
	public double scaleFlow = 0.;
	public double scalePop = 0.;
	public double scaleNumber = 0;
	public double scaleActivity = 0.;
	public double scaleRisc = 0.;
	public double scaleDocument = 0.;
	public double scaleSystem = 0.;
	public double scaleResource = 0.;
	public double scaleParticipant = 0.;
	public double scaleHeader = 0.;
	public double scaleTitle = 0.;
	public double scaleParticipants = 0.;
	public double scaleActivities = 0.;
	public double scaleKeyFigure = 0.;

	public boolean textChange = false;

	public Document2 resource = null;

	/**
	 * Participants in display order, or null when there are none, which participantCount reports
	 * as 0. insertParticipant, removeParticipant and reorderParticipants renumber the position of
	 * each participant they move.
	 */
	public DiagramItem[] participants = null;
	/**
	 * Ids written as the comma-separated binaryids attribute, or null rather than an empty array
	 * when there are none.
	 */
	public int[] binaryIds = null;
	/**
	 * Compared by identity against the entries of participants, so indexOfResponsible and copy
	 * find it only while it is one of them.
	 */
	public DiagramItem responsibleParticipant = null;

	public boolean dirty = false;

	/**
	 * Sub-process entries keyed by their kind value. nextSubProcessId hands out keys below every
	 * key in use.
	 */
	public BinaryData[] subProcesses = null;


	/**
	 * Creates an empty process: all lists start null, every scale is 0 and no responsible is set.
	 */
	public Process(int id, String name)
	{
		super(id, name);
	}

	/** The name, as lists (the sub-processes of a release) show a process. */
	public String toString()
	{
		return this.name;
	}


	Process(Properties attr)
	{
		// The base class reads the shared attributes first. The fields below are taken from the
		// same Properties object.
		super(attr);

		this.lastChanged = StringUtils.toMillis(attr.getProperty("lastchanged"));
		this.lastEditor = attr.getProperty("lasteditor");
		this.lastChangeUser = attr.getProperty("lastchangeuser");

		// Only the id is stored here. The participant itself is attached later, when
		// addParticipant receives one with this id.
		this.responsibleId = StringUtils.toInt(attr.getProperty("responsibleid"));
		this.responsibleText = attr.getProperty("responsibletext");

		this.translation = null;

		this.scaleFlow = StringUtils.toDouble(attr.getProperty("scaleflow"));
		this.scalePop = StringUtils.toDouble(attr.getProperty("scalepop"));
		this.scaleNumber = StringUtils.toDouble(attr.getProperty("scalenumber"));
		this.scaleActivity = StringUtils.toDouble(attr.getProperty("scaleactivity"));
		this.scaleRisc = StringUtils.toDouble(attr.getProperty("scalerisc"));
		this.scaleDocument = StringUtils.toDouble(attr.getProperty("scaledocument"));
		this.scaleSystem = StringUtils.toDouble(attr.getProperty("scalesystem"));
		this.scaleResource = StringUtils.toDouble(attr.getProperty("scaleresource"));
		this.scaleParticipant = StringUtils.toDouble(attr.getProperty("scaleparticipant"));
		this.scaleHeader = StringUtils.toDouble(attr.getProperty("scaleheader"));
		this.scaleTitle = StringUtils.toDouble(attr.getProperty("scaletitle"));
		this.scaleParticipants = StringUtils.toDouble(attr.getProperty("scaleparticipants"));
		this.scaleActivities = StringUtils.toDouble(attr.getProperty("scaleactivities"));
		this.scaleKeyFigure = StringUtils.toDouble(attr.getProperty("scalekeyfigure"));

		this.textChange = StringUtils.toBoolean(attr.getProperty("textchange"));

		// Example: "3,7,12" becomes {3, 7, 12}. StringTokenizer skips empty tokens, so "3,,7"
		// yields two entries, and countTokens sizes the array before the loop consumes the tokens.
		// A blank value leaves binaryIds null.
		String tmp = attr.getProperty("binaryids");

		if( StringUtils.isBlank( tmp ))
		{
			this.binaryIds = null;
		}
		else
		{
			StringTokenizer st = new StringTokenizer(tmp, ",");
			this.binaryIds = new int[st.countTokens()];

			for(int p = 0; st.hasMoreTokens(); p++)
			{
				this.binaryIds[p] = StringUtils.toInt(st.nextToken());
			}
		}

		// older files carry a view code instead of view flags
		if( attr.getProperty( "viewflags" ) == null )
		{
			// Runs only when the file has no viewflags attribute. Each legacy view code from 2 to
			// 6 clears its own set of flag bits, and any other value clears none.
			switch( StringUtils.toInt( attr.getProperty( "view" )))
			{
				case 2:
					super.setFlag(0x00002000, false);
					super.setFlag(0x00004000, false);
					super.setFlag(0x00008000, false);
					super.setFlag(0x00010000, false);
					break;
	
				case 3:
					super.setFlag(0x00000400, false);
					super.setFlag(0x00004000, false);
					super.setFlag(0x00008000, false);
					super.setFlag(0x00010000, false);
					break;
	
				case 4:
					super.setFlag(0x00000400, false);
					super.setFlag(0x00002000, false);
					break;
	
				case 5:
					super.setFlag(0x00004000, false);
					super.setFlag(0x00008000, false);
					super.setFlag(0x00010000, false);
					break;
	
				case 6:
					super.setFlag(0x00000400, false);
					break;

				default:
					break;
			}

			// The five boolean attributes map to the low flag bits 1, 2, 4, 8 and 16, which
			// writeXml writes back under the same attribute names.
			super.setFlag( 1, StringUtils.toBoolean( attr.getProperty( "fixedheads" )));
			super.setFlag( 2, StringUtils.toBoolean( attr.getProperty( "showtooltips" )));
			super.setFlag( 4, StringUtils.toBoolean( attr.getProperty( "viewverticallyfixed" )));
			super.setFlag( 8, StringUtils.toBoolean( attr.getProperty( "viewhorizontallyfixed" )));
			super.setFlag( 16, StringUtils.toBoolean( attr.getProperty( "verticaltexts" )));
		}

		// Links to other objects are not read from attributes; they start empty here.
		this.resource = null;
		this.participants = null;
		this.responsibleParticipant = null;
		this.dirty = false;
		this.subProcesses = null;
	}


	/**
	 * Builds an Activity of the given kind and type with no name. With a translation set, the name
	 * takes the passed set object itself, while aim and description each receive the result of
	 * their own translation.copy() call.
	 */
	final AbstractElement createActivity( int kind, int type, TranslationSet translation )
	{
		Activity result = new Activity( kind, null, type );

		if( translation != null )
		{
			result.nameTranslation = translation;
			result.setAimTranslation( translation.copy());
			result.setDescriptionTranslation( translation.copy());
		}

		return result;
	}


	/**
	 * Searches by identity, not by id. Returns -1 when no responsible is set or when it is no
	 * longer in the list.
	 */
	public final int indexOfResponsible()
	{
		int result = -1;
		int count = participantCount();

		for( int p = 0; p < count; p++ )
		{
			if( this.participants[p] == responsibleParticipant )
			{
				result = p;
				break;
			}
		}

		return result;
	}


	/**
	 * Takes the participant only if that exact object is in the list; a null or unlisted
	 * participant leaves the responsible unchanged. The loop has no break, so every matching slot
	 * sets the same values again.
	 */
	public final void setResponsible( DiagramItem participant )
	{
		int count = participantCount();

		for( int p = 0; p < count; p++ )
		{
			if( this.participants[p] == participant )
			{
				responsibleParticipant = participant;
				changed = true;
			}
		}
	}


	/**
	 * Any index outside 0..count-1 clears the responsible participant. changed is set even when
	 * the value stays the same.
	 */
	public final void setResponsibleIndex( int p )
	{
		responsibleParticipant = ( p < 0 || p >= participantCount()) ? null : this.participants[p];
		changed = true;
	}


	/**
	 * Appends by copying into an array one slot longer, so each add costs the current count. A
	 * null participant is ignored entirely, including the responsible check.
	 */
	public final void addParticipant( DiagramItem participant )
	{
		if( participant != null )
		{
			int count;

			if(( count = participantCount()) == 0 )
			{
				participants = new DiagramItem[]{ participant };
			}
			else
			{
				DiagramItem[] tmp = new DiagramItem[count + 1];
				System.arraycopy( participants, 0, tmp, 0, count );

				tmp[count] = participant;

				participants = tmp;
			}

			changed = true;

			// Resolves the pending id from the constructor. The first added participant whose id
			// matches becomes responsible and the pending id is dropped, so a later participant
			// with the same id does not replace it.
			if( responsibleParticipant == null && responsibleId != -1 && participant.id == responsibleId )
			{
				responsibleParticipant = participant;
				responsibleId = -1;
			}
		}
	}


	public final int participantCount()
	{
		return( participants == null ) ? 0 : participants.length;
	}


	/**
	 * Linear search by id. The first participant with that id wins, and null means none matches.
	 */
	public final DiagramItem findParticipant( int key )
	{
		DiagramItem result = null;
		int count = participantCount();

		for( int p = 0; p < count; p++ )
		{
			if( participants[p].id == key )
			{
				result = participants[p];
				break;
			}
		}

		return result;
	}


	/**
	 * Creates empty slots for callers to fill; a count of 0 or less leaves participants null.
	 * participantCount counts these slots whether or not they are filled.
	 */
	public final void allocateParticipants( int count )
	{
		this.participants = ( count > 0 ) ? new DiagramItem[count] : null;
	}


	/**
	 * A position outside 0..count-1 appends through addParticipant, so both count and -1 append.
	 * Only that append path resolves the pending responsible id.
	 */
	public final void insertParticipant( int position, DiagramItem participant )
	{
		int count = participantCount();

		if( position < 0 || position >= count )
		{
			addParticipant( participant );
		}
		else
		{
			DiagramItem[] tmp = new DiagramItem[count + 1];

			System.arraycopy( participants, 0, tmp, 0, position );
			System.arraycopy( participants, position, tmp, position + 1, count - position );

			tmp[position] = participant;

			// Participants after the insertion point shift one slot, so their stored position is
			// renumbered. The inserted participant's own position is left as the caller set it.
			for( int p = position + 1; p < count + 1; p++ )
			{
				tmp[p].setPosition( p );
			}

			participants = tmp;
			changed = true;
		}
	}


	/**
	 * Positions outside the list are ignored. Example: removing position 1 of [A, B, C] gives [A,
	 * C], and C's position becomes 1.
	 */
	public final void removeParticipant( int position )
	{
		int count = participantCount();

		if( position >= 0 && position < count )
		{
			DiagramItem[] tmp = new DiagramItem[count - 1];

			System.arraycopy( participants, 0, tmp, 0, position );
			System.arraycopy( participants, position + 1, tmp, position, count - position - 1 );

			for( int p = position; p < count - 1; p++ )
			{
				tmp[p].setPosition( p );
			}

			participants = tmp;
			changed = true;
		}
	}


	/**
	 * Casts the base-class child, so the child at any queried index must be an Activity.
	 */
	public final Activity getPart( int position )
	{
		return (Activity) super.getChild( position );
	}


	/**
	 * Assigns the text and marks the record changed only when StringUtils.isSameOrEmpty reports
	 * that the texts differ.
	 */
	public final void setResponsibleText( String responsibleText )
	{
		if( ! StringUtils.isSameOrEmpty( this.responsibleText, responsibleText ))
		{
			this.responsibleText = responsibleText;
			changed = true;
		}
	}


	/**
	 * order[p] names the old index that moves to p. Example: order {2, 0, 1} on [A, B, C] gives
	 * [C, A, B] with positions 0, 1, 2. A null order, an order of another length or an empty list
	 * leaves everything as it is.
	 */
	public final void reorderParticipants( int[] order )
	{
		int count = participantCount();

		if( count > 0 && order != null && count == order.length )
		{
			DiagramItem[] tmp = new DiagramItem[count];

			for( int p = 0; p < count; p++ )
			{
				tmp[p] = participants[order[p]];
				tmp[p].setPosition( p );
			}

			participants = tmp;
			changed = true;
		}
	}


	/**
	 * Checks the base record, then each participant's changed flag, then the translation's checked
	 * entries, stopping at the first that reports a change. resetChanged clears the same three
	 * sources.
	 */
	public final boolean hasChanges()
	{
		boolean result = super.hasChanges();

		if( ! result )
		{
			int count = participantCount();

			for( int p = 0; p < count; p++ )
			{
				if(( result = participants[p].changed ))
					break;
			}
		}

		if( ! result && this.translation != null )
		{
			result = this.translation.anyChecked();
		}

		return result;
	}


	public final void resetChanged()
	{
		super.resetChanged();

		int count = participantCount();

		for( int p = 0; p < count; p++ )
		{
			participants[p].changed = false;
		}

		if( translation != null )
		{
			translation.setAllChecked( false );
		}
	}


	/**
	 * Like each scale setter below, it stores the value and marks the record changed only when the
	 * value differs from the current one beyond StringUtils.isNearlyEqual's tolerance. Setting the
	 * same scale again therefore leaves the record unchanged.
	 */
	public final void setScaleFlow( double scaleFlow )
	{
		if( ! StringUtils.isNearlyEqual( this.scaleFlow, scaleFlow ))
		{
			this.scaleFlow = scaleFlow;
			changed = true;
		}
	}


	public final void setScalePop( double scalePop )
	{
		if( ! StringUtils.isNearlyEqual( this.scalePop, scalePop ))
		{
			this.scalePop = scalePop;
			changed = true;
		}
	}


	public final void setScaleNumber( double scaleNumber )
	{
		if( ! StringUtils.isNearlyEqual( this.scaleNumber, scaleNumber ))
		{
			this.scaleNumber = scaleNumber;
			changed = true;
		}
	}


	public final void setScaleActivity( double scaleActivity )
	{
		if( ! StringUtils.isNearlyEqual( this.scaleActivity, scaleActivity ))
		{
			this.scaleActivity = scaleActivity;
			changed = true;
		}
	}


	public final void setScaleRisc( double scaleRisc )
	{
		if( ! StringUtils.isNearlyEqual( this.scaleRisc, scaleRisc ))
		{
			this.scaleRisc = scaleRisc;
			changed = true;
		}
	}


	public final void setScaleDocument( double scaleDocument )
	{
		if( ! StringUtils.isNearlyEqual( this.scaleDocument, scaleDocument ))
		{
			this.scaleDocument = scaleDocument;
			changed = true;
		}
	}


	public final void setScaleSystem( double scaleSystem )
	{
		if( ! StringUtils.isNearlyEqual( this.scaleSystem, scaleSystem ))
		{
			this.scaleSystem = scaleSystem;
			changed = true;
		}
	}


	public final void setScaleResource( double scaleResource )
	{
		if( ! StringUtils.isNearlyEqual( this.scaleResource, scaleResource ))
		{
			this.scaleResource = scaleResource;
			changed = true;
		}
	}


	public final void setScaleParticipant( double scaleParticipant )
	{
		if( ! StringUtils.isNearlyEqual( this.scaleParticipant, scaleParticipant ))
		{
			this.scaleParticipant = scaleParticipant;
			changed = true;
		}
	}


	public final void setScaleHeader( double scaleHeader )
	{
		if( ! StringUtils.isNearlyEqual( this.scaleHeader, scaleHeader ))
		{
			this.scaleHeader = scaleHeader;
			changed = true;
		}
	}


	public final void setScaleTitle( double scaleTitle )
	{
		if( ! StringUtils.isNearlyEqual( this.scaleTitle, scaleTitle ))
		{
			this.scaleTitle = scaleTitle;
			changed = true;
		}
	}


	public final void setScaleParticipants( double scaleParticipants )
	{
		if( ! StringUtils.isNearlyEqual( this.scaleParticipants, scaleParticipants ))
		{
			this.scaleParticipants = scaleParticipants;
			changed = true;
		}
	}


	public final void setScaleActivities( double scaleActivities )
	{
		if( ! StringUtils.isNearlyEqual( this.scaleActivities, scaleActivities ))
		{
			this.scaleActivities = scaleActivities;
			changed = true;
		}
	}


	public final void setScaleKeyFigure( double scaleKeyFigure )
	{
		if( ! StringUtils.isNearlyEqual( this.scaleKeyFigure, scaleKeyFigure ))
		{
			this.scaleKeyFigure = scaleKeyFigure;
			changed = true;
		}
	}


	/**
	 * Writes the process as one element with participants, translation and children nested inside.
	 * writeAll does not filter the way its name suggests. When it is false, every optional
	 * attribute is written. When it is true, only attributes that differ from their defaults are
	 * written: changed false, null texts, zoom 100, zero scales, false flags, no binary ids.
	 * Indentation is fixed at one tab for the element and two for participants.
	 */
	public final void writeXml( PrintWriter pw, int level, boolean writeAll, boolean escapeText, Properties notes )
	{

		/*
		 * Write opening tag
		 */
		StringUtils.writeTabs( pw, 1 );

	    pw.print( '<' );
	    pw.print( "Process" );
	    pw.print( " id=\"" );
	    pw.print( this.id );

	    if( ( ! writeAll ) || this.changed )
	    {
			pw.print( "\" changed=\"" );
	    	pw.print( this.changed );
	    }

		pw.print( "\" name=\"" );
		pw.print( StringUtils.escapeHtml( (Object) this.name, escapeText ));
		pw.print( "\" language=\"" );
		pw.print( StringUtils.escapeHtml( this.language, escapeText ));

		if( ( ! writeAll ) || this.defaultLanguage != null )
		{
	    	pw.print( "\" defaultlanguage=\"" );
	    	pw.print( StringUtils.escapeHtml( this.defaultLanguage, escapeText ));
		}

	    pw.print( "\" viewflags=\"" );
	    pw.print( this.viewFlags );

	    if( ( ! writeAll ) || this.zoom != 100 )
	    {
	    	pw.print( "\" zoom=\"" );
	    	pw.print( this.zoom );
	    }

	    if( ( ! writeAll ) || this.exportPath != null )
	    {
	    	pw.print( "\" exportpath=\"" );
	    	pw.print( StringUtils.escapeHtml( (Object) this.exportPath, escapeText ));
	    }

	    // The id comes from the attached participant, or -1 when none is attached. The pending id
	    // read by the constructor is not used here.
	    if( ( ! writeAll ) || this.responsibleParticipant != null )
	    {
	    	pw.print( "\" responsibleid=\"" );
	    	pw.print( this.responsibleParticipant == null ? -1 : this.responsibleParticipant.id );
	    }

	    if( ( ! writeAll ) || this.responsibleText != null )
	    {
	    	pw.print( "\" responsibletext=\"" );
	    	pw.print( StringUtils.escapeHtml( this.responsibleText, escapeText ));
	    }

	    // A lastChanged of 0 counts as unset. Any other value is written through
	    // StringUtils.formatDate.
	    if( ( ! writeAll ) || this.lastChanged != 0L )
			{ pw.print( "\" lastchanged=\"" ); pw.print( StringUtils.formatDate( this.lastChanged, false )); }

	    if( ( ! writeAll ) || this.lastEditor != null )
	    	{ pw.print( "\" lasteditor=\"" ); pw.print( StringUtils.escapeHtml( this.lastEditor, escapeText )); }

	    if( ( ! writeAll ) || this.lastChangeUser != null )
	    	{ pw.print( "\" lastchangeuser=\"" ); pw.print( StringUtils.escapeHtml( this.lastChangeUser, escapeText )); }

	    if( ( ! writeAll ) || ! StringUtils.isNearlyEqual( this.scaleFlow, 0. ))
	    	{ pw.print( "\" scaleflow=\"" ); pw.print( this.scaleFlow ); }

	    if( ( ! writeAll ) || ! StringUtils.isNearlyEqual( this.scalePop, 0. ))
	    	{ pw.print( "\" scalepop=\"" ); pw.print( this.scalePop ); }

	    if( ( ! writeAll ) || ! StringUtils.isNearlyEqual( this.scaleNumber, 0. ))
	    	{ pw.print( "\" scalenumber=\"" ); pw.print( this.scaleNumber ); }

	    if( ( ! writeAll ) || ! StringUtils.isNearlyEqual( this.scaleActivity, 0. ))
	    	{ pw.print( "\" scaleactivity=\"" ); pw.print( this.scaleActivity ); }

	    if( ( ! writeAll ) || ! StringUtils.isNearlyEqual( this.scaleRisc, 0. ))
	    	{ pw.print( "\" scalerisc=\"" ); pw.print( this.scaleRisc ); }

	    if( ( ! writeAll ) || ! StringUtils.isNearlyEqual( this.scaleDocument, 0. ))
	    	{ pw.print( "\" scaledocument=\"" ); pw.print( this.scaleDocument ); }

	    if( ( ! writeAll ) || ! StringUtils.isNearlyEqual( this.scaleSystem, 0. ))
	    	{ pw.print( "\" scalesystem=\"" ); pw.print( this.scaleSystem ); }

	    if( ( ! writeAll ) || ! StringUtils.isNearlyEqual( this.scaleResource, 0. ))
	    	{ pw.print( "\" scaleresource=\"" ); pw.print( this.scaleResource ); }

	    if( ( ! writeAll ) || ! StringUtils.isNearlyEqual( this.scaleParticipant, 0. ))
	    	{ pw.print( "\" scaleparticipant=\"" ); pw.print( this.scaleParticipant ); }

	    if( ( ! writeAll ) || ! StringUtils.isNearlyEqual( this.scaleHeader, 0. ))
	    	{ pw.print( "\" scaleheader=\"" ); pw.print( this.scaleHeader ); }

	    if( ( ! writeAll ) || ! StringUtils.isNearlyEqual( this.scaleTitle, 0. ))
	    	{ pw.print( "\" scaletitle=\"" ); pw.print( this.scaleTitle ); }

	    if( ( ! writeAll ) || ! StringUtils.isNearlyEqual( this.scaleParticipants, 0. ))
	    	{ pw.print( "\" scaleparticipants=\"" ); pw.print( this.scaleParticipants ); }

	    if( ( ! writeAll ) || ! StringUtils.isNearlyEqual( this.scaleActivities, 0. ))
	    	{ pw.print( "\" scaleactivities=\"" ); pw.print( this.scaleActivities ); }

	    if( ( ! writeAll ) || ! StringUtils.isNearlyEqual( this.scaleKeyFigure, 0. ))
	    	{ pw.print( "\" scalekeyfigure=\"" ); pw.print( this.scaleKeyFigure ); }

	    if( ( ! writeAll ) || this.textChange )
	    	{ pw.print( "\" textchange=\"" ); pw.print( this.textChange ); }

	    // Collects bits 10 to 18 (0x400 to 0x40000) into one word by asking hasFlag about each bit
	    // separately.
	    int flags = 0;

	    for( int n = 10; n < 19; n++ )
	    {
	    	flags |= super.hasFlag( 1 << n, -1 ) ? 1 << n : 0;
	    }

	    int code;

	    // map the view flag combination to the legacy view code
	    switch( flags )
	    {
		    // Only these five exact combinations give a code. Any other set of bits, including one
		    // with extra bits, gives 0. Example: bits 10, 11 and 12 set and the rest clear give
		    // 0x1C00, which is code 1.
		    case 0x00001C00:
		    	code = 1;
		    	break;

		    case 0x00003800:
		    	code = 2;
		    	break;

		    case 0x00003C00:
		    	code = 4;
		    	break;

		    case 0x0001D800:
		    	code = 3;
		    	break;

		    case 0x0001F800:
		    	code = 5;
		    	break;

		    default:
		    	code = 0;
		    	break;
	    }

	    pw.print( "\" view=\"" );
	    pw.print( code );

	    // The low flag bits are written under the same attribute names the constructor reads when
	    // viewflags is missing.
	    boolean set = super.hasFlag( 1, -1 );
	    if( ( ! writeAll ) || set )
	    	{ pw.print( "\" fixedheads=\"" ); pw.print( set ); }

	    set = super.hasFlag( 2, -1 );
	    if( ( ! writeAll ) || set )
	    	{ pw.print( "\" showtooltips=\"" ); pw.print( set ); }

	    set = super.hasFlag( 8, -1 );
	    if( ( ! writeAll ) || set )
	    	{ pw.print( "\" viewhorizontallyfixed=\"" ); pw.print( set ); }

	    set = super.hasFlag( 4, -1 );
	    if( ( ! writeAll ) || set )
	    	{ pw.print( "\" viewverticallyfixed=\"" ); pw.print( set ); }

	    set = super.hasFlag( 16, -1 );
	    if( ( ! writeAll ) || set )
	    	{ pw.print( "\" verticaltexts=\"" ); pw.print( set ); }

	    // With writeAll false and no ids, an empty binaryids attribute is written. The constructor
	    // then passes that empty value to StringUtils.isBlank.
	    int count = binaryIdCount();
	    if( ( ! writeAll ) || count > 0 )
	    {
		    pw.print( "\" binaryids=\"" );

		    if( count > 0 )
		    {
		    	pw.print( this.binaryIds[0] );

				for( int n = 1; n < count; n++ )
				{
					pw.print( ',' );
					pw.print( this.binaryIds[n] );
				}
		    }
	    }

	    pw.println( "\">" );



	    /*
	     * Write participants
	     */
	    DiagramItem participant;
		// Participant attributes follow the same writeAll rule. Their defaults are not changed,
		// scale 1, not deleted, colors 0, and no font or long text. Participant texts are escaped
		// without the escapeText switch.
		count = participantCount();

	    for( int n = 0; n < count; n++ )
	    {
	    	participant = this.participants[n];

	    	StringUtils.writeTabs( pw, 2 );
	    	pw.print( '<' ); pw.print( "ProcessParticipant" ); pw.print( " id=\"" ); pw.print( participant.id );
	    	if( ( ! writeAll ) || participant.changed )
	    		{ pw.print( "\" changed=\"" ); pw.print( participant.changed ); }
	    	pw.print( "\" name=\"" ); pw.print( StringUtils.escapeHtml( participant.name ));
	    	pw.print( "\" position=\"" ); pw.print( participant.position );
			if( ( ! writeAll ) || ! StringUtils.isNearlyEqual( participant.scaleFactor, 1. ))
				{ pw.print( "\" scalefactor=\"" ); pw.print( StringUtils.formatNumber( participant.scaleFactor )); }
			if( ( ! writeAll ) || participant.isDeleted )
				{ pw.print( "\" isdeleted=\"" ); pw.print( participant.isDeleted ); }
			if( ( ! writeAll ) || participant.textColor != 0 )
				{ pw.print( "\" textcolor=\"" ); pw.print( participant.textColor ); }
	    	if( ( ! writeAll ) || participant.font != null )
	    		{ pw.print( "\" font=\"" ); pw.print( StringUtils.escapeHtml( participant.font )); }
	    	if( ( ! writeAll ) || participant.longText != null )
				{ pw.print( "\" longtext=\"" ); pw.print( StringUtils.escapeHtml( participant.longText )); }
	    	if( ( ! writeAll ) || participant.color != 0 )
	    		{ pw.print( "\" color=\"" ); pw.print( participant.color ); }
	    	pw.println( "\"/>" );
	    }


	    /*
	     * Write translation object
	     */
	    if( this.translation != null )
	    {
	    	// The translation is written after the participants and before the children, at
	    	// indentation level 2.
	    	this.translation.writeXml( "TranslationObject", pw, 2, writeAll );
	    }



	    /*
	     * Write children
	     */
	    ((BaseRecord) this).writeChildren( pw, 1, writeAll, escapeText, notes );



	    /*
	     * Write closing tag
	     */
	    StringUtils.writeTabs( pw, 1 );
	    pw.print( "</" );
	    pw.print( "Process" );
	    pw.println( '>' );
	}


	/**
	 * Kind 6 searches the events and kind 5 the transitions of each activity in child order,
	 * returning the first match with the id. The inner break leaves only the inner loop, so the
	 * outer result check stops the activity loop too. Other kinds go to the base class, and null
	 * means nothing matched.
	 */
	public final Object findElement( int id, int kind )
	{
		Object result = null;

		if( kind == 6 )
		{
			int count = super.childCount();
			Activity act;

			for( int p = 0; p < count; p++ )
			{
				act = getPart( p );
				int count2 = act.getEventCount();

				for( int q = 0; q < count2; q++ )
				{
					if( act.getEvent( q ).getId() == id )
					{
						result = act.getEvent( q );
						break;
					}
				}

				if( result != null )
				{
					break;
				}
			}
		}
		else if( kind == 5 )
		{
			int count = super.childCount();
			Activity act;

			for( int p = 0; p < count; p++ )
			{
				act = getPart( p );
				int count2 = act.getTransitionCount();

				for( int q = 0; q < count2; q++ )
				{
					if( act.getTransition( q ).id == id )
					{
						result = act.getTransition( q );
						break;
					}
				}

				if( result != null )
				{
					break;
				}
			}
		}
		else
		{
			result = super.findElement( id, kind );
		}

		return result;
	}


	/**
	 * The lookup for the grouped rows that ActivityStore and ProcessDao read: group 5 gives the
	 * activity document and group 6 the risk with the id, group 3 the sequence and group 4 the
	 * part (ProcessDao's translations), every other group the activity with the id.
	 */
	public final Object getValue( int id, int group )
	{
		// Groups 3 and 4 map to kinds 2 and 3. Groups 5 and 6 use their own number as the kind, so
		// they resolve through the transition and event searches in findElement. Any other group
		// is looked up as an activity child id.
		if( group == 3 || group == 4 ) return findElement( id, group - 1 );
		return ( group == 5 || group == 6 ) ? findElement( id, group ) : getChildById( id );
	}


	/**
	 * The responsible index is taken from the original before the participants are duplicated,
	 * then applied to the copy's list. The copy's responsible is therefore its own duplicate, not
	 * the original participant.
	 */
	public final Object copy()
	{
		Process result = (Process) super.copy();

//clone translation object
		result.translation = ( this.translation == null ) ? null : this.translation.copy();

//clone participants
		int count = participantCount();
		result.participants = ( count > 0 ) ? new DiagramItem[count] : null;

		int index = indexOfResponsible();

		for( int n = 0; n < count; n++ )
		{
			result.participants[n] = (DiagramItem) this.participants[n].duplicate();
		}

		result.responsibleParticipant = ( index > -1 && index < count ) ? result.participants[index] : null;

		return result;
	}


	/**
	 * Returns the key to use for the process. That is the kind of the first existing entry whose
	 * data matches, or process.kind when none matches, and only in the second case is the process
	 * appended. An existing match whose kind equals process.kind also appends. A null process
	 * returns -1 and changes nothing.
	 */
	public final int addSubProcess( BinaryData process )
	{
		int result = -1;

		if( process != null )
		{
			result = process.kind;
			int count = subProcessCount();

			for( int p = 0; p < count; p ++ )
			{
				if( process.matches( this.subProcesses[p].data ))
				{
					result = this.subProcesses[p].kind;
					break;
				}
			}

			if( result == process.kind )
			{
				if( count == 0 )
				{
					subProcesses = new BinaryData[] { process };
				}
				else
				{
					BinaryData[] tmpArray = new BinaryData[count + 1];

					System.arraycopy( this.subProcesses, 0, tmpArray, 0, count );
					tmpArray[count] = process;
					subProcesses = tmpArray;
				}

				changed = true;
			}
		}

		return result;
	}


	public final int subProcessCount()
	{
		return( this.subProcesses == null ) ? 0 : this.subProcesses.length;
	}


	/**
	 * Looks an entry up by kind, the key that addSubProcess returns and nextSubProcessId
	 * generates.
	 */
	public final BinaryData findSubProcess( int id )
	{
		BinaryData result = null;
		int count = subProcessCount();

		for( int p = 0; p < count; p++ )
		{
			if( this.subProcesses[p].kind == id )
			{
				result = this.subProcesses[p];
				break;
			}
		}

		return result;
	}


	// new sub-process ids are taken below the smallest id in use
	public final int nextSubProcessId()
	{
		// Starting at 0 keeps the results negative. Example: kinds 5, -2 and -7 give a minimum of
		// -7, so the method returns -8. An empty list returns -1.
		int result = 0;
		int count = subProcessCount();

		for( int p = 0; p < count; p++ )
		{
			result = Math.min( result, this.subProcesses[p].kind );
		}

		return result - 1;
	}


	/**
	 * Appends the id unless it is already present. The for loop has an empty body and stops as
	 * soon as exists turns true.
	 */
	public final void addBinaryId( int id )
	{
		int count = binaryIdCount();

		boolean exists = false;

		if( count > 0 )
		{
			for( int p = 0; p < count && ! ( exists = ( this.binaryIds[p] == id )); p++ );

			if( ! exists )
			{
				int[] tmpArray = new int[count + 1];

				System.arraycopy( this.binaryIds, 0, tmpArray, 0, count );
				tmpArray[count] = id;
				this.binaryIds = tmpArray;
			}
		}
		else
		{
			this.binaryIds = new int[] { id };
		}
	}


	public final int binaryIdCount()
	{
		return( this.binaryIds == null ) ? 0 : this.binaryIds.length;
	}


	/**
	 * Drops all sub-processes and replaces binaryIds with count zeroed slots for the caller to
	 * fill. A count of 0 or less gives null.
	 */
	public final void resetIds( int count )
	{
		this.subProcesses = null;
		this.binaryIds = ( count > 0 ) ? new int[count] : null;
	}

	/**
	 * @return the partition at the index, null for an index outside the partitions
	 */
	public final FlowLink getSection( int index )
	{
		// parts can hold nulls only if partCount allows it. The bounds check here lets callers
		// pass unchecked indices.
		return index < 0 || index >= partCount() ? null : parts[index];
	}

	/**
	 * @return the transition from one activity to another with the given positions, null when none
	 */
	public final Transition findTransition( Labeled from, Labeled to, int fromPosition, int toPosition )
	{
		// All four values must match, and activities are compared by identity. A transition
		// between equal but distinct activity objects is therefore not found.
		for( int i = 0, n = sequenceCount(); i < n; i++ )
		{
			Transition t = sequences[i];
			if( t.fromActivity == from && t.toActivity == to && t.fromPosition == fromPosition && t.toPosition == toPosition )
			{
				return t;
			}
		}
		return null;
	}

	/**
	 * Takes a transition out of the process; an unknown one is ignored.
	 */
	public final void removeTransition( Transition transition )
	{
		// Removes only the first slot holding this same object. Removing the last remaining
		// transition sets sequences to null rather than to an empty array.
		int count = sequenceCount();
		for( int i = 0; i < count; i++ )
		{
			if( sequences[i] == transition )
			{
				Transition[] tmp = new Transition[count - 1];
				System.arraycopy( sequences, 0, tmp, 0, i );
				System.arraycopy( sequences, i + 1, tmp, i, count - i - 1 );
				sequences = tmp.length == 0 ? null : tmp;
				changed = true;
				return;
			}
		}
	}


	// Members the process chart (ActivityDialog) uses.

	/** Set once the chart has taken the process as its model. */
	public boolean initialized = false;

	/**
	 * @return the part (FlowLink) holding the activity at the index, null when none does
	 */
	public final FlowLink activityKey( int index )
	{
		return getFlowLink( index );
	}

	/**
	 * @return the part (FlowLink) holding the activity at the index, null when none does
	 */
	public final FlowLink getActivityRow( int index )
	{
		return getFlowLink( index );
	}

	/**
	 * @return the part (FlowLink) holding the activity at the index, null when none does
	 */
	public final FlowLink getPartBounds( int index )
	{
		return getFlowLink( index );
	}

	/**
	 * @return the number of parts (macros) of the process
	 */
	public final int getMacroCount()
	{
		return partCount();
	}

	/**
	 * Puts the activity in at the index (an index past the last appends); the activities from
	 * there on move down one position.
	 */
	public final void insertActivity( int index, Activity activity )
	{
		// Clamps the index. Example: with 3 activities, index 10 gives 3 (append) and -2 gives 0.
		// The children are copied out first because the rebuilding loop writes each slot after
		// earlier slots have shifted, which would overwrite children not yet read.
		int count = childCount();
		int at = Math.max( 0, Math.min( index, count ) );
		AbstractElement[] old = new AbstractElement[count];
		for( int i = 0; i < count; i++ )
		{
			old[i] = getChild( i );
		}
		setChildCount( count + 1 );
		for( int i = 0, j = 0; i <= count; i++ )
		{
			setChild( i, i == at ? activity : old[j++] );
		}
		// Updates the positions of the shifted activities and marks those activities changed.
		renumberActivities();
	}

	/**
	 * Takes the activity at the index out of the process, with the transitions from and to it. A
	 * section that begins or ends with it begins with the next or ends with the previous activity
	 * of the section; a section of this activity alone goes too. Returns the activity, or null for
	 * an index outside.
	 */
	public final Activity removeActivity( int index )
	{
		Activity activity = findPart( index );
		if( activity == null )
		{
			return null;
		}
		// Walks backwards because removeTransition shrinks the sequences array. Going down keeps
		// the indices not yet visited valid.
		for( int i = sequenceCount() - 1; i >= 0; i-- )
		{
			Transition transition = sequences[i];
			if( transition.fromActivity == activity || transition.toActivity == activity )
			{
				removeTransition( transition );
			}
		}
		if( parts != null )
		{
			java.util.Vector kept = new java.util.Vector();
			for( int i = 0; i < parts.length; i++ )
			{
				FlowLink part = parts[i];
				// first and last are the child indices of the section's ends, and first < last
				// means the section runs forward. The indices are taken before the child list
				// shrinks, so index ± 1 still names the old neighbours. Example: a section from 4
				// to 7 that loses activity 4 then starts at the old activity 5.
				int first = getRecordAt( part.start ), last = getRecordAt( part.end );
				// A section made of this activity alone is dropped, and its removal marks the
				// record changed.
				if( part.start == activity && part.end == activity )
				{
					changed = true;
					continue;
				}
				if( part.start == activity )
				{
					part.setStart( getPart( first < last ? index + 1 : index - 1 ) );
				}
				else if( part.end == activity )
				{
					part.setEnd( getPart( first < last ? index - 1 : index + 1 ) );
				}
				kept.addElement( part );
			}
			parts = kept.isEmpty() ? null : (FlowLink[]) kept.toArray( new FlowLink[kept.size()] );
		}
		// Rebuilds the children from a snapshot without the removed slot, for the same reason as
		// in insertActivity.
		int count = childCount();
		AbstractElement[] old = new AbstractElement[count];
		for( int i = 0; i < count; i++ )
		{
			old[i] = getChild( i );
		}
		setChildCount( count - 1 );
		for( int i = 0, j = 0; i < count; i++ )
		{
			if( i != index )
			{
				setChild( j++, old[i] );
			}
		}
		renumberActivities();
		return activity;
	}

	/** Gives each activity its index as position (the order in which they are stored). */
	private void renumberActivities()
	{
		// Only activities whose stored position differs from their index are updated and marked
		// changed.
		for( int i = 0, n = childCount(); i < n; i++ )
		{
			AbstractElement element = getChild( i );
			if( element.position != i )
			{
				element.position = i;
				element.changed = true;
			}
		}
	}

	/**
	 * @return the activity at the index, null when there is none (the index lies outside)
	 */
	public final Activity findPart( int index )
	{
		return index < 0 || index >= childCount() ? null : getPart( index );
	}

	/**
	 * @return the activity at the index when it lies in a part, null otherwise
	 */
	public final Activity findActivity( int index )
	{
		// Has no bounds check of its own. The index reaches getPart only when getFlowLink returns
		// a part for it.
		return getFlowLink( index ) == null ? null : getPart( index );
	}

	/**
	 * Keeps the view flags (the shown columns) with the process information, so a process read
	 * again shows the same columns.
	 */
	public final void storeSettings()
	{
		// Does nothing when no resource is attached.
		if( resource != null )
		{
			resource.viewFlags = viewFlags;
		}
	}

	/**
	 * Gives the process the id of the document it belongs to.
	 */
	public final void setDocumentId( int documentId )
	{
		// Only a different id marks the record changed.
		if( id != documentId )
		{
			id = documentId;
			changed = true;
		}
	}

	/**
	 * Inserts a participant at its position.
	 */
	public final void putDescriptor( int position, DiagramItem participant )
	{
		// Clamping changes how insertParticipant treats out-of-range input. A negative position
		// now inserts at the front instead of appending. A position past the end becomes count,
		// which still appends.
		insertParticipant( Math.max( 0, Math.min( position, participantCount() ) ), participant );
	}

	/**
	 * Renames the process. The translations of the name are kept (translate is not used).
	 */
	public final void setTitle( String title, boolean translate )
	{
		// The comparison handles null: null against null is no change, while null against a name,
		// or a name against null, counts as a change.
		if( title == null ? name != null : !title.equals( name ) )
		{
			name = title;
			changed = true;
		}
	}
}
