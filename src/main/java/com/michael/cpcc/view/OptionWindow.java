/*
 * A drop-down popup that lists string options in a ListView: either titles supplied by the caller
 * or three fixed font-size choices. A tap dismisses the popup and reports the tapped position to
 * the listener. The static helpers map a font-choice index to text sizes in sp for titles and for
 * content.
 */
package com.michael.cpcc.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.michael.cpcc.R;
import com.michael.widget.GenericAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptionWindow extends PopupWindow{
    
    private ListView mListView;
    
    private Context _context;
    
    private OnOptionSelectedListener mListener;
    
    public OptionWindow(Context context) {
        
        super(context);
        
        _context = context;
        
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mContentView = mLayoutInflater.inflate(R.layout.window_option, null);
        mListView = (ListView) mContentView.findViewById(R.id.listview);
        
        // 设置背景，这样在点击非PopupWindow区域，PopupWindow会消失
        setBackgroundDrawable(new ColorDrawable());
        // Being focusable lets the popup receive key input such as the back key while it is shown.
        setFocusable(true);
        setOutsideTouchable(true);
        // 设置宽高是自适应的，也可以指定宽高，比如说400， 300
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置好布局文件
        setContentView(mContentView);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // The popup is dismissed first. The position is the row index in the list
                // currently shown, for example 1 for 中号字体 after showFont.
                dismiss();
                if(mListener != null){
                    mListener.onOptionSelected(position);
                }
            }
        });
        
    }
    
    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        
        mListener = listener;
    }
    
    public void show(String[] titles, View parent){
        
        // Each call builds a new adapter that replaces the previous list; Arrays.asList gives a
        // fixed-size list backed by titles.
        OptionAdapter adapter = new OptionAdapter(_context, Arrays.asList(titles)); 
        mListView.setAdapter(adapter);
        
        showAsDropDown(parent);
    }
    
    
    public void showFont(View parent){
        
        // The order matters: positions 0, 1 and 2 are the indexes that getTitleSize and
        // getContentSize take for small, medium and large.
        List<String> fontSizes = new ArrayList<String>();
        fontSizes.add("小号字体");
        fontSizes.add("中号字体");
        fontSizes.add("大号字体");
        
        OptionAdapter adapter = new OptionAdapter(_context, fontSizes); 
        mListView.setAdapter(adapter);
        
        showAsDropDown(parent);
    }
    
    public static int getTitleSize(int value){
        
        int sp = 18;
        
        // 0 gives 18 sp and 1 gives 22. Any other value, negatives included, gives the largest
        // size, 26.
        switch(value){
        
            case 0:
                sp = 18; break;
            case 1:
                sp = 22; break;
            default:
                sp = 26; break;
            
        }
        
        return sp;
    }
    
    public static int getContentSize(int value){
        
        int sp = 14;
        
        // Content sizes run 4 sp below title sizes: 14, 18, then 22 for any other value.
        switch(value){
        
            case 0:
                sp = 14; break;
            case 1:
                sp = 18; break;
            default:
                sp = 22; break;
            
        }
        
        return sp;
    }
    
    private class OptionAdapter extends GenericAdapter<String> {

        public OptionAdapter(Context context, List<String> newsList) {
            super(context, newsList);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so a view is inflated only when none is passed in. The cast
            // assumes the root of item_option is a TextView.
            if (convertView == null) {
                convertView = createListItemView(
                        R.layout.item_option, parent);
            }

            TextView textView = (TextView) convertView;
            
            textView.setText(getItem(position));
            
            return convertView;
        }
    }
    
    public interface OnOptionSelectedListener{
        
        void onOptionSelected(int position);
    }
}
