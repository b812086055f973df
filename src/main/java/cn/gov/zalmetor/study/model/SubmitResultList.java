/*
 * Holds one page of submit results. setRequest keeps the Result and wraps it in
 * MainNavConfig.ApiUrlHolder as entry.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class SubmitResultList extends Page<SubmitResultList.SubmitResult> {
    @Override
    public final void setRequest(Result request) {
        this.request = request;

        this.entry = new MainNavConfig.ApiUrlHolder(request);
    }

    /**
     * One outcome with a numeric code and a text message, value and detail. message and detail
     * have setters but no getters here, so only code and value can be read through this class.
     */
    public static final class SubmitResult implements Serializable {
        private int code;
        private String message;
        private String value;
        private String detail;

        public final int getCode() {
            return code;
        }

        public final void setCode(int code) {
            this.code = code;
        }

        public final void setMessage(String message) {
            this.message = message;
        }

        public final String getValue() {
            return value;
        }

        public final void setValue(String value) {
            this.value = value;
        }

        public final void setDetail(String detail) {
            this.detail = detail;
        }
    }
}
