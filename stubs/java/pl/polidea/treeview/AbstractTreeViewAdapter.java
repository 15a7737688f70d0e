package pl.polidea.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Stand-in for pl.polidea.treeview.AbstractTreeViewAdapter (android-treeview, which no registry
 * serves): the rows of a tree's shown nodes, one view type per level; subclasses build the rows in
 * getView. A tap on a node with children expands it, or collapses it when collapsible.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

	private final Activity activity;
	private final TreeStateManager<T> treeStateManager;
	private final int numberOfLevels;
	private boolean collapsible;

	/**
	 * getView is left to subclasses. The library's adapter implements getView itself, indenting
	 * each row by its level and adding the expand indicator around the view its subclass builds.
	 */
	public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager, int numberOfLevels) {
		this.activity = activity;
		this.treeStateManager = treeStateManager;
		this.numberOfLevels = numberOfLevels;
		treeStateManager.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	public Activity getActivity() {
		return activity;
	}

	public TreeStateManager<T> getManager() {
		return treeStateManager;
	}

	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
	}

	@Override
	public int getCount() {
		return treeStateManager.getVisibleList().size();
	}

	public T getTreeId(int position) {
		return treeStateManager.getVisibleList().get(position);
	}

	@Override
	public Object getItem(int position) {
		return getTreeId(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return numberOfLevels;
	}

	@Override
	public int getItemViewType(int position) {
		return treeStateManager.getLevel(getTreeId(position));
	}

	@SuppressWarnings("unchecked")
	public void handleItemClick(View view, Object id) {
		T node = (T) id;
		List<T> children = treeStateManager.getChildren(node);
		if (children.isEmpty()) {
			return;
		}
		if (!treeStateManager.getVisibleList().contains(children.get(0))) {
			treeStateManager.expandDirectChildren(node);
		} else if (collapsible) {
			treeStateManager.collapseChildren(node);
		}
	}
}
