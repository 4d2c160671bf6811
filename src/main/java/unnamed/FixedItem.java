/*
 * A LocalizedEntity that always passes false as the superclass's last flag.
 */
package unnamed;

public final class FixedItem extends LocalizedEntity {

    public FixedItem(int i, String s, String s1, String s2, boolean flag, boolean flag1) {
        super(i, s, s1, s2, flag, false);
    }
}
