// Plain stand-in for the GifView widget (com.juapk.gif.GifView) of an outside GIF library, written
// for this project: the real library can't be had. A small GIF player: Glide's served pure-Java GIF
// decoder (com.bumptech.glide.gifdecoder) decodes the frames, shown in turn for their delays.
package com.juapk.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

public class GifView extends ImageView
{
	private StandardGifDecoder decoder;

	private final Runnable nextFrame = new Runnable()
	{
		public void run()
		{
			decoder.advance();
			setImageBitmap(decoder.getNextFrame());
			postDelayed(this, decoder.getNextDelay());
		}
	};

	public GifView(Context context)
	{
		super(context);
	}

	public GifView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** Decodes the GIF and shows its first frame. */
	public void setGifImage(byte[] data)
	{
		removeCallbacks(nextFrame);
		decoder = null;
		setImageBitmap(null);
		if (data == null)
			return;
		StandardGifDecoder gif = new StandardGifDecoder(new PlainBitmaps());
		gif.read(data);
		if (gif.getFrameCount() == 0)
			return;
		decoder = gif;
		decoder.advance();
		setImageBitmap(decoder.getNextFrame());
	}

	/** Shows the next frame after each frame's delay, from the first frame on. */
	public void showAnimation()
	{
		removeCallbacks(nextFrame);
		if (decoder != null && decoder.getFrameCount() > 1)
			postDelayed(nextFrame, decoder.getNextDelay());
	}

	/** Each frame gets a new Bitmap; the views that show them keep them. */
	private static class PlainBitmaps implements GifDecoder.BitmapProvider
	{
		public Bitmap obtain(int width, int height, Bitmap.Config config)
		{
			return Bitmap.createBitmap(width, height, config);
		}

		public void release(Bitmap bitmap)
		{
		}

		public byte[] obtainByteArray(int size)
		{
			return new byte[size];
		}

		public void release(byte[] bytes)
		{
		}

		public int[] obtainIntArray(int size)
		{
			return new int[size];
		}

		public void release(int[] array)
		{
		}
	}
}
