/*
 * Opens the Domob offer wall for a ration. load registers this class under network type 8 only
 * when a Domob SDK class can be loaded. The base class then constructs it, and initAdapter
 * captures the activity as context before handle runs. handle creates the manager, attaches a
 * listener and loads the wall, and an impression is reported only from the success callback while
 * the offer is still reachable.
 */
package com.selrorio.adwall.adapters;

import android.content.Context;

import cn.domob.offer.wall.data.DomobOfferWallErrorInfo;
import cn.domob.offer.wall.data.DomobOfferWallManager;

import com.selrorio.adwall.AdViewAdRegistry;
import com.selrorio.adwall.AdViewOffer;
import com.selrorio.adwall.AdViewTargeting;
import com.selrorio.adwall.logging.AdWallLogger;
import com.selrorio.adwall.obj.Ration;

public class DomobAdapter extends AdViewAdapter
{
  private Context mContext;
  private DomobOfferWallManager mDomobOfferWallManager;

  public DomobAdapter()
  {
  }

  public DomobAdapter(AdViewOffer adViewOffer, Ration ration)
  {
    super(adViewOffer, ration);
  }

  public static void load(AdViewAdRegistry registry)
  {
    try
    {
      // Class.forName throws instead of returning null, so a missing SDK ends in the empty catch
      // and nothing is registered.
      if (Class.forName("cn.domob.offer.wall.download.DomobActivity") != null)
        registry.registerClass(networkType(), DomobAdapter.class);
    }
    catch (ClassNotFoundException e)
    {
    }
  }

  private static int networkType()
  {
    return 8;
  }

  public void clear()
  {
  }

  public void handle()
  {
    // In TEST run mode a placeholder publisher id replaces ration.key.
    if (AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST)
      this.mDomobOfferWallManager = new DomobOfferWallManager(this.mContext, "YOUR_DOMOB_TEST_PUBLISHER_ID");
    else
      this.mDomobOfferWallManager = new DomobOfferWallManager(this.mContext, this.ration.key);
    this.mDomobOfferWallManager.setAddWallListener(new DomobOfferWallManager.AddWallListener()
    {
      public void onAddWallClose()
      {
        AdWallLogger.logInfo("多盟推荐墙关闭");
      }

      public void onAddWallFailed(DomobOfferWallErrorInfo errorInfo)
      {
        AdWallLogger.logInfo(errorInfo.toString());
      }

      public void onAddWallSucess()
      {
        AdWallLogger.logInfo("多盟推荐墙开启");
        AdViewOffer adViewOffer = (AdViewOffer)DomobAdapter.this.adViewLayoutReference.get();
        if (adViewOffer != null)
          adViewOffer.reportImpression();
      }
    });
    this.mDomobOfferWallManager.loadOfferWall();
  }

  public void initAdapter(AdViewOffer adViewOffer, Ration ration)
  {
    // Must run before handle, which needs this context; the base class calls initAdapter first.
    this.mContext = (Context)adViewOffer.activityReference.get();
  }
}
