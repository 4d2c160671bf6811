/*
 * Builds one object for each element of a parsed process document and links it into its parent
 * object. The constructor registers this instance with XmlDialogs under every element name that
 * create handles. create removes the top of the path stack and treats it as the parent, builds the
 * element's object from its attributes, and attaches it according to the parent's runtime type. It
 * returns the new object, or null for elements that only fill a parent. Several branches grow an
 * array field on the parent by copying it into an array one slot longer.
 */
package unnamed;

import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

/***
 * Creates the objects for the elements read from a process document.
 *
 */
public final class ObjectCreatorFactory implements ObjectFactory {

	/***
	 * Creates a new instance and registers it for all elements it handles.
	 */
	public ObjectCreatorFactory() {
		// Each new instance registers itself again under every name below; each of these names has
		// a branch in create, whose final else throws for any other name.
		super();
		// register this creator for its elements.
		XmlDialogs.registerCreator(
				"Activity", this);
		XmlDialogs.registerCreator(
				"ActivityParticipant", this);
		XmlDialogs.registerCreator(
				"ActivityRisc", this);
		XmlDialogs.registerCreator(
				"ActivitySequence", this);
		XmlDialogs.registerCreator(
				"Document", this);
		XmlDialogs.registerCreator(
				"ProcessResource",
				this);
		XmlDialogs.registerCreator(
				"ActivityDocument",
				this);
		XmlDialogs.registerCreator(
				"KeyFigureReference", this);
		XmlDialogs.registerCreator(
				"LanguageTexts", this);
		XmlDialogs.registerCreator(
				"AuditStatusText",
				this);
		XmlDialogs.registerCreator(
				"DocumentStatusText",
				this);
		XmlDialogs.registerCreator(
				"ExportLayoutText",
				this);
		XmlDialogs.registerCreator(
				"LanguageText",
				this);
		XmlDialogs.registerCreator(
				"ReportText",
				this);
		XmlDialogs.registerCreator(
				"ReportFieldText",
				this);
		XmlDialogs.registerCreator(
				"TargetDateTypeText",
				this);
		XmlDialogs.registerCreator(
				"Text", this);
		XmlDialogs.registerCreator(
				"UserActionText",
				this);
		XmlDialogs.registerCreator(
				"MailModel", this);
		XmlDialogs.registerCreator(
				"MailPerson", this);
		XmlDialogs.registerCreator(
				"PartOfProcess",
				this);
		XmlDialogs.registerCreator(
				"Process", this);
		XmlDialogs.registerCreator(
				"ProcessMap", this);
		XmlDialogs.registerCreator(
				"ProcessMapSequence",
				this);
		XmlDialogs.registerCreator(
				"ProcessParticipant",
				this);
		XmlDialogs.registerCreator(
				"ReleaseUser", this);
		XmlDialogs.registerCreator(
				"ProcessResourceReference",
				this);
		XmlDialogs.registerCreator(
				"ActivityResource",
				this);
		XmlDialogs.registerCreator(
				"TranslationText",
				this);
		XmlDialogs.registerCreator(
				"AuditStatus", this);
		XmlDialogs.registerCreator(
				"IMS", this);
		XmlDialogs.registerCreator(
				"ParticipantFunction",
				this);
		XmlDialogs.registerCreator(
				"Period", this);
		XmlDialogs.registerCreator(
				"Variable", this);
		// "root" and "exportroot" both yield an empty Vector, which later Document, Process,
		// ProcessMap and similar elements append themselves to when it is their popped parent.
		XmlDialogs.registerCreator(
				"root", this);
		XmlDialogs.registerCreator(
				"connection", this);
		XmlDialogs.registerCreator(
				"hashmaporder", this);
		XmlDialogs.registerCreator(
				"exportroot",
				this);
		XmlDialogs.registerCreator(
				"tablesettings", this);
		
	}

