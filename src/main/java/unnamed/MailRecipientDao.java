/*
 * Maps recipient rows to Participant objects; it builds no query itself, since readColumn returns
 * null. Its column positions match the recipient queries written in MailTemplateDao, whose first
 * column is not read here.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class MailRecipientDao extends AbstractDbObjectStore
{
   // PUBLIC METHODS

   // CONSTRUCTOR

   public MailRecipientDao(final LanguageSettings languageSettings)
   {
      super(languageSettings);
   }
   
   // ACCESSING

   protected String readColumn(final int index, final int condition)
   {
      return null;
   }

   public Object mapRow(final DatabaseConnection connection, final ResultSet resultSet,
      final boolean directHandle, final boolean fallbackAllowed, final boolean forFile) throws SQLException
   {
      // Columns are read by position: 2 name, 3 mail address, 4 participant id, 5 user, 6 variable
      // id, 7 address book id. Columns 6 and 7 are read as objects and converted, and the last
      // argument is always false.
      return new Participant(StringUtils.toStringOrEmpty((Object)readString(resultSet, 2, false)), //fName
         StringUtils.toStringOrEmpty((Object)readString(resultSet, 3, false)), resultSet.getInt(4), //fMailAddress, fParticipant_ID
         StringUtils.toStringOrEmpty((Object)readString(resultSet, 5, false)), StringUtils.toInt(resultSet.getObject(6)), //fUser, fVariable_ID
         StringUtils.toInt(resultSet.getObject(7)), false); //fAddressBook_ID
   }

   // SPECIALIZATIONS

   protected String getEntityName()
   {
      return "MailRecipient";
   }
}
