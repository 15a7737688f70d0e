/*
 * Shows a file as a PDF, downloading it once into a local file and reusing that copy afterwards.
 * onInit is given the file's fields and passes pdfdownloadurl to downloadPdf. downloadPdf either
 * shows the stored copy at once or downloads it under the progress dialog pd and then shows it.
 */
package com.michael.cpcc.activity;

import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.joanzapata.pdfview.PDFView;
import com.michael.cpcc.R;
import com.michael.cpcc.protocol.API;

import java.io.File;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_material_detail)
public class MaterialDetail1Activity extends MaterialDetail_Activity
{
	@ViewById
	PDFView pdfView;

	@ViewById
	TextView titleView;

	@ViewById
	TextView dateView;

	@Override
	protected void onInit(Map<String, String> map)
	{
		String url = map.get("pdfdownloadurl");
		downloadPdf(url);
	}

	private void downloadPdf(String url)
	{
		final File target = API.getPdfFile(fileId);
		// Only an existing non-empty file counts as stored; an empty file is downloaded again.
		if (target.exists() && target.length() > 0)
		{
			pd.dismiss();
			displayPdf(target);
		}
		else
		{
			pd.setMessage("文件下载中,请稍候...");
			// aq.progress(pd) ties the dialog to the request, and a null file in the callback
			// means the download failed.
			aq.progress(pd).download(url, target, new AjaxCallback<File>()
			{
				@Override
				public void callback(String url, File object, AjaxStatus status)
				{
					if (object != null)
					{
						displayPdf(target);
					}
					else
					{
						showToast("无法下载pdf文件");
					}
				}
			});
		}
	}

	private void displayPdf(File file)
	{
		try
		{
			// Opens at the first page; any load failure is turned into a toast.
			pdfView.fromFile(file)
					.defaultPage(0)
					.load();
		}
		catch (Exception e)
		{
			showToast("无法解析该pdf文件");
		}
	}
}
