/*
 * Assigns source clips and pictures to a list of timed cut sections and returns, in section order,
 * one MvModel per section with path, start, duration and, for video, crop info and sometimes a
 * play speed. The constructor can trim sources or sections to equal counts, and it tallies
 * pictures, videos and total video length. GetReorderList is the entry point. With a single video
 * and no pictures it runs the legacy proportional split; otherwise it fills placeholder holes
 * round-robin with the help of findNextHole and findBestHole.
 */
package com.iqiyi.video.mveffect;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.iqiyi.video.mediaplayer.MvModel;

import java.util.ArrayList;
import java.util.List;

import org.briteno.framework.Producer;

public class MvMaterialReorder extends BaseEffect {
	private static String TAG = "MvReorder";
	/**
	 * Milliseconds: a clip whose unused remainder drops below this is taken out of rotation in
	 * GetReorderList.
	 */
	private static int TOO_SHORT_DURATION = 1000;
	private List<MvModel> srcList;
	private ArrayList<CutInfo> cutInfoArray;
	private int effectSections;
	private int fps;
	private int totalVideoDuration;
	private int picCount;
	private int videoCount;
	
	public MvMaterialReorder(List<MvModel> src, ArrayList<CutInfo> cutInfo, int ips, boolean equalCount){
		srcList = src;
		// The longer side is cut to the shorter side's length. With 5 sources and 3 sections, the
		// first 3 sources are kept as a subList view. With 3 sources and 5 sections, sections 3
		// and 4 are removed from the list passed in.
		if (equalCount) {
			cutInfoArray = cutInfo;
			// 截取前面效果需要的部分
			if (srcList.size() > cutInfoArray.size()) {
				srcList = srcList.subList(0, cutInfoArray.size());
			} else if (cutInfoArray.size() > srcList.size()) {
				// 删除cutInfoArray中后面不需要的部分
				while (cutInfoArray.size() > srcList.size()) {
					cutInfoArray.remove(srcList.size());
				}
			}
		} else {
			cutInfoArray = cutInfo;
		}
		
		effectSections = cutInfoArray.size();
		for (int i = 0; i < cutInfoArray.size(); i++) {
			CutInfo cr = cutInfoArray.get(i);
			Log.i(TAG, "cutinfo " + i + ": " + cr.durationMs);
		}
		
		fps = ips;
		totalVideoDuration = 0;
		videoCount = 0;
		picCount = 0;
		// Item type 0 counts as a picture, and any other type counts as a video.
		for (MvModel model : srcList) {
			if (model.getItemType() == 0) {
				picCount++;
			} else {
				totalVideoDuration += model.getDuration();
				videoCount++;
			}
		}
	}
	
