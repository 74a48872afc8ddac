package com.selrorio.adwall;

import java.util.HashMap;
import java.util.Map;

import com.selrorio.adwall.adapters.DomobAdapter;
import com.selrorio.adwall.adapters.YouMiAdapter;

public class AdViewAdRegistry
{
	private static AdViewAdRegistry instance;
	private final Map<Integer, Class> adapterClasses = new HashMap<Integer, Class>();

	private AdViewAdRegistry()
	{
		DomobAdapter.load(this);
		YouMiAdapter.load(this);
	}

	public static synchronized AdViewAdRegistry getInstance()
	{
		if (instance == null)
			instance = new AdViewAdRegistry();
		return instance;
	}

	public synchronized void registerClass(int type, Class adapterClass)
	{
		adapterClasses.put(type, adapterClass);
	}

	public synchronized Class adapterClassForAdType(int type)
	{
		return adapterClasses.get(type);
	}
}
