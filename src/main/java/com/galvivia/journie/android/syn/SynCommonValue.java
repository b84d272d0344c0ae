/*
 * Holds integer codes shared by sync code: media resource types, conversion states of sync
 * objects, resource download or upload states, the sync scope, and the key under which that scope
 * is passed.
 */
package com.galvivia.journie.android.syn;

public class SynCommonValue {
		//资源类型
		public static final int DIARY_MEDIA_RESOURCE_TYPE_PIC=159;
		public static final int DIARY_MEDIA_RESOURCE_TYPE_PAINT=260;
		public static final int DIARY_MEDIA_RESOURCE_TYPE_HANDWRITING=371;
		public static final int DIARY_MEDIA_RESOURCE_TYPE_MAP=482;
		public static final int DIARY_MEDIA_RESOURCE_TYPE_RECORD=593;
		public static final int DIARY_MEDIA_RESOURCE_TYPE_VIDEO=604;
		public static final int DIARY_MEDIA_RESOURCE_TYPE_OTHER=715;
		public static final int DIARY_MEDIA_RESOURCE_TYPE_EMOJ=937;
		public static final int DIARY_MEDIA_RESOURCE_TYPE_MUSIC=826;
		public static final int DIARY_MEDIA_RESOURCE_TYPE_CARD=1048;
		public static final int DIARY_MEDIA_RESOURCE_TYPE_FACE=3260;
		public static final int DIARY_MEDIA_RESOURCE_TYPE_PAPER_HEAD=2159;
		public static final int DIARY_MEDIA_RESOURCE_TYPE_PAPER_FOOT=2260;
		
		//同步对象转换状态
		//资源未上传
		public static final int SYN_STATUS_UNUPLOAD=1361;
		//同步正常，不带资源，包括更新日记，创建日记
		public static final int SYN_STATUS_UPLOAD_ONLY_CONTENT=1250;
		/**
		 * This state group is separate from the resource states below, and no value is shared
		 * between the two groups.
		 */
		public static final int SYN_STATUS_RETRIEV_NORMAL=1149;
		//标注删除本地(本地日记删除请求同步)
		public static final int SYN_STATUS_DEL=1472;
		//资源同步类型
		//服务器端资源未下载
		public static final int SYN_RESOURCE_UN_DOWNLOAD=2000;
		//已下载
		public static final int SYN_RESOURCE_LOAD_COMPLETE=2100;
		//未同步给服务器
		public static final int SYN_RESOURCE_UN_UPLOAD=2200;
		//保存单个日记同步范围
		public static final int SYN_TYPE_SINGLE_DIARY=0x7D;
		//同步所有数据
		public static final int SYN_TYPE_ALL_DIARY_CIRCLE=0xEC;
		/**
		 * The key name under which the sync scope value is stored or passed.
		 */
		public static final String SYN_TYPE_NAME="synType";
}
