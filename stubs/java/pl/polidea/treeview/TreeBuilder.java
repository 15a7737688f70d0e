package pl.polidea.treeview;

/**
 * Stand-in for pl.polidea.treeview.TreeBuilder (android-treeview, which no registry serves): builds
 * a tree from its nodes given depth first, each with its level (0 the top).
 */
public class TreeBuilder<T> {

	private final TreeStateManager<T> manager;
	private T lastAdded;

	public TreeBuilder(TreeStateManager<T> manager) {
		this.manager = manager;
	}

	/** the parent is the nearest node above, among the last added and its ancestors, one level up */
	public void sequentiallyAddNextNode(T id, int level) {
		T parent = lastAdded;
		while (parent != null && manager.getLevel(parent) >= level) {
			parent = manager.getParent(parent);
		}
		manager.addAfterChild(parent, id, null);
		lastAdded = id;
	}
}
