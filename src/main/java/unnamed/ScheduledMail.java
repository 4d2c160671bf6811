/*
 * Holds one scheduled mail, with its recipients, an optional person, a subject and two texts, and
 * turns its @-markers into concrete values. Instances come from the defaulting constructor or from
 * a Properties record. setOwner then binds the object the mail reports on and derives objectId and
 * monitoringObject from it. substituteMarkers and restoreMarkers swap "@id" markers and marker
 * texts back and forth, while expandAll, run once the owner is set, resolves address-book entries,
 * marker recipients and field values into final recipients and text. Marker lists come from the
 * DataSource through getMarkers, chosen by monitoringObject.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

/*
 * Daten einer Mail mit Empfaengern, Betreff und Texten mit @Markern.
 *
 */
public final class ScheduledMail extends CloneableBase implements Persistable
{
	/**
	 * Identifier returned by getKind; 0 when created by the public constructor.
	 */
	public int   mailId;

	public boolean active;
	/**
	 * The only final field: set once from the constructor argument or from the "infomail"
	 * property.
	 */
	public final boolean infoMail;

	public boolean task;

	public int actionType;
	private String actionTypeName;

	/**
	 * Selects which marker set getMarkers loads (-1 loads all records) and which owner type
	 * fieldValue and loadParameters read; setOwner sets it to 1 for a Document2 owner and 2 for
	 * any other DocumentRecord.
	 */
	public int monitoringObject;
	public int objectId;        //Id des Doc's bzw. des Owners ...
	public int objectVersion;

	public int periodCount;
	public int periodId;
	public String period;

	/**
	 * Recipient list, null when empty; getParameterCount treats null as zero, and addParameter,
	 * removeParameter and expandAll replace the array rather than changing entries in place.
	 */
	public Participant[] parameters;   //Empfaenger
	/**
	 * Single participant whose variable, when it matches a marker id, is replaced in expandAll by
	 * the first recipient loaded for that marker.
	 */
	public Participant person;

	public String subject;

	public boolean createdTextActive;
	public String  createdText;

	public boolean editableTextActive;
	public String  editableText;

	/**
	 * Milliseconds; the public constructor starts sendDate at the current time and resendDate at
	 * Long.MIN_VALUE.
	 */
	public long sendDate;
	public long resendDate;

	/**
	 * Object the mail is about; it decides which fields and recipients marker ids resolve to, and
	 * is set only through setOwner.
	 */
	private Persistable owner;



	/**
	 * Builds an empty mail where -1 marks action type, object and period values as unset; no
	 * recipients exist until addParameter is called or parameters is assigned.
	 */
	public ScheduledMail(final boolean infoMail)
	{
		mailId = 0;

		active      = false;

		this.infoMail = infoMail;

		task        = false;

		actionType  = -1;
		actionTypeName = null;

		monitoringObject  = 0;
		objectId = -1;
		objectVersion = -1;

		periodCount = -1;
		periodId = -1;
		period = null;

		parameters  = null;
		person = null;

		subject     = null;

		createdTextActive = false;
		createdText  = null;

		editableTextActive = false;
		editableText  = null;

		sendDate    = System.currentTimeMillis();
		resendDate  = Long.MIN_VALUE;

		owner       = null;
	}



	/**
	 * Rebuilds a mail from stored properties under lower-case keys; recipients, person and owner
	 * are not read here and stay null, so owner-based markers resolve only after they are supplied
	 * and setOwner is called.
	 */
	ScheduledMail(final Properties p)
	{
		mailId = StringUtils.toInt((Object)p.getProperty("id"));

		active  = StringUtils.toBoolean(p.getProperty("active"));

		infoMail = StringUtils.toBoolean(p.getProperty("infomail"));

		task = StringUtils.toBoolean(p.getProperty("task"));

		actionType = StringUtils.toInt((Object)p.getProperty("actiontype"), 0);
		actionTypeName  = p.getProperty("actiontypetype");

		monitoringObject = StringUtils.toInt((Object)p.getProperty("monitoringobject"));
		objectId = StringUtils.toInt((Object)p.getProperty("objectid"));
		objectVersion = StringUtils.toInt((Object)p.getProperty("objectversion"));

		periodCount   = StringUtils.toInt((Object)p.getProperty("periodcount"));
		periodId      = StringUtils.toInt((Object)p.getProperty("periodid"));
		period        = p.getProperty("period");

		parameters    = null;
		person        = null;

		subject       = p.getProperty("subject");

		createdTextActive = StringUtils.toBoolean(p.getProperty("createdtextactive"));
		createdText  = p.getProperty("createdtext");

		editableTextActive = StringUtils.toBoolean(p.getProperty("editabletextactive"));
		editableText  = p.getProperty("editabletext");

		sendDate    = StringUtils.toMillis((Object)p.getProperty("senddate"), false);
		resendDate  = StringUtils.toMillis((Object)p.getProperty("resenddate"), false);

		owner         = null;
	}



	public final void setActionType(final int actionType, final String actionTypeName)
	{
		this.actionType = actionType;
		this.actionTypeName = actionTypeName;
	}



