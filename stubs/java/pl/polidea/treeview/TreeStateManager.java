package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.List;

/**
 * Stand-in for pl.polidea.treeview.TreeStateManager (android-treeview, which no registry serves):
 * the nodes of a tree list, each node its own id; null is the hidden root. A node's children show
 * while it is expanded.
 */
public interface TreeStateManager<T> {

	List<T> getChildren(T id);

	T getParent(T id);

	int getLevel(T id);

	/** adds newChild under parent after afterChild, or last when afterChild is null */
	void addAfterChild(T parent, T newChild, T afterChild);

	void expandDirectChildren(T id);

	/** hides everything below id; for null, everything below the top level */
	void collapseChildren(T id);

	/** the shown nodes, top to bottom */
	List<T> getVisibleList();

	void registerDataSetObserver(DataSetObserver observer);
}
