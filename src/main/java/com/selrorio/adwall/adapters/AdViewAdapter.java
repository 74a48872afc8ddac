package com.selrorio.adwall.adapters;

import com.selrorio.adwall.AdViewAdRegistry;
import com.selrorio.adwall.AdViewOffer;
import com.selrorio.adwall.logging.AdWallLogger;
import com.selrorio.adwall.obj.Ration;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class AdViewAdapter
{
  static AdViewAdapter adapter;
  protected WeakReference adViewLayoutReference;
  protected Ration ration;

  public AdViewAdapter()
  {
  }

  public AdViewAdapter(AdViewOffer paramAdViewOffer, Ration paramRation)
  {
    this.adViewLayoutReference = new WeakReference(paramAdViewOffer);
    this.ration = paramRation;
  }

  private static AdViewAdapter getAdapter(AdViewOffer paramAdViewOffer, Ration paramRation)
  {
    Class localClass = AdViewAdRegistry.getInstance().adapterClassForAdType(paramRation.type);
    if (localClass != null)
      return getNetworkAdapter(localClass, paramAdViewOffer, paramRation);
    return unknownAdNetwork(paramAdViewOffer, paramRation);
  }

  private static AdViewAdapter getNetworkAdapter(Class paramClass, AdViewOffer paramAdViewOffer, Ration paramRation)
  {
    AdViewAdapter localAdViewAdapter = null;
    try
    {
      Constructor localConstructor = paramClass.getConstructor(new Class[0]);
      Object[] arrayOfObject = new Object[0];
      localAdViewAdapter = (AdViewAdapter)localConstructor.newInstance(arrayOfObject);
      localAdViewAdapter.setParamters(paramAdViewOffer, paramRation);
      localAdViewAdapter.initAdapter(paramAdViewOffer, paramRation);
      return localAdViewAdapter;
    }
    catch (SecurityException localSecurityException)
    {
      return localAdViewAdapter;
    }
    catch (NoSuchMethodException localNoSuchMethodException)
    {
      return localAdViewAdapter;
    }
    catch (InvocationTargetException localInvocationTargetException)
    {
      return localAdViewAdapter;
    }
    catch (IllegalAccessException localIllegalAccessException)
    {
      return localAdViewAdapter;
    }
    catch (InstantiationException localInstantiationException)
    {
      return localAdViewAdapter;
    }
  }

  public static void handle(AdViewOffer paramAdViewOffer, Ration paramRation)
  {
    adapter = getAdapter(paramAdViewOffer, paramRation);
    if (adapter != null)
    {
      AdWallLogger.logDebug("Valid adapter, calling handle()");
      adapter.handle();
      return;
    }
    AdViewOffer.adViewManager.resetRollover();
    paramAdViewOffer.rotateThreadedNow();
  }

  public static void onClickAd()
    throws Exception
  {
    if (adapter == null)
      throw new Exception("On Click failed");
    adapter.click();
  }

  public static void recyle()
  {
    if (adapter != null)
      adapter.clear();
  }

  private static AdViewAdapter unknownAdNetwork(AdViewOffer paramAdViewOffer, Ration paramRation)
  {
    AdWallLogger.logWarn("Unsupported ration type: " + paramRation.type, null);
    return null;
  }

  public abstract void clear();

  public void click()
  {
    AdWallLogger.logDebug("adapter, click");
  }

  public abstract void handle();

  public abstract void initAdapter(AdViewOffer paramAdViewOffer, Ration paramRation);

  public void setParamters(AdViewOffer paramAdViewOffer, Ration paramRation)
  {
    this.adViewLayoutReference = new WeakReference(paramAdViewOffer);
    this.ration = paramRation;
  }
}
