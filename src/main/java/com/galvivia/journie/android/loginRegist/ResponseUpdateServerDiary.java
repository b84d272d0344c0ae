/*
 * Reply to updating a diary on the server: the code and message plus two parts, a usual part with
 * a new version and a resource list, and an implicit part with an id and a version.
 */
package com.galvivia.journie.android.loginRegist;

import java.util.ArrayList;
import java.util.List;

import com.galvivia.journie.android.account.ResponseInfo;

public class ResponseUpdateServerDiary extends ResponseInfo {

	/**
	 * Both parts start as null and stay null unless set, so either may be absent when read.
	 */
	private UsualResponseInfo usualInfo;
	private ImplictResponseInfo implictInfo;

	public UsualResponseInfo getUsualInfo() {
		return usualInfo;
	}
	public void setUsualInfo(UsualResponseInfo usualInfo) {
		this.usualInfo = usualInfo;
	}
	public ImplictResponseInfo getImplictInfo() {
		return implictInfo;
	}
	public void setImplictInfo(ImplictResponseInfo implictInfo) {
		this.implictInfo = implictInfo;
	}

	/**
	 * Both part classes are non-static inner classes, so each instance is tied to an enclosing
	 * ResponseUpdateServerDiary.
	 */
	public class UsualResponseInfo {

		private long version;
		/** Empty unless the reply lists required resources. */
		private List<String> resourceList = new ArrayList<String>();

		public long getVersion() {
			return version;
		}
		public void setVersion(long version) {
			this.version = version;
		}
		public List<String> getResourceList() {
			return resourceList;
		}
		/**
		 * Passing null here replaces the empty default list, so later reads return null.
		 */
		public void setResourceList(List<String> resourceList) {
			this.resourceList = resourceList;
		}
	}

	public class ImplictResponseInfo {

		private long id;
		private long version;

		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}
		public long getVersion() {
			return version;
		}
		public void setVersion(long version) {
			this.version = version;
		}
	}
}
