/*
 * Shared constants for the diary add and edit screens: string keys for image names, date parts,
 * map position, weather data and media, a key for the photo source with its two codes, and integer
 * ids for the editor's panels.
 */
package com.galvivia.journie.android.util;

/**
 * 添加和编辑使用的常量
 *
 */
public class EditConstant {

	/**
	 * Marker value for a picture that could not be found.
	 */
	public static final String PIC_NO_FOUND = "notFind";
	
	public static final String HAND_WRITE_URI = "handUri";//手绘图片名称
	
	public static final String PAINT_URI = "paintUri";//绘画图片名称
	
	public static final String MAP_URI = "mapUri";//地图图片名称
	
	/**
	 * These keys name the parts of the current date and time one at a time, from minute up to
	 * year, plus the full date, the weekday and the AM/PM marker.
	 */
	public static final String DIARY_CURRENT_MIN = "min";//获取分钟
	
	public static final String DIARY_CURRENT_HOUR = "hour";//获取小时
	
	public static final String DIARY_CURRENT_DAY = "day";//获取日子
	
	public static final String DIARY_CURRENT_MONTH = "month";//获取月份
	
	public static final String DIARY_CURRENT_YEAR = "year";//获取年
	
	public static final String DIARY_CURRENT_DATE = "currentDate";//获取当前日期
	
	public static final String DIARY_CURRENT_WEEK = "week";//获取当前星期
	
	public static final String DIARY_CURRENT_APM = "apm";//中午，下午
	
	/**
	 * Coordinates and two address strings for a map entry: the "Up" name goes into the EditText
	 * and the "Down" name is drawn on the image.
	 */
	public static final String DIARY_MAP_INFO_LONGTITUDE = "mapInfoLongtitude";//地图经度
	
	public static final String DIARY_MAP_INFO_LATITUDE = "mapInfoLatitude";//地图纬度
	
	public final static String DIARY_MAP_INFO_ADDRESS_NAME_UP = "mapInfoAddressNameUp";//地址名称, 内容要添加到editText
	
	public final static String DIARY_MAP_INFO_ADDRESS_NAME_DOWN = "mapInfoAddressNameDown";//地址, 内容要标注在图片上
	
	/**
	 * Weather keys split the data by scope: day, month, hour, year, minute and the living index.
	 */
	public static final String DIARY_WEATHER_INFO = "weatherInfo";//天气日记
	
	public static final String DIARY_WEATHER_DAY = "weatherDay";//天气当天的数据
	
	public static final String DIARY_WEATHER_MONTH = "weatherMonth";//天气当月的数据
	
	public static final String DIARY_WEATHER_HOUR = "weatherHour";//天气当时当地的24小时信息
	
	public static final String DIARY_WEATHER_YEAR = "weatherYear";//天气当地的年信息
	
	public static final String DIARY_WEATHER_MIN = "weatherMin";//天气当时当地的分钟信息
	
	public static final String DIARY_WEATHER_INDEX = "weatherIndex";//天气当时当地的生活指数信息
	
	public static final String DIARY_PHOTO_URI = "photoUri";//照片图片名称
	
	public static final String RECORD_PLAY_URI = "recordUri";//录音图片名称
	
	public static final String MUSIC_PLAY_URI = "musicUri";//音乐播放图片名称
	
	public static final String VIDEO_URI = "videoUri";//视频播放图片名称
	
	public static final String MAP_POS_INFO = "mapPosInfo";//地图位置信息
	
	/**
	 * Key under which PHOTO_FROM_CAMERA or PHOTO_FROM_GRAPH is stored; the two codes differ, so
	 * the source can be told apart.
	 */
	public static final String PHOTO_FROM_TYPE = "type";//图片来源类型
	
	public static final int PHOTO_FROM_CAMERA = 100;//照片的来源是照相机

	public static final int PHOTO_FROM_GRAPH = 200;//图片的来源是动态图
	
	/**
	 * Font sub-panels use ids 0 to 3, while the main panels use 10, 20, 30 and 40. The mood
	 * variants 11 and 12 follow HEART_LAYOUT, so these values must stay distinct.
	 */
	public static final int FONT_LAYOUT = 0;//字体的layout
	
	public static final int FONT_SET_LAYOUT = 1;//字体设置的layout
	
	public static final int COLOR_SET_LAYOUT = 2;//颜色设置的layout

	public static final int SIZE_SET_LAYOUT = 3;//大小设置的layout

	public static final int KEYBOARD_LAYOUT = 40;//键盘的layout

	public static final int MEDIA_LAYOUT = 30;//多媒体的layout

	public static final int PHOTO_LAYOUT = 20;//图片的layout
	
	public static final int HEART_LAYOUT = 10;//心情的layout
	
	public static final int HEART_GIRL_LAYOUT = 11;//女孩心情界面的layout

	public static final int HEART_TWO_LAYOUT = 12;//其他心情界面的layout
	
}
