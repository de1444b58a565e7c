/*
 * Builds one of two full-width popups, chosen by an integer type: a multi-select list of six
 * feature check boxes with a finish button, or a sort choice of two radio buttons with its own
 * finish button. Clicks go to one caller listener, and check changes go to another. After the user
 * picks, getViewsData reads the check boxes and returns a comma-joined label string through the
 * getMyView callback.
 */
package com.dalvinia.travel.function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.dalvinia.travel.R;

public class FeatureSortPopWindows extends PopupWindow {
    private View mMenuView;  
    private RadioButton sort_price,sort_renqi;
	private Button sort_finish2,sort_finish1;
	private CheckBox feature_sort_yishu,feature_sort_jiating,feature_sort_jingdian,feature_sort_ziran,feature_sort_xiuxian,feature_sort_wenhua;
    /**
     * type 1 selects the feature check-box layout and type 2 the sort layout; the same click
     * listener serves both finish buttons and the radio buttons.
     */
    public FeatureSortPopWindows(Context context, View.OnClickListener itemsOnClick,CompoundButton.OnCheckedChangeListener itemsOnCheck,int type) {  
        super(context);  
          
        LayoutInflater inflater = (LayoutInflater) context  
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        //设置弹出窗体的View  
        switch (type) {
		case 1:
	        mMenuView = inflater.inflate(R.layout.select_popwindows, null);  
	        sort_finish1 = (Button) mMenuView.findViewById(R.id.sort_finish1);
	        feature_sort_yishu = (CheckBox) mMenuView.findViewById(R.id.feature_sort_yishu);
	        feature_sort_jiating = (CheckBox) mMenuView.findViewById(R.id.feature_sort_jiating);
	        feature_sort_jingdian = (CheckBox) mMenuView.findViewById(R.id.feature_sort_jingdian);
	        feature_sort_ziran = (CheckBox) mMenuView.findViewById(R.id.feature_sort_ziran);
	        feature_sort_xiuxian = (CheckBox) mMenuView.findViewById(R.id.feature_sort_xiuxian);
	        feature_sort_wenhua = (CheckBox) mMenuView.findViewById(R.id.feature_sort_wenhua);
	        sort_finish1.setOnClickListener(itemsOnClick);
	        feature_sort_yishu.setOnCheckedChangeListener(itemsOnCheck);
	        feature_sort_jiating.setOnCheckedChangeListener(itemsOnCheck);
	        feature_sort_jingdian.setOnCheckedChangeListener(itemsOnCheck);
	        feature_sort_ziran.setOnCheckedChangeListener(itemsOnCheck);
	        feature_sort_xiuxian.setOnCheckedChangeListener(itemsOnCheck);
	        feature_sort_wenhua.setOnCheckedChangeListener(itemsOnCheck);
	        
			break;
		case 2:
	        mMenuView = inflater.inflate(R.layout.sort_result_popwindows, null);  
	        sort_finish2 = (Button) mMenuView.findViewById(R.id.sort_finish2);
	        sort_price = (RadioButton) mMenuView.findViewById(R.id.sort_price);
	        sort_renqi = (RadioButton) mMenuView.findViewById(R.id.sort_renqi);
	        sort_finish2.setOnClickListener(itemsOnClick);
	        sort_price.setOnClickListener(itemsOnClick);
	        sort_renqi.setOnClickListener(itemsOnClick);
			break;
		// Any other type inflates nothing, so mMenuView stays null and the popup is given no
		// content view.
		default:
			break;
		}
        this.setContentView(mMenuView);  
        //设置弹出窗体的宽  
        this.setWidth(LayoutParams.MATCH_PARENT);  
        //设置弹出窗体的高  
        this.setHeight(LayoutParams.WRAP_CONTENT);  
        //设置弹出窗体可点击  
        this.setFocusable(true);  
    }   
    /**
     * Assumes the popup was built with type 1, because only that branch assigns the check boxes.
     * The method appends a label for each checked box in the fixed order below, then delivers the
     * string synchronously to callBack.
     */
    public void getViewsData(getMyView callBack){
    	StringBuffer sb = new StringBuffer();
    	// The array position is the case index in the switch, so reordering here changes which
    	// label each box produces.
    	View[] views = {
    			feature_sort_yishu,feature_sort_jiating,feature_sort_jingdian,feature_sort_ziran,feature_sort_xiuxian,feature_sort_wenhua
    	};
    	for(int i = 0;i<views.length;i++){
    		CheckBox cb = (CheckBox) views[i];
    		switch (i) {
			case 0:
				if(cb.isChecked()){
					sb.append("艺术,");
				}
				break;
			case 1:
				if(cb.isChecked()){
					sb.append("家庭,");
				}
				break;
			case 2:
				if(cb.isChecked()){
					sb.append("景点,");
				}
				break;
			case 3:
				if(cb.isChecked()){
					sb.append("自然,");
				}
				break;
			case 4:
				if(cb.isChecked()){
					sb.append("休闲,");
				}	
				break;
			// The last label is appended without a trailing comma, unlike the other five.
			case 5:
				if(cb.isChecked()){
					sb.append("文化");
				}	
				break;
			default:
				break;
			}
    	}
    	String result = sb.toString();
    	// Removes the comma left by the last checked box when the final box is unchecked. For
    	// example, with boxes 0 and 3 checked, the builder holds "艺术,自然," and this returns
    	// "艺术,自然". With nothing checked, the result is an empty string.
    	if(result.endsWith(",")){
    		result = result.substring(0, result.length() - 1);
    	}
    	callBack.getResult(result);
    }
    
    /**
     * Callback that receives the joined label string from getViewsData.
     */
    public interface getMyView{
    	void getResult(String result);
    }
}
