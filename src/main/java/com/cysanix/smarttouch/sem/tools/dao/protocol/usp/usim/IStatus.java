package com.cysanix.smarttouch.sem.tools.dao.protocol.usp.usim;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.AbstractUspRequest;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.AbstractUspResponse;

/**
 * 설명 : 애플릿 상태(life cycle) 요청에 대한 Class
 */
public interface IStatus {

	/**
	 * USP 표준 규격 중 request Dao + AbstractUspRequest library 의 소스를 참고해야 함.
	 *
	 */
	public static class Request extends AbstractUspRequest {

		protected IAppletInfo.BodyOfIAppletInfo body = null;
		
		// for Setter, Getter
		public void setBody(IAppletInfo.BodyOfIAppletInfo body) { this.body = body; }
		public IAppletInfo.BodyOfIAppletInfo getBody() { return this.body; };

		
		@Override
		public String generateUrl() {
			String url = null;
			url = String.format("%s/api/mobile/getAppletLifeCycle",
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
		protected STAppletStatus body = null;
		
		// for Setter, Getter
		public void setBody(STAppletStatus body) { this.body = body; }
		public STAppletStatus getBody() { return this.body; };
	}

}
