/*
 * Groups the types for a USP call that fetches USIM card info. The Request's body carries a
 * cpf_id, and the Response's body is an STUsimCardInfo. Both inherit the USP header from their
 * base classes. The request URL points at a real or a test host, depending on
 * LibraryFeatures.isREAL_SERVER().
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.usp.profile;

import com.cysanix.smarttouch.sem.tools.LibraryFeatures;
import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STUsimCardInfo;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.AbstractUspRequest;
import com.cysanix.smarttouch.sem.tools.dao.protocol.usp.AbstractUspResponse;

public interface IUsimInfo {
    /********************
     *
     * @category Request
     *
     ********************/
    public static class Request extends AbstractUspRequest {

        /**
         * The request body stays null until setBody is called.
         */
        protected BodyOfIUsimInfo body = null;

        public void setBody(BodyOfIUsimInfo body) {
            this.body = body;
        }

        public BodyOfIUsimInfo getBody() {
            return this.body;
        }

        public String generateUrl() {
            String url = null;
            // The host is chosen on every call, so a change to the server flag takes effect at the
            // next generateUrl. The path is the same for both hosts.
            url = String.format("%s/api/mobile/getCardInfo", (LibraryFeatures.isREAL_SERVER() ? "https://core.service.example"
                    : "https://core-test.service.example"));
            return url;
        }
    }

    /********************
     *
     * @category Request Body
     *
     ********************/
    public static class BodyOfIUsimInfo extends AbstractDao {
        /**
         * The only request field; it stays null until set.
         */
        protected String cpf_id;

        public String getCpf_id() {
            return cpf_id;
        }

        public void setCpf_id(String cpf_id) {
            this.cpf_id = cpf_id;
        }
    }

    /********************
     *
     * @category Response
     *
     ********************/
    public static class Response extends AbstractUspResponse {

        /**
         * The response body is the card info itself, and it stays null until setBody is called.
         */
        protected STUsimCardInfo body = null;

        public void setBody(STUsimCardInfo body) {
            this.body = body;
        }

        public STUsimCardInfo getBody() {
            return body;
        }

    }
}
