/*
 * Draws each node of the organisation tree as a single-text row and passes taps on to a listener.
 * The tree state manager given to the constructor owns the nodes and their children. getView reads
 * a node by its position. handleItemClick asks the manager for a node's children to decide whether
 * the screen still has to fetch that department's people.
 */
package com.michael.cpcc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.michael.cpcc.R;
import com.michael.cpcc.protocol.ContactsDeptInfo;
import com.michael.framework.AQuery;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeStateManager;

/**
 * The organisation tree's rows, indented by level: departments (in the theme colour) and their
 * people. A tap on a person, or on a department whose people are not loaded yet, goes to the
 * listener; a department also opens or closes.
 */
public class ContactsOrgAdapter extends AbstractTreeViewAdapter<ContactsDeptInfo> {

	/**
	 * Optional. While it is null, a tap only opens or closes the node.
	 */
	private OnOrgAdapterListener listener;

	public ContactsOrgAdapter(Activity activity, TreeStateManager<ContactsDeptInfo> treeStateManager, int numberOfLevels) {
		super(activity, treeStateManager, numberOfLevels);
	}

	public void setOnOrgAdapterListener(OnOrgAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_single, parent, false);
		}
		ContactsDeptInfo info = getTreeId(position);
		AQuery aq = new AQuery(convertView);
		// People get black text and departments get the theme colour, so the two kinds are told
		// apart by colour alone.
		aq.find(R.id.item_name).textColorId(info.isCustomer() ? R.color.black : R.color.theme).text(info.getName());
		int padding = convertView.getPaddingTop();
		// Left padding grows with depth while top, right and bottom stay the same. With a top
		// padding of 10 px, level 0 gets 10, level 1 gets 30 and level 2 gets 50. Because the top
		// is never changed, a recycled row yields the same base value each time.
		convertView.setPadding(padding * (1 + 2 * info.getLevel()), padding, padding, padding);
		return convertView;
	}

	@Override
	public void handleItemClick(View view, Object id) {
		// The base handling (opening or closing) runs before the listener is asked.
		super.handleItemClick(view, id);
		ContactsDeptInfo info = (ContactsDeptInfo) id;
		if (listener != null && (info.isCustomer() || !hasPeople(info))) {
			listener.onItemClicked(info);
		}
	}

	/**
	 * Returns true as soon as any child is a person. A department with no children, or with only
	 * sub-departments, counts as not loaded, so a tap on it goes to the listener.
	 */
	private boolean hasPeople(ContactsDeptInfo dept) {
		for (ContactsDeptInfo child : getManager().getChildren(dept)) {
			if (child.isCustomer()) {
				return true;
			}
		}
		return false;
	}

	public interface OnOrgAdapterListener {
		void onItemClicked(ContactsDeptInfo contacts);
	}
}
