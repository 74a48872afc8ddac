// Plain stand-in for the Umeng social share SDK (com.umeng.socialize.controller.UMServiceFactory),
// written for this project: the real SDK can't be had.
package com.umeng.socialize.controller;

public class UMServiceFactory
{
	public static UMSocialService getUMSocialService(String descriptor, RequestType type)
	{
		return new UMSocialService();
	}
}
