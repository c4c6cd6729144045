/*
 * Draws an image and can paint a number over it: once setNum is called, onDraw adds mNum + 1 in
 * black on top of the image, and resetNum goes back to the plain image.
 */
package com.jalrodex.myaudience.biz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DotIndicatorItem extends ImageView {
	/**
	 * -1 means no number is drawn, so setNum(0) shows "1".
	 */
	private int mNum = -1;

	public DotIndicatorItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DotIndicatorItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DotIndicatorItem(Context context) {
		super(context);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mNum != -1) {
			TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			int imageWidth = getMeasuredWidth();
			int imageHeight = getMeasuredHeight();
			// 字号随位数变化
			String numText = String.valueOf(mNum + 1);
			// Text size is (width - 3) times the digit count. For example, width 13 and mNum 4
			// give the text "5" at size 10, drawn at x = (13 - 5) / 2 = 4.
			int textSize = (imageWidth - 3) * numText.length();
			tp.setTextSize(textSize);
			tp.setColor(Color.BLACK);
			canvas.drawText(String.valueOf(mNum + 1), (imageWidth - textSize / 2) / 2, (imageHeight + textSize) / 2, tp);
		}
	}

	public void setNum(int num) {
		mNum = num;
	}

	public void resetNum() {
		mNum = -1;
	}
}