	/**
	 * Binds the owner and derives its id: a DocumentRecord contributes documentId, any other
	 * non-null owner its getKind(). A null owner clears the reference but leaves objectId and
	 * monitoringObject as they were, and owners that are not DocumentRecords keep the current
	 * monitoringObject.
	 */
	public final void setOwner(final Persistable owner)
	{
		this.owner = owner;

		if (owner instanceof DocumentRecord)
			objectId = ((DocumentRecord)owner).documentId;
		else if (owner != null)
			objectId = owner.getKind();
		// a process (Document2) or document sends the mail, whatever object its template names:
		// the mail is filed under it (MailStore.insertMail)
		if (owner instanceof DocumentRecord)
			monitoringObject = owner instanceof Document2 ? 1 : 2;
	}



	/*
	 * Fuegt einen Empfaenger an, falls noch kein gleicher vorhanden ist.
	 *
	 */
	public final boolean addParameter(final Participant parameter)
	{
		// Returns true when the recipient was appended. An empty list takes the parameter without
		// any check; otherwise each entry is compared with isSameAs and the first match rejects
		// the new one. Example: two entries and no match give a three-element array with the new
		// entry last.
		boolean added;

		final int n = getParameterCount();

		if (!(added = n == 0))
		{
			boolean same = false;

			for (int i = 0; i < n && !(same = parameters[i].isSameAs(parameter)); i++)
			{;}

			added = !same;

			if (added)
			{
				final Participant[] a = new Participant[n + 1];

				System.arraycopy(parameters, 0, a, 0, n);
				a[n] = parameter;
				parameters = a;
			}
		}
		else
		{
			parameters = new Participant[] { parameter };
		}

		return added;
	}



	public final Participant getParameter(final int i)
	{
		// Indices outside 0 to count-1, including any index on an empty list, give null instead of
		// throwing.
		return (i > -1 && i < getParameterCount()) ? parameters[i] : null;
	}



	public final int getParameterCount()
	{
		return parameters == null ? 0 : parameters.length;
	}



	public final int removeParameter(final Participant parameter)
	{
		// Returns the index the entry had, or -1 when nothing matched or the argument is null.
		// Unlike addParameter it matches with equals, and only the first equal entry is removed.
		// Example: removing B from [A,B,C] copies A, then C into a two-element array and returns
		// 1.
		int i = -1;

		final int n = parameter == null ? 0 : getParameterCount();

		for (int k = 0; k < n; k++)
			if (parameters[k].equals(parameter))
			{
				i = k;

				final Participant[] a = new Participant[n - 1];

				System.arraycopy(parameters, 0, a, 0, k);
				System.arraycopy(parameters, k + 1, a, k, n - k - 1);

				parameters = a;
				break;
			}

		return i;
	}



	public final int getKind()
	{
		// The mail's id serves as its Persistable kind.
		return mailId;
	}



	public final void setPeriod(final int id, final String name)
	{
		periodId = id;
		period = name;
	}



	/*
	 * Marker-Ids => Marker-Texte
	 *
	 */
	public final void substituteMarkers(final DataSource ds, final ChildList children) throws ServiceException
	{
		// Each recipient and the person with a variable of 0 or more get the matching marker text
		// as name, or an empty name when no marker has that id; subject and both texts get every
		// "@id" replaced, and a null text comes back as an empty string.
		final Setting[] a = getMarkers(ds, children);
		final int n = getParameterCount();

		for (int i = 0; i < n; i++)
		{
			final Participant p = parameters[i];

			if (p.variable > -1)
				p.setName(findMarkerText(a, p.variable));
		}

		if (person != null && person.variable > -1)
			person.setName(findMarkerText(a, person.variable));

		subject     = replaceMarkers(subject, a);
		createdText = replaceMarkers(createdText, a);
		editableText = replaceMarkers(editableText, a);
	}



	/*
	 * Marker-Texte => Marker-Ids
	 *
	 */
	public final void restoreMarkers(final DataSource ds, final ChildList children) throws ServiceException
	{
		// Reverses substituteMarkers for subject and texts only: every occurrence of a marker text
		// becomes "@id" again, while recipient names stay as they are.
		final Setting[] a = getMarkers(ds, children);

		subject     = restoreMarkers(subject, a);
		createdText = restoreMarkers(createdText, a);
		editableText = restoreMarkers(editableText, a);
	}



