/*
 * Holds one page of student rows built by StudentLoader. setRequest stores the Result and wraps it
 * in MainNavConfig.ApiUrlHolder as the entry the loader reads. Unlike the other row types in this
 * package, StudentItem extends Model rather than implementing Serializable.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Model;
import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

public final class StudentList extends Page<StudentList.StudentItem> {
    @Override
    public final void setRequest(Result request) {
        this.request = request;

        this.entry = new MainNavConfig.ApiUrlHolder(request);
    }

    /**
     * One student row. The loader sets every string field, using "" when the reply has null, and
     * reads ID and UserID with no fallback. id has a setter but no getter here.
     */
    public static final class StudentItem extends Model {
        private int id;
        private int userId;
        private String mobile;
        private String name;
        private String workPositions;
        private String area;
        private String administer;
        private String studyHour;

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

        public final String getWorkPositions() {
            return workPositions;
        }

        public final void setWorkPositions(String workPositions) {
            this.workPositions = workPositions;
        }

        public final String getArea() {
            return area;
        }

        public final void setArea(String area) {
            this.area = area;
        }

        public final String getAdminister() {
            return administer;
        }

        public final void setAdminister(String administer) {
            this.administer = administer;
        }

        public final String getStudyHour() {
            return studyHour;
        }

        /**
         * studyHour is kept as text rather than a number, so a caller must parse it before any sum
         * or comparison.
         */
        public final void setStudyHour(String studyHour) {
            this.studyHour = studyHour;
        }
    }
}
