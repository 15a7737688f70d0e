/*
 * Lets the user pick one person from a name list and returns the choice to the caller. The full
 * list is fetched once and kept in the shared AppContext.AllPeoples, so later openings filter the
 * cached rows without a request. Each text change in searchValue rebuilds the shown list by name
 * prefix. A tap returns that row's id and name as the activity result and closes the screen.
 */
package com.michael.cpcc.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.AppContext;
import com.michael.cpcc.R;
import com.michael.cpcc.config.AppConfig;
import com.michael.cpcc.model.ProposalModel;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.UIHelper;
import com.michael.widget.GenericAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_proposal_peoples)
public class ProposalPeoplesActivity extends _Activity implements BusinessResponse,
        AdapterView.OnItemClickListener {

    @ViewById
    ListView listview;

    @ViewById
    EditText searchValue;

    ProposalModel model;

    MyAdapter mAdapter;

    @AfterViews
    void onAfterViews() {
        listview.setOnItemClickListener(this);
        model = new ProposalModel(this);
        model.addResponseListener(this);

        _loadData();
    }

    /**
     * Bound by method name to text changes in the searchValue field, including the clear done by
     * searchClear.
     */
    @TextChange
    void searchValue() {
        display();
    }

    /**
     * Clearing the text fires searchValue(), which shows the whole list again.
     */
    @Click
    void searchClear() {
        searchValue.setText("");
    }

    /**
     * Does nothing until the cache is filled; otherwise it builds a new adapter on each call.
     */
    private void display() {
        if (AppContext.AllPeoples != null) {
            String name = searchValue.getText().toString();
            List<Map<String, String>> items = new ArrayList<>();
            if (name.length() != 0) {
                for (Map<String, String> map : AppContext.AllPeoples) {
                    // The match is a case-sensitive prefix on the name: typing "ab" keeps "abc"
                    // but not "cab".
                    if (map.get("name").startsWith(name)) {
                        items.add(map);
                    }
                }
            } else {
                // An empty query shows every cached row.
                items.addAll(AppContext.AllPeoples);
            }
            mAdapter = new MyAdapter(this, items);
            listview.setAdapter(mAdapter);
        }
    }

    private void _loadData() {
        if (AppContext.AllPeoples == null) {
            // Only this path issues a request, and its reply fills the cache used by every later
            // opening.
            model.getPeoples("", AppConfig.DEFAULT_PERIODSESSION);
        } else {
            display();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index the current filtered adapter, so the chosen row matches what is on
        // screen.
        Map<String, String> item = mAdapter.getItem(position);
        // The intent only carries the result extras back to the caller; setResult does not start
        // it.
        Intent intent = new Intent(this, ProposalSubmitActivity_.class);
        intent.putExtra("id", item.get("id"));
        intent.putExtra("name", item.get("name"));
        UIHelper.hideSoftInputFromWindow(this);
        setResult(RESULT_OK, intent);
        activityManager.finishActivity();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        Map<String, Object> result = getMap(jo);
        List<Map<String, String>> items = XmlParseUtils.getBody(result);
        // Whatever body comes back replaces the cache, even an empty list.
        AppContext.AllPeoples = items;
        display();
    }

    private class MyAdapter extends GenericAdapter<Map<String, String>> {

        public MyAdapter(Context context, List<Map<String, String>> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createListItemView(R.layout.item_single, parent);
            }
            Map<String, String> data = getItem(position);
            AQuery aq = new AQuery(convertView);
            // Shows name and contactaddress on one line, separated by four spaces.
            aq.find(R.id.item_name).text(data.get("name") + "    " + data.get("contactaddress"));
            return convertView;
        }

    }

}