	/*
	 * Empfaenger aus dem Adressbuch aufloesen ...
	 *
	 */
	private static Participant[] expandParameter(final Participant p, final NodeCursor cursor)
	{
		// Returns the address-book entries found for the participant's name as separate
		// participants, or null when it has no address book, the connector is missing or not
		// loaded, fewer than two names come back, or the lookup fails. Names arrive as flat pairs;
		// when the second value of the first pair is blank the result is a group and that first
		// pair is dropped.
		Participant[] a = null;

		if (p != null && p.addressBookId > -1)
		{
			final ResourceSource source = ConnectorRegistry.getConnector(p.addressBookId, cursor);

			try
			{
				final String[] names = source != null && source.isLoaded() ? source.findNames(p.name) : null;
				final int n = names == null ? 0 : names.length;
				int k = 0;

				if (n > 1)
				{
					final boolean isGroup = StringUtils.isBlank(names[1]);
					// Example: six names form three pairs; a single entry yields three
					// participants from indexes 0/1, 2/3 and 4/5, while a group yields two from
					// 2/3 and 4/5 because j skips the first pair.
					a = new Participant[n / 2 - (isGroup ? 1 : 0)];

					if (!isGroup)
						a[k++] = new Participant(names[0], names[1], 0, null, -1, p.addressBookId, false);

					for (int i = k; i < a.length; i++)
					{
						final int j = (isGroup ? i + 1 : i) * 2;
						a[i] = new Participant(names[j], names[j + 1], 0, null, -1, p.addressBookId, false);
					}
				}
			}
			catch (final IllegalAccessException ex)
			{
				Logger2.getInstance().logThrowable(ex, 3);
			}
			finally
			{
				// The source is closed whenever one was obtained, even after a failed lookup; a
				// failure to close is only logged.
				try
					{
						if (source != null)
							source.close();
					}
					catch (final IllegalAccessException ex)
					{
						Logger2.getInstance().logThrowable(ex, 3);
					}
			}
		}

		return a;
	}



	/*
	 * Aufloesen bzw. Expandieren der Empfaengerstruktur ...
	 * Alle Empfaenger als Einzeleintraege ...
	 *
	 */
	public final void expandAll(final DataSource ds, final NodeCursor cursor, final ChildList children) throws ServiceException
	{
		// Passing null children forces getMarkers to load the markers from the DataSource by
		// monitoringObject.
		final Setting[] params = getMarkers(ds, null);
		final int numPar = params.length;

		Participant[] a;
		Participant[] ta;

		int n = getParameterCount();

		// Walks the list from the end so that replacing entry m with k entries shifts only
		// positions already handled. A participant with no variable, no address book and no
		// positive participantId is kept as it is; every other entry is replaced by what it loads,
		// and one that loads nothing is dropped.
		for (int m = n - 1; m >= 0; m--)
		{
			final Participant p = parameters[m];

			a = null;

			if (p.variable < 0)
			{
				if (p.addressBookId > -1)
					a = expandParameter(p, cursor);
				else if (p.participantId <= 0)
					continue;
				else
					a = loadParameters(ds, null, p.participantId, null, false);
			}

			//Zusaetzlich auch die "fixen" Marker bei entsprechenden Empfaengerrollen ...
			for (int i = 0; i < numPar; i++)
				if (p.variable == params[i].id)
				{
					// A marker match overrides the result of the branch above, so a participant's
					// marker id wins over its address book or participantId.
					a = loadParameters(ds, p.variable);
					break;
				}

			final int k = a == null ? 0 : a.length;

			// Example: three entries with m = 1 expanding to two; n becomes 4, entry 0 is copied,
			// the new ones fill 1 and 2, and old entry 2 moves to 3 (n - m - k = 1 element). With
			// k = 0 the array shrinks by one.
			ta = new Participant[n += k - 1];

			System.arraycopy(parameters, 0, ta, 0, m);

			for (int i = 0; i < k; i++)
				ta[m + i] = a[i];

			System.arraycopy(parameters, m + 1, ta, m + k, n - m - k);

			parameters = ta;
		}

		//Dann Doppelte entfernen
		n = getParameterCount();

		// Keeps the first of each set of entries that isSameAs treats as equal, checking each
		// entry against all earlier ones of the unfiltered list; the array is replaced only when
		// something was dropped.
		if (n > 1)
		{
			ta = new Participant[n];

			int j = 0;
			ta[j++] = parameters[0];

			for (int m = 1; m < n; m++)
			{
				final Participant pr = parameters[m];

				boolean same = false;

				for (int i = 0; i < m && !(same = pr.isSameAs(parameters[i])); i++)
				{;}

				if (!same)
					ta[j++] = pr;
			}

			if (j < n)
			{
				parameters = new Participant[j];
				System.arraycopy(ta, 0, parameters, 0, j);
			}
		}

		//Dann die Person auch noch expandieren ...
		if (person != null)
			for (int i = 0; i < numPar; i++)
				if (person.variable == params[i].id)
				{
					// The person takes the first recipient found for its marker; when none is
					// found the error is reported and the person stays unchanged.
					a = loadParameters(ds, person.variable);

					if (a != null && a.length >= 1)
						person = a[0];
					else
					{
						Logger2.getInstance().reportError("Something is wrong. No Mail-Person for: " + person.name, 4);
					}

					break;
				}

		//Dann noch die Variablen-Werte aus den Feldern aufloesen ...
		subject     = replaceWithFieldValues(subject, params, ds);
		// Field values are looked up again for each marker occurrence, and null texts come back as
		// empty strings.
		createdText = replaceWithFieldValues(createdText, params, ds);
		editableText = replaceWithFieldValues(editableText, params, ds);
	}



