/*
 * Stores one diary holding a photo and a map, opens it in the editor activity, and drives each
 * share path from there under Robolectric. Setup writes two PNGs and inserts the diary through a
 * new MyDataBaseAdapter set on the static MomentsApplication.adapter. It then polls the main
 * looper until the editor shows the text. Tests click share buttons and idle the looper long
 * enough for delayed work. They then check the started Intent, the exported files, the toasts, or
 * the requests caught by a hand-written IWXAPI.
 */
package com.galvivia.journie.android.share;

import static com.galvivia.journie.android.TestHost.png;
import static com.galvivia.journie.android.TestHost.png;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.TestHost;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.wxapi.WXEntryActivity;
import com.lowagie.text.pdf.PdfReader;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A stored diary shared from the editor's share panel: mail with its media zipped, PDF, Weibo, WeChat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ShareHelperTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Path of the photo written in setUp; the WeChat tests share it directly.
	 */
	private String photo;
	private WXEntryActivity editor;

	@Before
	public void setUp() throws Exception {
		TestHost.host();
		photo = png(IOUtil.getPhotoSaveDir(), "walk.png");
		String map = png(IOUtil.getMapSaveDir(), "sea.png");
		// The content embeds the photo and the map as tags between text pieces, and the map tag
		// carries fields split by "&@&". The shares must strip the tags down to "a walk by the
		// sea".
		Diary d = new Diary(0, "a walk[moments_photo_" + photo + "_moments] by the sea[moments_map_" + map
				+ "&@&50.8&@&-0.1&@&Brighton&@&_moments]", "0|fonts/snFontP2.TTF", -1, "fontColor", "card_none", 1361,
				1765000000L, 0, -1, "a walk", "2025-12", "wallpaper_icon");
		// The static adapter is replaced so the editor reads the row just inserted.
		MomentsApplication.adapter = new MyDataBaseAdapter(app);
		long id = MomentsApplication.adapter.insertData(d);
		// opened from the diary list
		editor = Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)
				.putExtra("diaryInitTypeKey", 395).putExtra("rowId", id)).setup().get();
		// The editor fills its text after setup returns, so setUp waits until the body has loaded.
		until(() -> ((TextView) editor.findViewById(R.id.etNewDiaryContent)).getText().toString().contains("by the sea"));
	}

	@After
	public void tearDown() {
		// Tests switch the default locale to choose the China or abroad share behaviour, so it is
		// set back to US for the next test.
		Locale.setDefault(Locale.US);
		TestHost.closeDatabase();
	}

	/**
	 * Polls up to 300 times. Each round sleeps 20 ms of real time for background threads and
	 * advances the looper 20 ms for posted work, about six seconds in all. It then fails if the
	 * condition still does not hold.
	 */
	private static void until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Asserts the view has a click listener, then advances the looper 1600 ms so delayed share
	 * work runs.
	 */
	private void click(int id) {
		assertTrue(editor.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
	}

	@Test
	public void mailCarriesTheTextAndTheMediaZipped() throws Exception {
		click(R.id.btnSendEmail);
		Intent mail = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail text is the diary with its media tags removed.
		assertEquals("a walk by the sea", mail.getStringExtra(Intent.EXTRA_TEXT));
		List<String> names = new ArrayList<>();
		// The attachment is a zip whose entries are listed, sorted and expected to be exactly the
		// two media file names.
		try (ZipFile zip = new ZipFile(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())) {
			for (ZipEntry e : Collections.list(zip.entries())) {
				names.add(e.getName());
			}
		}
		Collections.sort(names);
		assertEquals("[sea.png, walk.png]", names.toString());
	}

	@Test
	public void pdfExportHoldsTheDiary() throws Exception {
		click(R.id.btnExpPDF);
		// The export ends with a success toast, and the test polls until it appears.
		until(() -> editor.getString(R.string.share_pdf_rem_suc).equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one PDF is expected in the share folder, and its first page must hold both text
		// pieces.
		File[] pdfs = new File(IOUtil.getDiarySharePDFDir()).listFiles((dir, name) -> name.endsWith(".pdf"));
		assertEquals(1, pdfs.length);
		PdfReader reader = new PdfReader(pdfs[0].getPath());
		String text = new PdfTextExtractor(reader).getTextFromPage(1);
		assertTrue(text, text.contains("a walk") && text.contains("by the sea"));
		reader.close();
	}

	/** Picks an item of the chooser the share button opened, then lets the delayed share run. */
	private void choose(int item) {
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
	}

	@Test
	public void weiboSharesSendAPictureOfTheDiary() throws Exception {
		// In the China locale the first button opens a chooser whose items 0 and 1 are two weibo
		// targets, each ending in the success toast.
		Locale.setDefault(Locale.CHINA);
		String sent = editor.getString(R.string.moments_share_to_sina_or_tenc_result_succ);
		for (int weibo = 0; weibo < 2; weibo++) {
			// Toasts are reset so each round checks only its own toast.
			ShadowToast.reset();
			click(R.id.btnProShareSina);
			choose(weibo);
			assertEquals(sent, ShadowToast.getTextOfLatestToast());
		}

		// abroad, the second button hands the picture and text to any app that sends
		Locale.setDefault(Locale.US);
		// In the US locale the second button starts a plain image send carrying the diary text
		// with a share line appended.
		click(R.id.btnProShareTeno);
		Intent send = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		assertEquals("a walk by the sea" + editor.getString(R.string.singleDiaryTencOrTwitterWeiboShareContent),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void weChatAndRenrenGetThePicture() throws Exception {
		Locale.setDefault(Locale.CHINA);
		List<SendMessageToWX.Req> sent = new ArrayList<>();
		// Records every request instead of contacting WeChat, and reports WeChat as installed and
		// supporting the API.
		IWXAPI api = new IWXAPI() {
			public boolean sendReq(BaseReq req) { return sent.add((SendMessageToWX.Req) req); }
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
			public boolean isWXAppInstalled() { return true; }
			public boolean isWXAppSupportAPI() { return true; }
		};
		// as the editor's WeChat chooser calls it: "0" a chat, "1" the moments
		assertTrue(ShareHelper.shareToWeibo(editor, ShareHelper.SHARE_TYPE_WEIXIN, photo, null, null, null, "1", api));
		// Scene "1" gives the timeline; the image path is passed through unchanged and a thumbnail
		// is attached.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(0).scene);
		assertEquals(photo, ((WXImageObject) sent.get(0).message.mediaObject).imagePath);
		assertNotNull(sent.get(0).message.thumbData);

		// A missing file fails with the not-exist toast before any request, so the count stays at
		// 1.
		assertFalse(ShareHelper.shareToWeibo(editor, ShareHelper.SHARE_TYPE_WEIXIN, photo + ".gone", null, null, null, "0", api));
		assertEquals(editor.getString(R.string.send_img_file_not_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(1, sent.size());

		// Renren has no button; its share is there for China only
		assertTrue(ShareHelper.shareToWeibo(editor, ShareHelper.SHARE_TYPE_RENREN, photo, null, null, null, null, null));
		assertEquals(editor.getString(R.string.share_rem_suc), ShadowToast.getTextOfLatestToast());
		// The Renren share succeeds only in the China locale; under US the same call fails with
		// the failure toast.
		Locale.setDefault(Locale.US);
		assertFalse(ShareHelper.shareToWeibo(editor, ShareHelper.SHARE_TYPE_RENREN, photo, null, null, null, null, null));
		assertEquals(editor.getString(R.string.share_rem_failure), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void weChatShareOfAPictureThatWillNotDecodeFails() throws Exception {
		File broken = new File(IOUtil.getPhotoSaveDir(), "broken.png");
		// Native graphics mode really decodes the file, so text bytes fail to decode and the
		// WeChat share returns false with the failure toast.
		Files.write(broken.toPath(), "not a picture".getBytes("UTF-8"));
		IWXAPI api = new IWXAPI() {
			public boolean sendReq(BaseReq req) { return true; }
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
			public boolean isWXAppInstalled() { return true; }
			public boolean isWXAppSupportAPI() { return true; }
		};
		assertFalse(ShareHelper.shareToWeibo(editor, ShareHelper.SHARE_TYPE_WEIXIN, broken.getPath(), null, null, null, "0", api));
		assertEquals(editor.getString(R.string.share_rem_failure), ShadowToast.getTextOfLatestToast());
	}
}
