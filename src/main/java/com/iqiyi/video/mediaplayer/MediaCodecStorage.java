/*
 * Rebuilds the shared static table fileInfo, keyed by file path, from a list of MvModel items each
 * time updateFileInfo runs. Only TYPE_VIDEO items contribute, each giving width, height, rotation
 * and an end time. Both static tables are emptied first, and decoderInfo is only cleared here.
 */
package com.iqiyi.video.mediaplayer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MediaCodecStorage {

    public static List<MediaCodecDecoder.MediaCodecDecInfo> decoderInfo = new ArrayList<MediaCodecDecoder.MediaCodecDecInfo>();
    public static Hashtable<String, MediaCodecDecoder.MediaFileInfo> fileInfo = new Hashtable<String, MediaCodecDecoder.MediaFileInfo>();

    public static void updateFileInfo(ArrayList<MvModel> itemList){
        if (decoderInfo.size() > 0) {
            decoderInfo.clear();
        }

        if (fileInfo.size()>0){
            fileInfo.clear();
        }

        for(int i = 0 ; i < itemList.size(); i++){
            MvModel item = itemList.get(i);
            if(item.getItemType() == MvModel.TYPE_VIDEO){
                MediaCodecDecoder.MediaFileInfo tmpInfo = new MediaCodecDecoder.MediaFileInfo();
                String videoPath = item.getPath();

                tmpInfo.width = item.getWidth();
                tmpInfo.height = item.getHeight();
                tmpInfo.rotation = item.getAngel();
                // An end time rather than a length: startTime 2000 plus duration 3000 stores 5000,
                // narrowed to int.
                tmpInfo.duration = (int)(item.getStartTime() + item.getDuration());
                // keep the entry with the longest duration per path
                if (fileInfo.containsKey(videoPath)){
                    MediaCodecDecoder.MediaFileInfo oldInfo =  fileInfo.get(videoPath);
                    // Strict less-than, so on equal end times the first entry for that path stays.
                    if(oldInfo.duration < tmpInfo.duration){
                        fileInfo.put(videoPath, tmpInfo);
                    }
                }else{
                    fileInfo.put(videoPath, tmpInfo);
                }
            }
        }
    }

}
