/*
 * Holds one page of yearly credit rows built by CreditYearLoader. setRequest wraps the Result in
 * MainNavConfig.ApiUrlHolder as the entry the loader reads.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class CreditYearList extends Page<CreditYearList.CreditYear> {
    @Override
    public final void setRequest(Result request) {
        this.request = request;

        this.entry = new MainNavConfig.ApiUrlHolder(request);
    }

    /**
     * One row. Year and CreditHour are kept as strings and set to "" when null. id is set but has
     * no getter here.
     */
    public static final class CreditYear implements Serializable {
        private int id;
        private String year;
        private String creditHour;

        public final void setId(int id) {
            this.id = id;
        }

        public final String getYear() {
            return year;
        }

        public final void setYear(String year) {
            this.year = year;
        }

        public final String getCreditHour() {
            return creditHour;
        }

        public final void setCreditHour(String creditHour) {
            this.creditHour = creditHour;
        }
    }
}
