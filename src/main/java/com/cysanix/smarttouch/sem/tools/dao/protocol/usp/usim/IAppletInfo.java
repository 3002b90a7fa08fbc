package com.cysanix.smarttouch.sem.tools.dao.protocol.usp.usim;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.AbstractUspRequest;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.AbstractUspResponse;

/**
 * 설명 : 애플릿 정보 요청에 대한 Class
 */
public interface IAppletInfo {

	/**
	 * USP 표준 규격 중 request Dao + AbstractUspRequest library 의 소스를 참고해야 함.
	 *
	 */
	public static class Request extends AbstractUspRequest {

		protected BodyOfIAppletInfo body = null;
		
		// for Setter, Getter
		public void setBody(BodyOfIAppletInfo body) { this.body = body; }
		public BodyOfIAppletInfo getBody() { return this.body; };

		
		@Override
		public String generateUrl() {
			String url = null;
			url = String.format("%s/api/mobile/getAppletInfo",
					LibraryFeatures.isREAL_SERVER() ? 
							"https://core.usp.example" : 
								"https://core-test.usp.example");
			return url;
		}
	}
	

	/**
	 * USP 표준 규격 중 response Dao + AbstractUspResponse library 의 소스를 참고해야 함.
	 *
	 */
	public static class Response extends AbstractUspResponse {
		/**
		 * The request carries a BodyOfIAppletInfo, but the reply body is typed as
		 * STAppletDetailInfo.
		 */
		protected STAppletDetailInfo body = null;
		
		// for Setter, Getter
		public void setBody(STAppletDetailInfo body) { this.body = body; }
		public STAppletDetailInfo getBody() { return this.body; };
	}

	
	/**
	 * 애플릿 정보 요청 body : 조회할 애플릿의 aid
	 */
	public class BodyOfIAppletInfo extends AbstractDao {

		/**
		 * Stays null until set. As an interface member this class is implicitly public static.
		 */
		protected String aid = null; 
		
		// for Setter, Getter
		public String getAid() { return this.aid; }
		public void setAid(String aid) { this.aid = aid; }
	}
	
}
