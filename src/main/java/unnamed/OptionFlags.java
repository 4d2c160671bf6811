/*
 * Holds thirty-three boolean options and an integer rank for one LocalizedEntity, and ties each
 * option to a resource key by its position. The static keys array and the flag fields run in
 * parallel: keys[i] names the option that getFlag(i) reads. A caller can therefore loop from 0 to
 * keyCount() - 1, take the key for a label and the flag for its value. The rank is exposed through
 * the Counter interface as getCount and setCount. Each flag can also be read and written on its
 * own through a getter and setter pair.
 */
package unnamed;

public final class OptionFlags extends LocalizedEntity implements Counter {

    /**
     * The order of this array is the contract with getFlag: entry i must stay at the same position
     * as case i of the switch. Adding, removing or reordering a key without doing the same to the
     * fields and cases moves every later option onto the wrong flag.
     */
    private static final String[] keys = {
        "KrTitle04", "DlPosit05", "KrTitle03", "DlResul00", "DlBewer00",
        "DlAim00", "DlDescr01", "M2Proce03", "DlProDo00", "_AC10",
        "_AC11", "_AC12", "_AC13", "_AC14", "DlProKe00",
        "DlDiscr00", "DlDiscr01", "DlActio00", "DlPrior00", "DlCDate00",
        "DlRelev04", "DlDokum02", "DlDokum03", "DlResou00", "DlResou01",
        "DlPreAc00", "M2Conne00", "DlSubAc00", "M3Conne08", "DlParti07",
        "DlParti08", "DlParti09", "DlParti10"
    };

    /**
     * Returns 33, the number of keys, so valid indices for getKey and getFlag run from 0 to 32.
     */
    public static int keyCount() {
        return keys.length;
    }

    /**
     * There is no bounds check here, so an index outside 0 to 32 fails with an
     * ArrayIndexOutOfBoundsException. getFlag reports the same bad index as a NoSuchFieldException
     * instead.
     */
    public static String getKey(int i) {
        return keys[i];
    }

    /**
     * The rank is given at construction and changed only through setCount. It has no link to the
     * keys or flags.
     */
    private int rank;
    /**
     * Each flagN field belongs to keys[N]. The constructor sets none of them, so every flag starts
     * false, Java's default, until its setter is called.
     */
    private boolean flag0;
    private boolean flag1;
    private boolean flag2;
    private boolean flag3;
    private boolean flag4;
    private boolean flag5;
    private boolean flag6;
    private boolean flag7;
    private boolean flag8;
    private boolean flag9;
    private boolean flag10;
    private boolean flag11;
    private boolean flag12;
    private boolean flag13;
    private boolean flag14;
    private boolean flag15;
    private boolean flag16;
    private boolean flag17;
    private boolean flag18;
    private boolean flag19;
    private boolean flag20;
    private boolean flag21;
    private boolean flag22;
    private boolean flag23;
    private boolean flag24;
    private boolean flag25;
    private boolean flag26;
    private boolean flag27;
    private boolean flag28;
    private boolean flag29;
    private boolean flag30;
    private boolean flag31;
    private boolean flag32;

    /**
     * The strings and the two booleans go to LocalizedEntity as passed, and j becomes the rank.
     * All thirty-three option flags are left false.
     */
    public OptionFlags(int i, String s, String s1, String s2, int j, boolean flag, boolean flagAlt) {
        super(i, s, s1, s2, flag, flagAlt);
        rank = j;
    }

    // returns the flag belonging to keys[i]
    public final boolean getFlag(int i)
        throws NoSuchFieldException
    {
        // The index is mapped to its field by an explicit switch, so each case must match the
        // position of its key. For example, getFlag(9) reads flag9, the option named by keys[9].
        boolean value;
        // Cases 0 to 32 appear in order with no gaps, one for each field.
        switch(i)
        {
        case 0:
            value = flag0;
            break;

        case 1:
            value = flag1;
            break;

        case 2:
            value = flag2;
            break;

        case 3:
            value = flag3;
            break;

        case 4:
            value = flag4;
            break;

        case 5:
            value = flag5;
            break;

        case 6:
            value = flag6;
            break;

        case 7:
            value = flag7;
            break;

        case 8:
            value = flag8;
            break;

        case 9:
            value = flag9;
            break;

        case 10:
            value = flag10;
            break;

        case 11:
            value = flag11;
            break;

        case 12:
            value = flag12;
            break;

        case 13:
            value = flag13;
            break;

        case 14:
            value = flag14;
            break;

        case 15:
            value = flag15;
            break;

        case 16:
            value = flag16;
            break;

        case 17:
            value = flag17;
            break;

        case 18:
            value = flag18;
            break;

        case 19:
            value = flag19;
            break;

        case 20:
            value = flag20;
            break;

        case 21:
            value = flag21;
            break;

        case 22:
            value = flag22;
            break;

        case 23:
            value = flag23;
            break;

        case 24:
            value = flag24;
            break;

        case 25:
            value = flag25;
            break;

        case 26:
            value = flag26;
            break;

        case 27:
            value = flag27;
            break;

        case 28:
            value = flag28;
            break;

        case 29:
            value = flag29;
            break;

        case 30:
            value = flag30;
            break;

        case 31:
            value = flag31;
            break;

        case 32:
            value = flag32;
            break;

        // Any index below 0 or above 32 lands here, and the message carries the bad index, so
        // getFlag(40) throws with text ending in 40. Callers must handle this checked exception
        // even when they loop only over the valid range.
        default:
            throw new NoSuchFieldException(new StringBuffer("invalid keyindex: ").append(i).toString());
        }
        return value;
    }

