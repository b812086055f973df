/*
 * Holds one page of training rows built by TrainingLoader. setRequest stores the Result and wraps
 * it in MainNavConfig.ApiUrlHolder as the entry the loader reads. Each row becomes a TrainingItem.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class TrainingList extends Page<TrainingList.TrainingItem> {
    @Override
    public final void setRequest(Result request) {
        this.request = request;

        this.entry = new MainNavConfig.ApiUrlHolder(request);
    }

    /**
     * After TrainingLoader runs, every string field is "" rather than null where the reply has
     * null. id comes from ID with no fallback.
     */
    public static final class TrainingItem implements Serializable {
        private int id;
        private String picFile;
        private String name;
        private String sponsor;
        private String teacher;
        private String addTime;
        private String startDate;
        private String finishDate;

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

        public final String getSponsor() {
            return sponsor;
        }

        public final void setSponsor(String sponsor) {
            this.sponsor = sponsor;
        }

        public final String getTeacher() {
            return teacher;
        }

        public final void setTeacher(String teacher) {
            this.teacher = teacher;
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

        /**
         * The end date is named finishDate here and read from FinishDate, whereas ActivityItem
         * uses endDate.
         */
        public final String getFinishDate() {
            return finishDate;
        }

        public final void setFinishDate(String finishDate) {
            this.finishDate = finishDate;
        }
    }
}
