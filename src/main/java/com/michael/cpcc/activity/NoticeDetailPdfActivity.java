/*
 * Shows a notice as a PDF: it requests the notice detail with getNoticeDetail(fileId, false),
 * fills title and date, then displays the file from API.getPdfFile(fileId). A non-empty file at
 * that path is shown directly; otherwise it is downloaded there first. A spinner opened in
 * onAfterViews covers the request and, during a download, is passed to AQuery as the progress
 * dialog.
 */
package com.michael.cpcc.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.joanzapata.pdfview.PDFView;
import com.michael.cpcc.R;
import com.michael.cpcc.model.NewsModel;
import com.michael.cpcc.protocol.API;
import com.michael.cpcc.view.OptionWindow;
import com.michael.framework.BusinessResponse;
import com.michael.soap.XmlParseUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * pdf 通知详情
 */
@EActivity(R.layout.activity_material_detail)
public class NoticeDetailPdfActivity extends _Activity implements BusinessResponse {
	@ViewById
	TextView titleView, dateView;
	@ViewById
	PDFView pdfView;
	NewsModel model;

	protected ProgressDialog pd;
	protected String fileId;

	@AfterViews
	void onAfterViews() {
		Bundle bundle = getIntent().getExtras();
		model = new NewsModel(this);
		model.addResponseListener(this);

		fileId = bundle.getString("id");

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("请稍候...");
		pd.show();

		setActionBarTitle(bundle.getString("title"));

		// Hides the operator and header containers of the shared material layout, leaving title,
		// date and the PDF view.
		aq.find(R.id.operatorContainer).gone();
		aq.find(R.id.headerContainer).gone();
		model.getNoticeDetail(fileId, false);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		Map<String, Object> map = getMap(jo);
		// Parsed for every response before the url is checked.
		List<Map<String, String>> list = XmlParseUtils.getBody(map);
		if (url.equalsIgnoreCase(API.NOTICE_DETAIL)) {
			// An empty result only closes the spinner; title, date and PDF stay blank.
			if (list.size() == 0) {
				pd.dismiss();
				return;
			}
			Map<String, String> notice = list.get(0);
			// Font option 1 is applied only once data has arrived.
			onOptionSelected(1);
			titleView.setText(format2Html(notice.get("title")));
			dateView.setText("发布时间:" + notice.get("begintime"));
			downloadPdf(notice.get("pdfdownloadurl"));
		}
	}

	@Override
	public void onOptionSelected(int option) {
		titleView.setTextSize(OptionWindow.getTitleSize(option));
		dateView.setTextSize(OptionWindow.getContentSize(option));
	}

	private void downloadPdf(String url) {
		final File target = API.getPdfFile(fileId);
		// A zero-length file at the cache path counts as missing and is downloaded again.
		if (target.exists() && target.length() > 0) {
			pd.dismiss();
			displayPdf(target);
		} else {
			pd.setMessage("文件下载中,请稍候...");
			aq.progress(pd).download(url, target, new AjaxCallback<File>() {
				@Override
				public void callback(String url, File file, AjaxStatus status) {
					// A null file means the download failed; on success the known target path is
					// displayed.
					if (file != null) {
						displayPdf(target);
					} else {
						showToast("无法下载pdf文件");
					}
				}
			});
		}
	}

	private void displayPdf(File f) {
		try {
			// Any exception thrown while loading the file becomes a toast rather than a crash.
			pdfView.fromFile(f).defaultPage(0).load();
		} catch (Exception e) {
			showToast("无法解析该pdf文件");
		}
	}

}
