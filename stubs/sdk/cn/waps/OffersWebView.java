// Plain stand-in for the Waps offers SDK screen (cn.waps.OffersWebView), written for this project:
// the real SDK can't be had. It shows a plain screen naming the wall.
package cn.waps;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class OffersWebView extends Activity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setText("Waps 积分墙");
		textView.setGravity(Gravity.CENTER);
		setContentView(textView);
	}
}