	/* create reorder model to ensure every frame used */
	private ArrayList<MvModel> getReorderListLegacy(boolean postOpt) {
        int cutInfoIndex = 0;
        /* 已分配给视频的段数 */
        int sourceSelector = 0;
        // These are the sections left for video once each picture has taken one.
        int effectSectionTotal = effectSections - picCount;
        int videoSourceNumberRemain = videoCount;
        ArrayList<MvModel> reorderList = new ArrayList<MvModel>();

        for (MvModel model : srcList) {
        	if (model.getItemType() == 0) {
        		MvModel m = new MvModel(model);
        		m.setItemType(0);
        		m.setPath(model.getPath());
        		m.setStartTime(0);
        		m.setDuration(cutInfoArray.get(cutInfoIndex).durationMs);
        		reorderList.add(m);
        		Log.i(TAG, "section " + (++cutInfoIndex) + ": \"" + m.getPath() + "\" | " +
        				m.getDuration() / 1000.0f + "s" + " | [" +
        				m.getStartTime() / 1000.0f + ":" + (m.getStartTime() + m.getDuration()) / 1000.0f + "]");
        	} else {
        		int startTime = (int) model.getStartTime();
        		int duration = (int) model.getDuration();
                int endTime = startTime + duration;
                // Sections are shared by duration: a 6000 ms clip out of 12000 ms of video with 8
                // video sections gets round(6000*8/12000)=4.
                int piecesCnt = Math.round((float)duration * effectSectionTotal / totalVideoDuration);
                videoSourceNumberRemain--;
                
                /* 此模板至少剪一下 */
                if (piecesCnt < 1) {
                    piecesCnt = 1;
                }
                /* 这部素材不能占用超过预留的数量 */
                if (piecesCnt + videoSourceNumberRemain > effectSectionTotal - sourceSelector) {
                    // The count is capped so that each video still to come can get at least one
                    // section.
                    piecesCnt = effectSectionTotal - sourceSelector - videoSourceNumberRemain;
                }
                /* 调整cutInfo的顺序,以尽量保证前面部分能放满 */
                int totalDuration = 0;
                int gap = 0;
                for (int i = 0; i < piecesCnt; i++) {
                    // Stops at the first piece whose running total of section durations reaches
                    // the clip length, so no more pieces are cut than the clip can fill.
                    if ((totalDuration += cutInfoArray.get(cutInfoIndex + i).durationMs) >= duration) {
                        piecesCnt = i + 1;
                        break;
                    }
                }
                if (totalDuration < duration) {
                    // Leftover time is spread evenly before, between and after the pieces. A 10000
                    // ms clip with sections of 2000, 3000 and 2000 ms leaves 3000 ms, so gap is
                    // 3000/4=750 and the pieces start at 750, 3500 and 7250.
                    gap = (duration - totalDuration) / (piecesCnt + 1);
                }

                /* 调整cutInfo的顺序 */
                ArrayList<CutInfo> cutInfoList = (ArrayList<CutInfo>) cutInfoArray.clone();
                // With postOpt, usedOrder is a permutation, such as [0,4,2,1,3] for five pieces.
                // Pieces are laid out in clip time in cutInfoList order and emitted in usedOrder,
                // so output section i still has section i's duration but comes from a shuffled
                // place in the clip, with section 1 taken from the end.
                int[] usedOrder = new int[piecesCnt];
                if (postOpt) {
                	for (int i = 0; i < piecesCnt; i++) {
                		if (i == 0) {
                			usedOrder[i] = 0;
                		} else if (i == 1){
                			usedOrder[i] = piecesCnt - 1;
                		} else {
                			int order = ((i & 1) != 0) ? i - 2 : i;
                			usedOrder[i] = (order >= piecesCnt - 1) ? piecesCnt-2 : order;
                		}
                		cutInfoList.set(usedOrder[i], cutInfoArray.get(i));
                	}
                } else {
                	for (int i = 0; i < piecesCnt; i++) {
                		usedOrder[i] = i;
                	}
                }
                
                /* 重置时长与时间点 */
                ArrayList<MvModel> videoList = new ArrayList<MvModel>();
                int startTimeTmp = startTime + gap;
                for (int i = 0; i < piecesCnt; i++) {
                	MvModel subModel = new MvModel(model);
                	int duration_ = cutInfoList.get(cutInfoIndex).durationMs;
                    // A piece that would run past the clip's end is slid back to end exactly
                    // there; if that still starts before the clip, the piece is cut down to the
                    // whole clip.
                    if (startTimeTmp + duration_ > endTime) {
                    	startTimeTmp = endTime - duration_;
                    	/* 时长过长, 需要截取原视频 */
                    	if (startTimeTmp < startTime) {
                    		duration_ = endTime - startTime;
                    		startTimeTmp = startTime;
                    	}
                    }
                    subModel.setItemType(1);
                	subModel.setPath(model.getPath());
                	subModel.setStartTime(startTimeTmp);
                	subModel.setDuration(duration_);
                	subModel.setCropInfo(model.getCropInfo());
                	videoList.add(subModel);
                    
            		startTimeTmp += duration_ + gap;
            		sourceSelector++;
            		cutInfoIndex++;
                }
                
                /* 返回这个视频的结构 */
                for (int i = 0; i < piecesCnt; i++) {
                	MvModel m = videoList.get(usedOrder[i]);

            		reorderList.add(m);
            		Log.i(TAG, "section " + (cutInfoIndex + i) + ": \"" + m.getPath() + "\" | " +
            				m.getDuration() / 1000.0f + "s" + " | [" +
            				m.getStartTime() / 1000.0f + ":" + (m.getStartTime() + m.getDuration()) / 1000.0f + "]");
                }
                cutInfoIndex += piecesCnt;
        	}
        }
        
        /* 对每一段视频进行优化 */
        ArrayList<MvModel> optimizeReorderList = new ArrayList<MvModel>();
        // This second pass touches video sections only: each start is moved to the sync frame at
        // or before it, plus two frames, and the duration is kept.
        for (int i = 0; i < reorderList.size(); i++) {
        	MvModel m = reorderList.get(i);
        	 if (m.getItemType() == 1) {
        		/* 找到大致的起始帧 */
                 MediaExtractor mExtractor = new MediaExtractor();
                 try {
                	 mExtractor.setDataSource(m.getPath());
                 } catch(Exception e) {
                     Log.e(TAG,"failed to open file " + m.getPath());
                 }
                 // Only the first track whose MIME type starts with video/ is used.
                 for (int t = 0; t < mExtractor.getTrackCount(); t++) {
                	 MediaFormat format = mExtractor.getTrackFormat(t);
                     String mime = format.getString(MediaFormat.KEY_MIME);
                     if (mime.startsWith("video/")) {
                    	 mExtractor.selectTrack(t);
                    	 mExtractor.seekTo(m.getStartTime() * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    	 // Microseconds become a frame count plus 2, then milliseconds again: at
                    	 // 30 fps, a sync sample at 1000000 us gives (30+2)*1000/30=1066 ms.
                    	 m.setStartTime((int) (mExtractor.getSampleTime()*fps/1000000+2)*1000/fps);
                    	 break;
                     }
                 }
        		
        	}
        	Log.i(TAG, "opt section " + (i+1) + ": \"" + m.getPath() + "\" | " +
    				m.getDuration() / 1000.0f + "s" + " | [" +
    				m.getStartTime() / 1000.0f + ":" + (m.getStartTime() + m.getDuration()) / 1000.0f + "]");
        	optimizeReorderList.add(m);	 
        }

        return optimizeReorderList;
	}
	
	/**
	 * Returns the index of the first placeholder (item type -1) at or after startIndex, or the
	 * list size when there is none or startIndex is out of range.
	 */
	private int findNextHole(int startIndex, ArrayList<MvModel> reorderList) {
		if (startIndex >= reorderList.size() || startIndex < 0) {
			return reorderList.size();
		}
		startIndex--;
		do {
			startIndex++;
		} while (startIndex < reorderList.size() && reorderList.get(startIndex).getItemType() != -1);
		
		return startIndex;
	}
	
	/**
	 * Scans at most remainSection+1 placeholders from startIndex and returns the first whose
	 * section is no longer than duration. Failing that, it returns the shortest one seen, with the
	 * earlier one winning ties, or startIndex if none was seen. For duration 1500 and holes of
	 * 3000, 2000 and 1200 ms it picks the 1200 ms hole; for holes of 3000 and 2000 ms it picks the
	 * 2000 ms one.
	 */
	private int findBestHole(int duration, int startIndex, ArrayList<MvModel> reorderList, int remainSection) {
		int minHoleDuration = 100 * 10000;
        int ci;
        int selectedHole = startIndex;
        for (; startIndex < reorderList.size() && remainSection >= 0; startIndex++) {
        	if (reorderList.get(startIndex).getItemType() == -1) {
                if (duration >= (ci = cutInfoArray.get(startIndex).durationMs)) {
                    /* 选到了一个适合此素材的hole */
                    return startIndex;
                }
                if (minHoleDuration > ci) {
                	minHoleDuration = ci;
                	selectedHole = startIndex;
                }
                remainSection--;
        	}
        }
        /* 所有的hole都不够大 */
        return selectedHole;
	}

	/* create reorder model to ensure every frame used */
	public ArrayList<MvModel> GetReorderList(boolean postOpt) {
		boolean old = false;
		// A single video with no pictures falls back to the proportional legacy split.
		if (picCount == 0 && videoCount == 1) {
			/* 恢复legacy算法 */
			old = true;
		}
		
		if (old) {
			return getReorderListLegacy(postOpt);
		}

        ArrayList<MvModel> reorderList = new ArrayList<MvModel>();
        // One placeholder per section; item type -1 marks a hole still to fill.
        for (int i=0; i<cutInfoArray.size(); i++) {
        	MvModel model = new MvModel();
        	model.setItemType(-1);
        	reorderList.add(model);
        }
        List<MvModel> sourceList = new ArrayList<MvModel>();
    	// Start times and durations of these entries change below as footage is used up.
    	for (int i=0; i<srcList.size(); i++) {
    		sourceList.add(new MvModel(srcList.get(i)));
    	}
        
        int cutInfoIndex = 0;
        int sourceIndex = 0;
        // Sources are taken round-robin until none remain or no hole is left. Every branch either
        // removes the current source or moves sourceIndex on, and the modulo below keeps the index
        // in range after a removal at the end.
        while (!sourceList.isEmpty()) {
        	cutInfoIndex = findNextHole(cutInfoIndex, reorderList);
        	if (cutInfoIndex >= reorderList.size()) {
        		break;
        	}
        	sourceIndex %= sourceList.size();
        	MvModel model = sourceList.get(sourceIndex);
        	
            int cutRealDuration = cutInfoArray.get(cutInfoIndex).durationMs;
            MvModel flameModel = new MvModel(model);
            
            long startTime = 0;
            int duration = 0;

            // A picture fills the current hole for the whole section length and is used only once.
            if (model.getItemType() == 0) {
            	/* 图片 */
        		flameModel.setItemType(0);
        		flameModel.setPath(model.getPath());
        		flameModel.setStartTime(0);
        		flameModel.setDuration(cutRealDuration);
        		reorderList.set(cutInfoIndex, flameModel);

        		/* 删除掉当前已经使用掉的图片 */
        		sourceList.remove(sourceIndex);
            } else if (model.getDuration() >= cutRealDuration) {
        		/* 原素材可以放进当前hole */
        		flameModel.setItemType(1);
        		// Takes the next cutRealDuration ms of the clip from where its unused part begins,
        		// then moves that start forward by the same amount.
        		flameModel.setPath(model.getPath());
        		flameModel.setStartTime(model.getStartTime());
        		flameModel.setDuration(cutRealDuration);
        		flameModel.setCropInfo(model.getCropInfo());
        		reorderList.set(cutInfoIndex, flameModel);
        		/* 启用该素材的下一段时间 */
        		model.setStartTime(model.getStartTime() + flameModel.getDuration());
        		model.setDuration(model.getDuration() - flameModel.getDuration());
        		
        		// A remainder under TOO_SHORT_DURATION, for example 800 ms, retires the clip;
        		// otherwise the next hole goes to the next source.
        		if (model.getDuration() < TOO_SHORT_DURATION) {
        			/* 视频已使用完 */
        			sourceList.remove(sourceIndex);
        		} else {
        			sourceIndex++;
        		}
        	} else if (model.getStartTime() == 0) {
        		/* 原素材不能放进当前hole，而且刚开始 */
        		int bestHoleIndex = findBestHole((int) model.getDuration(), cutInfoIndex, reorderList, sourceList.size() - sourceIndex - 1);
        		int realHoleLen = cutInfoArray.get(bestHoleIndex).durationMs;
                if (model.getDuration() <= realHoleLen) {
                    /* 视频足够短, 放慢后放入此hole */
                	flameModel.setItemType(1);
                	flameModel.setPath(model.getPath());
                	flameModel.setStartTime(0);
                	flameModel.setDuration(model.getDuration());
                	// A clip no longer than its hole is slowed to fill it: a 1500 ms clip in a
                	// 2000 ms hole plays at 0.75.
                	flameModel.setPlaySpeed(model.getDuration()/(double)realHoleLen);
                	flameModel.setCropInfo(model.getCropInfo());
                	// bestHoleIndex may lie past cutInfoIndex; the current hole then stays open,
                	// and findNextHole hands it to the next source.
                	reorderList.set(bestHoleIndex, flameModel);
                    /* 从自己的剪切列表里拿掉这段剪切 */
                	sourceList.remove(sourceIndex);
                } else {
                    /* 视频是一个长视频，需要把开头的尽量多取出一段放进hole里的 */
                	flameModel.setItemType(1);
                	flameModel.setPath(model.getPath());
                	flameModel.setStartTime(0);
                	flameModel.setDuration(realHoleLen);
                	flameModel.setCropInfo(model.getCropInfo());
                	reorderList.set(bestHoleIndex, flameModel);
                    /* 从自己的剪切列表里拿掉这段剪切并改为剩余部分 */
                	model.setStartTime(flameModel.getDuration());
                	model.setDuration(model.getDuration() - flameModel.getDuration());
                	
                	if (model.getDuration() < TOO_SHORT_DURATION) {
                		/* 视频剩余部分太短 */
                		sourceList.remove(sourceIndex);
                	} else {
                		sourceIndex++;
                	}
                }
        	} else {
        		// A partly used clip whose remainder is shorter than this hole can still fill it
        		// when the clip's full span is long enough. The section is then the last
        		// cutRealDuration ms of the clip, overlapping used footage: start 4000, length
        		// 1500 and hole 2500 give start 3000. In either case the clip is retired.
        		if (model.getStartTime() + model.getDuration() >= cutRealDuration) {
        			/* 从结尾往前取一段放进当前hole */
                	cutInfoIndex++;
                	flameModel.setItemType(1);
                	flameModel.setPath(model.getPath());
                	startTime = model.getStartTime() + model.getDuration() - cutRealDuration;
                	duration = cutRealDuration;
                	flameModel.setStartTime(startTime);
                	flameModel.setDuration(duration);
                	flameModel.setCropInfo(model.getCropInfo());
                	reorderList.set(cutInfoIndex-1, flameModel);
        		}
        		
        		/* 该部分视频用完 */
        		sourceList.remove(sourceIndex);
        	}
        }
        
        // Only trailing placeholders are dropped; a placeholder followed by a filled section stays
        // in the list with item type -1.
        for (int i = reorderList.size() - 1; i >= 0; i--) {
        	if (reorderList.get(i).getItemType() == -1) {
        		reorderList.remove(i);
        	} else {
        		break;
        	}
        }
        
        return reorderList;
	}

	@Override
	public Producer getProducer(List<MvModel> src) {
		Producer producer = null;
		return producer;
	}

	@Override
	public Producer getPlayProducer(List<MvModel> mvFrames,List<MvModel> playMusics) {
		Producer producer = null;
		return producer;
	}
}
