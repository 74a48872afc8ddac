// Plain stand-in for the Domob offer wall SDK (cn.domob.offer.wall.data.DomobOfferWallErrorInfo),
// written for this project: the real SDK can't be had.
package cn.domob.offer.wall.data;

public class DomobOfferWallErrorInfo
{
	private final String message;

	public DomobOfferWallErrorInfo(String message)
	{
		this.message = message;
	}

	public String toString()
	{
		return "DomobOfferWallErrorInfo: " + message;
	}
}
