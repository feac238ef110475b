/*
 * Builds player settings with fixed defaults for bitstream, titles, trailer and subtitles, plus a
 * JSON decoder configuration in which every video entry uses the caller's decoder type.
 */
package com.velreren.papaqi.player.core;

import com.norvabex.player.mctoplayer.MctoPlayerSettings;

/**
 * {@link MctoPlayerSettings}工厂
 */
public class PlayerSettingsFactory {
    /**
     * The same decoderType is applied to every video bitstream entry; the audio decoder settings
     * do not depend on it.
     */
    public static MctoPlayerSettings createSettings(int decoderType) {
        MctoPlayerSettings mSettings = new MctoPlayerSettings();
        mSettings.bitstream = 2;//播放码流
        mSettings.skip_titles = false;
        mSettings.skip_trailer = false;
        mSettings.adaptive_bitstream = false;
        mSettings.subtitle_lang = 1;
        mSettings.subtitle_render = 2;

        // The JSON holds a video_decoder array and an audio_decoder array. Video entries come in
        // two groups keyed by bid: one with pano_type normal, which lists bid 96 at both ends, and
        // one with pano_type pano_general for the same bids except 96. decoderType is concatenated
        // as a bare number, so decoderType 3 yields "decoder_type":3 in each entry, and every
        // v_flag is 0. Edits must keep the commas between entries and the closing brackets
        // balanced, since the string is assembled by hand.
        mSettings.decoder_type = "{\"video_decoder\": [{\"bid\":96," +
                "\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"normal\"},"

                + "{\"bid\":1,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"normal\"}," +
                "{\"bid\":2,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"normal\"}," +
                "{\"bid\":4,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"normal\"}," +
                "{\"bid\":5,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"normal\"}," +
                "{\"bid\":6,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"normal\"}," +
                "{\"bid\":10,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"normal\"}," +
                "{\"bid\":17,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"normal\"}," +
                "{\"bid\":18,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"normal\"}," +
                "{\"bid\":19,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"normal\"}," +
                "{\"bid\":21,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"normal\"}," +
                "{\"bid\":23,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"normal\"}," +
                "{\"bid\":96,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"normal\"}," +

                // 全景参数
                "{\"bid\":1,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"pano_general\"}," +
                "{\"bid\":2,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"pano_general\"}," +

                "{\"bid\":4,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"pano_general\"}," +

                "{\"bid\":5,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"pano_general\"}," +

                "{\"bid\":6,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"pano_general\"}," +

                "{\"bid\":10,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"pano_general\"}," +

                "{\"bid\":17,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"pano_general\"}," +

                "{\"bid\":18,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"pano_general\"}," +

                "{\"bid\":19,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"pano_general\"}," +

                "{\"bid\":21,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"pano_general\"}," +

                "{\"bid\":23,\"decoder_type\":"
                + decoderType + ",\"v_flag\":0,\"pano_type\":\"pano_general\"}],"

                +

                // 音频解码配置

                "\"audio_decoder\":[{\"aac_decoder_type\":0,\"a_flag\":0},"

                + "{\"ac3_decoder_type\":4,\"a_flag\":1}]" +

                "}";
        // Each call builds a new settings object; none is cached.
        return mSettings;
    }
}
