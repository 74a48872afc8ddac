/*
 * Picks one ad-network adapter for each ration and drives it through static entry points. handle
 * looks up the class registered for ration.type and builds it by reflection through its
 * no-argument constructor. It then calls setParamters and initAdapter and keeps the result in the
 * shared static adapter, which onClickAd and recyle later act on. If no class is registered or
 * reflection fails, the offer's rollover is reset and the offer rotates at once. Subclasses supply
 * clear, handle and initAdapter.
 */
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
  /**
   * Holds only the adapter from the latest handle call; each call replaces it, even with null.
   */
  static AdViewAdapter adapter;
  /**
   * Weak, so the adapter does not keep the offer alive; subclasses must null-check get().
   */
  protected WeakReference adViewLayoutReference;
  protected Ration ration;

  public AdViewAdapter()
  {
  }

  public AdViewAdapter(AdViewOffer adViewOffer, Ration ration)
  {
    this.adViewLayoutReference = new WeakReference(adViewOffer);
    this.ration = ration;
  }

  private static AdViewAdapter getAdapter(AdViewOffer adViewOffer, Ration ration)
  {
    Class adapterClass = AdViewAdRegistry.getInstance().adapterClassForAdType(ration.type);
    if (adapterClass != null)
      return getNetworkAdapter(adapterClass, adViewOffer, ration);
    return unknownAdNetwork(adViewOffer, ration);
  }

  /**
   * Every caught exception is thrown before the assignment, so each catch returns null and the
   * caller treats it like an unknown network.
   */
  private static AdViewAdapter getNetworkAdapter(Class adapterClass, AdViewOffer adViewOffer, Ration ration)
  {
    AdViewAdapter networkAdapter = null;
    try
    {
      Constructor constructor = adapterClass.getConstructor();
      networkAdapter = (AdViewAdapter)constructor.newInstance();
      // Fields are set first so that initAdapter and handle in subclasses can rely on ration and
      // the offer reference.
      networkAdapter.setParamters(adViewOffer, ration);
      networkAdapter.initAdapter(adViewOffer, ration);
      return networkAdapter;
    }
    catch (SecurityException e)
    {
      return networkAdapter;
    }
    catch (NoSuchMethodException e)
    {
      return networkAdapter;
    }
    catch (InvocationTargetException e)
    {
      return networkAdapter;
    }
    catch (IllegalAccessException e)
    {
      return networkAdapter;
    }
    catch (InstantiationException e)
    {
      return networkAdapter;
    }
  }

  public static void handle(AdViewOffer adViewOffer, Ration ration)
  {
    adapter = getAdapter(adViewOffer, ration);
    if (adapter != null)
    {
      AdWallLogger.logDebug("Valid adapter, calling handle()");
      adapter.handle();
      return;
    }
    // Fallback when no usable adapter exists.
    AdViewOffer.adViewManager.resetRollover();
    adViewOffer.rotateThreadedNow();
  }

  public static void onClickAd()
    throws Exception
  {
    // Fails if no handle call has produced an adapter yet.
    if (adapter == null)
      throw new Exception("On Click failed");
    adapter.click();
  }

  public static void recyle()
  {
    if (adapter != null)
      adapter.clear();
  }

  private static AdViewAdapter unknownAdNetwork(AdViewOffer adViewOffer, Ration ration)
  {
    AdWallLogger.logWarn("Unsupported ration type: " + ration.type, null);
    return null;
  }

  public abstract void clear();

  /**
   * Default only logs; subclasses may override.
   */
  public void click()
  {
    AdWallLogger.logDebug("adapter, click");
  }

  public abstract void handle();

  public abstract void initAdapter(AdViewOffer adViewOffer, Ration ration);

  public void setParamters(AdViewOffer adViewOffer, Ration ration)
  {
    this.adViewLayoutReference = new WeakReference(adViewOffer);
    this.ration = ration;
  }
}
