/*
 * Enumerates image, audio, video and PDF resource kinds, plus an unknown kind declared first.
 */
package com.galvivia.journie.android.syn;

public enum ResourceMimeType {

	VS_MIME_Unknow,
	VS_MIME_Image_Png,
	VS_MIME_Image_Jpeg,
	VS_MIME_Image_Gif,
	VS_MIME_Audio_Caf,
	VS_MIME_Audio_Mp3,
	VS_MIME_Audio_Wav,
	VS_MIME_Audio_Mpeg,
	VS_MIME_Audio_Amr,
	VS_MIME_Application_Pdf,
	VS_MIME_Audio_3gp,
	VS_MIME_Video_Mp4,
	VS_MIME_Video_MOV
}
