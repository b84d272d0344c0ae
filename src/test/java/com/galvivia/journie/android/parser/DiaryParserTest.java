package com.galvivia.journie.android.parser;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.galvivia.journie.android.util.IOUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The conversion between the editor's token text and the server's iOS XML, both ways. */
@RunWith(RobolectricTestRunner.class)
public class DiaryParserTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void diaryTextGoesToTheServerFormatAndBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A real 40 × 30 PNG is written so the photo tag's width and height, 40px and 30px, come
		// from the file.
		new File(IOUtil.getPhotoSaveDir()).mkdirs();
		try (FileOutputStream o = new FileOutputStream(IOUtil.getPhotoSaveDir() + "/p.png")) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		AndroidDiary out = new AndroidDiary();
		out.fontType = "snFontP2.TTF";
		out.fontSize = 14;
		out.fontColor = "#464646";
		// One line of text with characters XML must escape plus an emoji token, then a face and a
		// photo, then a voice note and a map token whose fields are split by &@&.
		out.androidDiary = "a <b> & c [moments_emoj_smiles_01_01_moments]\n[moments_heart_face_girl_1_moments] [moments_photo_"
				+ IOUtil.getPhotoSaveDir() + "/p.png_moments]\n[moments_record_" + IOUtil.getRecordOrMusicSaveDir()
				+ "/r.amr_moments][moments_map_" + IOUtil.getMapSaveDir() + "/m.png&@&31.23&@&121.47&@&Bund&@&_moments]";
		String xml = DiaryParser.android2ios(app, out);
		// fontType loses its .TTF in font-family, size 14 is written as 14.0px, and <, > and &
		// become numeric character references.
		assertTrue(xml, xml.startsWith("<p style=\"font-family:'snFontP2';font-size:14.0px;\"><span style=\"color:#464646;\">a &#60;b&#62; &#38; c </span>"));
		assertTrue(xml, xml.contains("<span style=\"color:#464646;\">&#128512;</span>"));
		assertTrue(xml, xml.contains("<img src=\"bundle://faces/face-girl-1.png\" style=\"width:32px;height:32px;\" type=\"emoticon\" />"));
		assertTrue(xml, xml.contains("<img src=\"rc://Images/p.png\" style=\"width:40px;height:30px;\" type=\"photo\""));
		assertTrue(xml, xml.contains("<audio src=\"rc://Audios/r.amr\" style=\"width:300px;height:36px;\" type=\"voice\" />"));
		// The map fields become location "31.23,121.47" and title Bund, and the address is empty
		// because the fourth field is empty.
		assertTrue(xml, xml.contains("<location src=\"rc://Images/m.png\" style=\"width:300px;height:113px;\" location=\"31.23,121.47\" title=\"Bund\" address=\"\" />"));

		AndroidDiary back = DiaryParser.ios2android(app, xml);
		assertEquals("snFontP2.TTF", back.fontType);
		assertEquals(14f, back.fontSize, 0);
		assertEquals("#464646", back.fontColor);
		String[] lines = back.androidDiary.split("\n");
		assertTrue(lines[0], lines[0].startsWith("a <b> & c [moments_emoj_smiles_01_01_moments]"));
		// Spaces may surround the tokens, and the photo path is rebuilt under a momentsimg folder.
		assertTrue(lines[1], lines[1].matches(" *\\[moments_heart_face_girl_1_moments\\] *\\[moments_photo_/.*/momentsimg/p\\.png_moments\\]"));
		assertTrue(lines[2], lines[2].matches("\\[moments_record_/.*/momentsrecord/r\\.amr_moments\\]"
				+ "\\[moments_map_/.*/momentsmap/m\\.png&@&31\\.23&@&121\\.47&@&Bund&@&_moments\\]"));
		// The round trip must not leave diarycache.mom in the app's files folder.
		assertFalse(new File(app.getFilesDir(), "diarycache.mom").exists());
	}

	@Test
	public void textAfterAPlaceOnItsLineStaysOutOfTheAddress() throws Exception {
		AndroidDiary out = new AndroidDiary();
		out.fontType = "snFontP2.TTF";
		out.fontSize = 14;
		out.fontColor = "#464646";
		// Here the map token's fourth field, Road 1, is the address, and the text after the token
		// must stay text on the line.
		out.androidDiary = "[moments_map_" + IOUtil.getMapSaveDir() + "/m.png&@&31.23&@&121.47&@&Bund&@&Road 1_moments] lunch";
		String xml = DiaryParser.android2ios(app, out);
		assertTrue(xml, xml.contains("title=\"Bund\" address=\"Road 1\" /><span style=\"color:#464646;\"> lunch</span></p>"));
		AndroidDiary back = DiaryParser.ios2android(app, xml);
		// Back from XML, the line ends with the newline that closing the paragraph adds.
		assertTrue(back.androidDiary, back.androidDiary.matches("\\[moments_map_/.*&@&Bund&@&Road 1_moments\\] lunch\n"));
	}

	@Test
	public void serverPlacesWithoutCoordinatesKeepTheirFields() throws Exception {
		AndroidDiary back = DiaryParser.ios2android(app, "<p style=\"font-family:'Helvetica';font-size:19px;\">"
				+ "<location src=\"rc://Images/m.png\" location=\"\" title=\"Home\" address=\"Road 1\" />"
				+ "<video src=\"rc://Images/v.mp4\" /></p>");
		// A font family with no extension gets .TTF added, 19px becomes 19.0, and with no colour
		// span the colour defaults to #464646.
		assertEquals("Helvetica.TTF", back.fontType);
		assertEquals(19f, back.fontSize, 0);
		assertEquals("#464646", back.fontColor);
		// An empty location gives 0 and 0 for the coordinates, title and address are kept, and a
		// video tag becomes a video token under momentsvideo.
		assertTrue(back.androidDiary, back.androidDiary.matches("\\[moments_map_/.*/momentsmap/m\\.png&@&0&@&0&@&Home&@&Road 1_moments\\]"
				+ "\\[moments_video_/.*/momentsvideo/v\\.mp4_moments\\]\n"));
		// a document with a DOCTYPE is refused
		try {
			DiaryParser.ios2android(app, "<!DOCTYPE x [<!ENTITY e SYSTEM \"file:///etc/passwd\">]><p>&e;</p>");
			// Any exception counts as refusal; reaching fail means the document was parsed.
			fail();
		} catch (Exception expected) {
		}
	}
}
