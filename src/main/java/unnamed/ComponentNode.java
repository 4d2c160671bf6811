package unnamed;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public abstract class ComponentNode implements Cloneable {

  public static final char getMnemonic(String requireSafeLabel) {
    if (translations != null && requireSafeLabel != null && requireSafeLabel.length() >= 5 && requireSafeLabel.charAt(0) != '_') {
      String async_microsoftProductKey = translations.getProperty(new StringBuffer().append(requireSafeLabel).append('m').toString());
      if (async_microsoftProductKey != null && async_microsoftProductKey.length() == 1) return async_microsoftProductKey.charAt(0);
    }
    return '\u0000';
  }

  public static final String translate(String label) {
    String property = translations == null || label == null || label.length() <= 4 || label.charAt(0) == '_' || "buttons".equals(label) ? label : translations.getProperty(label);
    return property == null ? label : property;
  }

  public static final String translateFormat(String key, String value) {
    String text = translations == null ? key : translations.getProperty(key);
    if (text == null) {
      text = key;
    } else {
      int i;
      if ((i = text.indexOf("%1")) > -1) text = new StringBuffer().append(text.substring(0, i)).append(value).append(text.substring(i + 2)).toString();
    }
    return text;
  }

  public ComponentNode(ComponentNode parentNode) {
    children = null;
    attributeCount = 0;
    attributeNames = null;
    attributes = new Hashtable();
    value = null;
    className = null;
    key = "";
    cachedTarget = null;
    setParent(parentNode);
  }

  public ComponentNode(ObjectInputStream objectInputStream, ObjectInputFactory objectInputSpec) throws IOException, ClassNotFoundException {
    parent = null;
    key = (String) objectInputStream.readObject();
    className = (String) objectInputStream.readObject();
    value = objectInputStream.readObject();
    attributes = (Hashtable) objectInputStream.readObject();
    int i = objectInputStream.readInt();
    children = i > 0 ? new ComponentNode[i] : null;
    for (int j = 0; j < i; j++) {
      children[j] = objectInputSpec.createFromStream(objectInputStream);
      children[j].parent = this;
    }
    attributeCount = attributes.size();
    attributeNames = new String[((attributeCount - 1) / 10 + 1) * 10];
    Enumeration enumeration = attributes.keys();
    for (int k = 0; enumeration.hasMoreElements(); k++) {
      attributeNames[k] = enumeration.nextElement().toString();
    }
    cachedTarget = null;
  }

  public abstract boolean isValid();

  public abstract boolean isAvailable(int index);

  public abstract void setIndex(int i);

  public abstract boolean isInside(int x, int y, int width, int height);

  public abstract Component getComponent2();

  public abstract Window getWindow();

  public abstract void setEnabled(boolean _flag);

  public abstract void setPosition(int _selectedIndex);

  public abstract void doLayout();

  public abstract void reset();

  public abstract void hide();

  public abstract void show2();

  public abstract boolean isChanged();

  public abstract boolean isEditable();

  public abstract boolean isClosed();

  public abstract int handleEvent(ComponentNode tree, ListSelector actionHandler);

  public abstract void placeAt(Component component, int x, int y);

  public abstract void placeChildAt(ComponentNode child, int x, int y);

  protected abstract ComponentNode createTarget();

  public final void setParent(ComponentNode newParent) {
    int count;
    parent = newParent;
    if (parent != null) {
      if ((count = parent.childCount()) == 0) {
        parent.children = new ComponentNode[] {
            this
        };
        return;
      }
      boolean found = false;
      for (int i = 0; i < count && ! found; i++) found = this == parent.children[i];
      if (! found) { ComponentNode[] grown = new ComponentNode[count + 1]; System.arraycopy(parent.children, 0, grown, 0, count); grown[count] = this; parent.children = grown; }
    }
  }

  public final void loadAttributes(Hashtable attrs) {
    if (attrs != null) {
      Object value;
      Enumeration keys;
      if ((value = attrs.get("value")) != null) {
        this.value = value;
        attrs.remove("value");
      }
      if ((value = attrs.get("primaryKey")) != null) {
        key = value.toString();
        attrs.remove("primaryKey");
      }
      if ((value = attrs.get("class")) != null) {
        className = value.toString();
        attrs.remove("class");
      }
      for (keys = attrs.keys(); keys.hasMoreElements();) {
        Object key = keys.nextElement();
        String targetKey = key.toString();
        Object targetValue = attrs.get(key);
        if (targetKey == null) continue;
        if (targetKey.equals("value")) {
          this.setValueObject(targetValue);
          continue;
        }
        if (targetKey.equals("primaryKey")) {
          this.key = String.valueOf(targetValue);
          continue;
        }
        if (targetKey.equals("class")) {
          this.className = String.valueOf(targetValue);
          continue;
        }
        if (targetKey.equals(dataKey.toString())) {
          this.setValueOrArray(targetValue);
          continue;
        }
        this.putAttribute(targetKey, targetValue);
      }
    }
  }

  public final void insertChild(ComponentNode targetNode, int pos) {
    if (targetNode != null) {
      int i;
      if ((i = childCount()) == 0) this.children = new ComponentNode[] {
          targetNode
      };
      else {
        int j, k;
        if (pos < 0) pos = i;
        else pos = Math.min(i, pos);
        j = i - pos;
        k = pos;
        ComponentNode[] tree = new ComponentNode[i + 1];
        System.arraycopy(children, 0, tree, 0, k);
        tree[k] = targetNode;
        System.arraycopy(children, k, tree, k + 1, j);
        children = tree;
      }
      targetNode.setParent(this);
    }
  }

  public void destroy() {
    cachedTarget = null;
    for (int i = 0, j = childCount(); i < j; i++) children[i].destroy();
    children = null;
    if (attributes != null) {
      // only the root releases the shared instances it holds
      if (parent == null) for (Enumeration enumeration = attributes.elements(); enumeration.hasMoreElements();) {
        Object object;
        if ((object = enumeration.nextElement()) instanceof ActionHandler2) ((ActionHandler2) object).release();
      }
      attributes.clear();
      attributes = null;
    }
    parent = null;
    this.value = null;
    className = null;
    key = null;
    attributeCount = 0;
  }

  public final ComponentNode getChild(int targetIndex) {
    return children == null ? null : children[targetIndex];
  }

  public final int childCount() {
    return children == null ? 0 : children.length;
  }

  public final void clearChildren() {
    children = null;
  }

  public final ComponentNode removeChild(String targetKey) {
    ComponentNode node = null;
    if (key != null && key.equals(targetKey) && parent != null) {
      int j = parent.childCount();
      for (int i = 0; i < j; i++) if (this == parent.children[i]) {
        node = this;
        ComponentNode[] targetTree = new ComponentNode[j - 1];
        System.arraycopy(parent.children, 0, targetTree, 0, i);
        System.arraycopy(parent.children, i + 1, targetTree, i, j - i - 1);
        parent.children = targetTree;
        break;
      }
    } else {
      for (int i = 0, j = childCount(); i < j && (node = children[i].removeChild(targetKey)) == null; i++);
    }
    return node;
  }

  public final ComponentNode findUpward(String targetKey) {
    ComponentNode node;
    if ((node = findByKey(targetKey)) == null && parent != null) node = parent.findUpward(targetKey);
    return node;
  }

  public final Object createObject(String targetClassName) {
    Object instance = null;
    try {
      if ((instance = creatorRegistry == null ? null : creatorRegistry.create(targetClassName, getRoot())) == null) {
        Logger2.getInstance().logMessage(new StringBuffer().append(targetClassName).append(" has no registered ").append("creator. Will use reflection to create the class!").toString(), 0);
        instance = Class.forName(targetClassName).newInstance();
      }
    } catch (ClassNotFoundException e) {
      Logger2.getInstance().logThrowable(e, 4);
    } catch (InstantiationException e) {
      Logger2.getInstance().logThrowable(e, 4);
    } catch (IllegalAccessException e) {
      Logger2.getInstance().logThrowable(e, 4);
    }
    return instance;
  }

  public static Class resolveClass(String className) throws ClassNotFoundException {
    Class type = null;
    if (className == null) type = null;
    else if ("String".equals(className)) type = stringClass == null ? (stringClass = loadClassOrFail("java.lang.String")) : stringClass;
    else if ("Boolean".equals(className)) type = booleanClass == null ? (booleanClass = loadClassOrFail("java.lang.Boolean")) : booleanClass;
    else if ("Date".equals(className)) type = dateClass == null ? (dateClass = loadClassOrFail("java.util.Date")) : dateClass;
    else if ("DataObject".equals(className)) type = NamedKey.selfClass;
    else if ("Integer".equals(className)) type = integerClass == null ? (integerClass = loadClassOrFail("java.lang.Integer")) : integerClass;
    else if ("Byte".equals(className)) type = byteClass == null ? (byteClass = loadClassOrFail("java.lang.Byte")) : byteClass;
    else if ("Object".equals(className)) type = objectClass == null ? (objectClass = loadClassOrFail("java.lang.Object")) : objectClass;
    else if ("Double".equals(className)) type = doubleClass == null ? (doubleClass = loadClassOrFail("java.lang.Double")) : doubleClass;
    else type = Class.forName(className);
    return type;
  }

  // Instances are shared through the root's attribute table.
  public final Object resolveShared(ComponentNode node) {
    Object object = null;
    String sUseOnly;
    Hashtable shared;
    if ((sUseOnly = node == null ? null : node.getAttribute(PropertyKey.listenerClass)) != null && (object = (shared = getRoot().attributes) == null ? null : shared.get(sUseOnly)) == null && (object = instantiate(sUseOnly, true)) != null && shared != null) {
      shared.put(sUseOnly, object);
      if (node != this) node.getRoot().attributes.put(sUseOnly, object);
    }
    return object;
  }

  public final boolean applyWhereFlags(ComponentNode node) {
    Object object;
    if ((object = instantiate(getAttribute(PropertyKey.listenerClass), false)) instanceof EntryListController) {
      boolean result;
      EntryListController controller = (EntryListController) object;
      ComponentNode tree = node;
      // the where-used items (ReportActionListener) find the list and its selection through this
      if (node != null) node.setAttributeByKey(AttributeKey.componentParent, this);
      // the list's own items (popUser.xml: new, change, delete, change password) act through the list's controller
      if (node != null) node.putAttribute(getAttribute(PropertyKey.listenerClass), resolveShared(this));
      Session2 ctx;
      if ((result = (ctx = controller.application == null ? null : controller.application.getStrings()) != null && tree != null) != false) {
        boolean allowed = ctx.getStatusCode(0) > 0;
        result = tree.setChildFlags("M3Where03", allowed, allowed);
        result |= tree.setChildFlags("M3Where09", allowed, allowed);
        boolean canOverride = ctx.hasRight(3) && ctx.getStatusCode(14) > 0;
        result |= tree.setChildFlags("M3Where04", canOverride, canOverride);
        canOverride = ctx.getStatusCode(2) > 0;
        result |= tree.setChildFlags("M3Where05", canOverride, canOverride);
        canOverride = ctx.hasRight(2) && ctx.getStatusCode(17) > 0;
        result |= tree.setChildFlags("M3Where10", canOverride, canOverride);
        canOverride = ctx.getStatusCode(1) > 0;
        result |= tree.setChildFlags("M3Where11", canOverride, canOverride);
        canOverride = ctx.hasRight(2) && ctx.getStatusCode(4) > 0;
        result |= tree.setChildFlags("M3Where12", canOverride, canOverride);
        canOverride = ctx.getStatusCode(9) > 0;
        result |= tree.setChildFlags("M3Where13", canOverride, canOverride);
        tree.setChildFlags("M2Used01", result, result);
      }
      if (! result) return false;
    }
    return true;
  }

  public final boolean runHandler(int inputKind) {
    InputHandler handler;
    Object object = instantiate(getAttribute(PropertyKey.dialogVerifierClass), false);
    boolean flag = true;
    if (object instanceof InputHandler) { flag = (handler = (InputHandler) object).dispatch(inputKind, this); handler.reset(); }
    return flag;
  }

  public final ComponentNode getParent2() {
    return parent;
  }

  public final ComponentNode getRoot() {
    ComponentNode root;
    for (root = this; (root.parent != null); root = root.parent);
    return root;
  }

  public ComponentNode findByValue(Object value) {
    ComponentNode node = null;
    int j;
    int i;
    for (i = 0, j = childCount(); i < j && (node = children[i].findByValue(value)) == null; i++);
    return node;
  }

  public final ComponentNode findByKey(String targetKey) {
    ComponentNode node = null;
    if (targetKey != null) if (key != null && key.equals(targetKey)) node = this;
    else {
      for (int i = 0, j = childCount(); i < j && (node = children[i].findByKey(targetKey)) == null; i++);
    }
    return node;
  }

  public final ComponentNode getTarget() {
    if (cachedTarget == null) cachedTarget = createTarget();
    return cachedTarget;
  }

  public final void setButtonsText(String value) {
    ComponentNode buttons;
    if ((buttons = findByKey("buttons")) != null) buttons.setAttribute(PropertyKey.source, value);
  }

  public final String getAttribute(PropertyKey attrKey) {
    Object raw;
    return (raw = (attributes == null) ? null : attributes.get(attrKey.toString())) == null ? null : raw.toString();
  }

  public final String getClassName() {
    return className;
  }

  /**
   * The action command of the node's button: its actionCommand attribute, else its key.
   */
  public final String getCommand() {
    String s;
    return ((s = getAttribute(PropertyKey.actionCommand)) == null) ? key : s;
  }

  public final Object getAttributeByKey(AttributeKey attrKey) {
    return (attributes == null) ? null : attributes.get((attrKey == null) ? "" : attrKey.toString());
  }

  public final String getKey() {
    return key;
  }

  public final Object getValue() {
    return value;
  }

  public final Object getChildValue(String targetKey) {
    ComponentNode node;
    return ((node = findByKey(targetKey)) == null) ? null : node.value;
  }

  public final Object getVecData() {
    return getAttributeByKey(dataKey);
  }

  public final String getLabel() {
    String s;
    return ((s = getAttribute(PropertyKey.label)) == null) ? key : s;
  }

  public final String getDisplayName() {
    String s;
    return ((s = getAttribute(PropertyKey.displayName)) == null) ? key : s;
  }

  public final void setAttributeAll(PropertyKey attrKey, String value) {
    setAttribute(attrKey, value);
    for (int i = 0; i < childCount(); i++) children[i].setAttributeAll(attrKey, value);
  }

  public final void setActiveRecursive(boolean _flag) {
    updateEnabled(_flag);
    for (int i = 0; i < childCount(); i++) children[i].setActiveRecursive(_flag);
  }

  public final void setAttribute(PropertyKey attrKey, String value) {
    putAttribute(attrKey.toString(), value);
  }

  public final void setFlag(PropertyKey attrKey, boolean value) {
    putAttribute(attrKey.toString(), value ? "true" : "false");
  }

  public final void setClassName(String name) {
    className = name;
  }

  public final String getTitle() {
    String s;
    return ((s = getAttribute(PropertyKey.title)) == null) ? key : s;
  }

  public final void setTitle(String title) {
    setAttribute(PropertyKey.title, title);
  }

  /**
   * A required node is invalid while it holds no value; the notNecessary attribute says the
   * opposite.
   */
  public final void setRequired(boolean required) {
    setFlag(PropertyKey.notNecessary, ! required);
  }

  public final void setAttributeByKey(AttributeKey attrKey, Object value) {
    putAttribute(attrKey.toString(), value);
  }

  public final void setKey(String name) {
    if (name != null) key = name;
  }

  public final void setBooleanValue(boolean flag) {
    value = flag ? Boolean.TRUE : Boolean.FALSE;
  }

  public final void setValueObject(Object value) {
    this.value = (value instanceof Object[]) ? new ArrayVector((Object[])(value = (Object[]) value)) : value;
  }

  public final void setStringValue(String value) {
    this.value = value;
  }

  public final void setChildFlag(String targetKey, boolean value) {
    ComponentNode node;
    if ((node = findByKey(targetKey)) != null) node.setBooleanValue(value);
  }

  public final void setChildValue(String targetKey, Object value) {
    ComponentNode node;
    if ((node = findByKey(targetKey)) != null) node.setValueObject(value);
  }

  public final void setChildAttributeFlag(String targetKey, PropertyKey attrKey, boolean value) {
    ComponentNode node;
    if ((node = findByKey(targetKey)) != null) node.setFlag(attrKey, value);
  }

  public final void setChildAttribute(String targetKey, PropertyKey attrKey, String value) {
    ComponentNode node;
    if ((node = findByKey(targetKey)) != null) node.setAttribute(attrKey, value);
  }

  public final void setChildActive(String targetKey, boolean _flag) {
    ComponentNode node;
    if ((node = findByKey(targetKey)) != null) node.updateEnabled(_flag);
  }

  public final void setValueOrArray(Object value) {
    setAttributeByKey(dataKey, (value instanceof Object[]) ? new ArrayVector((Object[])(value = (Object[]) value)) : value);
  }

  public final void setValues(Object[] values) {
    setAttributeByKey(dataKey, new ArrayVector(values));
  }

  public final void setChildState(String targetKey, boolean flag) {
    ComponentNode node;
    if ((node = findByKey(targetKey)) != null) node.setVisible(flag);
  }

  public final boolean setChildFlags(String targetKey, boolean _flag, boolean _visible) {
    ComponentNode node;
    boolean flag = false;
    if ((node = findByKey(targetKey)) != null) {
      flag = true;
      node.updateEnabled(_flag);
      node.setVisible(_visible);
    }
    return flag && _visible;
  }

  public final boolean validateTree() {
    String s;
    boolean flag;
    ComponentNode root;
    // a part left out of its container (addToParent "false") is not checked either
    if (! (flag = StringUtils.toBoolean((s = getAttribute(PropertyKey.skipValidation))) || "false".equals(getAttribute(PropertyKey.addToParent)))) {
      // the root remembers the key of an invalid node
      if (! (flag = isValid()) && (root = getRoot()).getAttribute(PropertyKey.invalidKey) == null) root.setAttribute(PropertyKey.invalidKey, key);
      for (int i = 0, j = childCount(); i < j; i++) flag &= children[i].validateTree();
    }
    return flag;
  }

  public static String[] splitPath(String path, boolean localize) {
    String[] parts = null;
    int count;
    StringTokenizer tokenizer;
    if (path != null) {
      count = (tokenizer = new StringTokenizer(path, "/")).countTokens();
      parts = new String[count];
      for (int i = 0; i < count; i++) parts[i] = localize ? translate(tokenizer.nextToken()) : tokenizer.nextToken();
    }
    return parts;
  }

  public final boolean allValid() {
    boolean flag = true;
    for (int i = 0, j = childCount(); i < j; i++) flag &= children[i].allValid();
    return flag & isEditable();
  }

  public final ComponentNode findByPath(String path) {
    boolean wildcard;
    StringTokenizer tokenizer = new StringTokenizer(path, "/");
    ComponentNode node = this;
    while (tokenizer.hasMoreTokens()) {
      String s;
      if ((s = tokenizer.nextToken()) != null && s.length() == 1 && s.charAt(0) == '*') wildcard = true;
      else wildcard = false;
      if (! wildcard && tokenizer.countTokens() != 0) {
        if (node.childCount() > 0) {
          for (int i = 0; i < node.childCount(); i++) { if (node.getChild(i).key.equals(s)) { node = node.getChild(i); break; } }
          if (! node.key.equals(s)) node = null;
        } else node = null;
      } else {
        // "*" searches the whole subtree for the next segment
        if (wildcard) s = tokenizer.nextToken();
        node = node.findByKey(s);
      }
      if (node == null) break;
    }
    return node;
  }

  public void relayout() {
    ComponentNode root;
    if ((root = getRoot()) != null && root.cachedTarget != null) for (int k = 0, j = root.cachedTarget.childCount(); k < j; k++) root.cachedTarget.children[k].relayout();
    for (int i1 = 0, i = childCount(); i1 < i; i1++) children[i1].relayout();
  }

  public void revalidate() {
    ComponentNode root;
    if ((root = getRoot()) != null && root.cachedTarget != null) for (int k = 0, j = root.cachedTarget.childCount(); k < j; k++) root.cachedTarget.children[k].revalidate();
    for (int i1 = 0, i = childCount(); i1 < i; i1++) children[i1].revalidate();
  }

  public boolean updateEnabled(boolean _flag) {
    ComponentNode node = this;
    boolean flag = true;
    String s;
    if (! _flag) flag = false;
    else if ((s = node.getAttribute(PropertyKey.disabled)) != null && "true".equals(s)) flag = false;
    else if (s != null) { String[] paths;
      int i = (paths = splitPath(s, false)) == null ? 0 : paths.length;
      for (int i1 = 0; i1 < i; i1++) { if (node.key.equals(paths[i1])) flag = false; ComponentNode target = null; if ((target = node.findByKey(paths[i1])) != null) { target.setFlag(PropertyKey.disabled, true); target.updateEnabled(false); } }
       }
    node.setFlag(PropertyKey.enabled, flag);
    return flag;
  }

  public void setVisible(boolean _flag) {
    setFlag(PropertyKey.visible, _flag);
  }

  public final StringBuffer appendXml(StringBuffer buffer, int _indent) {
    StringUtils.appendTabs(buffer, _indent);
    buffer.append("<component primaryKey=\"");
    buffer.append(key);
    buffer.append("\" ");
    for (int i = 0; i < attributeCount; i++) {
      String s;
      if (! (s = attributeNames[i]).equals(AttributeKey.xmlParent.toString()) && ! s.equals(AttributeKey.paths.toString()) && ! s.equals(PropertyKey.selectedIndex.toString()) && ! s.equals(PropertyKey.selectedKey.toString()) && ! s.equals(PropertyKey.selectedColumn.toString()) && ! s.equals(PropertyKey.caretPosition.toString()) && ! s.equals(PropertyKey.visible.toString()) && ! s.equals(PropertyKey.enabled.toString())) {
        buffer.append(s);
        buffer.append("=\"");
        buffer.append(attributes.get(s));
        buffer.append("\" ");
      }
    }
    if (this.value != null) {
      buffer.append("value=\"");
      buffer.append(this.value);
      buffer.append("\" ");
    }
    if (childCount() > 0) {
      buffer.append('>');
      for (int j = 0; j < childCount(); j++) {
        buffer.append('\n');
        getChild(j).appendXml(buffer, _indent + 1);
      }
      buffer.append('\n');
      StringUtils.appendTabs(buffer, _indent);
      buffer.append("</component>");
    } else {
      buffer.append("/>");
    }
    return buffer;
  }

  public final ComponentNode copy() {
    try {
      ComponentNode node = (ComponentNode) super.clone();
      int i = childCount();
      node.children = (i > 0) ? new ComponentNode[i] : null;
      for (int j = 0; j < i; j++) {
        node.children[j] = children[j].copy();
        node.children[j].parent = node;
      }
      node.attributes = (Hashtable) attributes.clone();
      node.attributeNames = (attributeNames == null) ? null : (String[])attributeNames.clone();
      return node;
    } catch (CloneNotSupportedException e) {
      throw ExceptionFactory.getInstance().wrapInternal(e);
    }
  }

  public final String toString() {
    return new StringBuffer().append(translate(key)).append(this.value == null ? "" : new StringBuffer().append(": ").append(this.value).toString()).toString();
  }

  private Object instantiate(String className, boolean flag) {
    Object object = null;
    if (className != null) {
      Throwable error = null;
      try {
        if (creatorRegistry != null) object = creatorRegistry.create(className, getRoot());
        if (object == null) {
          object = Class.forName(className).newInstance();
          if (object instanceof XmlListenerTextCopy) ((XmlListenerTextCopy) object).node = getRoot();
        }
      } catch (ClassNotFoundException e) {
        error = e;
      } catch (InstantiationException e) {
        error = e;
      } catch (IllegalAccessException e) {
        error = e;
      } catch (Error e) {
        error = e;
      }
      if (error != null) if (flag && StringUtils.toBoolean(getAttribute(PropertyKey.optional))) setVisible(false);
      else Logger2.getInstance().logThrowable(error, 4);
    }
    return object;
  }

  private int indexOfAttribute(String key) {
    int i = -1;
    if (key != null) for (int j = 0; j < attributeCount; j++) if (key.equals(attributeNames[j])) return j;
    return i;
  }

  private Object putAttribute(String key, Object value) {
    Object object;
    int i;
    if (value == null) {
      if ((i = indexOfAttribute(key)) != -1) {
        attributeCount--;
        System.arraycopy(attributeNames, i + 1, attributeNames, i, attributeCount - i);
        attributeNames[attributeCount] = null;
      }
      object = (attributes == null) ? null : attributes.remove(key);
    } else {
      if (attributeNames == null) {
        attributeNames = new String[10];
        attributeNames[0] = key;
        attributeCount = 1;
      } else if (indexOfAttribute(key) == -1) {
        int j;
        if (attributeCount == (j = attributeNames.length)) {
          String[] grown = new String[j + 10];
          System.arraycopy(attributeNames, 0, grown, 0, attributeCount);
          attributeNames = grown;
        }
        attributeNames[attributeCount] = key;
        attributeCount++;
      }
      object = (attributes == null) ? null : attributes.put(key, value);
    }
    return object;
  }

  private static Class loadClassOrFail(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public static final Font getDefaultFont() {
    return defaultFont;
  }

  public static final void setDefaultFont(Font font) {
    defaultFont = font;
  }

  public static final boolean isLocked() {
    return locked;
  }

  public static final void setLocked(boolean b) {
    locked = b;
  }

  public static final boolean isStrictMode() {
    return strictMode;
  }

  public static final void setStrictMode(boolean _flag) {
    strictMode = _flag;
  }

  public static final void setCreatorRegistry(ListenerFactory registry) {
    creatorRegistry = registry;
  }

  public static final byte getMode() {
    return mode;
  }

  public static final void setMode(byte _mode) {
    mode = _mode;
  }

  public static final String getDefaultLanguage() {
    return defaultLanguage;
  }

  public static final void setDefaultLanguage(String l) {
    defaultLanguage = l;
  }

  public static final void setResolver(MainApplet resolver) {
    ComponentNode.resolver = resolver;
  }

  public static final MainApplet getResolver() {
    return resolver;
  }

  public static final void setTranslations(Properties translations) {
    if (ComponentNode.translations == null) ComponentNode.translations = translations;
    else if (ComponentNode.translations != translations) ComponentNode.translations.putAll(translations);
    new DecimalFormatSymbols().getDecimalSeparator();
  }

  public static final boolean isVerbose() {
    return verbose;
  }

  public static final void setVerbose(boolean _flag) {
    verbose = _flag;
  }

  public static final String wrapHtml(String text) {
    if (defaultFont == null) return new StringBuffer().append("<html><body>").append(text).append("</body></html>").toString();
    StringBuffer buffer;
    (buffer = new StringBuffer(64)).append("<html>");
    buffer.append("<head><style type='text/css'>");
    buffer.append("body{font-size:");
    buffer.append(defaultFont.getSize());
    buffer.append("px;");
    buffer.append(" font-family:");
    buffer.append(defaultFont.getName());
    buffer.append("}");
    buffer.append("</style></head>");
    buffer.append("<body>");
    buffer.append(text);
    buffer.append("</body></html>");
    return buffer.toString();
  }

  public static final boolean isChecked() {
    return checked;
  }

  public static final void markChecked(boolean flag) {
    checked = flag;
  }

  private static final AttributeKey dataKey = new AttributeKey("vecData");

  private static boolean verbose = false;

  private static boolean checked = false;

  private static boolean strictMode = false;

  private static boolean locked = false;

  private static byte mode = 1;

  private static ListenerFactory creatorRegistry = null;

  private static MainApplet resolver = null;

  private static Properties translations = null;

  private static String defaultLanguage = null;

  private static Font defaultFont = null;

  private ComponentNode parent;

  private ComponentNode[] children;

  private Hashtable attributes;

  private Object value;

  private String className;

  private String key;

  private String[] attributeNames;

  private int attributeCount;

  private ComponentNode cachedTarget;

  private static Class stringClass;

  private static Class booleanClass;

  private static Class dateClass;

  private static Class integerClass;

  private static Class byteClass;

  private static Class objectClass;

  private static Class doubleClass;


  // Members the process chart (ActivityDialog) calls.

  /**
   * Moves the direct child with the key to the end, so that the children inserted next follow
   * it. Nothing happens when no child has the key.
   */
  public final void moveTo(String childKey) {
    for (int i = 0, n = childCount(); i < n; i++) {
      ComponentNode child = children[i];
      if (childKey != null && childKey.equals(child.key)) {
        ComponentNode[] tree = new ComponentNode[n];
        System.arraycopy(children, 0, tree, 0, i);
        System.arraycopy(children, i + 1, tree, i, n - i - 1);
        tree[n - 1] = child;
        children = tree;
        return;
      }
    }
  }

  /**
   * @return whether the dialog's input was taken: all its fields are valid
   */
  public final boolean isConfirmed() {
    return isValid();
  }

  /**
   * @return whether the dialog's input was applied (see isConfirmed)
   */
  public final boolean isApplied() {
    return isConfirmed();
  }

  /**
   * Whether the dialog may grow beyond its preferred size.
   */
  public final void setStretchable(boolean stretchable) {
    setFlag(PropertyKey.keepPreferredSize, !stretchable);
  }

  /** Same as setAttribute. */
  public final void setText(PropertyKey attrKey, String value) {
    setAttribute(attrKey, value);
  }

  /** Same as setAttribute. */
  public final void setProperty(PropertyKey attrKey, String value) {
    setAttribute(attrKey, value);
  }

  /** Same as setChildAttribute. */
  public final void setChildProperty(String targetKey, PropertyKey attrKey, String value) {
    setChildAttribute(targetKey, attrKey, value);
  }

  /** Same as setChildAttribute. */
  public final void bindProperty(String targetKey, PropertyKey attrKey, String value) {
    setChildAttribute(targetKey, attrKey, value);
  }

  /** Same as setChildFlag. */
  public final void setFlag(String targetKey, boolean value) {
    setChildFlag(targetKey, value);
  }

  /** Same as setAttributeByKey. */
  public final void setParameter(AttributeKey attrKey, Object value) {
    setAttributeByKey(attrKey, value);
  }

  /** Same as getAttributeByKey. */
  public final Object getParameter(AttributeKey attrKey) {
    return getAttributeByKey(attrKey);
  }

  /** Same as setAttributeByKey. */
  public final void putValue(AttributeKey attrKey, Object value) {
    setAttributeByKey(attrKey, value);
  }

}
