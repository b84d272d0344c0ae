// The stand-in server's own small shop (part of LocalServer, run on loopback by the start command and the tests):
// a catalogue of free and priced items, their packs laid out as IAPDownloadService unpacks them, and plain images.
package server.local;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class Shop {
	/** id, type (1 theme, 2 cards, 3 emoticons, 4 papers), android_iap_id, name, price (a number means free), file. */
	static final String[][] ITEMS = {
			{"1", "1", "com.galvivia.journie.android.theme.blue", "Blue", "0", "blue.apk"},
			{"2", "2", "cards.spring", "Spring cards", "0", "spring.zip"},
			{"3", "2", "cards.gold", "Gold cards", "$0.99", "gold.zip"},
			{"4", "3", "faces.smile", "Smiles", "0", "smiles.zip"},
			{"5", "4", "papers.plain", "Plain papers", "0", "plain.zip"},
			{"6", "4", "papers.silk", "Silk papers", "$0.99", "silk.zip"}};

	static String[] find(String id) {
		for (String[] it : ITEMS) if (it[0].equals(id)) return it;
		return null;
	}

	/** The app's own rule: a price that parses as a number is free. */
	static boolean free(String[] it) {
		try {
			Float.parseFloat(it[4]);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	static Map<String, Object> item(String[] it, String host) {
		return LocalServer.obj("id", Integer.parseInt(it[0]), "android_iap_id", it[2], "name", it[3], "android_version", "1",
				"icon", host + "/img/icon" + it[0] + ".png", "preview", List.of(host + "/img/preview" + it[0] + "a.png", host + "/img/preview" + it[0] + "b.png"),
				"android_size", zip(it).length, "price", it[4], "is_own", 0, "url", "");
	}

	/**
	 * Cards and emoticons: flat x.png and x@2x.png (the app keeps the @2x ones); papers: one folder per paper with
	 * icon.png and the header and footer the editor reads (the app drops @2x there). A theme is a placeholder archive:
	 * no skin package can be built here.
	 */
	static Map<String, byte[]> entries(String[] it) {
		String[] names = it[1].equals("1") ? new String[] {"icon.png"} : !it[1].equals("4") ? new String[] {"s1.png", "s1@2x.png", "s2.png", "s2@2x.png"}
				: new String[] {"p1/icon.png", "p1/icon@2x.png", "p1/wallpaper-header-android.png", "p1/wallpaper-footer.png",
						"p2/icon.png", "p2/icon@2x.png", "p2/wallpaper-header-android.png", "p2/wallpaper-footer.png"};
		Map<String, byte[]> m = new LinkedHashMap<>();
		for (String n : names) m.put(n, png(it[0] + n));
		return m;
	}

	static byte[] zip(String[] it) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(o)) {
			for (Map.Entry<String, byte[]> e : entries(it).entrySet()) {
				z.putNextEntry(new ZipEntry(e.getKey()));
				z.write(e.getValue());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return o.toByteArray();
	}

	/** /dl/<id>/<any name>: a free item's pack (the theme's name gets the app's version prefix); /dl/<id>/<token>/<name>: one the token's user owns. */
	static byte[] download(String path, LocalServer.User owner) {
		String[] it = find(path.split("/")[2]);
		return it == null || !free(it) && (owner == null || !owner.owned.contains(it[0])) ? null : zip(it);
	}

	/** banvon/moments/resource/<type>/<id>/<file in the pack>, for free items. */
	static byte[] resource(String path) {
		String[] s = String.valueOf(path).split("/", 6), it = s.length < 6 ? null : find(s[4]);
		return it == null || !it[1].equals(s[3]) || !free(it) ? null : entries(it).get(s[5]);
	}

	/** A plain 64x64 picture, its colour taken from the name. */
	static byte[] png(String name) {
		BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++) im.setRGB(x, y, (x - 32) * (x - 32) + (y - 32) * (y - 32) < 400 ? 0xffffff : name.hashCode() & 0xffffff);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try {
			ImageIO.write(im, "png", o);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return o.toByteArray();
	}
}
