/*
 * Keeps one process-wide logger that prints messages and stack traces to a settable PrintStream,
 * System.err by default. Each call passes a level, and output happens only when that level is at
 * least the stored threshold. The static block builds the shared instance once, preferring a class
 * named "jT" if it loads and is a Logger2.
 */
package unnamed;

import java.io.PrintStream;

public class Logger2
{

    /**
     * Threshold: with the default 2, calls at level 2 or higher print and levels 0 and 1 are
     * dropped.
     */
    private int level = 2;
    private PrintStream stream;
    private static final Logger2 instance;

    public static final Logger2 getInstance()
    {
        return instance;
    }

    protected Logger2()
    {
        stream = System.err;
    }

    public final void setStream(PrintStream stream)
    {
        this.stream = stream;
    }

    public void setLevel(int level)
    {
        // Capped at 6 but not bounded below, so setLevel(9) stores 6 and setLevel(-1) stores -1.
        this.level = Math.min(6, level);
    }

    public final void setThreshold(int level)
    {
        this.level = Math.min(6, level);
    }

    public final void reportError(String message, int level)
    {
        // The wrapped message is logged at the current threshold, so the level check in
        // logThrowable passes.
        if(message != null && level >= this.level)
            logThrowable(new IllegalArgumentException(message), this.level);
    }

    public void logThrowable(Throwable ePar, int level)
    {
        if(ePar != null && level >= this.level)
            ePar.printStackTrace(stream);
    }

    public final void logMessage(String message, int level)
    {
        if(message != null && level >= this.level)
            stream.println(message);
    }

    public final PrintStream getStream()
    {
        return stream;
    }

    public final int getLevel()
    {
        return level;
    }

    public final void setLevelByName(String loglevel)
    {
        // Null or unknown names leave the level unchanged; "ERROR" sets 3, so only levels 3 to 6
        // print.
        if(loglevel != null)
            if("ALWAYS".equals(loglevel))
                setThreshold(6);
            else
            if("INFO".equals(loglevel))
                setThreshold(0);
            else
            if("WARNING".equals(loglevel))
                setThreshold(1);
            else
            if("HANDLED_ERROR".equals(loglevel))
                setThreshold(2);
            else
            if("ERROR".equals(loglevel))
                setThreshold(3);
            else
            if("SYSTEM_ERROR".equals(loglevel))
                setThreshold(4);
            else
            if("CRITICAL".equals(loglevel))
                setThreshold(5);
    }

    static 
    {
        Logger2 result;
        try
        {
            // an optional replacement logger may be supplied as class "jT"
            Class clazz = Class.forName("jT");
            Object obj = clazz.newInstance();
            // A loaded object that is not a Logger2 is replaced by a default instance.
            result = obj instanceof Logger2 ? (Logger2)obj : new Logger2();
        }
        catch (ClassNotFoundException cnf) {
            result = new Logger2();
        }
        catch (InstantiationException ie) {
            result = new Logger2();
            result.logThrowable(ie, 4);
        }
        catch (IllegalAccessException iae) {
            result = new Logger2();
            result.logThrowable(iae, 4);
        }
        catch (Error er) {
            // Catching Error keeps a failed class load or initialization from breaking this static
            // initializer.
            result = new Logger2();
        }
        instance = result;
    }
}
