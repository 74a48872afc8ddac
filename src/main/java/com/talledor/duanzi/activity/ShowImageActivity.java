/*
 * Shows one picture, named by the "middle_pic" extra, full screen, and lets the user save it. The
 * picture comes from the ImageDownloader cache if it is there; otherwise a background thread
 * downloads it. While downloading, that thread fills bitmap, gifData, totalSize and size, and
 * posts LOADING and LOADED messages. mHandler handles them on the main thread, first updating the
 * percentage and then swapping in the picture. A URL containing ".gif" is played from its raw
 * bytes in a GifView. Any other picture goes into the zoomable ImageView, and tapping it closes
 * the screen.
 */
package com.talledor.duanzi.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.juapk.gif.GifView;
import com.talledor.duanzi.R;
import com.talledor.duanzi.cache.ImageDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

public class ShowImageActivity extends Activity {
	ImageView imageview;
	Bitmap bitmap; 
	private PhotoViewAttacher mAttacher; 
	/**
	 * Both save paths below are built by appending to this root, so it ends with a slash.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/";//下载文件存放路径
	private FrameLayout progressFrame;
	private String url;//下载地址
	private TextView percentText;
	private static final int LOADING = 1;//正在加载
	private static final int LOADED = 2;//加载完成
    private Handler mHandler;//进度条更新
    /**
     * Both counters are written by the download thread and read by mHandler when it handles
     * LOADING.
     */
    private int totalSize = 0;//远程图片的总大小
    private int size = 0;//已下载的大小
    private boolean isGif;
    private LinearLayout layoutImage;
    private View layout;
    /**
     * Raw GIF bytes, kept because a decoded Bitmap holds only one frame and GifView needs the
     * whole file.
     */
    private byte[] gifData;
    private GifView gifimg;//加载Gif图片
    private String middle_pic;
	/**
	 * The cache lookup and the download both need url, mHandler and the views, so all of them are
	 * set up first.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.showimage, null);
		setContentView(layout);
		gifimg = (GifView) findViewById(R.id.gifimg); 
		layoutImage = (LinearLayout) findViewById(R.id.layoutImage);
		imageview = (ImageView) findViewById(R.id.myImageView);
		// The attacher adds pinch zoom to the plain ImageView, and its tap listener closes the
		// activity.
		mAttacher = new PhotoViewAttacher(imageview);
		mAttacher.setScaleType(ScaleType.CENTER_CROP);
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		percentText = (TextView) findViewById(R.id.percentText); 
		percentText.setText("0%"); 
		progressFrame = (FrameLayout)findViewById(R.id.progressFrame);
		Bundle bdl = getIntent().getExtras(); 
		// With no extras there is no picture to show, so the screen closes at once.
		if(bdl==null){
			finish();
			return;
		}
		url = bdl.getString("middle_pic");
		middle_pic = bdl.getString("middle_pic");
		System.out.println("url="+url);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOADING:
					// The pattern always prints two decimals but no leading zero for values under
					// 1. For example, 0.5 shows as ".50%".
					DecimalFormat df = new DecimalFormat("#.00"); 
					float percent = 0;
					// When the length is unknown, totalSize is -1 and the percentage stays 0.
					// Otherwise, size 512 of totalSize 2048 gives 25.00%.
					if (totalSize > 0)
						percent = (float) (size * 100 * 1.0 / totalSize);
					percentText.setText(df.format(percent) + "%");
					break;
				case LOADED:
					// Views change only when decoding produced a bitmap; otherwise the download
					// failed and the progress gives way to a message.
					if (bitmap!=null && !bitmap.isRecycled()){
						if(isGif){
							progressFrame.setVisibility(View.GONE); 
							imageview.setVisibility(View.GONE);
							// The GifView is created fresh and sized to the decoded first frame.
							// It replaces whatever layoutImage held.
							gifimg = new GifView(ShowImageActivity.this); 
							gifimg.setGifImage(gifData);
							gifimg.setLayoutParams(new LayoutParams(bitmap.getWidth(),bitmap.getHeight()));
							gifimg.showAnimation();
							layoutImage.removeAllViews();
							layoutImage.addView(gifimg);
							// The downloaded picture goes into the cache, so the next opening of
							// the same URL skips the network.
							ImageDownloader.getInstance(ShowImageActivity.this).saveFile(url, gifData);
						}else{
							gifimg.setVisibility(View.GONE);
							imageview.setVisibility(View.VISIBLE);
							imageview.setImageBitmap(bitmap);
							ImageDownloader.getInstance(ShowImageActivity.this).saveFile(url, bitmap);
							progressFrame.setVisibility(View.GONE);
						} 
					}else{
						progressFrame.setVisibility(View.GONE);
						Toast.makeText(ShowImageActivity.this,"图片加载失败！", 500).show();
					}
					break;
				}
			}
		};
		//加载本地 
		System.out.println("url="+url);
		// Any ".gif" after the first character counts, so "a.gif?w=1" is treated as a GIF.
		if(url.indexOf(".gif")>0)isGif = true;
		else isGif = false;
		// A cache hit shows the picture right away and starts no thread.
		bitmap = ImageDownloader.getInstance(this).getBitmapFromCache(url);
		if (bitmap != null) {
			System.out.println("getBitmapFromCache is ok");
			if(isGif){
				imageview.setVisibility(View.GONE);
				gifimg = new GifView(ShowImageActivity.this); 
				// The cache keeps the GIF's raw bytes separately from its decoded bitmap, so they
				// are fetched here for animation.
				gifData = ImageDownloader.getInstance(ShowImageActivity.this).getBytesFromCache(url);//如果是Gif图，加载图片字节
				gifimg.setGifImage(gifData);
				gifimg.setLayoutParams(new LayoutParams(bitmap.getWidth(),
										bitmap.getHeight()));
				gifimg.showAnimation();
				layoutImage.removeAllViews();
				layoutImage.addView(gifimg);
			}else{
				gifimg.setVisibility(View.GONE);
				imageview.setVisibility(View.VISIBLE);
				imageview.setImageBitmap(bitmap); 
			}
			progressFrame.setVisibility(View.GONE); 
		} else {
			System.out.println("带进度的网络下载....");
			// The download runs off the main thread; only mHandler touches the views.
			new Thread() {
				public void run() { 
					loadRmoteImage(url); 
				}
			}.start();
		} 
		
		
		Button closebtn = (Button) findViewById(R.id.closebtn); 
		closebtn.getBackground().setAlpha(100);
		closebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button savebtn = (Button) findViewById(R.id.savebtn);
		savebtn.getBackground().setAlpha(100);
		savebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					File dirFile = new File(ALBUM_PATH + "haoduanzi/"); // 目录转化成文件夹
					if (!dirFile.exists()) { // 如果不存在，那就建立这个文件夹
						dirFile.mkdir();
					} 
					// The file name is the current time in milliseconds, so repeated saves do not
					// overwrite each other.
					String file = ALBUM_PATH + "haoduanzi/" + System.currentTimeMillis() +".jpg";
					
					// bitmap is null while the download is still running or after it failed, so
					// there is nothing to write yet.
					if(bitmap==null){
						Toast.makeText(ShowImageActivity.this,"保存失败！", 500).show();
					}else{ 
						// GIF bytes are written unchanged to keep the animation; other pictures
						// are re-encoded as JPEG at quality 100.
						if(isGif){
							String filegif = ALBUM_PATH + System.currentTimeMillis() +".gif";
							FileOutputStream fos = new FileOutputStream(filegif);
							fos.write(gifData);
							fos.close();
						}else{
							FileOutputStream fos = new FileOutputStream(file);
							bitmap.compress(CompressFormat.JPEG, 100, fos);
							fos.close();
						}
						Toast.makeText(ShowImageActivity.this,"保存成功", 500).show();
					}
				} catch (FileNotFoundException e) {
					Toast.makeText(ShowImageActivity.this,"保存失败！", 500).show();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}  

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the zoom handler attached to imageview in onCreate.
		mAttacher.cleanup();
	}
	private class PhotoTapListener implements OnPhotoTapListener { 
		@Override
		public void onPhotoTap(View view, float x, float y) {
			finish();
		}
	} 
	/**
	 * 网络加载图片
	 * @param myFileUrl
	 */
	private void loadRmoteImage(String myFileUrl){
        HttpURLConnection conn = null;
        InputStream is = null;
        try{
            URL fileURL = new URL(myFileUrl);
            conn = (HttpURLConnection) fileURL.openConnection();
            conn.setDoInput(true);
            // Images come unencoded, so the bytes read are the image and the length is theirs.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            is = conn.getInputStream();
            // getContentLength returns -1 when the server sends no length; only the known-length
            // branch and GIFs, whose bytes are kept, read in chunks and report progress.
            int length = conn.getContentLength();
            // totalSize is set before any chunk is read, so every LOADING message already has the
            // total.
            totalSize = length;
            if(length!=-1 || isGif){
                ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int readLen = 0;
                int desPos = 0;
                // Each chunk sends one LOADING message. A 10240-byte image read through the
                // 1024-byte buffer sends at least 10 messages, more if reads come back short.
                while ((readLen = is.read(buffer)) > 0)
                {
                    imgStream.write(buffer, 0, readLen); //将buffer写入imgStream
                    desPos += readLen;
                    size = desPos;
                    mHandler.sendEmptyMessage(LOADING);
                }
                byte[] imgData = imgStream.toByteArray();
                if(isGif){
                	// A separate copy of the bytes is kept for GifView and for saveFile in the
                	// LOADED handler.
                	gifData = new byte[imgData.length];
                	System.arraycopy(imgData, 0, gifData, 0,imgData.length);
                }
                bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length); //从imgData载入
            }else{
            	// With no length and no GIF there is nothing to measure, so the stream is decoded
            	// directly without progress updates.
            	bitmap = BitmapFactory.decodeStream(is); //直接从数据流中载入
            }
            // LOADED is sent only after bitmap is assigned, so the handler sees the decode result.
            mHandler.sendEmptyMessage(LOADED);
            is.close();
            conn.disconnect(); 
        }catch (IOException e){
            e.printStackTrace();
            if (conn != null) conn.disconnect();
            // bitmap stays null, so LOADED ends the progress with a failure message.
            mHandler.sendEmptyMessage(LOADED);
        }
    }

}