	public final ScheduledMail copy()
	{
		// Starts from the superclass duplicate and then gives the copy its own recipient array and
		// person, each made by duplicate() on the original element, so adding or removing
		// recipients on one mail leaves the other's array alone. An empty list copies to null.
		final ScheduledMail mail = (ScheduledMail)super.duplicate();

		final int n = getParameterCount();
		mail.parameters = n > 0 ? new Participant[n] : null;

		for (int i = 0; i < n; i++)
			mail.parameters[i] = (Participant)parameters[i].duplicate();

		mail.person    = person == null ? null : (Participant)person.duplicate();

		return mail;
	}



	/*
	 * "@Id" => Marker-Text
	 *
	 */
	private static String replaceMarkers(String source, final Setting[] params)
	{
		// Settings are handled from last to first, and each search resumes after the inserted
		// text, so a marker text that itself contains "@id" is not replaced again. Order matters
		// where one id is a prefix of another: "@12" contains "@1", so if id 1 is handled first,
		// "@12" becomes that text followed by "2".
		if (source == null)
			source = "";

		if (source != null && params != null)
			for (int i = params.length - 1; i >= 0; i--)
			{
				final Setting setting = params[i];
				final String marker = "@" + setting.id;

				int j = source.indexOf(marker);

				while (j != -1)
				{
					//Marker durch Text ersetzen ...
					source = source.substring(0, j) + setting.shortText + source.substring(j + marker.length());
					j = source.indexOf(marker, j + setting.shortText.length());
				}
			}

		return source;
	}



	private static String findMarkerText(final Setting[] a, final int id)
	{
		// Returns the text of the first setting with the given id, or an empty string when none
		// matches or the array is null.
		String s = "";

		final int n = a == null ? 0 : a.length;

		for (int i = 0; i < n; i++)
			if (a[i].id == id)
			{
				s = a[i].shortText;
				break;
			}

		return s;
	}



	/*
	 * Marker-Text => "@Id"
	 *
	 */
	private static String restoreMarkers(String source, final Setting[] params)
	{
		// Unlike replaceMarkers, a null text returns at once and settings are walked first to
		// last; the search resumes after the inserted marker. Example: with setting 7 whose text
		// is "Title", "Re: Title" becomes "Re: @7".
		if (source == null)
			return "";

		final int n = params == null ? 0 : params.length;

		if (source != null && n > 0)
			for (int i = 0; i < n; i++)
			{
				final Setting setting = params[i];
				final String text = setting.shortText;

				int j = source.indexOf(text);

				while (j != -1)
				{
					//Marker wieder einsetzen ...
					final String mark = "@" + setting.id;

					source = source.substring(0, j) + mark + source.substring(j + text.length());
					j = source.indexOf(text, j + mark.length());
				}
			}

		return source;
	}



	/*
	 * "@Id" => Feldwert des Owners
	 *
	 */
	private String replaceWithFieldValues(String source, final Setting[] params, final DataSource ds) throws ServiceException
	{
		// Same scan as replaceMarkers, but each "@id" is replaced by the owner's value from
		// fieldValue, with null turned into an empty string; the search resumes after the inserted
		// value.
		if (source == null)
			source = "";

		if (source != null && params != null)
			for (int i = params.length - 1; i >= 0; i--)
			{
				final Setting setting = params[i];
				final String marker = "@" + setting.id;

				int j = source.indexOf(marker);

				while (j != -1)
				{
					final String p = StringUtils.toStringOrEmpty((Object)fieldValue(ds, setting.id));
					source = source.substring(0, j) + p + source.substring(j + marker.length());
					j = source.indexOf(marker, j + p.length());
				}
			}

		return source;
	}



