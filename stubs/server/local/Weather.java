// The stand-in server's weather (part of LocalServer, run on loopback by the start command and the tests): a plain
// stand-in for Yahoo's place and forecast services and the weather-text service, answering from the place and date.
package server.local;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class Weather {
	static final String[] ICONS = {"Sunny", "Cloudy", "Rain", "Snow"}, ZH = {"晴", "多云", "雨", "雪"};
	static final String[] TEXT = {"A bright day for a few lines.", "Grey skies, warm words.", "Rain outside, tea inside.", "Snow falls; write it down."};
	static final String[] ZH_TEXT = {"阳光正好，写几行吧。", "天色灰，字句暖。", "窗外下雨，屋里喝茶。", "下雪了，记下来。"};

	/** location=<lat>,<lon> gives a woeid naming a 0.1 degree square. */
	static Map<String, Object> place(String location) {
		String[] ll = String.valueOf(location).split(",");
		long lat = Math.round(Double.parseDouble(ll[0]) * 10), lon = Math.round(Double.parseDouble(ll[1]) * 10);
		return LocalServer.obj("ResultSet", LocalServer.obj("Found", 1, "Results", List.of(LocalServer.obj("woeid", String.valueOf((lat + 900) * 10000 + lon + 1800)))));
	}

	/** Today's forecast for the woeid's square: warmer near the equator, the kind varying by place and day. */
	static String forecast(String woeid) {
		long w = Long.parseLong(woeid);
		LocalDate day = LocalDate.now();
		int h = Math.floorMod(Objects.hash(w, day.toEpochDay()), 1000);
		int high = (int) Math.round(28 - Math.abs(w / 10000 - 900) / 20.0) + h % 7 - 3, low = high - 4 - h % 5;
		String text = high < 3 ? "Snow" : new String[] {"Sunny", "Partly Cloudy", "Cloudy", "Rain"}[h % 4];
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><item><forecast xmlns=\"http://xml.weather.yahoo.com/ns/rss/1.0\" date=\""
				+ day + "\" low=\"" + low + "\" high=\"" + high + "\" text=\"" + text + "\"/></item></channel></rss>";
	}

	/** text.php?weather=<forecast text, spaces dropped>&language=<zh-Hans|en>. */
	static String text(String weather, String language) {
		String s = String.valueOf(weather).toLowerCase();
		int k = s.contains("snow") ? 3 : s.contains("rain") || s.contains("shower") || s.contains("storm") ? 2 : s.contains("cloud") || s.contains("fog") ? 1 : 0;
		boolean zh = "zh-Hans".equals(language);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><weather>" + (zh ? ZH : ICONS)[k] + "</weather><icon>" + ICONS[k]
				+ "</icon><weatherText>" + (zh ? ZH_TEXT : TEXT)[k] + "</weatherText><footer>" + LocalDate.now() + "</footer></data>";
	}
}
