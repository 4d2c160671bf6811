/*
 * Holds a target class name and method name, with parameter types resolved from class names and a
 * private copy of double values.
 */
package unnamed;

public final class ReflectiveArgs {
    Class[] parameterTypes = null;
    double[] values = null;
    public String label = null;
    public String description = null;
    private String cachedKey = null;
    private String cachedValue = null;
    public String comment = null;
    final String className, methodName;

    public ReflectiveArgs(String cls, String method) {
        className = cls;
        methodName = method;
    }

    /**
     * A name that cannot be loaded is logged and leaves null in its slot, while later names are
     * still tried. A null args keeps the previous types.
     */
    public final void loadParameterTypes(String[] args) {
        if (args != null) {
            parameterTypes = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                try {
                    parameterTypes[i] = Class.forName(args[i]);
                } catch (ClassNotFoundException nf) {
                    Logger2.getInstance().logThrowable(nf, 4);
                }
            }
        }
    }

    public final int size() {
        return (values == null) ? 0 : values.length;
    }

    /**
     * Clones the array so the caller's later changes don't show here.
     */
    public final void setValues(double[] args) {
        values = (double[]) args.clone();
    }
}
