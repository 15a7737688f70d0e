/*
 * Wraps a non-cancelable AlertDialog around a layout with a title, an input field and cancel/ok
 * buttons. Each show call resets the field and opens the dialog. Cancel dismisses the dialog,
 * while ok hands the dialog and field to the registered listener, which decides whether to
 * dismiss.
 */
package com.michael.cpcc.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.michael.cpcc.R;
import com.michael.util.UIHelper;

public class InputDialog implements View.OnClickListener {
	
	private TextView _title;
	private EditText _input;
	
	private AlertDialog _dialog;
	private OnInputDialogListener listener;
	
	private boolean _privacy;
	
	public InputDialog(Context context, int resourceId){
		
		View view = UIHelper.inflater(context, resourceId);
		initView(context, view);
	}
	
	public InputDialog(Context context, View view){
		
		initView(context, view);
	}
	
	private void initView(Context context, View view) {
	
		_title = (TextView) view.findViewById(R.id.titleValue);
		_input = (EditText) view.findViewById(R.id.inputValue);
		
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.ok).setOnClickListener(this);
		
		_dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
	}
	
	public void show(boolean privacy){
		
		_privacy = privacy;
		
		if(privacy){
			_title.setText("请输入创建的个人组名称");
			_input.setHint("个人组");
		}else{
			_title.setText("请输入创建的讨论组名称");
			_input.setHint("讨论组");
		}
		
		// The tag records the mode, "1" for a personal group and "2" for a discussion group, so
		// the listener can read it from the EditText.
		_input.setTag(_privacy?"1":"2");
		
		_input.setText("");
		_dialog.show();
	}
	
	public void show(String title){
		
		_title.setText(title);
		_input.setText("");
		_dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
			case R.id.cancel:
				
				_dialog.dismiss();
				break;
				
			case R.id.ok:
				
				// Without a listener, ok does nothing and the dialog stays open.
				if(listener != null){
					listener.onFinish(_dialog, _input);
				}
				
				break;
		}
		
	}

	public void setOnInputDialogListener(OnInputDialogListener listener) {
		this.listener = listener;
	}
	
	public interface OnInputDialogListener {
		void onFinish(AlertDialog dialog, EditText input);
	}

}
