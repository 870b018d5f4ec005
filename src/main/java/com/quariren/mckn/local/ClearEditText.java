/*
 * EditText whose right compound drawable acts as a clear button: it is hidden with alpha 0 while
 * the text is empty, and a tap released over it empties the field.
 */
package com.quariren.mckn.local;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 有内容时右侧显示清除图标（布局的drawableRight），点它清空输入框。
 */
public class ClearEditText extends EditText
{
	public ClearEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		showClear(false);
	}

	private void showClear(boolean visible)
	{
		// Index 2 of getCompoundDrawables is the right drawable; mutate keeps the alpha change
		// from reaching other views that share the same drawable.
		Drawable clear = getCompoundDrawables()[2];
		if (clear != null)
		{
			clear.mutate().setAlpha(visible ? 255 : 0);
		}
	}

	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		showClear(text.length() > 0);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		// The drawable's hit area is everything to the right of width minus total right padding,
		// which covers the drawable and its padding.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null && length() > 0
				&& event.getX() > getWidth() - getTotalPaddingRight())
		{
			setText("");
		}
		// The event still goes to EditText, so focus and cursor handling carry on.
		return super.onTouchEvent(event);
	}
}
