/*
 * Subclasses the Waps offers web view, adding nothing to its creation.
 */
package com.selrorio.adwall.adapters;

import android.os.Bundle;

import cn.waps.OffersWebView;

public class WapsAdView extends OffersWebView
{
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }
}
