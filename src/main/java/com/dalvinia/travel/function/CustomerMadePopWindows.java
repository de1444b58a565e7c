/*
 * Builds a full-width popup that shows four radio-button choices from the customermade_popwindows
 * layout and sends every click on them to a listener supplied by the caller. The constructor does
 * all the work: it inflates the layout, wires the buttons, sizes the window and makes it
 * focusable. A touch listener on the root view closes the popup when a touch is released above the
 * content block.
 */
package com.dalvinia.travel.function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.dalvinia.travel.R;

public class CustomerMadePopWindows extends PopupWindow {
    private View mMenuView;  
    private RadioButton customer_zhu,customer_canyin,customer_yule,customer_biqujingdian;
    private Button sort_finish;
      
    public CustomerMadePopWindows(Context context, View.OnClickListener itemsOnClick) {  
        super(context);  
          
        LayoutInflater inflater = (LayoutInflater) context  
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // With a null parent, the layout's root layout_width and layout_height are not applied, so
        // the popup's size comes only from setWidth and setHeight below.
        mMenuView = inflater.inflate(R.layout.customermade_popwindows, null);  
        customer_zhu = (RadioButton) mMenuView.findViewById(R.id.customer_zhu);
        customer_canyin = (RadioButton) mMenuView.findViewById(R.id.customer_canyin);
        customer_yule = (RadioButton) mMenuView.findViewById(R.id.customer_yule);
        customer_biqujingdian = (RadioButton) mMenuView.findViewById(R.id.customer_biqujingdian);

        // All four buttons share one listener, so the caller must tell them apart by view id.
        customer_zhu.setOnClickListener(itemsOnClick);
        customer_canyin.setOnClickListener(itemsOnClick);
        customer_yule.setOnClickListener(itemsOnClick);
        customer_biqujingdian.setOnClickListener(itemsOnClick);
        //设置弹出窗体的View  
        this.setContentView(mMenuView);  
        //设置弹出窗体的宽  
        this.setWidth(LayoutParams.MATCH_PARENT);  
        //设置弹出窗体的高  
        this.setHeight(LayoutParams.WRAP_CONTENT);  
        //设置弹出窗体可点击  
        this.setFocusable(true);  

        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框  
        mMenuView.setOnTouchListener(new View.OnTouchListener() {  
              
            @Override
            public boolean onTouch(View v, MotionEvent event) {  
                  
                // pop_layout's top edge, in the root view's coordinates, marks where the visible
                // content starts; anything above it counts as outside the popup.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();  
                int y=(int) event.getY();  
                if(event.getAction()==MotionEvent.ACTION_UP){  
                    // The popup closes only when the finger lifts above that edge, not when it
                    // first touches down. For example, with the content top at 400, a release at y
                    // = 250 dismisses the popup and a release at y = 500 does not.
                    if(y<height){  
                        dismiss();  
                    }  
                }                 
                // Every touch on the root is consumed, even ones inside the content area that do
                // not dismiss.
                return true;  
            }  
        });  

    }
}
