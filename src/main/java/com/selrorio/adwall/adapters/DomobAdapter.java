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

  public DomobAdapter(AdViewOffer paramAdViewOffer, Ration paramRation)
  {
    super(paramAdViewOffer, paramRation);
  }

  public static void load(AdViewAdRegistry paramAdViewAdRegistry)
  {
    try
    {
      if (Class.forName("cn.domob.offer.wall.download.DomobActivity") != null)
        paramAdViewAdRegistry.registerClass(networkType(), DomobAdapter.class);
      return;
    }
    catch (ClassNotFoundException localClassNotFoundException)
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

      public void onAddWallFailed(DomobOfferWallErrorInfo paramDomobOfferWallErrorInfo)
      {
        AdWallLogger.logInfo(paramDomobOfferWallErrorInfo.toString());
      }

      public void onAddWallSucess()
      {
        AdWallLogger.logInfo("多盟推荐墙开启");
        AdViewOffer localAdViewOffer = (AdViewOffer)DomobAdapter.this.adViewLayoutReference.get();
        if (localAdViewOffer != null)
          localAdViewOffer.reportImpression();
      }
    });
    this.mDomobOfferWallManager.loadOfferWall();
  }

  public void initAdapter(AdViewOffer paramAdViewOffer, Ration paramRation)
  {
    this.mContext = ((Context)paramAdViewOffer.activityReference.get());
  }
}
