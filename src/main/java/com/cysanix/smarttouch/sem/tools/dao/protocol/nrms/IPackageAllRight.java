/*
 * Describes the JSON exchanged with NRMS for a package's rights. GlobalRepository serializes
 * Request with Gson, posts it to the URL generateUrl builds, and reads Response back. Gson uses
 * field names as JSON keys, so the snake_case fields here are the wire names, and renaming one
 * changes the protocol.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.nrms;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.NRMSApplets;
import com.cysanix.smarttouch.sem.tools.dao.NRMSComponents;
import com.cysanix.smarttouch.sem.tools.dao.NRMSCredits;
import com.cysanix.smarttouch.sem.tools.dao.NRMSTcses;

import java.util.List;

/**
 * 설명 : 패키지에 허용된 모든 권한(NRMS_GET_PACKAGE_ALL_RIGHT) 요청에 대한 Class
 */
public interface IPackageAllRight {

	public static class Request extends AbstractDao {
		protected HeaderOfNrms header = null;
		protected BodyOfRequest body = null;

		public Request(HeaderOfNrms header, BodyOfRequest body) {
			this.header = header;
			this.body = body;
		}

		/**
		 * The host follows LibraryFeatures.isREAL_SERVER at each call, so switching it affects
		 * only requests built afterwards.
		 */
		public String generateUrl() {
			return String.format("%s/api/nrms/getPackageAllRight",
					LibraryFeatures.isREAL_SERVER() ? "https://core.service.example" : "https://core-test.service.example");
		}
	}

	/** 요청 body : 권한을 조회할 패키지와 stId */
	public static class BodyOfRequest extends AbstractDao {
		protected String package_name = null;
		protected String st_id = null;

		public BodyOfRequest(String packageName, String stId) {
			this.package_name = packageName;
			this.st_id = stId;
		}
	}

	public static class Response extends AbstractDao {
		protected HeaderOfNrms header = null;
		protected BodyOfResponse body = null;

		/**
		 * Header and body stay null when the JSON lacks them; GlobalRepository treats a null
		 * header as a refusal.
		 */
		public HeaderOfNrms getHeader() { return this.header; }
		public BodyOfResponse getBody() { return this.body; }
	}

	/** 응답 body : 허용된 컴포넌트, 애플릿, 신용카드, 교통카드와 각 만료일 */
	public static class BodyOfResponse extends AbstractDao {
		/**
		 * Each list is null when absent from the answer, and the permission checks then skip it.
		 */
		protected List<NRMSComponents> components = null;
		protected List<NRMSApplets> applets = null;
		protected List<NRMSCredits> credits = null;
		protected List<NRMSTcses> tcses = null;

		public List<NRMSComponents> getComponents() { return this.components; }
		public List<NRMSApplets> getApplets() { return this.applets; }
		public List<NRMSCredits> getCredits() { return this.credits; }
		public List<NRMSTcses> getTcses() { return this.tcses; }
	}
}
