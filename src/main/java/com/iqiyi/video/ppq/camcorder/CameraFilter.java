package com.iqiyi.video.ppq.camcorder;

/**
 * Camera filters; the trailing labels give display names, and the numbered ones give the position
 * each entry held.
 */
public enum CameraFilter {
  // 人像滤镜
  FILTER_PORTRAIT_NORMAL,      // 0-自然
  FILTER_PORTRAIT_COOL,        // 1-冰冷
  FILTER_PORTRAIT_JAPAN,       // 2-日系
  FILTER_PORTRAIT_LIGHT,       // 3-清亮
  FILTER_PORTRAIT_SWEET,       // 4-甜美
  FILTER_PORTRAIT_WHITEN,      // 5-美白
  FILTER_PORTRAIT_BEAUTY,      // 6-美肌
  FILTER_PORTRAIT_FILM,        // 7-胶片
  FILTER_PORTRAIT_LOMO,        // 8-LOMO
  FILTER_PORTRAIT_CLASSIC_LOMO,// 9-经典LOMO
  FILTER_PORTRAIT_80S,         // 10-80s
  FILTER_PORTRAIT_NATURE,      // 11-自然
  FILTER_PORTRAIT_LIGHT_71,    // 12-明亮
  FILTER_PORTRAIT_71_01,       // 13
  FILTER_PORTRAIT_FLEET_TIME,  // 14-似水流年
  /**
   * From here on entries carry no position number; ordinal is set by declaration order, so
   * inserting or reordering shifts every later value.
   */
  FILTER_PORTRAIT_FRESH_71,    // 清新（71）
  FILTER_PORTRAIT_SWEET_71,    // 甜美（71）
  FILTER_PORTRAIT_BEAUTY_71,   // 魔幻
  FILTER_PORTRAIT_JAPAN_71,    // 日系（71）
  FILTER_PORTRAIT_BLACK_WHITE_71, //黑白（71）
  FILTER_PORTRAIT_DEFAULT_COLOR,  // 通用
  FILTER_PORTRAIT_MENGPAI_VALENCIA,  // 定制（valencia)
  FILTER_PORTRAIT_HOPE_FOR_FLOWER,// 希望之花
  FILTER_PORTRAIT_SOFT_LIGHT,    // 柔光

  /**
   * Two beauty smoothing strengths, low and high.
   */
  FILTER_PORTRAIT_SMOOTH_BEAUTY_LOW,    // 低美颜
  FILTER_PORTRAIT_SMOOTH_BEAUTY_HIGH,   // 高美颜

  FILTER_PORTRAIT_PS_CAMERARAW,   // PS Camera Raw
  FILTER_PORTRAIT_ACV_CURVE,      // 曲线
}
