/*
 * Shows the signed-in user's contacts in five swipeable pages: an alphabetical list, a department
 * tree, private groups, discussion groups and recent chat sessions. Each page is set up lazily by
 * onInitView the first time it is shown, and remote data is requested through ContactsModel. Every
 * reply comes back to OnMessageResponse, which routes it by URL to the page it belongs to. Chat
 * sessions are loaded from the local database by initAdaperView and kept current by a broadcast
 * receiver. Pull-to-refresh calls _loadData, which reloads only the page being viewed.
 */
package com.michael.cpcc.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.im.FinalFactory;
import com.im.SessionComparator;
import com.im.SessionManager;
import com.im.vo.SessionList;
import com.im.vo.SessionVo;
import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.activity.ChatMessageActivity_;
import com.michael.cpcc.activity.ContactsGroupMgrActivity_;
import com.michael.cpcc.activity.ContactsInfoActivity_;
import com.michael.cpcc.activity.ContactsSearchActivity_;
import com.michael.cpcc.activity.GroupChatMessageActivity_;
import com.michael.cpcc.adapter.ContactsAllAdapter;
import com.michael.cpcc.adapter.ContactsChatAdapter;
import com.michael.cpcc.adapter.ContactsGroupAdapter;
import com.michael.cpcc.adapter.ContactsOrgAdapter;
import com.michael.cpcc.adapter.ContactsPagerAdapter;
import com.michael.cpcc.adapter.ContactsPrivateAdapter;
import com.michael.cpcc.model.ContactsModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.protocol.ContactsDeptInfo;
import com.michael.cpcc.protocol.ContactsInfo;
import com.michael.cpcc.view.InputDialog;
import com.michael.cpcc.view.SortSideBar;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.StringUtils;
import com.michael.util.UIHelper;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

/**
 * 主界面：联系人
 */
public class Tab4Fragment extends _PullRefreshFragment implements BusinessResponse, ContactsOrgAdapter.OnOrgAdapterListener {

	/**
	 * Holds the chat-session rows of page 4; it is filled both by initAdaperView and by
	 * MyBroadcastReceiver, which changes its session list in place.
	 */
	ContactsChatAdapter ChatAdapter;
	
	private Context ctx;

	private ContactsAllAdapter allAdapter;

	/**
	 * 属性：人员--组装树结构
	 */
	private TreeViewList treeView;
	/**
	 * 中间依赖类
	 */
	private TreeStateManager<ContactsDeptInfo> treeManager = null;
	/**
	 * Deepest department level seen while building the tree, never below 1; the org adapter is
	 * built with this value plus 2.
	 */
	private int treeTopLevel = 1;
	private TreeBuilder<ContactsDeptInfo> treeBuilder;
	private ContactsOrgAdapter orgAdapter;
	/**
	 * 当前点击的父节点
	 */
	private ContactsDeptInfo treeParent;

	/**
	 * 属性：人员--字母排序
	 */
	private SortSideBar sideBar;
	private TextView dialog;
	private ListView sortListView;

	/**
	 * Contacts for page 0, first read from the local database in onInit and replaced by the server
	 * list in initTab1Data.
	 */
	private List<ContactsInfo> customers;
	ContactsModel model;

