/*
 * Holds one mail recipient and offers two notions of identity. equals and hashCode use only name
 * and email, while isSameAs also compares the address book, variable, participant id and user
 * name. writeXml emits the same attribute names that the properties constructor reads.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Properties;

/**
 * Value object of a mail recipient
 */
public final class Participant extends CloneableBase {
	public String name;
	public String email;
	public int participantId;
	public final String userName;
	public final int variable;
	public final int addressBookId;
	public final boolean additional;
	
	public Participant(String name, String email, int userId, String userName, int variable,
			int addressBookId, boolean additional) {
		// Name and email go through the setters, so equals, hashCode and toString, which
		// dereference both directly, get values passed through toStringOrEmpty.
		setName(name);
		setEmail(email);
		participantId = userId;
		this.userName = userName;
		this.variable = variable;
		this.addressBookId = addressBookId;
		this.additional = additional;
	}
	/**
	 * Create object from property set
	 * @param values		The set of properties
	 */
	Participant(Properties values) {
		setName(values.getProperty("name"));
		setEmail(values.getProperty("email"));
		// Negative ids are clamped to 0, so "-5" yields 0.
		participantId = Math.max(0,StringUtils.toInt((Object)values.getProperty("participantid")));
		userName = values.getProperty("username");
		variable = StringUtils.toInt((Object)values.getProperty("variable"));
		addressBookId = StringUtils.toInt((Object)values.getProperty("addressbook"));
		additional = StringUtils.toBoolean(values.getProperty("additional"));
	}
	public final void setName(String name) {
		this.name = StringUtils.toStringOrEmpty((Object)name);
	}
	public final void setEmail(String email) {
		this.email = StringUtils.toStringOrEmpty((Object)email);
	}
	public final boolean isSameAs(Participant compareTo) {
		if(compareTo!=null){
			if(compareTo.addressBookId==addressBookId){
				if(compareTo.variable==variable){
					if(compareTo.participantId==participantId){
						// A participant flagged as additional is never the same as any other, not
						// even an identical copy.
						if(!compareTo.additional && !additional){
							if(StringUtils.isSameOrEmpty(compareTo.name,name)){
								if(StringUtils.isSameOrEmpty(compareTo.userName,userName)){
									if(StringUtils.isSameOrEmpty(compareTo.email,email)){
										return(true);
									}
								}
							}
						}
					}
				}
			}
		}
		return(false);
	}
	public final boolean equals(Object compareTo) {
		if(compareTo instanceof Participant){
			if(email.equals(((Participant)compareTo).email)){
				return(name.equals(((Participant)compareTo).name));
			}
			else return(false);
		}
		else return(super.equals(compareTo));
	}
	public final int hashCode() {
		// Matches equals: two objects with equal name and email give equal sums.
		return(name.hashCode()+email.hashCode());
	}
	public final String toString() {
		// An empty email leaves just the name; otherwise the email follows in parentheses.
		return(name+(email.length()>0 ? " ("+email+")" : ""));
	}
	/**
	 * Writes the person as a "MailPerson" element with the attributes the properties constructor
	 * reads. With clip, empty values are left out.
	 */
	public final void writeXml(PrintWriter w, int indent, boolean clip) {
		StringUtils.writeTabs(w, indent);
		w.print("<MailPerson name=\"");
		w.print(StringUtils.escapeHtml(name));
		w.print("\" email=\"");
		w.print(StringUtils.escapeHtml(email));
		// With clip, a zero id, a null user name and a false additional flag are left out, while
		// variable and addressbook are always written. Each print begins by closing the quote of
		// the previous attribute, and the final line closes the last one.
		if (!clip || participantId != 0) {
			w.print("\" participantid=\"");
			w.print(participantId);
		}
		if (!clip || userName != null) {
			w.print("\" username=\"");
			w.print(StringUtils.escapeHtml(userName == null ? "" : userName));
		}
		w.print("\" variable=\"");
		w.print(variable);
		w.print("\" addressbook=\"");
		w.print(addressBookId);
		if (!clip || additional) {
			w.print("\" additional=\"");
			w.print(additional);
		}
		w.println("\"/>");
	}
}
