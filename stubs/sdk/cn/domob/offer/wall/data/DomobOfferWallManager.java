// Plain stand-in for the Domob offer wall SDK (cn.domob.offer.wall.data.DomobOfferWallManager),
// written for this project: the real SDK can't be had. The wall is a plain dialog naming it.
package cn.domob.offer.wall.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DomobOfferWallManager
{
	public interface AddWallListener
	{
		void onAddWallClose();

		void onAddWallFailed(DomobOfferWallErrorInfo errorInfo);

		void onAddWallSucess();
	}

	private final Context context;
	private final String publisherId;
	private AddWallListener listener;

	public DomobOfferWallManager(Context context, String publisherId)
	{
		this.context = context;
		this.publisherId = publisherId;
	}

	public void setAddWallListener(AddWallListener listener)
	{
		this.listener = listener;
	}

	public void loadOfferWall()
	{
		if (!(context instanceof Activity) || publisherId == null || publisherId.length() == 0)
		{
			if (listener != null)
				listener.onAddWallFailed(new DomobOfferWallErrorInfo(
						!(context instanceof Activity) ? "context is not an Activity" : "empty publisher id"));
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("Domob 积分墙")
				.setMessage("多盟积分墙\nPublisherId: " + publisherId)
				.setPositiveButton("关闭", null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface d)
			{
				if (listener != null)
					listener.onAddWallClose();
			}
		});
		dialog.show();
		if (listener != null)
			listener.onAddWallSucess();
	}
}
