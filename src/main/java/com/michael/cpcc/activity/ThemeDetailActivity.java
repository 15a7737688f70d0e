/*
 * Shows one theme: a header with its image and description, then a list of posts, each with like,
 * view-comments and add-comment actions. All network work goes through ThemeModel, and
 * OnMessageResponse routes each reply by its request URL. A tap on a row's action records bbsId
 * and bbsPosition, and the like, comment and comment-list replies act on the row recorded last.
 * The right button opens ThemeSubmitActivity with request code 210, and a successful return
 * reloads the posts.
 */
package com.michael.cpcc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.michael.cpcc.R;
import com.michael.cpcc.model.ThemeModel;
import com.michael.cpcc.protocol.API;
import com.michael.framework.AQuery;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;
import com.michael.util.StringUtils;
import com.michael.util.UIHelper;
import com.michael.widget.GenericAdapter;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_theme_listview)
public class ThemeDetailActivity extends _Activity implements BusinessResponse{
	
	@ViewById ListView listview;
	@ViewById View commentView;
	@ViewById EditText commentValue;
	
	TextView contentView;
	private MyAdapter mAdapter;
	ThemeModel model;
	private String id,url,bbsId;
	/**
	 * This is an index into the post data, without the header. The comment-list handler adds 1 to
	 * it when fetching the row view, to skip the header view added in onAfterViews.
	 */
	private int bbsPosition=0;
	
	@AfterViews void onAfterViews() {
	    setActionBarTitle(R.string.circle_theme);
	    setRightResource(R.drawable.actionbar_keyboard);
	    // The comment bar stays hidden until a row's comment button opens it through
	    // showCommentView.
	    commentView.setVisibility(View.GONE);
	    
	    id = getIntent().getStringExtra("id");
	    url = getIntent().getStringExtra("url");
        
        model = new ThemeModel(this);
        model.addResponseListener(this);

        listview.setDivider(new ColorDrawable(Color.parseColor("#e8e8e8")));
        listview.setDividerHeight(UIHelper.dip2px(this, 1));
        View header =UIHelper.inflater(this, R.layout.item_theme_bbs_header);
        // The header is added with isSelectable false. The adapter is only set later, in a reply,
        // so the header is in place before any adapter.
        listview.addHeaderView(header, null, false);
        contentView = (TextView)header.findViewById(R.id.contentView);
        // The description stays blank until the THEME_DETAIL reply fills it.
        contentView.setText("");
        new AQuery(header).find(R.id.logoView).image(url);
        
        // Two separate requests are sent, and each reply is routed by its URL in
        // OnMessageResponse.
        model.getDetail(id);
        model.getBBS(id);
	}
	
	@Override
	protected void onRightButtonClicked() {
		Intent intent = new Intent(this, ThemeSubmitActivity_.class);
		intent.putExtra("id", id);
		intent.putExtra("url", url);
		// The same code 210 is matched in onActivityResult to trigger the reload.
		startActivityForResult(intent, 210);
		setTransition(1);
	}
	
