package unnamed;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Persistence support for running a chain of statements in one transaction.
 */
public abstract class BaseDao extends AbstractDbObjectStore {

    /**
     * Initializes this DAO for use within a known language context.
     * @param model language settings
     */
    public BaseDao(final LanguageSettings model) {
        super(model);
    }


    /**
     * Runs the three statements in one transaction: the second only when the
     * first gave no error, the third only when the second gave none. Rolls
     * back on error, otherwise commits.
     * @param statement connection
     * @param update first statement, bound to languageId and countryId
     * @param insert second statement, bound to nativeLanguageId and
     * nativeCountryId
     * @param read third statement, bound to nativeLanguageId,
     * nativeCountryId and client
     * @param client third parameter of the third statement
     * @param nativeLanguageId first parameter of the second and third statement
     * @param nativeCountryId second parameter of the second and third statement
     * @param languageId first parameter of the first statement
     * @param countryId second parameter of the first statement
     * @return result of the last statement run, or an error result
     */
    protected Result fetchOrCreate(final DatabaseConnection statement,
        final String update, final String insert, final String read,
        final int client, final int nativeLanguageId,
        final int nativeCountryId,
        final int languageId, final int countryId) {
        Result result = null;
        PreparedStatement sql = null;

        // Locking on this DAO serializes its callers while auto-commit is off on the connection.
        synchronized (this) {
            statement.setAutoCommit(false);

            try {
                sql = statement.prepareStatement(update);
                sql.setInt(1, languageId);
                sql.setInt(2, countryId);
                result = AbstractDbObjectStore.closeStatement(sql,
                    statement.executeUpdateStatement(sql, update, false)
                        );

                if (!(result.hasMessages())) {
                    sql = statement.prepareStatement(insert);
                    sql.setInt(1, nativeLanguageId);
                    sql.setInt(2, nativeCountryId);
                    result = AbstractDbObjectStore.closeStatement(sql,
                        statement.executeUpdateStatement(sql, insert, false)
                            );
                }

                if (!(result.hasMessages())) {
                    sql = statement.prepareStatement(read);
                    sql.setInt(1, nativeLanguageId);
                    sql.setInt(2, nativeCountryId);
                    sql.setInt(3, client);
                    result = statement.executeUpdateStatement(sql, read, true)
                        ;
                }
            } catch (final SQLException exception) {
                // A SQLException becomes an error result, so the rollback below runs.
                result = DatabaseConnection.errorResult(0L,
                        "", exception);
            }

            result = AbstractDbObjectStore.closeStatement(sql, result)
                ;

            // An error from any of the steps undoes all of them.
            if (result.hasMessages()) {
                statement.rollback();
            } else {
                statement.commit();
            }

            // Auto-commit is restored after both commit and rollback.
            statement.setAutoCommit(true);
        }

        return result;
    }
}
