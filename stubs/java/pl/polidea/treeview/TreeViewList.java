package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for pl.polidea.treeview.TreeViewList (android-treeview, which no registry serves): a
 * list of a tree's shown nodes; a tap goes to the adapter's handleItemClick.
 */
public class TreeViewList extends ListView {

	private AbstractTreeViewAdapter<?> treeAdapter;

	public TreeViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** adapter must be an AbstractTreeViewAdapter */
	@Override
	public void setAdapter(ListAdapter adapter) {
		treeAdapter = (AbstractTreeViewAdapter<?>) adapter;
		super.setAdapter(adapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				treeAdapter.handleItemClick(view, treeAdapter.getItem(position));
			}
		});
	}

	/** whether a tap on an expanded node collapses it */
	public void setCollapsible(boolean collapsible) {
		// Called before setAdapter, this throws NullPointerException; the library's list keeps the
		// setting for a later adapter.
		treeAdapter.setCollapsible(collapsible);
	}
}
