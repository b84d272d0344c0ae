/*
 * Weather as sent by the server: a weather value, an icon, display text and a footer, all kept as
 * strings with no parsing or checks.
 */
package com.galvivia.journie.android.home;

public class ServerWeatherInfo {

	private String weather;
	private String icon;
	private String weatherText;
	private String footer;

	public String getWeather() {
		return weather;
	}
	public void setWeather(String weather) {
		this.weather = weather;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getWeatherText() {
		return weatherText;
	}
	public void setWeatherText(String weatherText) {
		this.weatherText = weatherText;
	}
	public String getFooter() {
		return footer;
	}
	public void setFooter(String footer) {
		this.footer = footer;
	}
}
