/*
 * Static probes of what the device can decode, built on Android's AudioEffect and MediaCodecList
 * queries. Five of the checks cache their answer in a static int field that starts at -1: the
 * first call scans the decoder list and stores 0 or 1, and every later call returns the stored
 * value without scanning again. Below API level 16 those checks return false without touching the
 * cache, so a cache field stays at -1 there. IsDolbyAudioPostprocessingSupported and
 * GetMediacodecList keep no cache and query the system again on each call.
 */
package com.norvabex.player.mctoplayer;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.audiofx.AudioEffect;
import android.os.Build;

import java.util.Vector;

public class MctoPlayerUtils {
	/**
	 * Tri-state cache shared by the pattern below: -1 means not yet probed, 0 means nothing
	 * matched or the probe threw, and 1 means a match was found.
	 */
	private static int  ddp_supported = -1;
	private static int  mc_supported = -1;
	private static int mc_1080p_supported = -1;
	private static int mc_4k_supported = -1;
	private static int mc_hevc_supported = -1;
	
	/**
	 * Below API 9 this returns false at once. Otherwise it returns true as soon as any installed
	 * audio effect's implementor string contains "Dolby Laboratories". Any Throwable is printed
	 * and gives false.
	 */
	public static boolean IsDolbyAudioPostprocessingSupported() {
		if( Build.VERSION.SDK_INT < 9 )
			return false;

		try {
			// queryEffects is called once for the null check and again to iterate, so the effect
			// list is fetched twice per call.
			if( AudioEffect.queryEffects() == null )
				return false;
			for( AudioEffect.Descriptor d : AudioEffect.queryEffects() ) {
				if(d == null)
					continue;
				if(d.implementor == null)
					continue;
				if( d.implementor.contains("Dolby Laboratories") )
					return true;
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}

		return false;		
	}
	
	public static boolean IsDolbySupported() {
		if( Build.VERSION.SDK_INT < 16 )
			return false;
		
		// The cache is set to 0 before scanning, so if the scan throws, the 0 stays and later
		// calls return false without retrying.
		if( ddp_supported == -1) {
			ddp_supported = 0;
			try {
				int numberOfCodecs = MediaCodecList.getCodecCount();
				// The loop condition ends the outer scan once a match sets the flag to 1; the
				// inner break only leaves the type loop.
				for (int i = 0; i < numberOfCodecs && ddp_supported != 1; i++) {
					MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

					// check whether this codec is an encoder,
					// and hence can't be used for decoding
					if (codecInfo.isEncoder()) {continue;}

					// find out if this codec supports our mime type
					String[] types = codecInfo.getSupportedTypes();
					for (String type : types) {
						// Either MIME string counts as a match, so a decoder listing only
						// "audio/ec3" still yields true.
						if ( type.equals("audio/eac3") || type.equals("audio/ec3")) {
							ddp_supported = 1;
							break;
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ddp_supported == 1;
	}
	
	public static boolean IsMediacodecSupported() {
		if( Build.VERSION.SDK_INT < 16 )
			return false;
		if( mc_supported == -1) {
			mc_supported = 0;
			try {
				int numberOfCodecs = MediaCodecList.getCodecCount();
				// The loop runs only while the flag is 0, so the first qualifying decoder ends the
				// scan.
				for (int i = 0; i < numberOfCodecs && mc_supported == 0; i++) {
					MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

					// check whether this codec is an encoder,
					// and hence can't be used for decoding
					if (codecInfo.isEncoder()) {continue;}

					// find out if this codec supports our mime type
					String[] types = codecInfo.getSupportedTypes();
					for (String type : types) {
						if ( type.equals("video/avc") ) {
							// Decoders whose name contains "OMX.google" are skipped, so a device
							// whose only AVC decoders carry that name reports false.
							if(!codecInfo.getName().contains("OMX.google")) {
								mc_supported = 1;
								break;
							}
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mc_supported == 1;
	}


	
	/**
	 * True when a non-"OMX.google" AVC decoder lists any profile level of at least AVCLevel4;
	 * profiles are ignored.
	 */
	public static boolean IsMediacodec1080PSupported() {
		if( Build.VERSION.SDK_INT < 16 )
			return false;
		if( mc_1080p_supported == -1) {
			mc_1080p_supported = 0;
			try {
				int numberOfCodecs = MediaCodecList.getCodecCount();
				for (int i = 0; i < numberOfCodecs && mc_1080p_supported == 0; i++) {
					MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

					// check whether this codec is an encoder,
					// and hence can't be used for decoding
					if (codecInfo.isEncoder()) {continue;}

					// find out if this codec supports our mime type
					String[] types = codecInfo.getSupportedTypes();
					for (String type : types) {
						if ( type.equals("video/avc") && !codecInfo.getName().contains("OMX.google")) {

							MediaCodecInfo.CodecCapabilities codecCapability = codecInfo.getCapabilitiesForType(type);
							MediaCodecInfo.CodecProfileLevel[] profileLevles = codecCapability.profileLevels;
							for (MediaCodecInfo.CodecProfileLevel profileLevel : profileLevles) {
								// AVCLevel constants are increasing powers of two, so >= AVCLevel4
								// accepts level 4 and every higher level.
								if (profileLevel.level >= MediaCodecInfo.CodecProfileLevel.AVCLevel4) {
									mc_1080p_supported = 1;
									break;
								}
							}
						}
						// Leaves the type loop after a match; the outer loop condition then stops
						// the scan.
						if (mc_1080p_supported != 0) {
							break;
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mc_1080p_supported == 1;
	}
	
	/**
	 * Same scan as the 1080p check, but the threshold is AVCLevel51, so a decoder topping out at
	 * level 5 is not counted.
	 */
	public static boolean IsMediacodec4kSupported() {
		if( Build.VERSION.SDK_INT < 16 )
			return false;
		if( mc_4k_supported == -1) {
			mc_4k_supported = 0;
			try {
				int numberOfCodecs = MediaCodecList.getCodecCount();
				for (int i = 0; i < numberOfCodecs && mc_4k_supported == 0; i++) {
					MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

					// check whether this codec is an encoder,
					// and hence can't be used for decoding
					if (codecInfo.isEncoder()) {continue;}

					// find out if this codec supports our mime type
					String[] types = codecInfo.getSupportedTypes();
					for (String type : types) {
						if ( type.equals("video/avc") && !codecInfo.getName().contains("OMX.google")) {
							MediaCodecInfo.CodecCapabilities codecCapability = codecInfo.getCapabilitiesForType(type);
							MediaCodecInfo.CodecProfileLevel[] profileLevles = codecCapability.profileLevels;
							for (MediaCodecInfo.CodecProfileLevel profileLevel : profileLevles) {
								if (profileLevel.level >= MediaCodecInfo.CodecProfileLevel.AVCLevel51) {
									mc_4k_supported = 1;
									break;
								}
							}
						}
						if (mc_4k_supported != 0) {
							break;
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mc_4k_supported == 1;
	}
	
	/**
	 * True when any non-"OMX.google" decoder lists "video/hevc". Unlike the AVC checks, no profile
	 * level is inspected.
	 */
	public static boolean IsMediacodecHEVCSupported() {
		if( Build.VERSION.SDK_INT < 16 )
			return false;
		if( mc_hevc_supported == -1) {
			mc_hevc_supported = 0;
			try {
				int numberOfCodecs = MediaCodecList.getCodecCount();
				for (int i = 0; i < numberOfCodecs && mc_hevc_supported == 0; i++) {
					MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

					// check whether this codec is an encoder,
					// and hence can't be used for decoding
					if (codecInfo.isEncoder()) {continue;}

					// find out if this codec supports our mime type
					String[] types = codecInfo.getSupportedTypes();
					for (String type : types) {
						if ( type.equals("video/hevc") && !codecInfo.getName().contains("OMX.google")) {
							mc_hevc_supported = 1;
							break;
						}
						if (mc_hevc_supported != 0) {
							break;
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mc_hevc_supported == 1;
	}
	
	/**
	 * Builds one uncached text entry per (decoder, MIME type) pair, skipping encoders and names
	 * containing "OMX.google". Each entry has the form name[type] levels: followed by one <P:hex
	 * L:hex> line per profile level. For example, profile 8 with level 0x200 gives "<P:8 L:200>".
	 * Below API 16 the vector is empty. If an exception occurs mid-scan, it is printed and the
	 * entries gathered so far are returned.
	 */
	public static Vector<String> GetMediacodecList() {
		Vector<String> ret;
		if( Build.VERSION.SDK_INT < 16 )
			ret = new Vector<String>();
		else {
			ret = new Vector<String>();
			try {
				int numberOfCodecs = MediaCodecList.getCodecCount();
				for (int i = 0; i < numberOfCodecs; i++) {
					MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

					// check whether this codec is an encoder,
					// and hence can't be used for decoding
					if (codecInfo.isEncoder()) {continue;}

					// find out if this codec supports our mime type
					String[] types = codecInfo.getSupportedTypes();
					for (String type : types) {
						// The name test sits inside the type loop but depends only on the codec,
						// so a kept codec gets one entry for each type it lists.
						if(!codecInfo.getName().contains("OMX.google")){
							String codesInfo = codecInfo.getName() + "[" + type + "] levels:\n";
							MediaCodecInfo.CodecCapabilities codecCapability = codecInfo.getCapabilitiesForType(type);
							MediaCodecInfo.CodecProfileLevel[] profileLevles = codecCapability.profileLevels;
							for (MediaCodecInfo.CodecProfileLevel profileLevel : profileLevles)
							{
								codesInfo = codesInfo + "<P:";
								codesInfo = codesInfo + Integer.toHexString(profileLevel.profile);
								codesInfo = codesInfo + " L:";
								codesInfo = codesInfo + Integer.toHexString(profileLevel.level);
								codesInfo = codesInfo + ">\n";
							}	
							// The trailing newline separates entries with a blank line when they
							// are joined for display.
							ret.add(codesInfo + "\n");
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
