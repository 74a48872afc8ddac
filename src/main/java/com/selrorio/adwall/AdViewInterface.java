package com.selrorio.adwall;

import java.util.List;

public interface AdViewInterface
{
	void onShowWall(List list);

	void onDisplayAd();

	void onClickAd();
}
