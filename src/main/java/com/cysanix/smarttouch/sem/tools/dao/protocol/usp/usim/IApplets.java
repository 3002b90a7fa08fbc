package com.cysanix.smarttouch.sem.tools.dao.protocol.usp.usim;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STAppletInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.AbstractUspRequest;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.AbstractUspResponse;

import java.util.List;

/**
 * 설명 : USIM 에 설치된 애플릿 정보 Class
 */
public interface IApplets {

	/**
	 * USP 표준 규격 중 request Dao + AbstractUspRequest library 의 소스를 참고해야 함.
	 *
	 */
	public static class Request extends AbstractUspRequest {

		protected BodyOfIApplets body = null;
		
		// for Setter, Getter
		public void setBody(BodyOfIApplets body) { this.body = body; }
		public BodyOfIApplets getBody() { return this.body; };
		
		
		@Override
		public String generateUrl() {
			String url = null;
			
			// Same path as the two-argument form, but with no staging query parameter.
			url = String.format("%s/api/mobile/getInstalledAppletList",
					LibraryFeatures.isREAL_SERVER() ? "https://core.usp.example" : "https://core-test.usp.example");
						
			return url;
		}
		
		
		// appletType 은 format 에 자리가 없어 URL 에 포함되지 않음
		public String generateUrl(String stagingYn, String appletType) {
			String url = null;
			url = String.format("%s/api/mobile/getInstalledAppletList?staging=%s",
					LibraryFeatures.isREAL_SERVER() ? "https://core.usp.example" : "https://core-test.usp.example",
					stagingYn,
					appletType);
						
			return url;
		}
		
	}
	

	/**
	 * USP 표준 규격 중 response Dao + AbstractUspResponse library 의 소스를 참고해야 함.
	 *
	 */
	public static class Response extends AbstractUspResponse {

		/**
		 * Request and response share BodyOfIApplets, so one type holds both the query fields and
		 * the returned list.
		 */
		protected BodyOfIApplets body = null;
		
		// for Setter, Getter
		public void setBody(BodyOfIApplets body) { this.body = body; }
		public BodyOfIApplets getBody() { return this.body; };
	}

	
	/**
	 * 설치된 애플릿 리스트 요청/응답 body
	 */
	public static class BodyOfIApplets extends AbstractDao {
		
		protected String tid = null;

		// 설치된 애플릿 리스트
		protected List<STAppletInfo> list = null;

		protected String iccid = null;
		/**
		 * The field keeps its underscore name while its accessors use camel case.
		 */
		protected String applet_type = null;
		
		public void setTid(String tid) { this.tid = tid; }
		public String getTid() { return this.tid; }

		public void setList(List<STAppletInfo> list) { this.list = list; }
		public List<STAppletInfo> getList() { return this.list; }

		public void setIccid(String iccid) { this.iccid = iccid; }
		public String getIccid() { return this.iccid; }
		
		public void setAppletType(String applet_type) { this.applet_type = applet_type; }
		public String getAppletType() { return this.applet_type; }
		
	}
	
}
