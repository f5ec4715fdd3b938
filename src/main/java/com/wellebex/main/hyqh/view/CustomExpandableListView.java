/*
 * ExpandableListView that measures to the full height of its rows rather than the height its
 * parent offers.
 */
package com.wellebex.main.hyqh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class CustomExpandableListView extends ExpandableListView{

	public CustomExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomExpandableListView(Context context) {
		super(context);
	}
	
	/**
	 * MAX_VALUE >> 2 fits in the 30 size bits that MeasureSpec leaves beside its two mode bits.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
          super.onMeasure(widthMeasureSpec,  
                    MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  
                              MeasureSpec.AT_MOST));  
    }  

}
