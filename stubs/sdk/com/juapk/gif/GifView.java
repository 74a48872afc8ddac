// Plain stand-in for the GifView widget (com.juapk.gif.GifView) of an outside GIF library, written
// for this project: the real library can't be had. A small GIF player on android.graphics.Movie.
package com.juapk.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View
{
	private Movie movie;
	private long movieStart = 0;
	private boolean animating = false;

	public GifView(Context context)
	{
		super(context);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public GifView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setGifImage(byte[] data)
	{
		movie = data == null ? null : Movie.decodeByteArray(data, 0, data.length);
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	public void showAnimation()
	{
		animating = true;
		movieStart = 0;
		invalidate();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (movie != null && movie.width() > 0 && movie.height() > 0)
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
					resolveSize(movie.height(), heightMeasureSpec));
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (movie == null || movie.width() <= 0 || movie.height() <= 0)
			return;
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0)
			movieStart = now;
		int duration = movie.duration();
		if (duration <= 0)
			duration = 1000;
		movie.setTime(animating ? (int) ((now - movieStart) % duration) : 0);
		float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (animating)
			invalidate();
	}
}
