/*
 * Holds one page of activity rows built by ActivityLoader. setRequest stores the Result and wraps
 * it in MainNavConfig.ApiUrlHolder as entry, the object the loader reads rows from. Each row
 * becomes an ActivityItem.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class ActivityList extends Page<ActivityList.ActivityItem> {
    @Override
    public final void setRequest(Result request) {
        this.request = request;

        this.entry = new MainNavConfig.ApiUrlHolder(request);
    }

    /**
     * The loader sets every string field and uses "" in place of a null JSON value, so after
     * parsing none of them is null. id has no fallback and comes from ID.
     */
    public static final class ActivityItem implements Serializable {
        private int id;
        private String picFile;
        private String name;
        private String object;
        private String sponsor;
        private String addTime;
        private String startDate;
        private String endDate;

        public final int getId() {
            return id;
        }

        public final void setId(int id) {
            this.id = id;
        }

        public final String getPicFile() {
            return picFile;
        }

        public final void setPicFile(String picFile) {
            this.picFile = picFile;
        }

        public final String getName() {
            return name;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final String getObject() {
            return object;
        }

        public final void setObject(String object) {
            this.object = object;
        }

        public final String getSponsor() {
            return sponsor;
        }

        public final void setSponsor(String sponsor) {
            this.sponsor = sponsor;
        }

        /**
         * addTime is written by the loader but has no getter here, so it is not read through this
         * class.
         */
        public final void setAddTime(String addTime) {
            this.addTime = addTime;
        }

        public final String getStartDate() {
            return startDate;
        }

        public final void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public final String getEndDate() {
            return endDate;
        }

        public final void setEndDate(String endDate) {
            this.endDate = endDate;
        }
    }
}
