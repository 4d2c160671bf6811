package unnamed;

/**
 * Holds an element together with its transitions, flow link, filter and
 * view settings.
 */
public final class TaskNode {
    /**
     * Rank, -1 until assigned.
     */
    public int rank;
    /**
     * Copy of the owning element.
     */
    public AbstractElement owner;

    /**
     * First transition.
     */
    public Transition first;
    /**
     * Second transition.
     */
    public Transition second;
    /**
     * Copy of the flow link, starting at {@link #owner}.
     */
    public FlowLink detail;
    /**
     * Filter representing the content of the list.
     */
    public BaseRecord filter;
    /**
     * Interface style of the list.
     */
    public DiagramBase settings;

    /**
     * Initializes a new task node. The owner and the flow link are copied.
     *
     * @param owner owning element.
     * @param first first transition.
     * @param second second transition.
     * @param detail flow link.
     * @param filter filter for the contents of the list.
     * @param settings settings for the appearance of the list.
     */
    public TaskNode(
        AbstractElement owner,
        Transition first,
        Transition second,
        FlowLink detail,
        BaseRecord filter,
        DiagramBase settings)
    {
        this.rank = -1;
        // The owner must be duplicated before the flow link, because the link copy is started at
        // this owner copy and not at the caller's element.
        this.owner = (owner == null) ? null : (AbstractElement) owner.duplicate();
        // Transitions, filter and settings are stored as given, so they are shared with the
        // caller.
        this.first = first;
        this.second = second;
        if (detail == null) {
            this.detail = null;
        } else {
            this.detail = (FlowLink) detail.duplicate();
            // With a null owner the copied link is started at null.
            this.detail.setStart(this.owner);
        }
        this.filter = filter;
        this.settings = settings;
    }
}
