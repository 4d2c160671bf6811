/*
 * Writes a risk activity's responsible choice into a panel mask and reads it back into a fresh
 * activity, once as a participant code with its title and once as free text. Each pass checks that
 * the choice being read clears the other kind's field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The responsible choice of a mask (free text, a participant by code or a user by name), written
 * by fillOptionChoice and read back by applyOptionChoice, as the risk and measure dialogs use it.
 */
public class MaskFormsTest {

    private static ComponentNode mask() throws Exception {
        ComponentNode mask = (ComponentNode) XmlDialogs.parseString("<?xml version=\"1.0\"?>"
            + "<component primaryKey=\"mask\" class=\"Panel\">"
            + "<component primaryKey=\"_T\" class=\"TextField\"/>"
            + "<component primaryKey=\"_B\" class=\"Button\"/>"
            + "<component primaryKey=\"_M\" class=\"ComboBox\"/></component>");
        // Fills the combo box's choice types before any fillOptionChoice or applyOptionChoice call
        // uses it.
        MaskForms.fillDlTypes(mask.findByKey("_M"));
        return mask;
    }

    private static RiscActivity risk() {
        // Each call builds the same blank activity, so a pass only differs by the fields the test
        // sets afterwards.
        return new RiscActivity(-1, 3, null, (byte) 0, null, null, null, null, null, null,
            0, 0, 0.0, 0.0, 0, 0.0, 0, null, 0, null, 0.0, 0.0, 1);
    }

    @Test
    public void participantCodeAndFreeTextAreReadBackFromTheMask() throws Exception {
        ComponentNode mask = mask();
        RiscActivity shown = risk();
        shown.setCount(7);
        shown.setTitle("Sales");
        MaskForms.fillOptionChoice(mask, shown, "_T", null, "_B", "_M", true);
        assertEquals("Sales", mask.getChildValue("_T"));

        RiscActivity read = risk();
        read.setDescription("old text");
        // The read activity starts with "old text"; applying the participant choice sets count 7
        // and the title and leaves the description null.
        MaskForms.applyOptionChoice(mask, read, "_T", "_M");
        assertEquals(7, read.getCount());
        assertEquals("Sales", read.getTitle());
        assertNull(read.getDescription());

        shown = risk();
        shown.setDescription("Plant manager");
        // The same mask is refilled with free text only; reading it into an activity with count 7
        // gives the text and resets the count to 0.
        MaskForms.fillOptionChoice(mask, shown, "_T", null, "_B", "_M", true);
        read = risk();
        read.setCount(7);
        MaskForms.applyOptionChoice(mask, read, "_T", "_M");
        assertEquals("Plant manager", read.getDescription());
        assertEquals(0, read.getCount());
    }
}
