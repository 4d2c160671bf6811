/*
 * Contract for running one database request for a language and returning its Result.
 */
package unnamed;

public interface QueryExecutor {

    public Result execute(DatabaseConnection conn,
            int languageID, boolean translation, boolean rights,
            boolean silent);
}
