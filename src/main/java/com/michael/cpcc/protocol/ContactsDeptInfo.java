/*
 * Builds a department tree from flat reply rows and wraps person rows as leaf nodes. getDeptTree
 * makes a root with id "0" at level -1, and addChilds recursively attaches every row whose pid
 * equals a node's id, so each node's level is its parent's plus one. getContacts builds person
 * nodes separately, a level below the given one; getChilds returns the live list, so callers can
 * attach those nodes there.
 */
package com.michael.cpcc.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A node of the organisation tree: a department (rows id, name, pid; the top ones have pid "0")
 * or one of its people (isCustomer). The tree's root sits at level -1, its top departments at 0.
 */
public class ContactsDeptInfo {

	private String id;
	private String name;
	private int level;
	private boolean customer;
	private List<ContactsDeptInfo> childs = new ArrayList<ContactsDeptInfo>();

	private ContactsDeptInfo(String id, String name, int level, boolean customer) {
		this.id = id;
		this.name = name;
		this.level = level;
		this.customer = customer;
	}

	public static ContactsDeptInfo getDeptTree(List<Map<String, String>> body) {
		ContactsDeptInfo root = new ContactsDeptInfo("0", "", -1, false);
		addChilds(root, body);
		return root;
	}

	/**
	 * Scans every row for each node, so siblings keep row order, and rows whose pid matches no
	 * node are left out; for example, rows {id 1, pid 0} and {id 2, pid 1} give 1 at level 0 and 2
	 * at level 1.
	 */
	private static void addChilds(ContactsDeptInfo parent, List<Map<String, String>> body) {
		for (Map<String, String> map : body) {
			// Comparing from the node's id means a row with no pid never matches instead of
			// throwing.
			if (parent.id.equals(map.get("pid"))) {
				ContactsDeptInfo child = new ContactsDeptInfo(map.get("id"), map.get("name"), parent.level + 1, false);
				parent.childs.add(child);
				addChilds(child, body);
			}
		}
	}

	/** the people of the rows (id, name), one level below a department of level */
	public static List<ContactsDeptInfo> getContacts(List<Map<String, String>> body, int level) {
		List<ContactsDeptInfo> list = new ArrayList<ContactsDeptInfo>();
		for (Map<String, String> map : body) {
			// One level below the department, so a department at level 0 gives people at level 1.
			list.add(new ContactsDeptInfo(map.get("id"), map.get("name"), level + 1, true));
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public List<ContactsDeptInfo> getChilds() {
		return childs;
	}

	public boolean isCustomer() {
		return customer;
	}
}
