package pl.polidea.treeview;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for pl.polidea.treeview.InMemoryTreeStateManager (android-treeview, which no registry
 * serves): the tree held in memory. A node's first child shows if the node itself shows, as the
 * library does, so a node given its first child is expanded.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

	private class Node {
		final T id;
		final Node parent;
		final int level;
		final List<T> children = new ArrayList<T>();
		boolean expanded;

		Node(T id, Node parent) {
			this.id = id;
			this.parent = parent;
			this.level = parent == null ? -1 : parent.level + 1;
		}
	}

	private final Map<T, Node> nodes = new HashMap<T, Node>();
	private final DataSetObservable observable = new DataSetObservable();
	private List<T> visible;

	public InMemoryTreeStateManager() {
		Node root = new Node(null, null);
		root.expanded = true;
		nodes.put(null, root);
	}

	@Override
	public List<T> getChildren(T id) {
		// An id not in the tree makes nodes.get return null, so these methods throw
		// NullPointerException; the library throws NodeNotInTreeException.
		return new ArrayList<T>(nodes.get(id).children);
	}

	@Override
	public T getParent(T id) {
		return nodes.get(id).parent.id;
	}

	@Override
	public int getLevel(T id) {
		return nodes.get(id).level;
	}

	@Override
	public void addAfterChild(T parent, T newChild, T afterChild) {
		// An id already in the tree is added again here and replaces its entry in nodes; the
		// library throws NodeAlreadyInTreeException.
		Node node = nodes.get(parent);
		if (node.children.isEmpty()) {
			node.expanded = true;
		}
		int index = afterChild == null ? node.children.size() : node.children.indexOf(afterChild) + 1;
		node.children.add(index, newChild);
		nodes.put(newChild, new Node(newChild, node));
		changed();
	}

	@Override
	public void expandDirectChildren(T id) {
		nodes.get(id).expanded = true;
		changed();
	}

	@Override
	public void collapseChildren(T id) {
		collapse(nodes.get(id));
		nodes.get(null).expanded = true;
		changed();
	}

	private void collapse(Node node) {
		node.expanded = false;
		for (T child : node.children) {
			collapse(nodes.get(child));
		}
	}

	@Override
	public List<T> getVisibleList() {
		if (visible == null) {
			visible = new ArrayList<T>();
			addVisible(nodes.get(null));
		}
		return visible;
	}

	private void addVisible(Node node) {
		for (T child : node.children) {
			visible.add(child);
			Node childNode = nodes.get(child);
			if (childNode.expanded) {
				addVisible(childNode);
			}
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	private void changed() {
		visible = null;
		observable.notifyChanged();
	}
}
