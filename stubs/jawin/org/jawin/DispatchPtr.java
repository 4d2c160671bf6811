/*
 * STAND-IN for org.jawin.DispatchPtr of the Jawin COM bridge (a COM IDispatch pointer), through
 * which the program drives Word ("Word.Application"); neither Word nor Jawin can be had here (Jawin
 * is not on Maven Central). Only the members the program calls. It keeps the document the program
 * builds: every object reached through get or invoke is a DispatchPtr of its own, each invoke and
 * put is recorded as one line "Path.Method(arguments)" or "Path.Property = value" in the record of
 * its application, and SaveAs(path) writes that record to the file. Collections behave as in Word:
 * Add appends an item (named by its first argument when that is a text) and returns it, Item(n)
 * returns the n-th added item (any other number an object of its own), Item(name) the item of that
 * name or a COMException, Count the number of added items. A property reads back what was put,
 * otherwise it is an object of its own.
 */
package org.jawin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DispatchPtr {

	private final String path;
	private final List<String> record;
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private final List<DispatchPtr> items = new ArrayList<DispatchPtr>();

	/** Starts the application of that name, with an empty record. */
	public DispatchPtr(String progId) throws COMException {
		this(progId, new ArrayList<String>());
	}

	private DispatchPtr(String path, List<String> record) {
		this.path = path;
		this.record = record;
	}

	public Object get(String name) throws COMException {
		if (properties.containsKey(name))
			return properties.get(name);
		if ("Count".equals(name))
			return Integer.valueOf(items.size());
		DispatchPtr child = new DispatchPtr(path + "." + name, record);
		properties.put(name, child);
		return child;
	}

	public void put(String name, Object value) throws COMException {
		properties.put(name, value);
		record.add(path + "." + name + " = " + text(value));
	}

	public Object invoke(String name, Object... args) throws COMException {
		StringBuilder call = new StringBuilder(path).append('.').append(name).append('(');
		for (int i = 0; i < args.length; i++)
			call.append(i > 0 ? ", " : "").append(text(args[i]));
		record.add(call.append(')').toString());
		if ("Item".equals(name) && args.length == 1) {
			if (args[0] instanceof String) {
				for (DispatchPtr item : items)
					if (args[0].equals(item.properties.get("Name")))
						return item;
				throw new COMException("The requested member of the collection does not exist: " + args[0]);
			}
			int index = ((Number) args[0]).intValue();
			return index >= 1 && index <= items.size() ? items.get(index - 1) : get("Item(" + index + ")");
		}
		if ("Add".equals(name)) {
			DispatchPtr item = new DispatchPtr(path + "(" + (items.size() + 1) + ")", record);
			if (args.length > 0 && args[0] instanceof String)
				item.properties.put("Name", args[0]);
			items.add(item);
			return item;
		}
		if ("SaveAs".equals(name) && args.length > 0) {
			try {
				Writer out = new OutputStreamWriter(new FileOutputStream(String.valueOf(args[0])), "UTF-8");
				try {
					for (String line : record)
						out.write(line + "\n");
				} finally {
					out.close();
				}
			} catch (IOException e) {
				throw new COMException("SaveAs " + args[0] + ": " + e.getMessage());
			}
			return null;
		}
		return new DispatchPtr(path + "." + name + "()", record);
	}

	private static String text(Object value) {
		if (value instanceof DispatchPtr)
			return ((DispatchPtr) value).path;
		if (value instanceof String)
			return '"' + ((String) value).replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\"", "\\\"") + '"';
		return String.valueOf(value);
	}

	public String toString() {
		return path;
	}
}