	/***
	 * create the element
	 */
	@Override
	public Object create(Stack path, String element, Properties attributes)
			throws InstantiationException {
		// first test inputs and pre conditions
		if (attributes == null) {
			// The check comes before the stack is touched, so this failure leaves the path stack
			// unchanged; afterwards the top entry is popped as the parent, or null when the stack
			// is empty.
			throw new InstantiationException(
					"All elements need some attributes !");
		}
		// pick the last one
		Object object = (path.empty() ? null : path.pop());
		// return result.
		Object value = null;
		// try to create proper elements
		if ("Activity".equals(element)) {
			// add a new activity to a process
			value = new Activity(attributes);
			// An Activity is attached only under a Process; with any other parent it is still
			// returned, just not linked.
			if (object instanceof Process) {
				((Process) object).addChild((Activity) value);
			}
		} else if ("ActivityParticipant".equals(element)) {
			{
				// The parent Activity is already popped; the loop keeps popping until it finds a
				// Process, so every entry between the Activity and that Process is consumed from
				// the stack.
				Object process = null;
				// search process
				while (!path.empty() && !(process instanceof Process)) {
					process = path.pop();
				}
				if (process != null && object instanceof Activity) {
					// get process
					String id = attributes
							.getProperty("participantid");
					// The participant id is read with StringUtils.toInt and looked up in the
					// process, so participants must be created before the activities that refer to
					// them.
					DiagramItem participant = ((Process) process)
							.findParticipant(StringUtils.toInt(id));
					if (participant == null) {
						// An unknown id fails the whole element instead of producing a participant
						// link with no target.
						throw new InstantiationException(
								"Could not found a participant with ID : " + id);
					}
					value = new ActivityParticipant(attributes, participant);
					((Activity) object)
							.addParticipant((ActivityParticipant) value);
					// This branch returns directly, so the shared return at the end is never
					// reached; without a process or an Activity parent it returns null and
					// attaches nothing.
					return value;
				}
				return null;
			}
		} else if ("ActivityRisc".equals(element)) {
			// risc
			value = new RiscActivity(attributes);
			// A Vector parent, such as a root list, collects the object as a loose entry instead.
			if (object instanceof Activity) {
				((Activity) object).addEvent((RiscActivity) value);
			} else if (object instanceof Vector) {
				((Vector) object).addElement(value);
			}
		} else if ("ActivityDocument".equals(element)) {
			// process step document
			value = new ActivityDocument(attributes);
			// Under an Activity the document becomes a transition; under a Document2 it is
			// appended to that document's process steps.
			if (object instanceof Activity) {
				((Activity) object).addTransition((ActivityDocument) value);
			} else if (object instanceof Document2) {
				Document2 doc = (Document2) object;
				ActivityDocument[] steps = null;
				// add an activity document to a document
				int count = doc.countProcessSteps();
				// countProcessSteps is used as the number of filled slots; with count 2 a length-3
				// array is built, slots 0 and 1 are copied and the new step goes into slot 2.
				if (count == 0) {
					doc.processSteps = new ActivityDocument[] { (ActivityDocument) value, };
				} else {
					steps = new ActivityDocument[count + 1];
					System.arraycopy(doc.processSteps, 0, steps, 0, count);
					steps[count] = (ActivityDocument) value;
					doc.processSteps = steps;
				}
			} else if (object instanceof Vector) {
				((Vector) object).addElement(value);
			}
		} else if ("ActivityResource".equals(element)) {
			// activity resource
			value = new Attribute(attributes);
			if (object instanceof Activity) {
				((Activity) object).addParameter((Attribute) value);
			} else if (object instanceof Vector) {
				((Vector) object).addElement(value);
			}
		} else if ("ActivitySequence".equals(element)) {
			// activity sequence
			if (object instanceof BaseRecord) {
				// add a transition
				value = new Transition(attributes, (BaseRecord) object);
				((BaseRecord) object).addTransition((Transition) value);
			} else {
				value = null;
			}
		} else if ("Document".equals(element)) {
			// document
			if (StringUtils.toInt(attributes
					.getProperty(("ims"))) > 0) {
				value = new DocumentLink(attributes);
			} else {
				value = new Document2(attributes);
			}
			// add a document to a vector
			if (object instanceof Vector) {
				((Vector) object).addElement(value);
			}
		} else if ("KeyFigureReference".equals(element)) {
			// key figure reference
			value = new KeyFigureReference(attributes);
			// Under an Activity the reference is added as a note; under a Document2 it is appended
			// to the processParticipants array by the same grow-and-copy step as the process
			// steps.
			if (object instanceof Activity) {
				((Activity) object).addNote((KeyFigureReference) value);
			} else if (object instanceof Document2) {
				// add a key figure reference to a document.
				Document2 doc = (Document2) object;
				KeyFigureReference note = (KeyFigureReference) value;
				KeyFigureReference[] participants = null;
				int count = doc.countProcessParticipants();
				if (count == 0) {
					doc.processParticipants = new KeyFigureReference[] { note, };
				} else {
					participants = new KeyFigureReference[count + 1];
					System.arraycopy(doc.processParticipants, 0, participants,
							0, count);
					participants[count] = note;
					doc.processParticipants = participants;
				}
			} else if (object instanceof Vector) {
				// add a key figure reference to a vector
				((Vector) object).addElement(value);
			}
		} else if ("LanguageTexts".equals(element)) {
			// language
			value = new LanguageSettings2(attributes);
		} else if ("Text".equals(element)
				|| "ExportLayoutText".equals(element)
				|| "LanguageText".equals(element)
				|| "ReportText".equals(element)
				|| "ReportFieldText".equals(element)
				|| "UserActionText".equals(element)
				|| "DocumentStatusText".equals(element)
				|| "TargetDateTypeText".equals(element)) {
			// texts kept in the text groups of the language settings.
			value = null;
			// Text elements create no object and return null; they only store a key/value pair in
			// the language settings' text group named after the element itself.
			if (object instanceof LanguageSettings2) {
				LanguageSettings2 language = (LanguageSettings2) object;
				Properties entry = attributes;
				// add text
				String type = element;
				Properties group = language.getTexts(type);
				String key;
				// Entries are skipped when the group for that element name is missing or the entry
				// has no "key"; a missing "value" is stored as whatever
				// StringUtils.toStringOrEmpty returns for null.
				if (group != null && entry != null && (key = entry.getProperty("key")) != null) {
					group.setProperty(key,StringUtils.toStringOrEmpty(entry.getProperty("value")));
				}
			}
		} else if ("AuditStatusText".equals(element)) {
			// audit status text
			value = new ColoredItem(
					StringUtils.toInt(attributes
							.getProperty("key")),
					"",
					StringUtils.toStringOrEmpty(attributes
							.getProperty(("value"))),
					null, false, false, 0);
			if (object instanceof LanguageSettings2) {
				((LanguageSettings2) object).addTaskEntry((ColoredItem) value);
			}
		} else if ("AuditStatus".equals(element)) {
			// audit status
			value = new ColoredItem(attributes);
			if (object instanceof LanguageSettings2) {
				((LanguageSettings2) object).addTaskEntry((ColoredItem) value);
			}
		} else if ("MailModel".equals(element)) {
			// mail model
			value = new ScheduledMail(attributes);

		} else if ("MailPerson".equals(element)) {
			// mail person
			value = new Participant(attributes);
			// A person under a DocumentRecord is appended to its sections array, counted with
			// getSectionCount; under a ScheduledMail it is added as a parameter instead.
			if (object instanceof DocumentRecord) {
				// add a person to the record
				DocumentRecord schedule = (DocumentRecord) object;
				Participant person = (Participant) value;
				Participant[] persons = null;
				int count = schedule.getSectionCount();
				if (count == 0) {
					schedule.sections = new Participant[] { person, };
				} else {
					persons = new Participant[count + 1];
					System.arraycopy(schedule.sections, 0, persons, 0, count);
					persons[count] = person;
					schedule.sections = persons;
				}
			} else if (object instanceof ScheduledMail) {
				((ScheduledMail) object).addParameter((Participant) value);
			}
		} else if ("PartOfProcess".equals(element)) {
			// sub process and actions.
			if (object instanceof BaseRecord) {
				// add a sub process
				value = new FlowLink(attributes, (BaseRecord) object);
				((BaseRecord) object).addFlowLink((FlowLink) value);
			} else {
				value = null;
			}
		} else if ("Process".equals(element)) {
			// process
			value = new Process(attributes);
			if (object instanceof Vector) {
				((Vector) object).addElement(value);
			}
		} else if ("ProcessMap".equals(element)) {
			// process map
			value = new GridSection(attributes);
			if (object instanceof Vector) {
				((Vector) object).addElement(value);
			}
		} else if ("ProcessMapSequence".equals(element)) {
			// process map sequence
			if (object instanceof GridSection) {
				// add a transition
				value = new Transition(attributes, new ItemCollection(
						(GridSection) object));
				((GridSection) object).addItem((Transition) value);
			} else {
				value = null;
			}
		} else if ("ProcessParticipant".equals(element)) {
			// add a process participant to a process
			value = new DiagramItem(attributes);
			if (object instanceof Process) {
				((Process) object).addParticipant((DiagramItem) value);
			}
		} else if ("ReleaseUser".equals(element)) {
			// release user
			value = new ReleaseEntry(attributes);
			if (object instanceof Document2) {
				// add release user to a document
				Document2 doc = (Document2) object;
				ReleaseEntry user = (ReleaseEntry) value;
				ReleaseEntry[] users = null;
				// getLevel supplies the number of filled slots in releaseUsers, so it must match
				// that array's length for the copy to stay in bounds.
				int count = doc.getLevel();
				if (count == 0) {
					doc.releaseUsers = new ReleaseEntry[] { user, };
				} else {
					users = new ReleaseEntry[count + 1];
					System.arraycopy(doc.releaseUsers, 0, users, 0, count);
					users[count] = user;
					doc.releaseUsers = users;
				}
			}
		} else if ("ProcessResource".equals(element)) {
			// process resource in the documents
			value = new Attribute(attributes);
			// document resources
			if (object instanceof Document2) {
				// add a resource to a document
				Document2 doc = (Document2) object;
				Attribute wp = (Attribute) value;
				Attribute[] resources = null;
				// Resources are kept only under a Document2 parent; with any other parent the
				// Attribute is returned unattached.
				int count = doc.countProcessResources();
				if (count == 0) {
					doc.processResources = new Attribute[] { wp, };
				} else {
					resources = new Attribute[count + 1];
					System.arraycopy(doc.processResources, 0, resources, 0, count);
					resources[count] = wp;
					doc.processResources = resources;
				}
			}
		} else if ("ProcessResourceReference".equals(element)) {
			// reference to a process resource.
			value = new ProcessParam(attributes);
			// reference to a process resource
			if (object instanceof Attribute) {
				// add a reference to a resource
				Attribute attribute = (Attribute) object;
				ProcessParam relation = (ProcessParam) value;
				ProcessParam[] relations = null;
				// add a relation
				int count = attribute.getReferenceCount();
				if (count == 0) {
					attribute.references = new ProcessParam[] {
							relation,
					};
				} else {
					relations = new ProcessParam[count + 1];
					System.arraycopy(attribute.references, 0, relations, 0,
							count);
					relations[count] = relation;
					attribute.references = relations;
				}
				attribute.changed = true;
			}
		} else if ("TranslationText".equals(element)) {
			// translation text
			value = new TranslationEntry(attributes);
			if (object instanceof TranslationSet) {
				// add a translation to a translation set
				TranslationSet set = (TranslationSet) object;
				TranslationEntry value2 = (TranslationEntry) value;
				TranslationEntry[] entries = null;
				// getSize is taken as the count of filled entries; the new translation lands in
				// the last slot of the copied array.
				int count = set.getSize();
				if (count == 0) {
					set.entries = new TranslationEntry[] { value2, };
				} else {
					entries = new TranslationEntry[count + 1];
					System.arraycopy(set.entries, 0, entries, 0, count);
					entries[count] = (TranslationEntry) value;
					set.entries = entries;
				}
			}
		} else if ("IMS".equals(element)) {
			// ims
			value = new ColorItem(attributes);
			// IMS entries go to the report elements of the language settings, while participant
			// functions, periods and variables below use their own add methods on the same parent.
			if (object instanceof LanguageSettings2) {
				((LanguageSettings2) object).addReportElement(
						(ColorItem) value);
			} else if (object instanceof Vector) {
				((Vector) object).addElement(value);
			}
		} else if ("ParticipantFunction".equals(element)) {
			// participant function
			value = new PropertyRecord(attributes);
			if (object instanceof LanguageSettings2) {
				((LanguageSettings2) object)
						.addProcessMapEntry((PropertyRecord) value);
			} else if (object instanceof Vector) {
				((Vector) object).addElement(value);
			}
		} else if ("Period".equals(element)) {
			// period
			value = new FlaggedItem(attributes);
			if (object instanceof LanguageSettings2) {
				((LanguageSettings2) object).addSkillEntry((FlaggedItem) value);
			} else if (object instanceof Vector) {
				((Vector) object).addElement(value);
			}
		} else if ("Variable".equals(element)) {
			// variable
			value = new Setting(attributes);
			if (object instanceof LanguageSettings2) {
				((LanguageSettings2) object).addManualEntry((Setting) value);
			} else if (object instanceof Vector) {
				((Vector) object).addElement(value);
			}
		} else if ("root".equals(element)
				|| "exportroot".equals(element)) {
			// the root elements.
			value = new Vector();
		} else if ("hashmaporder".equals(element)
				|| "connection".equals(element)) {
			// connection entries
			value = new Vector();
			((Vector) value).addElement(new ConnectionProfile(attributes));
			if (object instanceof Vector) {
				((Vector) object).addElement(value);
			}
		} else if ("tablesettings".equals(element)) {
			// table settings
			value = new ColumnFilterState(attributes);
		} else {
			// thrown exception
			throw new InstantiationException("Element : " + element
					+ " is not creatable in this creator "
					+ this.getClass());
		}
		// The result may be null, and a non-null object may not have been linked to any parent.
		return value;
	}

}