	@Click void commentSubmit(){
		String content = commentValue.getText().toString();
		if(StringUtils.isEmpty(content)){
			showToast(commentValue.getHint());
		}else{
			// The comment bar becomes visible only through a row's comment button, which sets
			// bbsId first, so the comment goes to that post.
			model.addComments(bbsId, content);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result of OK under code 210 reloads the posts; any other result goes to the
        // superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == 210) {
        	model.getBBS(id);
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// When the comment bar is open, Back closes it and consumes the key; a second Back then
    	// leaves the screen.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if(commentView.getVisibility()==View.VISIBLE){
    			commentView.setVisibility(View.GONE);
    			return true;
    		}else{
    			return super.onKeyDown(keyCode, event); 
    		}
    	}else{
    		return super.onKeyDown(keyCode, event); 
    	}
    }
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
	    Map<String, Object> result = getMap(jo);
	    List<Map<String,String>> items = XmlParseUtils.getBody(result);
	    
	    boolean success = XmlParseUtils.isSuccess(result);
		if(API.THEME_DETAIL.equalsIgnoreCase(url)){
			// An empty body leaves the description blank.
			if(items.size()>0){
				contentView.setText(items.get(0).get("desc"));
			}
		}else if(API.THEME_ZAN.equalsIgnoreCase(url)){
			showToast(success?"点赞成功！":"操作失败！");
			// After a successful like the count is raised locally rather than by reloading the
			// posts.
			if(success){
				addZan();
			}
		}else if(API.THEME_COMMENTS_ADD.equalsIgnoreCase(url)){
			showToast(success?"评论成功！":"操作失败！");
			// On failure the bar and the keyboard stay as they are, so the user can send again.
			if(success){
				UIHelper.hideSoftInputFromWindow(commentValue);
				commentView.setVisibility(View.GONE);
			}
		}else if(API.THEME_COMMENTS.equalsIgnoreCase(url)){
			// The comments are shown inside the row last tapped; its container is cleared first so
			// a repeated tap does not list them twice.
			View itemView = mAdapter.getChildView(listview, bbsPosition+1);
			LinearLayout commentItem = (LinearLayout)itemView.findViewById(R.id.commentContainer);
			commentItem.removeAllViews();
			int themeColor =Color.parseColor("#5081c3");
			// An empty reply still clears the container and shows it, along with the toast.
			if(items.size()==0){
				showToast("暂无评论");
			}
			for(Map<String, String> map:items){
				TextView comment = (TextView)UIHelper.inflater(this,R.layout.item_theme_comment);
				String user = map.get("name")+"：";
				SpannableString text = new SpannableString(user+format2Html(map.get("nr")));
				// Only the name and the full-width colon are coloured: for the name "Ann" the
				// prefix "Ann：" has length 4, so characters 0 to 4 take the theme colour.
				UIHelper.setFontColor(text,0,user.length(), themeColor);
				comment.setText(text);
				commentItem.addView(comment);
			}
			commentItem.setVisibility(View.VISIBLE);
		}else if(API.THEME_BBS.equalsIgnoreCase(url)){
			if(items.size()==0){
				showToast("暂无数据");
			}
			// Each posts reply replaces the adapter, and rebinding hides every comment container
			// again.
			mAdapter = new MyAdapter(this,items);
	        listview.setAdapter(mAdapter);
		}
	}
	
	private void showCommentView() {
		commentView.setVisibility(View.VISIBLE);
		commentValue.requestFocus();
		// The keyboard toggle waits 100 ms on a Timer thread so the field has focus first; the
		// thread ends once it has run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
	}
	
	/**
	 * Raises the like count of the post at bbsPosition by one, for example "4" becomes "5", and
	 * sets flag to "1" so getView draws the highlighted icon and removes the click.
	 * Integer.parseInt throws if "zan" is not an integer string. setData hands the changed list
	 * back so the rows are bound again.
	 */
	private void addZan() {
		List<Map<String, String>> list = mAdapter.getList();
		Map<String, String> map = list.get(bbsPosition);
		int count = Integer.parseInt(map.get("zan"));
		map.put("zan", String.valueOf(count+1));
		map.put("flag", "1");
		mAdapter.setData(list);
	}
	
	private class MyAdapter extends GenericAdapter<Map<String, String>> implements View.OnClickListener{
		public MyAdapter(Context context, List<Map<String, String>> list) {
			super(context, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = createListItemView(R.layout.item_theme_bbs, parent);
			}
			
			Map<String, String> data = getItem(position);
			
			AQuery aq = new AQuery(convertView);
			
			aq.find(R.id.item_name).text(data.get("name"));
			aq.find(R.id.item_title).text(format2Html(data.get("bt")));
			aq.find(R.id.item_content).text(format2Html(data.get("nr")));
			aq.find(R.id.item_time).text(UIHelper.formatDate(data.get("addtime")));
			// Each action view carries the post id as its plain tag and the row position under
			// R.id.tag1; onClick reads both.
			aq.find(R.id.lookView).tag(data.get("id")).clicked(this).tag(R.id.tag1, position);
			aq.find(R.id.commentView).tag(data.get("id")).clicked(this).tag(R.id.tag1, position);
			
			TextView zanView = aq.find(R.id.zanView).getTextView();
			// A flag of "0" means the post is not yet liked, so the plain icon shows and the view
			// is clickable. Any other flag shows the highlighted icon and removes the listener, so
			// the post cannot be liked again from this list.
			if(data.get("flag").equalsIgnoreCase("0")){
				UIHelper.setCompoundDrawableLeft(zanView, R.drawable.material_zan);
				aq.find(R.id.zanView).clicked(this).text("点赞("+data.get("zan")+")").tag(data.get("id")).tag(R.id.tag1, position);
			}else{
				UIHelper.setCompoundDrawableLeft(zanView, R.drawable.material_zan_hl);
				aq.find(R.id.zanView).clicked(null).text("点赞("+data.get("zan")+")").tag(data.get("id")).tag(R.id.tag1, position);
			}
			// The comment container is hidden on every bind, so a recycled view never shows
			// another post's comments; it reappears only after a lookView reply.
			aq.find(R.id.commentContainer).gone();
			return convertView;
	    }
		
		@Override
		public void onClick(View v) {
			bbsId = v.getTag().toString();
			bbsPosition = Integer.parseInt(v.getTag(R.id.tag1).toString());
			// zanView has no case of its own and falls to default, so any view with this listener
			// other than lookView or commentView sends a like.
			switch(v.getId()){
			case R.id.lookView:
				model.getComments(bbsId);
				break;
			case R.id.commentView:
				showCommentView();
				break;
			default:
				model.addZan(bbsId);//点赞
				break;
			}
		  }
	}
}
