/*
 * Shows the YouMi recommend wall for a ration. load registers this class under network type 3 when
 * the YouMi AdManager class is present. initAdapter takes the activity as context, and handle
 * initialises the SDK with ration.key and key2, shows the wall and reports an impression at once
 * if the offer is still referenced. clear tells the offers manager the app is exiting.
 */
package com.selrorio.adwall.adapters;

import android.content.Context;

import com.selrorio.adwall.AdViewAdRegistry;
import com.selrorio.adwall.AdViewOffer;
import com.selrorio.adwall.AdViewTargeting;
import com.selrorio.adwall.obj.Ration;

import net.youmi.android.AdManager;
import net.youmi.android.diy.DiyManager;
import net.youmi.android.offers.OffersManager;

public class YouMiAdapter extends AdViewAdapter
{
  AdViewOffer adViewOffer;
  private Context mContext;

  public YouMiAdapter()
  {
  }

  public YouMiAdapter(AdViewOffer adViewOffer, Ration ration)
  {
    super(adViewOffer, ration);
  }

  public static void load(AdViewAdRegistry registry)
  {
    try
    {
      if (Class.forName("net.youmi.android.AdManager") != null)
        registry.registerClass(networkType(), YouMiAdapter.class);
    }
    catch (ClassNotFoundException e)
    {
    }
  }

  private static int networkType()
  {
    return 3;
  }

  public void clear()
  {
    OffersManager.getInstance(this.mContext).onAppExit();
  }

  public void handle()
  {
    // The third init argument is true only in TEST run mode.
    if (AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST)
      AdManager.getInstance(this.mContext).init(this.ration.key, this.ration.key2, true);
    else
      AdManager.getInstance(this.mContext).init(this.ration.key, this.ration.key2, false);
    DiyManager.showRecommendWall(this.mContext);
    // The impression is reported as soon as the wall is requested, without waiting for any
    // callback.
    AdViewOffer adViewOffer = (AdViewOffer)this.adViewLayoutReference.get();
    if (adViewOffer != null)
      adViewOffer.reportImpression();
  }

  public void initAdapter(AdViewOffer adViewOffer, Ration ration)
  {
    this.mContext = (Context)adViewOffer.activityReference.get();
  }
}
