/*
 * Groups a set of filter name strings with two static helpers that pass their arguments unchanged
 * to native code. GetThumbnail hands over a string, two caller-owned byte arrays and a video width
 * and height, and returns the native int result. WritePNG hands over an output path, a byte array,
 * its width and height, and an int filter selector.
 */
package org.briteno.framework;

public class Thumbnail {

	public static class FilterType {
		public static final String ORIGINAL = "original";
		public static final String AMARO = "amaro";
		public static final String ROCKSTAR = "rockstar";
		public static final String ROASTED = "roasted";
		public static final String INKWELL = "inkwell";
		public static final String PAPILIO = "papilio";
		public static final String WINDY = "windy";
		public static final String VALENCIA = "valencia";
		public static final String ETHEREAL = "ethereal";
		public static final String NOSTALGIA = "nostalgia";
		public static final String SUNNY = "sunny";
		public static final String POPSTAR = "popstar";
		public static final String WALDEN = "walden";
	}
	
	public static int GetThumbnail(String proxy, byte[] result, int videoWidth,int videoHeight, byte[] thumbData)
	{
		return getThumbnail( proxy,  result , videoWidth, videoHeight, thumbData);
	}
	
	public static void WritePNG(String result, byte[] data, int width, int height,int filterType)
	{
		writePNG( result, data, width,  height, filterType);
	}
	
	private native static int getThumbnail(String proxy, byte[] result, int videoWidth, int videoHeight, byte[] thumbData);

	private native static void writePNG(String path, byte[] data, int width, int height, int filterType);
}
