// Plain stand-in for the Umeng social share SDK (com.umeng.socialize.controller.RequestType),
// written for this project: the real SDK can't be had.
package com.umeng.socialize.controller;

public enum RequestType
{
	SOCIAL
}
