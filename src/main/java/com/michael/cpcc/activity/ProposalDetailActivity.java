/*
 * Shows one proposal in three swipeable tabs: original text, handling units and member feedback,
 * each filled from a separate reply to ProposalModel.proposalDetail. onAfterViews reads proposalId
 * from the intent, builds the three tab views, wires the pager and requests tab 0. Later tabs are
 * requested only when first selected and hasInited reports them unloaded. Replies come back
 * through OnMessageResponse, which tells them apart by url and either fills the detail form or
 * sets a list adapter. tabViews is the shared index between pager positions, request indexes and
 * reply handlers, so its order must match the tab titles.
 */
package com.michael.cpcc.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.ProposalModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.util.ViewpagerUtil;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.UIHelper;
import com.michael.widget.GenericAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity__viewpager_tabindicator)
public class ProposalDetailActivity extends _Activity implements BusinessResponse {

    @ViewById
    TabPageIndicator indicator;
    @ViewById
    ViewPager pager;
    ViewpagerUtil pagerUtil;
    /**
     * Read once from the intent extra "proposalId"; every detail request for all three tabs uses
     * it.
     */
    private String proposalId;

    private View detailView1;//提案详情
    private View detailView2;// 单位办理
    private View detailView3;// 委员反馈

    /**
     * Position i holds the view for tab i, and both onPageSelected and OnMessageResponse index
     * into it, so the add order below is the tab order.
     */
    private ArrayList<View> tabViews;

    ProposalModel model;

    @AfterViews
    void onAfterViews() {
        proposalId = getIntent().getStringExtra("proposalId");

        // The activity registers itself so that model replies arrive in OnMessageResponse.
        model = new ProposalModel(this);
        model.addResponseListener(this);

        setActionBarTitle("提案详情");
        setBtnInvisible(false);

        List<String> tabs = new ArrayList<>();
        tabs.add("提案原文");
        tabs.add("单位办理");
        tabs.add("委员反馈");

        tabViews = new ArrayList<>();

        detailView1 = UIHelper.inflater(this, R.layout.activity_proposal_detail1);
        // The detail form stays hidden until the tab 0 reply arrives. OnMessageResponse then makes
        // it visible even if no row came back, so empty placeholder fields are never shown before
        // loading.
        detailView1.findViewById(R.id.contentView).setVisibility(View.INVISIBLE);
        // Tabs 1 and 2 share this list layout, and OnMessageResponse casts these roots straight to
        // ListView, so the layout's root must be a ListView.
        detailView2 = UIHelper.inflater(this, R.layout.include_listview);
        detailView3 = UIHelper.inflater(this, R.layout.include_listview);
        tabViews.add(detailView1);
        tabViews.add(detailView2);
        tabViews.add(detailView3);

        pagerUtil = new ViewpagerUtil(pager, indicator);
        pagerUtil.setup(tabs, tabViews, 2);

        indicator.setViewPager(pager);

        // ViewPager does not report onPageSelected for the page it starts on, so tab 0 is loaded
        // explicitly; posting runs it on the UI thread after this setup returns.
        pager.post(new Runnable() {
            @Override
            public void run() {
                onInitView(0);
            }
        });

        setListener();
    }

    private void onInitView(int index) {
        // The page position is passed through as the request index, so positions 0, 1 and 2 must
        // line up with the three detail urls handled in OnMessageResponse.
        model.proposalDetail(proposalId, index);
    }

