package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The selects of the where-used lists: callers append their join to them. */
public class SearchResultMapperTest {

    @Test
    public void selectsTakeTheJoinOfTheCaller() {
        String processes = SearchResultMapper.buildSelect(2, 65, ",tProcessDocument", "tProcessDocument.fIsOutput");
        assertTrue(processes.startsWith("SELECT 1,vProcess.fProcessNode_ID,vProcess.fTitle,"));
        assertTrue(processes.contains(",tProcessDocument.fIsOutput FROM vProcess,qMaxProcessVersion,tDocumentStatus_T,tProcessDocument WHERE "));
        assertTrue(processes.contains("vProcess.fLanguage_ID=2"));
        // ends in a condition and a blank, so "AND ..." can follow directly
        assertTrue(processes.endsWith("tDocumentStatus_T.fLanguage_ID=2 "));

        // any kind without its own select lists activities with their process
        assertTrue(SearchResultMapper.buildSelect(2, 59, ",tActivityRisc", "0").startsWith("SELECT 0,vProcess.fID,"));

        // users carry no language: the caller adds the WHERE itself
        String users = SearchResultMapper.buildSelect(2, 22, "", "0");
        assertEquals("SELECT 6,tUser.fID,tUser.fName,NULL,0,NULL,0,NULL,0,0 FROM tUser ", users);
        assertFalse(users.contains("WHERE"));
    }
}
