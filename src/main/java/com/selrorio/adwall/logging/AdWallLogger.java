/*
 * Holds logging helpers and server URL templates. Each log method writes to Android's Log under
 * one fixed tag, but only when AdViewTargeting's run mode is TEST; in any other mode nothing is
 * written. A static initialiser fills the public config, display and report URL fields from the
 * default host when the class loads. buildUrls can be called again with another host to rebuild
 * them, and the templates keep %s and %d placeholders for later formatting.
 */
package com.selrorio.adwall.logging;

import android.util.Log;

import com.selrorio.adwall.AdViewTargeting;

public final class AdWallLogger {
	private static String host="report.adview.cn";
	public static String configUrl=null;  //服务器请求的url
	public static String displayUrl=null;
	public static String reportUrl=null;
	static{
		AdWallLogger.buildUrls(host);
	}
  /**
   * throwable may be null, as AdViewAdapter passes for unsupported rations.
   */
  public static void logWarn(String message, Throwable throwable) {
    if (AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST) 
      Log.w("AdView ADWall v1.1.7", message, throwable);
  }
  
	public static void buildUrls(String h){
		AdWallLogger.configUrl="http://"+h+"/agent/adwall_config.php?appid=%s&uuid=%d&client=%d&location=%s&sdkver=%s";  //服务器请求的url
		AdWallLogger.displayUrl="http://"+h+"/agent/adwall_display.php?appid=%s&nid=%s&type=%d&uuid=%s&country_code=%s&appver=%s&client=0&simulator=%d&keydev=%s&time=%s&sdkver=%s&configVer=%s";
		// the click url is built but never stored
		new StringBuilder("http://").append(h).append("/agent/adwall_click.php?appid=%s&nid=%s&type=%d&uuid=%s&country_code=%s&appver=%s&client=0&simulator=%d&keydev=%s&time=%s&sdkver=%s&configVer=%s");
		AdWallLogger.reportUrl="http://"+h+"/agent/adwall_report.php?keyAdView=%s&keyDev=%s&typeDev=%s&osVer=%s&resolution=%s&servicePro=%s&netType=%s&channel=%s&platform=%s&time=%s&sdkver=%s&configVer=%s";
	}

  public static void logError(String message, Throwable throwable) {
    if (AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST) 
      Log.e("AdView ADWall v1.1.7", message, throwable);
  }

  public static void logDebug(String message) {
    if (AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST) 
      Log.d("AdView ADWall v1.1.7", message);
  }

  public static void logInfo(String message) {
    if (AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST) 
      Log.i("AdView ADWall v1.1.7", message);
  }
}
