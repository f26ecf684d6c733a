/*
 * Maintains one shared tree of named path nodes under a static ROOT container, so a given path
 * string resolves to the same node each time, created on first lookup. getContainer and getItem
 * split the string, create or reuse container nodes for all segments but the last, then resolve
 * the last one as a container or item node. A node can weakly hold the ContentObject bound through
 * setObject, and toString rebuilds the path by walking parents up to ROOT. Every access locks
 * ContentPath.class.
 */
package com.lenovo.content.base;

import com.lenovo.anyshare.sdk.internal.Checks;
import com.lenovo.anyshare.sdk.internal.ObjectMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ContentPath {

	private final String name;

	private final ContainerContentPath parent;

	/**
	 * Weak, so binding an object does not keep it alive; getObject returns null once it is
	 * collected or if setObject was never called.
	 */
	private WeakReference<ContentObject> objectRef;

	/**
	 * The only node with a null parent; its name never appears in a rendered path because
	 * getSegments stops before it.
	 */
	private static ContainerContentPath root = new ContainerContentPath(null,
			"ROOT");

	/**
	 * 容器类型的路径节点
	 */
	static class ContainerContentPath extends ContentPath {

		/**
		 * Created lazily on first lookup; a name maps to either a container or an item node, and
		 * entries are never removed here.
		 */
		ObjectMap<String, ContentPath> children;

		ContainerContentPath(ContainerContentPath parent, String name) {
			super(parent, name);
		}

		/**
		 * 获取附属的容器类型的路径节点
		 */
		public ContainerContentPath getSubContainer(String name) {
			synchronized (ContentPath.class) {
				if (children == null) {
					children = new ObjectMap<String, ContentPath>();
				}

				// A name already bound to an item node fails the Checks.isTrue check rather than
				// being replaced.
				ContainerContentPath cp = null;
				ContentPath p = children.get(name);
				if (p != null) {
					Checks.isTrue(p instanceof ContainerContentPath);
					cp = (ContainerContentPath) p;
				}

				if (cp == null) {
					cp = new ContainerContentPath(this, name);
					children.put(name, cp);
				}

				Checks.notNull(cp);
				return cp;
			}
		}

		/**
		 * 获取附属的对象类型的路径节点
		 */
		public ItemContentPath getSubItem(String name) {
			synchronized (ContentPath.class) {
				if (children == null) {
					children = new ObjectMap<String, ContentPath>();
				}

				ItemContentPath cp = null;
				ContentPath p = children.get(name);
				if (p != null) {
					Checks.isTrue(p instanceof ItemContentPath);
					cp = (ItemContentPath) p;
				}

				if (cp == null) {
					cp = new ItemContentPath(this, name);
					children.put(name, cp);
				}

				Checks.notNull(cp);
				return cp;
			}
		}
	}

	/**
	 * 表示对象类型的路径节点
	 */
	static class ItemContentPath extends ContentPath {

		ItemContentPath(ContainerContentPath parent, String name) {
			super(parent, name);
		}

	}

	private ContentPath(ContainerContentPath parent, String name) {
		Checks.notNull((Object) name);
		this.parent = parent;
		this.name = name;
	}

	/**
	 * Two passes: the first counts hops up to ROOT to size the array, the second fills it from the
	 * end so the outermost name comes first; for ROOT itself the result is empty.
	 */
	private String[] getSegments() {
		synchronized (ContentPath.class) {
			int count = 0;
			ContentPath cp = this;
			while (cp != root) {
				cp = cp.parent;
				count += 1;
			}

			String[] segments = new String[count];

			cp = this;
			while (cp != root) {
				count -= 1;
				segments[count] = cp.name;
				cp = cp.parent;
			}

			return segments;
		}
	}

	/**
	 * Example: "/a/{b/c}/d" gives [a, {b/c}, d] since the slash inside braces does not split; "/"
	 * and "" give no segments, "/a/" gives [a], and "//a" gives an empty first segment.
	 */
	private static String[] splitPath(String path) {
		int len = path.length();
		if (len == 0) {
			return new String[0];
		}

		if (path.charAt(0) != '/') {
			throw new RuntimeException("malformed path:" + path);
		}

		ArrayList<String> strings = new ArrayList<String>();
		for (int i = 1; i < len;) {
			// brace depth; a '/' inside braces does not split
			int tb = 0;
			int j = i;
			for (; j < len; j++) {
				char c = path.charAt(j);

				if (c == '{') {
					tb += 1;
				} else if (c == '}') {
					tb -= 1;
				} else if (tb == 0 && c == '/') {
					break;
				}
			}

			// Depth is checked per segment, so an unclosed brace throws here instead of swallowing
			// the rest of the path.
			if (tb != 0) {
				throw new RuntimeException("unbalanced brace in path:" + path);
			}

			strings.add(path.substring(i, j));
			i = j + 1;
		}

		String[] segments = new String[strings.size()];
		strings.toArray(segments);
		return segments;
	}

	public static ContentPath getContainer(String path) {
		Checks.notNull((Object) path);

		synchronized (ContentPath.class) {

			String[] segments = splitPath(path);
			if (segments.length == 0) {
				return ContentPath.root;
			}

			ContainerContentPath cp = root;
			for (int i = 0; i < segments.length - 1; i++) {
				cp = cp.getSubContainer(segments[i]);
			}

			ContentPath p = cp.getSubContainer(segments[segments.length - 1]);
			Checks.notNull(p);
			return p;
		}
	}

	public static ContentPath getItem(String path) {
		Checks.notNull((Object) path);

		synchronized (ContentPath.class) {

			String[] segments = splitPath(path);
			// Unlike getContainer, this cannot return ROOT, so at least one segment is required.
			Checks.isTrue(segments.length > 0);

			ContainerContentPath cp = root;
			for (int i = 0; i < segments.length - 1; i++) {
				cp = cp.getSubContainer(segments[i]);
			}

			ContentPath p = cp.getSubItem(segments[segments.length - 1]);
			Checks.notNull(p);
			return p;
		}
	}

	public ContentObject getObject() {
		synchronized (ContentPath.class) {
			return objectRef == null ? null : objectRef.get();
		}
	}

	public ContentPath getParent() {
		synchronized (ContentPath.class) {
			Checks.notNull(Boolean.valueOf(this == root || parent != null));
			return parent;
		}
	}

	public void setObject(ContentObject object) {
		synchronized (ContentPath.class) {
			// A ContentItem binds only to an item node and a ContentContainer only to a container
			// node; a null object fails too, since instanceof is false for null.
			boolean ok = (object instanceof ContentItem
					&& this instanceof ItemContentPath || object instanceof ContentContainer
					&& this instanceof ContainerContentPath);
			Checks.isTrue(ok);

			object.setContentPath(this);
			objectRef = new WeakReference<ContentObject>(object);
		}
	}

	@Override
	public String toString() {

		synchronized (ContentPath.class) {

			StringBuilder sb = new StringBuilder();
			String[] segments = getSegments();
			for (int i = 0; i < segments.length; i++) {
				sb.append("/");
				sb.append(segments[i]);
			}

			return sb.toString();
		}

	}

}
