package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of the chart record, through a process with two activities. */
public class BaseRecordTest {

    @Test
    public void portsFlagsAndCopy() {
        Process process = new Process(7, "Order");
        Activity first = new Activity(11, "Check", 0);
        Activity second = new Activity(12, "Ship", 1);
        process.addChild(first);
        process.addChild(second);
        process.addTransition(new Transition(5, first, second, 2, 4));

        // ports: by index for getInPort, by id for getOutPort
        assertSame(second, process.getInPort(1));
        assertNull(process.getInPort(2));
        assertSame(first, process.getOutPort(11));
        assertNull(process.getOutPort(99));
        assertEquals(1, process.getRecordAt(second));

        // view -1 tests the record's own flags, any other value the flags given
        process.setFlag(16, true);
        assertTrue(process.hasFlag(16, -1));
        assertFalse(process.hasFlag(16, 0));
        process.setFlag(16, false);
        assertFalse(process.hasFlag(16, -1));
        assertTrue(process.hasFlag(16, 16));

        // the copy's sequence joins the copy's own activities
        Process copy = (Process) process.copy();
        assertNotSame(first, copy.getChild(0));
        assertEquals(11, copy.getChild(0).id);
        assertSame(copy.getChild(0), copy.sequences[0].fromActivity);
        assertSame(copy.getChild(1), copy.sequences[0].toActivity);
        assertSame(first, process.sequences[0].fromActivity);

        process.resetChanged();
        assertFalse(process.hasChanges());
        second.setTextColor(3);
        assertTrue(process.hasChanges());
    }
}
