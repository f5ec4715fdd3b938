/*
 * Draws a horizontal strip of tab titles with a red underline under the selected one. Callers set
 * the titles, optionally set the column count, and then call buildTitles once, which makes one
 * TextView per title, each as wide as the screen width divided by the column count. moveIndicator
 * sets the selected tab and the underline offset from a position and a fractional offset. onDraw
 * then recolors the old and new tabs and draws the line. Tapping a title passes its index to the
 * registered listener.
 */
package com.wellebex.main.hyqh.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.common.utils.ColorUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;

import java.util.List;

public class QuoteMinTitleHscollw extends HorizontalScrollView {
	
	/**
	 * The underline's pixel distance from the first tab, computed in moveIndicator.
	 */
	private int indicatorOffset = 0;
	private LinearLayout titleContainer;
	/**
	 * previousTextView is the tab drawn as selected last time, so onDraw can turn it back to the
	 * normal color.
	 */
	private TextView selectedTextView, previousTextView;
	private Paint indicatorPaint;
	private Context context;
	private List<String> titles;
	/**
	 * Must be non-zero, because buildTitles divides the screen width by it.
	 */
	private int columnCount = 3;
	onTitleClickListener onTitleClickListener;


	public QuoteMinTitleHscollw(Context context) {
		super(context);
		this.context = context;
	}
	
	public QuoteMinTitleHscollw(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setTitles(List<String> titles) {
		this.titles = titles;
	}
	
	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}
	
	public void buildTitles() {
		// The context must be an Activity, and titles must be non-null and non-empty, since the
		// first child becomes the selected tab that onDraw reads.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Tool.dpToPx(40f)));
		setBackgroundColor(getContext().getResources().getColor(R.color.white));
		
		titleContainer = new LinearLayout(context);
		titleContainer.setOrientation(LinearLayout.HORIZONTAL);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Tool.dpToPx(40f));
		titleContainer.setLayoutParams(params);
		titleContainer.setGravity(Gravity.CENTER_VERTICAL);
		titleContainer.setMinimumHeight((int) context.getResources().getDimension(R.dimen.quote_title_height));
		
		
		indicatorPaint = new Paint();
		indicatorPaint.setStrokeWidth(Tool.dpToPx(4f));
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setColor(Color.BLUE);
		
		for (int i = 0; i < titles.size(); i++) {
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			// Example: a 1080-pixel screen with the default 3 columns gives each tab 360 pixels;
			// with more titles than columns the strip scrolls.
			android.widget.LinearLayout.LayoutParams textParams = new android.widget.LinearLayout.LayoutParams(screenWidth / columnCount, LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textParams);
			textView.setGravity(Gravity.CENTER);
			textView.setText(titles.get(i));
			textView.setPadding(0, 12, 0, 5);
			// The index is stored as a string tag and parsed back in itemClickListener.
			textView.setTag("" + i);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_smaller));
			textView.setTextColor(context.getResources().getColor(R.color.list_detail));
			textView.setOnClickListener(itemClickListener);
			titleContainer.addView(textView);
		}
		selectedTextView = (TextView) titleContainer.getChildAt(0);
		addView(titleContainer);
		setMinimumHeight((int) getResources().getDimension(R.dimen.product_detail_button));
		// Makes sure onDraw runs for this container, so the underline is drawn.
		setWillNotDraw(false);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		String selectedTitle = selectedTextView.getText().toString();
		if (previousTextView != null) previousTextView.setTextColor(context.getResources().getColor(R.color.list_detail));
		selectedTextView.setTextColor(context.getResources().getColor(R.color.future_red));
		indicatorPaint.setColor(context.getResources().getColor(R.color.future_red));
		float titleWidth = textPaint.measureText(selectedTitle);
		indicatorPaint.setStrokeWidth(Tool.dpToPx(2f));
		// The line sits 1 dp above the bottom, centred at half the tab width plus indicatorOffset,
		// and extends by Tool.dpToPx of the title's measured width to each side. The title is
		// measured with a new Paint at its default size, not the tab's. Example: 360-pixel tabs at
		// position 1 give an offset of 360 and a centre at 540.
		canvas.drawLine(selectedTextView.getWidth()/2 + indicatorOffset - Tool.dpToPx(titleWidth), getHeight() - Tool.dpToPx(1f), selectedTextView.getWidth()/2 + indicatorOffset + Tool.dpToPx(titleWidth), getHeight() - Tool.dpToPx(1f), indicatorPaint);
		
		indicatorPaint.setColor(ColorUtils.getColor(R.color._b3b3b3));
		indicatorPaint.setStrokeWidth(Tool.dpToPx(0.5f));
		// Remembered so the next draw restores this tab's color once another tab is selected.
		previousTextView = selectedTextView;
	}
	
	public void moveIndicator(int position, float positionOffset) {
		// Uses the width of the tab selected before this call, which matches any tab because all
		// share one width; for example, position 1 with offset 0.5 and 360-pixel tabs gives 540.
		indicatorOffset = (int) ((position + positionOffset) * selectedTextView.getMeasuredWidth());
		selectedTextView = (TextView) titleContainer.getChildAt(position);
		invalidate();
	}
	
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A listener must be set with setOnTitleClickListener before any tap reaches this.
			onTitleClickListener.onTitleClick(Integer.parseInt(v.getTag().toString()));
		}
	};

	public onTitleClickListener getOnTitleClickListener() {
		return onTitleClickListener;
	}

	public void setOnTitleClickListener(onTitleClickListener onTitleClickListener) {
		this.onTitleClickListener = onTitleClickListener;
	}



	public interface onTitleClickListener{
		
		void onTitleClick(int index);
	}
}
