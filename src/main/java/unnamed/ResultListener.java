/*
 * Declares one callback that receives a result id and its formatted document.
 */
package unnamed;

public interface ResultListener
{
    void onResult(String resultId, FormattedDocument document);
}