    /**
     * getCount returns whatever the constructor or the last setCount stored.
     */
    public final int getCount() {
        return rank;
    }

    public final void setCount(int i) {
        rank = i;
    }

    /**
     * The named accessors skip getFlag's index check and touch one field directly. setFlagN is the
     * only way a flag becomes true, and getFlag(N) then returns the new value.
     */
    public final boolean getFlag0() {
        return flag0;
    }

    public final void setFlag0(boolean value) {
        flag0 = value;
    }

    public final boolean getFlag1() {
        return flag1;
    }

    public final void setFlag1(boolean value) {
        flag1 = value;
    }

    public final boolean getFlag2() {
        return flag2;
    }

    public final void setFlag2(boolean value) {
        flag2 = value;
    }

    public final boolean getFlag3() {
        return flag3;
    }

    public final void setFlag3(boolean value) {
        flag3 = value;
    }

    public final boolean getFlag4() {
        return flag4;
    }

    public final void setFlag4(boolean value) {
        flag4 = value;
    }

    public final boolean getFlag5() {
        return flag5;
    }

    public final void setFlag5(boolean value) {
        flag5 = value;
    }

    public final boolean getFlag6() {
        return flag6;
    }

    public final void setFlag6(boolean value) {
        flag6 = value;
    }

    public final boolean getFlag7() {
        return flag7;
    }

    public final void setFlag7(boolean value) {
        flag7 = value;
    }

    public final boolean getFlag8() {
        return flag8;
    }

    public final void setFlag8(boolean value) {
        flag8 = value;
    }

    public final boolean getFlag9() {
        return flag9;
    }

    public final void setFlag9(boolean value) {
        flag9 = value;
    }

    public final boolean getFlag10() {
        return flag10;
    }

    public final void setFlag10(boolean value) {
        flag10 = value;
    }

    public final boolean getFlag11() {
        return flag11;
    }

    public final void setFlag11(boolean value) {
        flag11 = value;
    }

    public final boolean getFlag12() {
        return flag12;
    }

    public final void setFlag12(boolean value) {
        flag12 = value;
    }

    public final boolean getFlag13() {
        return flag13;
    }

    public final void setFlag13(boolean value) {
        flag13 = value;
    }

    public final boolean getFlag14() {
        return flag14;
    }

    public final void setFlag14(boolean value) {
        flag14 = value;
    }

    public final boolean getFlag15() {
        return flag15;
    }

    public final void setFlag15(boolean value) {
        flag15 = value;
    }

    public final boolean getFlag16() {
        return flag16;
    }

    public final void setFlag16(boolean value) {
        flag16 = value;
    }

    public final boolean getFlag17() {
        return flag17;
    }

    public final void setFlag17(boolean value) {
        flag17 = value;
    }

    public final boolean getFlag18() {
        return flag18;
    }

    public final void setFlag18(boolean value) {
        flag18 = value;
    }

    public final boolean getFlag19() {
        return flag19;
    }

    public final void setFlag19(boolean value) {
        flag19 = value;
    }

    public final boolean getFlag20() {
        return flag20;
    }

    public final void setFlag20(boolean value) {
        flag20 = value;
    }

    public final boolean getFlag21() {
        return flag21;
    }

    public final void setFlag21(boolean value) {
        flag21 = value;
    }

    public final boolean getFlag22() {
        return flag22;
    }

    public final void setFlag22(boolean value) {
        flag22 = value;
    }

    public final boolean getFlag23() {
        return flag23;
    }

    public final void setFlag23(boolean value) {
        flag23 = value;
    }

    public final boolean getFlag24() {
        return flag24;
    }

    public final void setFlag24(boolean value) {
        flag24 = value;
    }

    public final boolean getFlag25() {
        return flag25;
    }

    public final void setFlag25(boolean value) {
        flag25 = value;
    }

    public final boolean getFlag26() {
        return flag26;
    }

    public final void setFlag26(boolean value) {
        flag26 = value;
    }

    public final boolean getFlag27() {
        return flag27;
    }

    public final void setFlag27(boolean value) {
        flag27 = value;
    }

    public final boolean getFlag28() {
        return flag28;
    }

    public final void setFlag28(boolean value) {
        flag28 = value;
    }

    public final boolean getFlag29() {
        return flag29;
    }

    public final void setFlag29(boolean value) {
        flag29 = value;
    }

    public final boolean getFlag30() {
        return flag30;
    }

    public final void setFlag30(boolean value) {
        flag30 = value;
    }

    public final boolean getFlag31() {
        return flag31;
    }

    public final void setFlag31(boolean value) {
        flag31 = value;
    }

    /**
     * flag32 is the last option and pairs with keys[32], the final entry of the array.
     */
    public final boolean getFlag32() {
        return flag32;
    }

    public final void setFlag32(boolean value) {
        flag32 = value;
    }
}
