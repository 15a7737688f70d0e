/*
 * Static helpers shared by activities. They lay out coloured two-column labels from maps, open the
 * matching detail screen for a material or notice item, mark an unread message as read with a
 * broadcast, and pass version data to UpdateManager. Each map-driven method reads fixed string
 * keys such as "template", "color", "percent" and "versioncode" from the item it receives.
 */
package com.michael.cpcc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;

import com.michael.cpcc.R;
import com.michael.cpcc.activity.MaterialDetail1Activity_;
import com.michael.cpcc.activity.MaterialDetail2Activity_;
import com.michael.cpcc.activity.MaterialDetail3Activity_;
import com.michael.cpcc.activity.NoticeDetailActivity_;
import com.michael.cpcc.activity.NoticeDetailPdfActivity_;
import com.michael.cpcc.activity.NoticeDetailWebViewActivity_;
import com.michael.cpcc.protocol.API;
import com.michael.framework.AQuery;
import com.michael.util.AnimUtil;
import com.michael.util.UIHelper;
import com.michael.util.UpdateManager;

import java.util.List;
import java.util.Map;

public class ViewHelper {
	
    /**
     * 构建两列带颜色的标签
     * 
     * @param container
     * @param neededList
     */
    public static void addLabels(LinearLayout container,
	    List<Map<String, String>> neededList) {

	Context mContext = container.getContext();

	int labeCount = neededList.size();
	
	container.removeAllViews();

	// Each pass builds one row holding two entries, because i advances once inside the body and
	// once in the loop header. With 5 entries, the rows hold indexes 0-1, 2-3 and 4.
	for (int i = 0; i < labeCount; i++) {

	    View lestItem = UIHelper.inflater(mContext,
		    R.layout.item_tab2_statistic);

	    AQuery item = new AQuery(lestItem);
	    
	    Map<String, String> item1 = neededList.get(i);
	    
	    // The color value must be a decimal integer string, or parseInt throws
	    // NumberFormatException.
	    int color1 = Integer.parseInt(item1.get("color"));
	    item.find(R.id.item_color1).backgroundColor(color1);
	    item.find(R.id.item_label1).text(item1.get("column")+" "+item1.get("percent")+"%");
	    
	    i = i + 1;

	    container.addView(lestItem);

	    // With an odd count, the last row has no partner, so its second swatch and label are
	    // hidden.
	    if (i < labeCount) {

		Map<String, String> item2 = neededList.get(i);
		
		int color2 = Integer.parseInt(item2.get("color"));
		
		item.find(R.id.item_color2).backgroundColor(color2);
		item.find(R.id.item_label2).text(item2.get("column")+" "+item2.get("percent")+"%");
		
	    } else {

		item.find(R.id.item_color2).gone();
		item.find(R.id.item_label2).gone();
	    }
	}

    }
    
    public static void goMaterialDetail(Activity thisActivity, Map<String, String> item){
		
		Intent intent = null;
		
		String template = item.get("template");
		
		// Template "01" opens the file view and "02" the material view. Any other value opens the
		// video view.
		if(template.equalsIgnoreCase("01")){
		    
		    intent = new Intent(thisActivity, MaterialDetail1Activity_.class);
		    intent.putExtra("id", item.get("id"));
		    intent.putExtra("title", "文件详情");
		    
		}else if(template.equalsIgnoreCase("02")){
		    
		    intent = new Intent(thisActivity, MaterialDetail2Activity_.class);
		    intent.putExtra("id", item.get("id"));
		    intent.putExtra("title", "资料详情");
		    
		}else{
            
		    intent = new Intent(thisActivity, MaterialDetail3Activity_.class);
		    intent.putExtra("id", item.get("id"));
		    intent.putExtra("title", "视频详情");
		}
		
		if(intent != null){
		    thisActivity.startActivity(intent);
		    AnimUtil.setTransition(thisActivity, 1);
		}
	}
    
    public static void goNoticeDetail(Activity thisActivity, String title, int category, Map<String, String> item){
		
		Intent intent = null;
		
		String template = item.get("template");
		
		// The template check runs first, so a "01" item opens the PDF view even when category is
		// 2. With the constant on the left, a missing template falls through to the category
		// check.
		if("01".equalsIgnoreCase(template)){
		    
		    intent = new Intent(thisActivity, NoticeDetailPdfActivity_.class);
		    
		}else if(category == 2){

		    intent = new Intent(thisActivity, NoticeDetailWebViewActivity_.class);

		}else{
		    
		    intent = new Intent(thisActivity, NoticeDetailActivity_.class);

		}
		
		// Every branch passes the item id, the caller's title and the category on to the detail
		// screen.
		intent.putExtra("id", item.get("id"));
		intent.putExtra("title", title);
		intent.putExtra("category", category);
		
		if(intent != null){
		    thisActivity.startActivity(intent);
		    AnimUtil.setTransition(thisActivity, 1);
		}
	}
    
    public static boolean checkMessageStatus(Activity thisActivity, Map<String, String> item) {
		
		boolean messageChanged = false;
		
		// Only an item whose zt is "wd" changes. Its zt is set to "yd" in the same map, and a
		// MESSAGE_MINUS broadcast is sent. The return value tells the caller whether the item
		// changed.
		if("wd".equalsIgnoreCase(item.get("zt"))){
			Intent intent = new Intent("intent.action.cpcc.ACTION_MESSAGE_MINUS");
			thisActivity.sendBroadcast(intent);
			item.put("zt", "yd");
			messageChanged = true;
		}
		return messageChanged;
	}
    
    public static void checkAppUpdate(Context context, Map<String, String> versionInfo, boolean isAuto){
		
		// versioncode must be a numeric string; it is passed to UpdateManager as the latest code.
		// The apk is named after the id, so id 12 gives 12.apk.
		int latestCode = Integer.parseInt(versionInfo.get("versioncode"));
		String apkFileName = versionInfo.get("id") + ".apk";
		String appdownloadurl = versionInfo.get("appdownloadurl");
		
		StringBuilder info = new StringBuilder();
		
		info.append("当前版本：").append(getVersionName(context)).append("\n");
		info.append("最新版本：").append(versionInfo.get("versionname")).append("\n");
		info.append(versionInfo.get("desc"));
		
		UpdateManager mUpdateMan = new UpdateManager(context, API.PATH_APK, apkFileName);
	    mUpdateMan.setIsAuto(isAuto);
	    mUpdateMan.checkAppUpdate(latestCode, appdownloadurl, info.toString());
	}
    
    /** 获得版本名称 */
    public static String getVersionName(Context context) {

	// The name stays empty when the package lookup fails; the exception is only printed.
	String version = "";

	try {
	    PackageInfo pi = context.getPackageManager().getPackageInfo(
		    context.getPackageName(), 0);
	    version = pi.versionName;
	} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace(System.err);
	}

	return version;
    }
}
