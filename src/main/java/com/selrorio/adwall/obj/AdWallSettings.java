/*
 * Plain holder for a timeout in seconds, default 30, and a label.
 */
package com.selrorio.adwall.obj;

public final class AdWallSettings
{
  public int timeoutSeconds = 30;
  public String label = "";
}
