package com.talledor.duanzi.cache;

/**
 * 图片标签：LoadImage把它设在ImageView上，图片加载完成时只有标签相同才显示，
 * 避免复用的列表项显示别的项的图片。
 */
public class ImageTag {
	private final String url;
	private final String originalUrl;

	public ImageTag(String url, String originalUrl) {
		this.url = url;
		this.originalUrl = originalUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ImageTag))
			return false;
		ImageTag other = (ImageTag) o;
		return same(url, other.url) && same(originalUrl, other.originalUrl);
	}

	@Override
	public int hashCode() {
		return (url == null ? 0 : url.hashCode()) * 31
				+ (originalUrl == null ? 0 : originalUrl.hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
