/*
 * Tree node that wraps one Android View, held weakly so the node does not keep a removed view
 * reachable. resolve() asks its ViewSource's resolver for a snapshot, resolves the child nodes,
 * registers the snapshot's binding handlers and posts a listener to the view. rebuild() and
 * refreshChildren() create child nodes for the accepted children of a ViewGroup. describe() builds
 * JSON for the subtree. The values map holds target values per property, and applyPending() writes
 * them back wherever the view differs. seal() freezes source and index, and invalidation then
 * skips the node unless forced.
 */
package com.apptimize;

import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewNode implements TreeNode {

  /**
   * Supplies the collaborators below and decides which child views get nodes.
   */
  private final NodeFactory factory;
  final PropertyReader reader;
  private final ActivityDispatcher dispatcher;
  private final EventRegistry registry;

  static final String TAG = ViewNode.class.getSimpleName();

  /**
   * Keys and messages decoded once at class load; call sites use fixed indices, so reordering
   * entries changes the text each site gets.
   */
  static final String[] STRINGS = decode(new String[] {
      "", "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", "", "", ""
  });

  /**
   * Replaced as a whole on each apply that passes the empty check; bindEnterEvents() and
   * bindExitEvents() filter it by type.
   */
  private List<EventDescriptor> events = new ArrayList<>();
  /**
   * Starts empty, so resolve() reaches no children until rebuild() or refreshChildren() runs.
   */
  private List<TreeNode> children;
  ViewSnapshot snapshot;
  private ViewSource source;
  private final WeakReference<View> viewRef;

  /**
   * Once set, update() stops changing source and index, and invalidate() acts only when forced.
   */
  private boolean sealed = false;
  private Integer index;

  // Desired value for each property, written back onto the view
  Map<PropertyKey<?,?,?>, Object> values;

  /**
   * Stays null until apply() first gets past its empty-to-empty check; after that it holds the
   * last applied snapshot's version.
   */
  private Integer version = null;

  public ViewNode(View view, ViewSource source, Integer index, NodeFactory factory) {
    this.viewRef = new WeakReference<View>(view);
    this.source = source;
    this.index = index;
    this.values = new HashMap<PropertyKey<?,?,?>, Object>();
    this.factory = factory;
    // Taken from the factory once, so the node keeps these instances for its whole life.
    this.reader = factory.propertyReader();
    this.dispatcher = factory.activityDispatcher();
    this.registry = factory.eventRegistry();
    this.children = new ArrayList<TreeNode>();
    this.snapshot = ViewSnapshot.empty();
  }

  // Strings are stored XOR-ed with a repeating five-value key.
  private static String[] decode(String[] encoded) {
    String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int key;
        switch (i % 5) {
          case 0:
            key = 76;
            break;
          case 1:
            key = 12;
            break;
          case 2:
            key = 36;
            break;
          case 3:
            key = 66;
            break;
          default:
            key = 80;
            break;
        }
        chars[i] = (char) (chars[i] ^ key);
      }
      decoded[n] = new String(chars).intern();
    }
    return decoded;
  }

  @Override
  public void rebuild() {
    // Resolves before rebuilding, so apply() resolves the old children; the new child list is not
    // resolved here.
    resolve();
    children = buildChildren();
  }

  @Override
  public void update(ViewSource source, Integer index) {
    // A sealed node keeps its source and index but is still re-resolved below.
    if (!sealed) {
      this.source = source;
      this.index = index;
    }
    resolve();
  }

  @Override
  public void seal() {
    sealed = true;
  }

  private ViewSnapshot resolveSnapshot() {
    // A cleared view resolves to an empty snapshot without asking the source.
    View v = viewRef.get();
    if (v == null) {
      return ViewSnapshot.empty();
    } else {
      // The resolver receives this view's own path element and the live values map, so targets
      // added to values shape the next snapshot.
      return source.resolver().resolve(elementOf(v), new StateRequest(reader,v,values));
    }
  }

  @Override
  public void resolve() {
    apply(resolveSnapshot());
  }

  private void apply(ViewSnapshot snapshot) {
    // nothing to do when going from an empty snapshot to another empty one
    if (this.snapshot.isEmpty() && snapshot.isEmpty()) {
      return;
    }
    // Traced before the assignment, so the binding count logged is the previous snapshot's.
    Tracer.traceView(STRINGS[25] + index + STRINGS[24] + this.snapshot.bindings().size(), viewRef.get());
    this.snapshot = snapshot;
    // Children are created with this node as their source, so they re-resolve only after
    // this.snapshot holds the new value.
    for (TreeNode child : children) {
      child.resolve();
    }
    for (EventBinding binding : this.snapshot.bindings()) {
      Tracer.traceBinding(STRINGS[23], binding);
      // Every non-empty apply registers each binding handler of the new snapshot again.
      registry.register(binding.getHandler());
    }
    events = this.snapshot.events();
    attachListener();
    version = snapshot.version();
  }

  @Override
  public JSONObject describe() throws JSONException {
    return buildJson();
  }

  protected List<TreeNode> buildChildren() {
    List<TreeNode> result = new ArrayList<TreeNode>();
    View view = viewRef.get();
    if (view == null) {
      return result;
    }

    // Only a ViewGroup has children. Any other view, or a cleared reference, yields an empty list.
    if ((view instanceof ViewGroup)) {
      ViewGroup viewGroup = (ViewGroup) view;
      int nb = viewGroup.getChildCount();
      for (int i = 0; i < nb; i++) {
        if (factory.accepts(viewGroup.getChildAt(i))) {
          // The index is the position among all children, including rejected ones; for example,
          // accepted views at positions 0 and 2 get indices 0 and 2.
          ViewNode node = factory.create(viewGroup.getChildAt(i), this, Integer.valueOf(i));
          result.add(node);
        }
      }
    }

    return result;
  }

  @Override
  public void refreshChildren() {
    List<TreeNode> old = children;
    // The new children are built first, so the set collected below describes the new tree.
    children = buildChildren();

    Set<ViewSource> sources = new HashSet<ViewSource>();
    collectInto(sources);

    // An old node whose own entry is missing from the new tree writes its stored values back to
    // its view through applyEmpty(). Sealed old nodes are skipped because force is false.
    for (TreeNode node : old) {
      node.invalidate(false, sources);
    }
  }

  /**
   * Adds every descendant depth-first, but not this node itself.
   */
  @Override
  public void collectInto(Set<ViewSource> all) {
    for (TreeNode child : children) {
      all.add(child);
      child.collectInto(all);
    }
  }

  private JSONObject buildJson() throws JSONException {
    // Checked before anything is read from the view.
    dispatcher.assertResumed();

    JSONObject json = new JSONObject();
    View view = viewRef.get();

    if (view == null) {
      // A cleared view yields an empty object with no children or properties.
      return json;
    }

    json = buildElementJson(view);

    JSONArray pv = reader.readAll(view);

    // Each property reports the stored target when one exists, so the JSON can differ from what
    // the view currently shows.
    applyValues(view,pv);

    if (pv.length() == 0) {
      Logger.verboseForced(TAG, STRINGS[2] + view.getClass().getName());
    }

    JSONArray children = new JSONArray();
    // Describes the existing child nodes recursively without rebuilding them.
    for (TreeNode child : this.children) {
      children.put(child.describe());
    }

    json.put(STRINGS[3], children);
    json.put(STRINGS[4], pv);

    return json;
  }

  /**
   * Finds each property's key by its name field, then writes under a third key either the stored
   * target or the property's own value field.
   */
  private void applyValues(View view, JSONArray arr) throws JSONException {
    for (int i = 0; i < arr.length(); i++) {
      JSONObject property = arr.getJSONObject(i);
      PropertyKey<?,?,?> key = reader.find(view,property.getString(STRINGS[8]));
      Object value;
      if (values.containsKey(key)) {
        value = values.get(key);
      } else {
        value = property.get(STRINGS[9]);
      }

      property.put(STRINGS[10], value);
    }
  }

  @Override
  public ViewSnapshot getSnapshot() {
    return snapshot;
  }

  @Override
  public List<AttributeMap> getElements() {
    View v = viewRef.get();
    if (v == null) {
      return new ArrayList<AttributeMap>();
    }

    // Appends to the list returned by source.elements(), so the path is the source's elements
    // followed by this view's element.
    List<AttributeMap> result = source.elements();
    result.add(elementOf(v));

    return result;
  }

  protected AttributeMap elementOf(View v) {
    // The element combines the view class with this node's index within its parent.
    return ElementFactory.create(v.getClass(), STRINGS[0],index);
  }

  private JSONObject buildElementJson(View v) throws JSONException {
    // getLeft() and getTop() are relative to the parent view, so this offset is added to both
    // coordinates below.
    Point p = ActivityNames.offsetOf(v);
    JSONObject json = new JSONObject();
    json.put(STRINGS[17], v.getLeft() + p.x);
    json.put(STRINGS[15], v.getClass().getName());
    json.put(STRINGS[19], AttributeMap.toJsonArray(getElements()));
    json.put(STRINGS[21], clickEvents(v));
    json.put(STRINGS[16], scrollState(v));
    json.put(STRINGS[14], v.getWidth());
    json.put(STRINGS[20], v.getTop() + p.y);
    json.put(STRINGS[12], v.getHeight());
    json.put(STRINGS[18], ActivityNames.nameOf(v));
    // Child order is reported only for a ViewGroup, and only on API 18 or later.
    if ((v instanceof ViewGroup) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      json.put(STRINGS[13], ChildOrder.orderOf((ViewGroup) v));
    }
    return json;
  }

  private JSONObject scrollState(View v) throws JSONException {
    return new ScrollStateJson(this, v);
  }

  protected JSONArray clickEvents(View v) {
    JSONArray ic = new JSONArray();
    // Only clickability is reported, so a non-clickable view gets an empty array.
    if (v.isClickable()) {
      ic.put(STRINGS[11]);
    }
    return ic;
  }

  @Override
  public void invalidate(boolean force, Set<ViewSource> active) {
    // force lets a caller reach a sealed node. Children always receive false, so sealed
    // descendants are skipped.
    if (!sealed || force) {
      if (!active.contains(this)) {
        applyEmpty();
      }
      for (TreeNode child : children) {
        child.invalidate(false, active);
      }
    }
  }

  private void applyEmpty() {
    applyPending(Collections.<PropertyKey>emptySet());
  }
  /**
   * True while applyPending() writes values, so hook() can ignore calls those writes trigger.
   */
  boolean applying = false;
  private void applyPending(Collection<PropertyKey> skip) {
    // Must run on the dispatcher's owner thread before the view is touched.
    dispatcher.assertOnOwnerThread();
    View view = viewRef.get();
    if (view == null) {
      return;
    }

    // Saves the previous flag so a nested call restores it instead of clearing it early.
    boolean isApplying = applying;
    applying = true;
    try {
      if (!values.isEmpty()) {
        for (Map.Entry<PropertyKey<?, ?, ?>, Object> entry : values.entrySet()) {
          PropertyKey<?,?,?> key = entry.getKey();
          if (skip.contains(key)) {
            continue;
          }
          boolean apply;
          try {
            // A value is written only when the view's current value differs; for example, a target
            // of 12 with the view reporting 12 causes no write.
            apply = !JsonUtils.valuesEqual(key.read(view),entry.getValue());
          } catch (CheckedFailure failure) {
            Logger.warningThrowable(TAG, STRINGS[6] + key.name(), failure);
            // When reading fails, the target is written anyway so it still takes effect.
            apply = true;
          } catch (JSONException e) {
            Logger.warningThrowable(TAG, STRINGS[7] + key.name(), e);
            apply = true;
          }

          if (apply) {
            try {
              key.write(view, entry.getValue());
            } catch (CheckedFailure failure) {
              // A write failure leaves applyPending() unchecked, after the finally block restores
              // the flag.
              throw ViewNode.<RuntimeException>sneakyThrow(failure);
            }
          }
        }
      }
    } finally {
      applying = isApplying;
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original checked exception is thrown unchanged. The
    // RuntimeException return type is never produced and only lets callers write throw.
    throw (T) thrown;
  }

  private void scheduleApply(final PropertyKey key) {
    // Callers must be on the main thread; otherwise this fails with IllegalStateException.
    if (!DeviceChecks.isMainThread()) {
      throw new IllegalStateException(STRINGS[22]);
    }
    // Nothing is scheduled for a key without a stored target.
    if (!values.containsKey(key)) {
      return;
    }
    final View view = viewRef.get();
    if (view == null) {
      return;
    }
    dispatcher.runGuarded(new ValueApplier(this, key, view));
  }

  private void attachListener() {
    View view = viewRef.get();
    if (view == null) {
      return;
    }

    dispatcher.postToView(view, new ListenerAttachment(this, view));
  }

  /**
   * Keys whose hook() call is in progress, so the same key cannot re-enter while scheduleApply()
   * and resolve() run.
   */
  private Set<PropertyKey<?,?,?>> pending = new HashSet<PropertyKey<?,?,?>>();
  @Override
  public void hook(PropertyKey key, Method method) {
    // skip re-entrant calls, e.g. while values are written back in applyPending()
    if (applying || pending.contains(key)) {
      return;
    }
    try {
      pending.add(key);
      if (DebugFlags.enabled) {
        MethodBinder.bind(key, method);
      }
      scheduleApply(key);
      resolve();
    } finally {
      // Removed in finally so an exception does not block later hooks for the key.
      pending.remove(key);
    }
  }

  protected WeakReference<View> getViewRef() {
    return viewRef;
  }

  @Override
  public void bindExitEvents() {
    for (EventDescriptor event : events) {
      // Only events of the exit type are registered, taken from the last applied snapshot.
      if (event.getType().equals(STRINGS[5])) {
        registry.register(event.getHandler());
      }
    }
  }

  @Override
  public void bindEnterEvents() {
    for (EventDescriptor event : events) {
      // Same filter as bindExitEvents(), but for the enter type.
      if (event.getType().equals(STRINGS[1])) {
        registry.register(event.getHandler());
      }
    }
  }

}
