/*
 * Page of CreditItem rows, each a year paired with its credit hours as text; setRequest pairs the
 * request with an ApiUrlHolder entry built from it.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class CreditListResult extends Page<CreditListResult.CreditItem> {

  public static final class CreditItem implements Serializable {
    /**
     * Both values stay strings as read from the row, so any sum of credit hours must parse them
     * first.
     */
    private String year;
    private String creditHour;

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

  @Override
  public final void setRequest(Result request) {
    this.request = request;
    this.entry = new MainNavConfig.ApiUrlHolder(request);
  }
}