	/*
	 * Empfaenger zu einem Marker ermitteln ...
	 *
	 */
	private Participant[] loadParameters(final DataSource ds, final int varId) throws ServiceException
	{
		// Resolves a marker id to recipients taken from the owner or the DataSource; each branch
		// checks the owner's type first, and ids without a branch or an owner of another type give
		// null.
		Participant[] a = null;

		if (varId == 9 || varId == 49)
		{
			// Only a Document2 owner with monitoringObject 1 yields process participants, one
			// recipient per range; for id 49 a range with a positive key is replaced by the range
			// that key names.
			if (this.monitoringObject == 1 && owner instanceof Document2)
			{
				final Document2 proc = (Document2)owner;
				final Process process = ds.getTitle(proc.documentId);

				final int n = process.participantCount();
				a = n > 0 ? new Participant[n] : null;

				final ArrayList att = new ArrayList();

				for (int i = 0; i < n; i++)
				{
					final DiagramItem setting = process.participants[i];
					final int id = setting.id;
					DocumentBlock dr = ds.getRange(id);

					String label;

					if (varId == 49 && dr.key > 0)
						dr = ds.getRange(dr.key);

					// Without a plain short text the label comes from translating the binary data
					// with the DataSource label; it stays null when neither exists.
					if ((label = dr.shortText) == null && dr.shortTextBinaryData != null)
						label = dr.shortTextBinaryData.translate(ds.getLabel());

					a[i] = new Participant(label, dr.title, id, null, -1, -1, false);

					for (int j = 0; j < dr.getLineCount(); j++)
					{
						final ParticipantUser file = dr.getLine(j);
						att.add(new Participant(file.name, file.path, 0, file.name, -1, -1, true));
					}
				}

				final int m = att.size();

				// Line entries of all ranges are collected first and appended after every
				// participant. Example: two participants with one and two lines give five entries,
				// the two participants first.
				if (m > 0)      //Anfuegen der Bereichs-Attachments ...
				{
					final Participant[] tanas = new Participant[a.length + m];
					System.arraycopy(a, 0, tanas, 0, a.length);
					a = tanas;

					final int k = a.length - m;

					for (int i = 0; i < m; i++)
						a[k + i] = (Participant)att.get(i);
				}
			}
		}
		else if (varId == 10)
		{
			// Single recipient for the DataSource description used as user key; null when no
			// identifier exists for it.
			final String user = ds.getDescription();
			final TableDefinition td = ds.getIdentifier(user);

			if (td != null)
			{
				a = new Participant[] { new Participant(user, StringUtils.toStringOrEmpty((Object)td.header), 0, user, -1, -1, false) };
			}
		}
		else if (varId == 13)   //owner datatype = doc ...
		{
			// Recipients come from the document's responsible fields through the static
			// loadParameters.
			DocumentRecord doc = this.owner instanceof DocumentRecord ? (DocumentRecord)this.owner : null;

			if (doc != null)
				a = loadParameters(ds, doc.responsibleUser, doc.responsibleParticipantId, doc.responsible, doc.responsibleDeleted);
		}
		else if (varId == 15)
		{
			final Report settings = ds.getReport();
			// Always exactly one recipient, whose address is the report's sender setting.
			a = new Participant[] { new Participant("Acme Workflow Suite", StringUtils.toStringOrEmpty((Object)settings.sender), 0, null, -1, -1, false) };
		}
		else if (varId == 25)
		{
			final AuditData node = this.owner instanceof AuditData ? (AuditData)this.owner : null;

			if (node != null)
			{
				final int n = node.getExitCount();
				a = n > 0 ? new Participant[n] : null;

				for (int i = 0; i < n; i++)
				{
					ContactEntry ce;
					String email = "";

					final NamedItem setting = node.exitPorts[i];

					// The address stays empty unless a contact exists for the port code and its
					// note is set, in which case the contact's prefix is used.
					if ((ce = ds.getName(setting.code)) != null && ce.note != null)
						email = StringUtils.toStringOrEmpty((Object)ce.prefix);

					a[i] = new Participant(setting.label, email, 0, null, -1, -1, false);
				}
			}
		}
		else if (varId == 40)
		{
			final Record record = this.owner instanceof Record ? (Record)this.owner : null;

			if (record != null)
			{
				a = loadParameters(ds, record.tag, record.priority, record.title, record.active);
				Participant p = null;

				// When the first loaded recipient has a blank address, the record's comment fills
				// it in on that recipient object.
				if (StringUtils.isBlank((p = a[0]).email))
					p.setEmail(record.comment);
			}
		}
		else if ((varId == 50 || varId == 51) && monitoringObject == 1 && this.owner instanceof Document2)
		{
			final Document2 proc = (Document2)this.owner;

			if (proc != null)
			{
				if (varId == 50)
					a = loadParameters(ds, proc.processOwnerUser, proc.processOwnerParticipantId, proc.processOwner, proc.processOwnerDeleted);
				else
					a = loadParameters(ds, proc.processCustomerUser, proc.processCustomerParticipantId, proc.processCustomer, proc.processCustomerDeleted);
			}
		}
		else if (varId == 52 || varId == 54)
		{
			final DocumentRecord doc = this.owner instanceof DocumentRecord ? (DocumentRecord)this.owner : null;

			if (doc != null)
			{
				// The result holds the same objects as doc.sections, not new participants, so
				// later changes such as setName act on those sections.
				final int n = doc.getSectionCount();
				a = n > 0 ? new Participant[n] : null;

				for (int i = 0; i < n; i++)
					a[i] = doc.sections[i];
			}
		}
		else if (varId == 53)   //Dann ggf. Freigabe-User ...
		{
			final DocumentRecord doc = this.owner instanceof DocumentRecord ? (DocumentRecord)this.owner : null;

			if (doc != null && doc.releaseUser != null)
				try
				{
					// A failure to load the release user is logged and leaves the result null
					// instead of ending the expansion.
					a = loadParameters(ds, doc.releaseUser, -1, null, false);
				}
				catch (final ServiceException ex)
				{
					Logger2.getInstance().logThrowable(ex, 3);
				}
		}
		else if (varId == 55)
		{
			final TableRow row = this.owner instanceof TableRow ? (TableRow)this.owner : null;

			if (row != null)
				a = loadParameters(ds, row.format, row.rank, row.filter, row.hidden);
		}
		else if (varId == 61)
		{
			final TableRow row = this.owner instanceof TableRow ? (TableRow)this.owner : null;

			if (row != null)
			{
				final ColumnSpec primary = row.getFirstPrimaryItem();
				a = loadParameters(ds, primary.label, primary.rank, primary.label, false);
			}
		}
		else if (varId == 63)
		{
			boolean advanced = true;
			final int type;

			// monitoringObject picks the record type to search; for 2, 3 and 6 a second search
			// with 65 is added, otherwise only the one with 38 runs.
			switch (monitoringObject)
			{
				case 2:
					type = 6;
					break;
				case 3:
					type = 30;
					break;
				case 6:
					type = 10;
					break;
				default:
					advanced = false;
					type = 65;
					break;
			}

			final ChildList kids1 = owner == null ? null : ds.getRecordRange(type, owner.getKind(), 38);
			final int n1 = kids1 == null ? 0 : kids1.childCount();

			final ChildList kids2 = !advanced || owner == null ? null : ds.getRecordRange(type, owner.getKind(), 65);
			final int n2 = kids2 == null ? 0 : kids2.childCount();

			final int m = n1 + n2;

			final int[][] ids = new int[m][2];
			int k = 0;

			// Children of both searches are merged; entries with position 4 and (id, refId) pairs
			// already in ids are skipped, so k counts distinct pairs and only the first k rows of
			// ids are used.
			for (int i = 0; i < m; i++)
			{
				final TreeNodeDescriptor kid = (TreeNodeDescriptor)(i < n1 ? kids1.children[i] : kids2.children[i - n1]);

				if (kid.position != 4)
				{
					final int id = kid.id;
					final int refId = kid.refId;

					boolean same = false;

					for (int j = 0; j < k && !(same = id == ids[j][0] && refId == ids[j][1]); j++)
					{;}

					if (!same)
					{
						ids[k][0] = id;
						ids[k++][1] = refId;
					}
				}
			}

			if (k > 0)
			{
				// The first distinct cell seeds the result and each further one is merged through
				// appendParameters, which drops recipients already present.
				final Document2 proc = (Document2) ds.getCell(ids[0][0], ids[0][1]);
				a = loadParameters(ds, proc.responsibleUser, proc.responsibleParticipantId, proc.responsible, proc.responsibleDeleted);

				for (int i = 1; i < k; i++)
					a = appendParameters(ds, a, (Document2)ds.getCell(ids[i][0], ids[i][1]));
			}
		}
		else if (varId == 64)
		{
			final Record record = this.owner instanceof Record ? (Record)this.owner : null;

			if (record != null)
				a = loadParameters(ds, record.color, 0, record.color, false);
		}

		return a;
	}