	/**
	 * 属性：个人组
	 */
	private ContactsPrivateAdapter privacyAdapter = null;
	/**
	 * 属性：讨论组
	 */
	private ContactsGroupAdapter groupAdapter = null;
	private PullToRefreshListView privacyListView;
	private PullToRefreshListView groupListView;
	private InputDialog privateDialog;
	private PullToRefreshListView chatListView;
	TabPageIndicator indicator;
	ViewPager pager;
	AQuery aq;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ctx = getActivity();
		aq=new AQuery(rootView);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);

		// Registering this fragment as listener is what routes every model reply into
		// OnMessageResponse.
		model = new ContactsModel(ctx);
		model.addResponseListener(this);

		// Empty adapters exist before their list pages are built, so a refresh or add result that
		// arrives early still has an adapter to work on.
		privacyAdapter = new ContactsPrivateAdapter(ctx, new ArrayList<Map<String, String>>());
		groupAdapter = new ContactsGroupAdapter(ctx, new ArrayList<Map<String, String>>());
		aq.find(R.id.tab4_search).clicked(this, "onSearch");
	}

	@Override
	public void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
	}

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_tab4;
	}

	@Override
	public int getContainerViewId() {
		return R.id.container_tab4;
	}

	@Override
	public String getFragmentTag() {
		return "tab4";
	}

	private SessionManager sessionManager;

	@Override
	public void onInit() {
		// Guarded so that view, adapter and receiver setup runs only once, even if onInit is
		// called again.
		if (!isInited()) {
			setActionBarListener();
			sessionManager = new SessionManager(getFinalDb(), getPhotoBitmap(), ctx);
			FinalDb db = FinalFactory.createFinalDb(ctx, getUserInfo());

			// Cached contacts ordered by sortLetters; initTab1 uses them only when the first one
			// has sort letters, otherwise it fetches from the server.
			customers = db.findAllASC(ContactsInfo.class, "sortLetters");
			ChatAdapter = new ContactsChatAdapter(ctx, null);
			initAdaperView();
			List<String> list = new ArrayList<String>();
			list.add( " 全部 ");
			list.add( " 组织 ");
			list.add("个人组" );
			list.add("讨论组" );
			list.add(" 会话 " );
			
			
			ContactsPagerAdapter pagerAdapter = new ContactsPagerAdapter(ctx, list);
			// A limit of 4 keeps all five pages alive at once, which onInitView and
			// OnMessageResponse need because they look pages up by tag with findViewWithTag.
			pager.setOffscreenPageLimit(4);
			pager.setAdapter(pagerAdapter);
			indicator.setViewPager(pager);

			// Posted so that page 0 is initialised after the pager has laid out its child views;
			// before that, findViewWithTag would find nothing.
			pager.post(new Runnable() {

				@Override
				public void run() {
					onInitView(0);
				}
			});

			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					onInitView(position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			// The receiver is created before it is registered; until then it is null, which
			// unregisterReceiver checks for.
			receiver = new MyBroadcastReceiver();
			registerReceiver();

			setInited(true);
		}
	}

	public void onSearch() {
		Intent intent = new Intent(ctx, ContactsSearchActivity_.class);
		intent.putExtra("type", 0);
		startRightIn(intent);
	}

	private MyBroadcastReceiver receiver;

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sns.notify.yixun.ACTION_NOTIFY_CHAT_MESSAGE");
		filter.addAction("selectfriendback");
		ctx.registerReceiver(receiver, filter);
	}

	private void unregisterReceiver() {
		if (receiver != null) {
			ctx.unregisterReceiver(receiver);
		}
	}

	@Override
	protected void _loadData() {
		int pos = pager.getCurrentItem();

		switch (pos) {
		case 2:
			model.getGroups(true);
			break;
		case 3:
			model.getGroups(false);
			break;
		case 4:
			initAdaperView();
			break;

		default:
			break;
		}
	}

	/**
	 * The R.id.init tag marks a page as done. Pages 2 to 4 set it at once, but pages 0 and 1 set
	 * it only when their data is in place, so showing them again before a reply repeats the
	 * request and, for page 1, rebuilds the tree manager.
	 */
	protected void onInitView(int index) {
		View view = pager.findViewWithTag("item-" + index);
		Object init = view.getTag(R.id.init);
		if (init == null) {
			if (index == 0) {
				initTab1(view);
			} else if (index == 1) {
				treeView = (TreeViewList) view.findViewById(R.id.treeView);
				treeManager = new InMemoryTreeStateManager<ContactsDeptInfo>();
				treeBuilder = new TreeBuilder<ContactsDeptInfo>(treeManager);
				model.getDept();
			} else {
				// Pages 2 to 4 are themselves PullToRefreshListViews, so the page view is cast
				// directly.
				PullToRefreshListView listView = (PullToRefreshListView) view;
				listView.setOnRefreshListener(this);
				listView.setOnLastItemVisibleListener(this);
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				switch (index) {
				case 2:
					privacyListView = listView;
					privacyListView.setOnItemClickListener(privateItemListener);
					privacyListView.setAdapter(privacyAdapter);
					model.getGroups(true);
					view.setTag(R.id.init, 1);
					break;
				case 3:
					groupListView = listView;
					groupListView.setOnItemClickListener(groupItemListener);
					groupListView.setAdapter(groupAdapter);
					model.getGroups(false);
					view.setTag(R.id.init, 1);
					break;
				default:
					chatListView = listView;
					chatListView.setAdapter(ChatAdapter);
					chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Position 0 is skipped and the rest are shifted down by one to index
							// the adapter; for example, tapping position 3 opens the session at
							// adapter index 2.
							if (position != 0 && position <= ChatAdapter.getCount()) {
								try {

									Intent intent = new Intent(ctx, ChatMessageActivity_.class);
									intent.putExtra("data", ChatAdapter.getItem(position - 1).getCustomerVo());
									startRightIn(intent);

								} catch (Exception e) {
								}
							}
						}
					});
					view.setTag(R.id.init, 1);
					break;
				}
			}
		}
	}

	/**
	 * The dialog and its listener are created once and reused. isAdd only changes how it is shown,
	 * while the result is later filed by the pager's current page.
	 */
	private void showPrivateDialog(boolean isAdd) {
		if (privateDialog == null) {
			privateDialog = new InputDialog(ctx, R.layout.window_contacts_private);
			privateDialog.setOnInputDialogListener(new InputDialog.OnInputDialogListener() {
				@Override
				public void onFinish(AlertDialog dialog, EditText editView) {
					// 输入框信息
					groupName = editView.getText().toString();
					if (StringUtils.isEmpty(groupName)) {
						showToast(editView.getHint() + "不能为空!");
					} else {
						/* 验证提示中文 */
						editView.setTag(R.id.max, 100);
						editView.setTag(R.id.max_hint, editView.getHint());

						String s = UIHelper.checkMaxLength(editView);

						if (!s.isEmpty()) {
							showToast(s);
						} else {
							dialog.dismiss();

							// Sends a broadcast with the room name and the user's id, then asks
							// the server to add the group. It passes the edit view's unkeyed tag
							// as the second argument.
							Intent intent = new Intent("com.sns.push.yixun.ACTION_DD_GROUP_群");
							intent.putExtra("group_roomname", groupName);
							intent.putExtra("group_myusername", getUserInfo().getId());
							intent.putExtra("group_roomdes", groupName);
							ctx.sendBroadcast(intent);
							model.addGroup(groupName, editView.getTag().toString());
						}
					}
				}
			});
		}
		privateDialog.show(isAdd);
	}

	private AdapterView.OnItemClickListener privateItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is ignored and position 1 is the add entry that opens the dialog. Later
			// positions open group management for adapter item position - 2; for example, position
			// 4 opens item 2.
			if (position != 0) {
				if (position <= privacyAdapter.getCount()) {
					if (position == 1) {
						// 添加个人组
						showPrivateDialog(true);
					} else {
						// 点击管理
						gotoMgr(true, position - 2);
					}
				}
			}
		}
	};

	private AdapterView.OnItemClickListener groupItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position != 0) {

				if (position <= groupAdapter.getCount()) {
					if (position == 1) {
						// 添加讨论组
						showPrivateDialog(false);
					} else {
						// 点击
						gotoMgr(false, position - 2);
					}
				}
			}
		}
	};

	/**
	 * Records which row gotoMgr opened, so onActivityResult can remove that row when the screen
	 * returns RESULT_OK.
	 */
	private int groupPosition = -1;

	/**
	 * @param isPrivate
	 *            true: Private
	 * @param position
	 */

	private void gotoMgr(boolean isPrivate, int position) {
		this.groupPosition = position;
		Intent intent = new Intent(ctx, ContactsGroupMgrActivity_.class);

		Map<String, String> model;
		if (isPrivate) {
			model = privacyAdapter.getItem(position);
			intent.putExtra("role", "2");
		} else {
			intent = new Intent(ctx, GroupChatMessageActivity_.class);
			model = groupAdapter.getItem(position);
			intent.putExtra("role", model.get("role"));
		}
		intent.putExtra("id", model.get("id"));
		intent.putExtra("name", model.get("name"));
		intent.putExtra("userid", model.get("userid"));
		intent.putExtra("type", isPrivate ? "1" : "2");
		startActivityForResult(intent, isPrivate ? 555 : 666);
		this.setTransition(1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from either group screen removes the row saved in groupPosition and redraws
		// the list. Any other result goes to the superclass.
		if (resultCode == Activity.RESULT_OK && requestCode == 555) {
			privacyAdapter.removeAt(groupPosition);
			privacyAdapter.notifyDataSetChanged();
		} else if (resultCode == Activity.RESULT_OK && requestCode == 666) {
			groupAdapter.removeAt(groupPosition);
			groupAdapter.notifyDataSetChanged();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		
		Map<String, Object> data = getMap(jo);
		// Each reply is turned into a list of row maps, which the branches below read according to
		// the request URL.
		List<Map<String, String>> body = XmlParseUtils.getBody(data);
		if (API.CONTACTS_ALL.equalsIgnoreCase(url)) {
			initTab1Data(body);
		} else if (API.CONTACTS_DEPT.equalsIgnoreCase(url)) {
			// The tree page is marked initialised only now that department data has arrived.
			pager.findViewWithTag("item-1").setTag(R.id.init, 1);
			ContactsDeptInfo tree = ContactsDeptInfo.getDeptTree(body);
			addDeptNode(tree);
			// A new adapter is created over the rebuilt tree, and collapsing from the null root
			// starts the tree with every branch closed.
			orgAdapter = new ContactsOrgAdapter((Activity) ctx, treeManager, treeTopLevel + 2);
			orgAdapter.setOnOrgAdapterListener(this);
			treeView.setAdapter(orgAdapter);
			treeView.setCollapsible(true);
			treeManager.collapseChildren(null);
		} else if (API.CONTACTS_DEPT_USERS.equalsIgnoreCase(url)) {
			if (body.isEmpty()) {
				UIHelper.showToast(ctx, "没有数据");
			} else {
				// treeParent is the department last tapped in onItemClicked, so the users in this
				// reply are added under whichever department was tapped most recently.
				List<ContactsDeptInfo> list = ContactsDeptInfo.getContacts(body, treeParent.getLevel());
				for (ContactsDeptInfo dep : list) {
					treeManager.addAfterChild(treeParent, dep, null);
				}
			}
		} else if (API.CONTACTS_GROUP_ADD.equalsIgnoreCase(url)) {
			if (XmlParseUtils.isSuccess(data)) {
				Map<String, String> info = XmlParseUtils.getHead(data);

				Map<String, String> model = new HashMap<String, String>();
				// The head's message is either "0", meaning a group with that name already exists,
				// or the id of the new group.
				String id = info.get("message");
				if (id.equalsIgnoreCase("0")) {
					showToast("已包含重名的讨论组,不能添加");
				} else {
					showToast("添加成功");
					model.put("id", id);
					model.put("name", groupName);
					model.put("userid", AppContext.getUser().getId());
					model.put("role", "2");
					// The new row goes to the private list when page 2 is showing and to the
					// discussion list otherwise, so switching pages before the reply arrives puts
					// it in the other list.
					if (pager.getCurrentItem() == 2) {
						privacyAdapter.add(model);
					} else {
						groupAdapter.add(model);
					}
				}
			} else {
				showToast("操作失败,请重新添加");
			}
		} else if (API.CONTACTS_GROUPS.equalsIgnoreCase(url)) {
			// With no groups the reply has no type: it answers the page shown.
			String type = body.size() == 0 ? (pager.getCurrentItem() == 2 ? "1" : "2")
					: body.get(0).get("type");
			// Each groups reply replaces the whole adapter for its list and ends that list's
			// refresh animation.
			if (type.equalsIgnoreCase("1")) {
				privacyAdapter = new ContactsPrivateAdapter(ctx, body);
				privacyListView.setAdapter(privacyAdapter);
				privacyListView.onRefreshComplete();
			} else {
				groupAdapter = new ContactsGroupAdapter(ctx, body);
				groupListView.setAdapter(groupAdapter);
				groupListView.onRefreshComplete();
			}
		}
	}

	private String groupName = "";

	/**
	 * Wires the letter side bar so that touching a letter jumps the list to the first contact in
	 * that section; if no contact is in that section, getPositionForSection returns -1 and the
	 * list stays put.
	 */
	private void initTab1(View view) {
		sideBar = (SortSideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SortSideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (allAdapter != null) {
					int position = allAdapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}
			}
		});

		sortListView = (ListView) view.findViewById(R.id.listview);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ctx, ContactsInfoActivity_.class);
				intent.putExtra("id", allAdapter.getItem(position).getId());
				startRightIn(intent);
			}
		});

		// Cached contacts are used only when the list is non-empty and the first one has sort
		// letters; otherwise the list comes from the server and is handled in initTab1Data.
		if (customers != null && customers.size() > 0 && customers.get(0).getSortLetters() != null) {
			allAdapter = new ContactsAllAdapter(ctx, customers);
			sortListView.setAdapter(allAdapter);
			pager.findViewWithTag("item-0").setTag(R.id.init, 1);
		} else {
			model.getContacts();
		}

	}

	/**
	 * Shows the server list at once, then saves it on a separate thread. Only contacts with a
	 * non-empty id that checkLocalFuidInfo does not already find are saved, so repeated loads add
	 * no duplicates. Any exception stops the save loop silently.
	 */
	private void initTab1Data(final List<Map<String, String>> body) {
		
		pager.findViewWithTag("item-0").setTag(R.id.init, 1);
		customers = ContactsInfo.getList(body);

		allAdapter = new ContactsAllAdapter(ctx, customers);
		sortListView.setAdapter(allAdapter);
		allAdapter.notifyDataSetChanged();
		// The loop reads the customers field, so if it is replaced while the thread runs, the loop
		// carries on over the new list.
		new Thread() {
			@Override
			public void run() {
				try {
					FinalDb db = FinalFactory.createFinalDb(ctx, getUserInfo());
					for (int i = 0; i < customers.size(); i++) {

						ContactsInfo cinfo = customers.get(i);
						if(null != cinfo && null != cinfo.getId() && 
								!cinfo.getId().isEmpty() && !checkLocalFuidInfo(db, cinfo.getId())){
							db.save(cinfo);
						}
					}
					
				} catch (Exception ex) {
				}
			}
		}.start();
	}
	
	

	/**
	 * Walks the tree depth-first, adding each node before its children, which is the order
	 * sequentiallyAddNextNode needs. Nodes with level -1 or below are not added, but their
	 * children still are. For example, a root at -1 with children at 0 and grandchildren at 2
	 * leaves treeTopLevel at 2.
	 */
	private void addDeptNode(ContactsDeptInfo rootNode) {
		if (rootNode.getLevel() > -1) {
			int level = rootNode.getLevel();
			treeTopLevel = Math.max(level, treeTopLevel);
			treeBuilder.sequentiallyAddNextNode(rootNode, level);
		}
		List<ContactsDeptInfo> childs = rootNode.getChilds();
		for (ContactsDeptInfo node : childs) {
			addDeptNode(node);
		}
	}

	@Override
	public void onItemClicked(ContactsDeptInfo contacts) {
		if (contacts.isCustomer()) {
			Intent intent = new Intent(ctx, ContactsInfoActivity_.class);
			intent.putExtra("id", contacts.getId());
			startRightIn(intent);
		} else {
			this.treeParent = contacts;
			model.getContactsByDept(contacts.getId());
		}
	}

	
	
    private Handler handler = new Handler();
    private SessionComparator mSessionComparator = new SessionComparator();

    public Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                customers.size();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Empties the chat list straight away. Then, off the main thread, it pairs each stored session
     * (newest createTime first) with the contact whose id matches its fuid. Sessions without such
     * a contact, or whose lookup throws, are dropped, and the rest are sorted with
     * SessionComparator.
     */
    private void initAdaperView() {
	    ChatAdapter.removeSessionListAll();
	    new AsyncTask<Void, Void, List<SessionVo>>() {

		    @Override
		    protected List<SessionVo> doInBackground(Void... params) {
			    List<SessionVo> sessionVos = new ArrayList<SessionVo>();
			    List<SessionList> sessionLists = getFinalDb().findAllDESC(SessionList.class, "createTime");
			    if (sessionLists != null && !sessionLists.isEmpty()) {
				    for (SessionList sessionList : sessionLists) {

					    try {
						    ContactsInfo customerVo = getFinalDb().findById(sessionList.getFuid(), ContactsInfo.class);
						    if (customerVo != null) {
							    SessionVo sessionVo = new SessionVo();
							    sessionVo.setCustomerVo(customerVo);
							    sessionVo.setSessionList(sessionList);
							    sessionVos.add(sessionVo);

						    }
					    } catch (Exception e) {
					    }
				    }
			    }
			    Collections.sort(sessionVos, mSessionComparator);
			    return sessionVos;
		    }

		    @Override
		    protected void onPostExecute(List<SessionVo> result) {
			    super.onPostExecute(result);
			    // Cleared again before adding, so the result replaces whatever the adapter holds
			    // by then instead of being added to it.
			    ChatAdapter.removeSessionListAll();
			    ChatAdapter.addSessionList(result);
                // chatListView is null until page 4 is first shown, but the sessions can load
                // before that.
                if(chatListView !=null)
				{
                	chatListView.onRefreshComplete(); 
				}
				
		    }
	    }.execute();
    }
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Session:", intent.getAction());
            // Only chat notifications are handled; other actions are only logged.
            if ("com.sns.notify.yixun.ACTION_NOTIFY_CHAT_MESSAGE".equals(intent.getAction())) {
                SessionList sessionList = (SessionList) intent.getSerializableExtra("extras_session");
                if (sessionList != null) {

                    /************** 更新已有时间 ***********/
                    SessionVo tempSessionVo = new SessionVo();
                    tempSessionVo.setSessionList(sessionList);
                    List<SessionVo> sessionVos = ChatAdapter.getSessionVos();
                    // Finds an existing row through SessionVo equality. A match is replaced at the
                    // same index, keeping its contact. With no match, the contact is looked up by
                    // fuid and the session is put first, or dropped if no contact is found.
                    int index = sessionVos.indexOf(tempSessionVo);
                    if (index != -1) {
                        SessionVo mySessionVo = sessionVos.get(index);
                        tempSessionVo.setCustomerVo(mySessionVo.getCustomerVo());
                        sessionVos.remove(mySessionVo);
                        sessionVos.add(index, tempSessionVo);
                    } else {
                        ContactsInfo customerVo = getFinalDb().findById(sessionList.getFuid(), ContactsInfo.class);
                        if (customerVo != null) {
                            tempSessionVo.setCustomerVo(customerVo);
                            sessionVos.add(0, tempSessionVo);
                        }
                    }
                    // The adapter's own list is changed directly, so it is re-sorted here and the
                    // adapter is then told its data is invalid through the main-thread handler.
                    Collections.sort(sessionVos, mSessionComparator);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ChatAdapter.notifyDataSetInvalidated();

                        }
                    });
                }
            }

        }
    }
}
