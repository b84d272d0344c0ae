/*
 * One weather entry for display: status text, minimum and maximum temperatures as strings, and the
 * path of its icon.
 */
package com.galvivia.journie.android.home;

public class WeatherInfo {

	private String status;
	private String minTemp;
	private String maxTemp;
	private String weathIconPath;

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMinTemp() {
		return minTemp;
	}
	public void setMinTemp(String minTemp) {
		this.minTemp = minTemp;
	}
	public String getMaxTemp() {
		return maxTemp;
	}
	public void setMaxTemp(String maxTemp) {
		this.maxTemp = maxTemp;
	}
	public void setWeathIconPath(String weathIconPath) {
		this.weathIconPath = weathIconPath;
	}
}