	/*
	 * Weitere Empfaenger ohne Doppelte anfuegen ...
	 *
	 */
	private Participant[] appendParameters(final DataSource ds, final Participant[] originals, final Document2 target) throws ServiceException
	{
		// With no originals the target's list is returned unchanged. Otherwise target entries
		// equal to an original are dropped by compacting the target's array in place, and a fresh
		// array holds originals followed by the k survivors; when none survive, originals is
		// returned as is.
		Participant[] a = originals;

		final int n = originals == null ? 0 : originals.length;
		final Participant[] tanas = target == null ? null : loadParameters(ds, target.responsibleUser, target.responsibleParticipantId, target.responsible, target.responsibleDeleted);
		final int m = tanas == null ? 0 : tanas.length;

		if (n == 0)
			a = tanas;
		else if (m > 0)
		{
			int k = 0;

			for (int i = 0; i < m; i++)
			{
				Participant p = tanas[i];
				boolean same = false;

				for (int j = 0; j < n && !(same = p.equals(originals[j])); j++)
				{;}

				if (!same)
					tanas[k++] = p;
			}

			if (k > 0)
			{
				a = new Participant[n + k];
				System.arraycopy(originals, 0, a, 0, n);
				System.arraycopy(tanas, 0, a, n, k);
			}
		}

		return a;
	}



	/*
	 * Empfaenger aus User-Schluessel, Bereich oder Name ...
	 *
	 */
	private static Participant[] loadParameters(final DataSource ds, final String tableKey, final int rangeId, final String name, final boolean deleted) throws ServiceException
	{
		Participant[] a;

		// A non-empty user key wins over a positive range id, which wins over the plain name, so
		// every path returns at least one recipient. For a deleted user no identifier is looked up
		// and the address stays empty.
		if (tableKey != null && tableKey.length() > 0)
		{
			final TableDefinition user = deleted ? null : ds.getIdentifier(tableKey);

			a = new Participant[] { new Participant(tableKey, user == null ? "" : StringUtils.toStringOrEmpty((Object)user.header), 0, tableKey, -1, -1, false) };
		}
		else if (rangeId > 0)
		{
			final DocumentBlock dr = ds.getRange(rangeId);
			final int n = dr.getLineCount();
			// Example: a range with two lines gives three entries, the range itself with its title
			// first, then one per line.
			a = new Participant[n + 1];

			String label;

			if ((label = dr.shortText) == null && dr.shortTextBinaryData != null)
				label = dr.shortTextBinaryData.translate(ds.getLabel());

			a[0] = new Participant(label, dr.title, rangeId, null, -1, -1, false);

			for (int j = 0; j < n; j++)
			{
				final ParticipantUser file = dr.getLine(j);
				a[j + 1] = new Participant(file.name, file.path, 0, file.name, -1, -1, true);
			}
		}
		else
		{
			a = new Participant[] { new Participant(name, "", 0, null, -1, -1, false) };
		}

		return a;
	}



