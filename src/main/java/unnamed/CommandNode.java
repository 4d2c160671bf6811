package unnamed;

/**
 * A node of an undo-able command tree. A leaf node applies its command to
 * two objects, a composite node executes or undoes its children.
 */
public final class CommandNode {
    /**
     * The flags to be applied to a single command.
     */
    private final int flags;
    
    /**
     * The model that applies the command of a leaf node.
     */
    private TableContext accessor;
    
    /**
     * The first command object.
     */
    private Object first;
    
    /**
     * The second command object.
     */
    private Object second;
    
    /**
     * The event name, translated by this object.
     */
    private String name;
    
    /**
     * The translated label.
     */
    public String label;
    
    /**
     * The translated description.
     */
    public String description;
    
    /**
     * The array of children. The child list may be empty, but leaf nodes
     * do not allow to add children.
     */
    private CommandNode[] children;
    
    /** 
     * Creates a new composite CommandNode instance without children yet.
     * @param name the event name.
     */
    public CommandNode(final String name) {
        // An empty child array marks a composite node, and a null array marks a leaf. addChild
        // checks this to reject children on leaves.
        this.flags = 0;
        this.name = name;
        this.first = null;
        this.second = null;
        this.accessor = null;
        this.children = new CommandNode[0];
        initLabels();
    }
    
    /** 
     * Creates a new CommandNode instance that has no child nodes, but
     * performs the specified command functions.
     * @param accessor a ComponentModel to be applied to the two objects.
     * @param first the first specification object containing the data.
     * @param second the second specification object containing the data.
     * @param flags the optional flags to be applied to the single command.
     * @param name the event name.
     * @throws ArgumentException if both objects are null.
     */
    public CommandNode(final TableContext accessor,
                       final Object first, 
                       final Object second,
                       final int flags,
                       final String name) {
        // At least one object must be given. The accessor is not checked here.
        if(first == null && second == null) {
            throw new ArgumentException(KernResources.getProperty("tabExc004"));
        }
        this.name = name;
        this.first = first;
        this.second = second;
        this.accessor = accessor;
        this.flags = flags;
        this.children = null;
        initLabels();
    }
    
    /**
     * Adds the specified child.
     * @param child a new CommandNode instance. 
     */
    public final void addChild(final CommandNode child) {
        if(child != null && children != null) {
            CommandNode[] tmpChildren = null;
            // The array grows by one per child, and the order of adding is the order of execution.
            tmpChildren = new CommandNode[children.length + 1];
            System.arraycopy(children, 0, tmpChildren, 0, children.length);
            tmpChildren[children.length] = child;
            children = tmpChildren;
        }
    }
    
    /**
     * Executes the command either for its own contents or for all contained
     * children.
     */
    public final void execute() {
        if(children == null) {
            try {
                // execute passes second before first, and undo passes them the other way round.
                // Swapping them would make execute act as undo.
                accessor.apply(second, first, flags);
            } catch (InstantiationException e) {
                // A failing command is only logged at level 4, so sibling commands still run.
                Logger2.getInstance().logThrowable(e, 4);
            }
        } else {
            for(int i=0;i<children.length;i++) {
                if(children[i] != null) {
                    children[i].execute();
                }
            }
        }
    }
    
    /**
     * Undoes the command either for its own contents or for all contained
     * children.
     */
    public final void undo() {
        if(children == null) {
            try {
                accessor.apply(first, second, flags);
            } catch (InstantiationException e) {
                Logger2.getInstance().logThrowable(e, 4);
            }
        } else {
            // Children are undone in reverse order, so later commands are reverted before the ones
            // they followed.
            for(int i=children.length-1;i>=0;i--) {
                if(children[i] != null) {
                    children[i].undo();
                }
            }
        }
    }
    
    /**
     * Reads the labels from the resources. 
     */
    private void initLabels() {
        // A null or empty name is kept as both label and description. Otherwise the resource text
        // is used, with the name as the fallback.
        description = ((name == null) || name.length() == 0) 
                ? name
                : KernResources.getPropertyOrDefault("tabUnd000",
                	name);
        label = ((name == null) || name.length() == 0)
		        ? name
                : KernResources.getPropertyOrDefault("tabUnd001",
            		name);
    }
}
