/*
 * Lists the user's proposals by calling the model twice in a row and merging the results.
 * _loadData asks for the first set, and its reply, matched by PROPOSAL_LIST_LINGXIAN, is tagged
 * lead "1" and triggers the second request. Rows from the second reply are tagged lead "0" and
 * appended before the adapter is built. Search criteria live in summary, category and
 * periodSession; onSearched replaces them, clears the list and reloads. Tapping a row opens
 * ProposalDetailActivity_ with that row's id.
 */
package com.michael.cpcc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.michael.cpcc.R;
import com.michael.cpcc.adapter.ProposalAdapter;
import com.michael.cpcc.config.AppConfig;
import com.michael.cpcc.model.ProposalModel;
import com.michael.cpcc.protocol.API;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

// 我的提案
@EActivity(R.layout.activity_lvzhi_listview)
public class ProposalListActivity extends _PullRefreshActivity implements BusinessResponse,
        AdapterView.OnItemClickListener {

    @ViewById
    PullToRefreshListView refreshView;

    private int periodSession = AppConfig.DEFAULT_PERIODSESSION;
    private String summary = "";
    private String category = "";

    List<Map<String, String>> list = new ArrayList<Map<String, String>>();

    ProposalModel model;

    ProposalAdapter mAdapter;

    @AfterViews
    void onAfterViews() {
        // Pull gestures are turned off, so the view works as a plain list.
        refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshView.setOnItemClickListener(this);

        model = new ProposalModel(this);
        model.addResponseListener(this);

        setActionBarTitle("我的提案");
        _loadData();
        // Set after the first load so the search screen opens with the default periodSession.
        SEARCHED_JSON = getSimpleJson("periodSession", periodSession);
    }

    @Override
    protected void onRightButtonClicked() {
        // 跳转到搜索界面，并将入参传递过去
        Intent intent = new Intent(this, LvzhiSearchActivity_.class);
        intent.putExtra("type", AppConfig.TYPE_PROPOSAL_MY);// 提案查询
        intent.putExtra("title", "提案查询");
        intent.putExtra("json", SEARCHED_JSON);
        startActivityForResult(intent, 111);
        setTransition(1);
    }

    @Override
    protected void onSearched(JSONObject json) {
        summary = json.optString("summary");
        category = json.optString("category");
        // For a missing key, optString gives "" and optInt gives 0.
        periodSession = json.optInt("periodSession");

        setPageIndex(refreshView, 1);
        // _loadData never clears list itself, so this reset keeps a new search from appending to
        // old rows.
        list.clear();

        _loadData();
    }

    @Override
    protected void _loadData() {
        showProgressDialog(false);
        model.getListForFirst(summary, category, periodSession);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are offset by one for the header row the pull-to-refresh list places ahead of
        // the data, so row 1 is item 0.
        Map<String, String> item = mAdapter.getItem(position - 1);
        Intent intent = new Intent(this, ProposalDetailActivity_.class);
        intent.putExtra("proposalId", item.get("id"));
        startRightIn(intent);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        Map<String, Object> result = getMap(jo);
        List<Map<String, String>> items = XmlParseUtils.getBody(result);
        // The second request waits for this reply, so lead rows always come before the others in
        // list.
        if (API.PROPOSAL_LIST_LINGXIAN.equalsIgnoreCase(url)) {
            addLead(items, "1");
            model.getListForSecond(summary, category, periodSession);
        } else {
            addLead(items, "0");
            hideProgressDialog();
            ListView actualListView = refreshView.getRefreshableView();
            // Each time the second reply arrives, a new adapter is set over the same list.
            mAdapter = new ProposalAdapter(this, list);
            actualListView.setAdapter(mAdapter);
            showTip(1, list);
        }

    }

    /**
     * Marks each row in place with its lead flag before adding it; a null body adds nothing.
     */
    private void addLead(List<Map<String, String>> items, String lead) {
        if (items != null) {
            for (Map<String, String> item : items) {
                item.put("lead", lead);
            }
            list.addAll(items);
        }
    }

}
