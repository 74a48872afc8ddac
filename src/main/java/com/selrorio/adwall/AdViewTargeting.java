package com.selrorio.adwall;

public class AdViewTargeting
{
	public enum RunMode
	{
		NORMAL, TEST
	}

	private static RunMode runMode = RunMode.NORMAL;

	public static RunMode getRunMode()
	{
		return runMode;
	}

	public static void setRunMode(RunMode mode)
	{
		runMode = mode;
	}
}
