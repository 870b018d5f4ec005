package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for Android-Bootstrap 1.x's BootstrapCircleThumbnail (Maven Central serves only 2.x,
 * which has no setImage(Bitmap)): shows the centre of a bitmap cut to a circle.
 */
public class BootstrapCircleThumbnail extends ImageView {
	public BootstrapCircleThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight(), size = Math.min(w, h);
		Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		Canvas canvas = new Canvas(round);
		canvas.translate(-(w - size) / 2f, -(h - size) / 2f);
		canvas.drawCircle(w / 2f, h / 2f, size / 2f, paint);
		setImageBitmap(round);
	}
}
