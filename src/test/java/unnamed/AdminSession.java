package unnamed;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test double of the data session for the administration dialogs: item lists by code, the users
 * holding a rights profile, and a record of what was stored and deleted.
 */
final class AdminSession {

	final Map<Integer, ChildList> lists = new HashMap<Integer, ChildList>();

	final Map<Integer, ChildList> usages = new HashMap<Integer, ChildList>();

	/** Stored objects, in order. */
	final List<Object> stored = new ArrayList<Object>();

	/** Deleted "code/id" pairs, in order. */
	final List<String> deleted = new ArrayList<String>();

	final Session2 session = (Session2) Proxy.newProxyInstance(Session2.class.getClassLoader(),
			new Class[] {Session2.class}, (proxy, method, args) -> {
				String name = method.getName();
				if ("getItem".equals(name)) {
					return lists.get(args[0]);
				}
				if ("getRecordRange".equals(name)) {
					return usages.get(args[1]);
				}
				if ("replaceRecord".equals(name)) {
					stored.add(args[1]);
					return new Result(Integer.valueOf(100 + stored.size()));
				}
				if ("deleteRange".equals(name)) {
					deleted.add(args[0] + "/" + args[1]);
					return new Result();
				}
				if ("getUserName".equals(name)) {
					return "Customizer";
				}
				if ("getVersion".equals(name) || "getLanguage2".equals(name)) {
					return "DE";
				}
				if ("getStatusCode".equals(name)) {
					return Byte.valueOf((byte) 2);
				}
				Class<?> type = method.getReturnType();
				if (type == boolean.class) {
					return Boolean.FALSE;
				}
				if (type == int.class) {
					return Integer.valueOf(0);
				}
				return type == byte.class ? (Object) Byte.valueOf((byte) 0) : null;
			});

	static TableDefinition user(int id, String login, int profile) {
		return new TableDefinition(id, login, false, null, null, login, null, null, null, "DE", profile, false);
	}
}
