/*
 * Holds one page of active-user rows parsed by ActiveUserLoader. setRequest keeps the raw Result
 * and wraps it in MainNavConfig.ApiUrlHolder as entry, which the loader then reads. Each reply row
 * becomes an ActiveUser added to the page.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class ActiveUserList extends Page<ActiveUserList.ActiveUser> {
    @Override
    public final void setRequest(Result request) {
        this.request = request;

        this.entry = new MainNavConfig.ApiUrlHolder(request);
    }

    /**
     * One row. The loader fills every field and uses "" for a null Mobile, Name or LastDT. id has
     * a setter but no getter here.
     */
    public static final class ActiveUser implements Serializable {
        private int id;
        private int userId;
        private String mobile;
        private String name;
        private String lastDt;

        public final void setId(int id) {
            this.id = id;
        }

        public final int getUserId() {
            return userId;
        }

        public final void setUserId(int userId) {
            this.userId = userId;
        }

        public final String getMobile() {
            return mobile;
        }

        public final void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public final String getName() {
            return name;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final String getLastDt() {
            return lastDt;
        }

        public final void setLastDt(String lastDt) {
            this.lastDt = lastDt;
        }
    }
}