    private void setListener() {
        // The listener goes on the indicator, not the pager, because TabPageIndicator takes the
        // pager's listener slot for itself and forwards page events.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                View view = tabViews.get(position);
                // Only the first visit to a tab fires a request; revisits keep what was already
                // loaded.
                if (!hasInited(view)) {
                    onInitView(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Routes each reply by url: the detail form uses only the first body row, while the two list
     * tabs take every row.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        Map<String, Object> result = getMap(jo);
        List<Map<String, String>> items = XmlParseUtils.getBody(result);
        Map<String, String> map = null;
        if (items.size() > 0) {
            map = items.get(0);
        }
        if (API.PROPOSAL_DETAIL1.equals(url)) {
            tabViews.get(0).findViewById(R.id.contentView).setVisibility(View.VISIBLE);
            // setInited runs before the emptiness check, so a tab is marked loaded even when the
            // reply carried no data and only a toast is shown.
            setInited(tabViews.get(0), true);
            if (map == null) {
                UIHelper.showToast(this, R.string.error_data_null);
            } else {
                detail1(map);
            }
        } else if (API.PROPOSAL_DETAIL2.equals(url)) {
            setInited(tabViews.get(1), true);
            if (items.size() == 0) {
                UIHelper.showToast(this, R.string.error_data_null);
            } else {
                // Example: three handling rows give a three-row list, while zero rows leave the
                // list empty and show the toast instead.
                ListView listview = (ListView) tabViews.get(1);
                listview.setAdapter(new Detail2Adapter(this, items));
            }
        } else if (API.PROPOSAL_DETAIL3.equals(url)) {
            setInited(tabViews.get(2), true);
            if (items.size() == 0) {
                UIHelper.showToast(this, R.string.error_data_null);
            } else {
                ListView listview = (ListView) tabViews.get(2);
                listview.setAdapter(new Detail3Adapter(this, items));
            }
        }

    }

    /**
     * Fills the tab 0 form from one row; a missing key is concatenated as the text "null", e.g.
     * "提案号：null".
     */
    private void detail1(Map<String, String> map) {
        AQuery aq = new AQuery(detailView1);
        aq.find(R.id.summary).text(map.get("summary"));
        aq.find(R.id.lingxianname).text("领衔人：" + map.get("lingxianname"));
        String str = map.get("periodsession");
        // Example: periodsession "X" with minsheng "001" shows "X 民生", with "002" shows "X 不民生",
        // and any other value leaves "X" unchanged.
        if ("001".equalsIgnoreCase(map.get("minsheng"))) {
            str += " 民生";
        } else if ("002".equalsIgnoreCase(map.get("minsheng"))) {
            str += " 不民生";
        }
        aq.find(R.id.periodsession).text(str);

        aq.find(R.id.category).text("提案类别：" + map.get("category"));
        aq.find(R.id.column).text("提案栏目：" + map.get("column"));
        aq.find(R.id.number).text("提案号：" + map.get("number"));
        aq.find(R.id.status).text("提案状态：" + map.get("status"));

        aq.find(R.id.fuyiname).text("附议人：" + map.get("fuyiname"));
        aq.find(R.id.zhubanname).text("主办单位：" + map.get("zhubanname"));
        aq.find(R.id.huibanname).text("会办单位：" + map.get("huibanname"));

        aq.find(R.id.text).text(format2Html(map.get("text")));
    }

    /**
     * Handling-unit rows for tab 1, one map per list row.
     */
    private class Detail2Adapter extends GenericAdapter<Map<String, String>> {

        public Detail2Adapter(Context context, List<Map<String, String>> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and each call rewrites every field, so a reused row never keeps
            // text from an earlier item.
            if (convertView == null) {
                convertView = createListItemView(R.layout.item_proposal_detail2, parent);
            }
            Map<String, String> map = getItem(position);
            AQuery aq = new AQuery(convertView);
            aq.find(R.id.shortname).text("承办单位：" + map.get("shortname"));
            aq.find(R.id.transactstatus).text("办理状态：" + map.get("transactstatus"));
            aq.find(R.id.acceptstatus).text("采纳情况：" + map.get("acceptstatus"));
            aq.find(R.id.workablestatus).text("落实情况：" + map.get("workablestatus"));
            aq.find(R.id.communicatetype).text("沟通方式：" + map.get("communicatetype"));
            aq.find(R.id.transacttype).text("办理方式：" + map.get("transacttype"));
            aq.find(R.id.text).text(format2Html(map.get("transacttext")));
            return convertView;
        }

    }

    /**
     * Member feedback rows for tab 2; unlike Detail2Adapter, it shows the raw values with no
     * labels.
     */
    private class Detail3Adapter extends GenericAdapter<Map<String, String>> {

        public Detail3Adapter(Context context, List<Map<String, String>> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createListItemView(R.layout.item_proposal_detail3, parent);
            }
            Map<String, String> map = getItem(position);
            AQuery aq = new AQuery(convertView);
            aq.find(R.id.proposerName).text(map.get("proposername"));
            aq.find(R.id.attitudesfeedback).text(map.get("attitudesfeedback"));
            aq.find(R.id.resultfeedback).text(map.get("resultfeedback"));
            aq.find(R.id.feedbacktext).text(format2Html(map.get("feedbacktext")));
            return convertView;
        }

    }

}