	/*
	 * Loesen der Variablen-Werte
	 *
	 */
	private String fieldValue(final DataSource ds, final int varId) throws ServiceException
	{
		// Each owner view is non-null only when monitoringObject and the owner's type agree: 5 for
		// AuditData, 1 or 2 for DocumentRecord, 4 for Record, 3 for KeyFigureData and 6 for
		// TableRow. Cases whose view is null yield null.
		final AuditData node = monitoringObject == 5 && owner instanceof AuditData ? (AuditData)owner : null;

		final DocumentRecord doc = monitoringObject != 1 && monitoringObject != 2 || !(owner instanceof DocumentRecord) ? null : (DocumentRecord)owner;
		final Record record = monitoringObject == 4 && owner instanceof Record ? (Record)owner : null;
		final KeyFigureData item = monitoringObject == 3 && owner instanceof KeyFigureData ? (KeyFigureData)owner : null;
		final TableRow row = monitoringObject == 6 && owner instanceof TableRow ? (TableRow)owner : null;

		String s = null;

		switch (varId)
		{
			case 1:
				s = doc == null ? null : doc.title;
				break;
			case 2:
				s = doc == null ? null : doc.topic;
				break;
			case 3:
				s = doc == null ? null : doc.extraData;
				break;
			case 4:     //number,
				s = doc == null ? null : doc.number;
				break;
			case 5:     //version,
				s = doc == null ? null : String.valueOf(doc.docVersion);
				break;
			case 6:     //status,
				s = doc == null ? null : ds.getText(doc.status);
				break;
			case 7:
				// A zero date yields the DataSource caption instead of a formatted date.
				s = doc == null ? null : (doc.validUntil == 0 ? ds.getCaption() : StringUtils.formatGermanDate(doc.validUntil));
				break;
			case 8:
				s = doc == null ? null : doc.scopeText;
				break;
			case 14:
				s = doc == null ? null : (doc.archivedUntil == 0 ? ds.getCaption() : StringUtils.formatGermanDate(doc.archivedUntil));
				break;
			case 16:
				s = node == null ? null : node.description;
				break;
			case 17:
				s = node == null ? null : node.code;
				break;

			case 18:
				s = node == null ? null : node.hint;
				break;

			case 19:
				s = node == null ? null : node.text;
				break;

			case 20:
				s = node == null ? null : formatDate(node.modifiedAt);
				break;

			case 21:
				s = node == null ? null : formatDate(node.createdAt);
				break;

			case 22:
				s = node == null ? null : formatDate(node.expiresAt);
				break;

			case 23:
				s = node == null ? null : formatDate(node.updatedAt);
				break;

			case 24:
				s = node == null ? null : formatDate(node.weight);
				break;

			case 26:
				if (node != null)
				{
					final int n = node.getInputCount();

					if (n > 0)
					{
						// Input port labels are joined with a bare comma, e.g. "A,B"; no inputs
						// leave s null.
						final StringBuffer buf = new StringBuffer(256);

						for (int i = 0; i < n; i++)
						{
							if (i > 0)
								buf.append(',');

							buf.append(node.inputPorts[i].label);
						}

						s = buf.toString();
					}
				}
				break;

			case 27:
				// The plain text is preferred; the formatter is translated only when no plain text
				// is set.
				s = item == null ? null : (item.display != null ? item.display : (item.displayFormatter != null ? item.displayFormatter.translate(ds.getLabel()) : null));
				break;

			case 28:
				s = item == null ? null : String.valueOf(item.typeId);
				break;
			case 29:
				s = item == null ? null : (item.summary != null ? item.summary : (item.summaryFormatter != null ? item.summaryFormatter.translate(ds.getLabel()) : null));
				break;
			case 30:
				s = item == null ? null : (item.detail != null ? item.detail : (item.detailFormatter != null ? item.detailFormatter.translate(ds.getLabel()) : null));
				break;

			case 31:
				s = doc == null ? null : doc.changes;
				break;
			case 32:
				s = doc == null ? null : doc.keywords;
				break;

			case 33:    //Mode
				s = record == null ? null : String.valueOf(record.mode);
				break;
			case 34:    //Note
				s = record == null ? null : record.note;
				break;
			case 35:    //Source
				s = record == null ? null : record.source;
				break;
			case 36:
				s = record == null ? null : formatDate(record.stamp);
				break;
			case 37:
				s = record == null ? null : record.tooltip;
				break;

			case 38:
				s = record == null ? null : record.path;
				break;

			case 39:
				s = record == null ? null : record.displayText;
				break;

			case 41:    //Max
				s = record == null ? null : StringUtils.formatNumber(record.maxValue);
				break;
			case 42:    //Min
				s = record == null ? null : StringUtils.formatNumber(record.minValue);
				break;
			case 43:    //Slot
				s = record == null ? null : String.valueOf(record.slot);
				break;
			case 44:
				s = record == null ? null : record.label;
				break;
			case 45:
				s = record == null ? null : record.style;
				break;
			case 46:
				s = record == null ? null : formatDate(record.size);
				break;
			case 47:
				s = record == null ? null : record.hint;
				break;
			case 48:
				s = node == null ? null : node.reference;
				break;

			case 56:
				s = row == null ? null : row.shortText;
				break;
			case 57:
				s = row == null ? null : row.longText;
				break;
			case 58:
				s = row == null ? null : StringUtils.formatNumber(row.weight) + ' ' + row.note;
				break;
			case 59:
				s = row == null ? null : formatDate(row.getFirstPrimaryItem().size);
				break;
			case 60:
				if (row != null)
				{
					// Adds row.weight, cast to int, in units chosen by priority to the first
					// primary item's date in a GMT calendar: 2, 3 and 4 choose weeks, months and
					// years, anything else days. Example: priority 3 and weight 2 add two months.
					final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
					cal.setTime(new Date(row.getFirstPrimaryItem().size));
					int i;

					switch (row.priority)
					{
						case 2:
							i = Calendar.WEEK_OF_YEAR;
							break;
						case 3:
							i = Calendar.MONTH;
							break;
						case 4:
							i = Calendar.YEAR;
							break;
						default:
							i = Calendar.DAY_OF_YEAR;
							break;
					}

					cal.add(i, (int)row.weight);
					s = formatDate(cal.getTime().getTime());
				}
				break;
			case 62:
				s = row == null ? null : row.getFirstPrimaryItem().name;
				break;

			case 65:
				if (record != null)
				{
					// Categories other than 0 to 3 and 5 leave s null.
					switch (record.category)
					{
						case 5:
							s = "Dokument";
							break;
						case 3:
							s = "Prozess";
							break;
						case 2:
						case 1:
							s = "Qualifikation";
							break;
						case 0:
							s = "Ma\u00dfnahme";
							break;
					}
				}
				break;
			case 66:
				s = record == null ? null : record.fontName;
				break;
			case 67:
				s = record == null ? null : record.iconName;
				break;
			case 11:
				if (node != null || doc instanceof DocumentLink)
				{
					// For an audit owner the group comes from its level, otherwise from the link's
					// code; the text falls back to the translated binary data.
					final ColorItem ci = (ColorItem)ds.getGroup(node == null ? ((DocumentLink)doc).imsCode : node.level);

					if ((s = ci.shortText) == null && ci.shortTextBinaryData != null)
						s = ci.shortTextBinaryData.translate(ds.getLabel());
				}
				break;
			case 12:
				if (doc instanceof DocumentLink)
				{
					final AuditTypeRecord atr = (AuditTypeRecord)ds.getFormat(((DocumentLink)doc).typeCode);

					if ((s = atr.shortText) == null && atr.shortTextBinaryData != null)
						s = atr.shortTextBinaryData.translate(ds.getLabel());
				}
				break;
			default:
				// Any other id is treated as a recipient marker: the loaded recipients are joined
				// with ", " through their toString, and no recipients leave null.
				final Participant[] temp = loadParameters(ds, varId);

				final int n = temp == null ? 0 : temp.length;

				if (n > 0)
				{
					final StringBuffer buf = new StringBuffer();
					buf.append(temp[0]);

					for (int i = 1; i < n; i++)
					{
						buf.append(", ");
						buf.append(temp[i]);
					}

					s = buf.toString();
				}
				break;
		}

		return s;
	}



	//Alle verfuegbaren Marker fuer das Modul holen ...
	private Setting[] getMarkers(final DataSource ds, final ChildList children) throws ServiceException
	{
		ChildList kids = children;

		// Non-empty children are used as given; otherwise monitoringObject -1 loads all records
		// and any other value the records for that module. The result is never null, only an empty
		// array when nothing was found.
		if (children == null || children.childCount() == 0)
			if (monitoringObject == -1)
				kids = ds.getRecords();
			else
				kids = ds.getRecordsFor(monitoringObject);

		final int n = kids == null ? 0 : kids.childCount();

		final Setting[] params = new Setting[n];

		if (n > 0)
			System.arraycopy(kids.getChildren(), 0, params, 0, n);

		return params;
	}



	private static String formatDate(final long date)
	{
		// Zero means no date and prints as "---".
		return date == 0 ? "---" : StringUtils.formatGermanDate(date);
	}



	public final String toString()
	{
		// Shows the action type name, or an empty string when none is set.
		return StringUtils.toStringOrEmpty((Object)actionTypeName);
	}
}
