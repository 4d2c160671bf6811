/*
 * Base class for menu-item dialog windows that reports type code 10 and reads settings from its
 * owning AppContext. The active flag is set by refresh and cleared when the window becomes visible
 * while it is set. After release the owner is null, so getOwnerData returns null and
 * isOwnerFlagged returns false.
 */
package unnamed;

public abstract class BaseMenuItem extends DialogWindow
    implements Refreshable
{

    /**
     * Set by refresh and cleared by onVisibilityChanged on the next show.
     */
    boolean active;
    AppContext owner;

    public BaseMenuItem(String title, AppContext owner)
    {
        super(title, true, owner);
        active = false;
        this.owner = owner;
    }

    public final byte getTypeCode()
    {
        return 10;
    }

    protected final Session2 getOwnerData()
    {
        if(owner == null)
            return null;
        else
            return owner.getStrings();
    }

    /**
     * Reports the owner's modernLayout setting; with no owner it reports false.
     */
    protected final boolean isOwnerFlagged()
    {
        if(owner != null)
        {
            ProcessSettings settings = owner.focusTemplateBar();
            return settings.modernLayout;
        } else
        {
            return false;
        }
    }

    public final void onVisibilityChanged(boolean visible)
    {
        if(visible && active)
        {
            active = false;
        }
    }

    public void onSelect()
    {
    }

    public final void refresh()
    {
        active = true;
    }

    /**
     * Unknown commands are only logged, at level 4.
     */
    public void handleUnknownCommand(String cmd)
    {
        Logger2.getInstance().logMessage((new StringBuffer()).append("An unsupported Menu-item is called : ").append(cmd).toString(), 4);
    }

    public void release()
    {
        super.release();
        owner = null;
    }

    public String getText()
    {
        return null;
    }
}
