/*
 * Page of TrainingItem rows that TrainingListLoader fills. setRequest stores the request and
 * builds a matching MainNavConfig.ApiUrlHolder entry from it each time.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class TrainingListResult extends Page<TrainingListResult.TrainingItem> {

  /**
   * One training row. After TrainingListLoader fills it, id and name always come from the row, the
   * text fields use "" for missing values and the int fields use 0.
   */
  public final static class TrainingItem implements Serializable {
    private int    id;
    private String name;
    /**
     * Raw "StartDate" text; no date parsing happens, so comparisons must parse it first.
     */
    private String startDate;
    /**
     * Raw "EndDate" text, read independently of startDate, so either may be "" on its own.
     */
    private String endDate;
    /**
     * Number from "TrainType"; 0 when absent.
     */
    private int    trainType;
    /**
     * From "TrainDays"; 0 when absent, and not derived from the dates.
     */
    private int    trainDays;
    /**
     * "Sponsor" text; "" when absent.
     */
    private String sponsor;
    /**
     * "AssistUnit" text; "" when absent.
     */
    private String assistUnit;
    /**
     * "TrainAddress" text; "" when absent.
     */
    private String trainAddress;

    public final int getId() {
      return id;
    }

    public final void setId(int id) {
      this.id = id;
    }

    public final String getName() {
      return name;
    }

    public final void setName(String name) {
      this.name = name;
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

    public final int getTrainType() {
      return trainType;
    }

    public final void setTrainType(int trainType) {
      this.trainType = trainType;
    }

    public final int getTrainDays() {
      return trainDays;
    }

    public final void setTrainDays(int trainDays) {
      this.trainDays = trainDays;
    }

    public final String getSponsor() {
      return sponsor;
    }

    public final void setSponsor(String sponsor) {
      this.sponsor = sponsor;
    }

    public final String getAssistUnit() {
      return assistUnit;
    }

    public final void setAssistUnit(String assistUnit) {
      this.assistUnit = assistUnit;
    }

    public final String getTrainAddress() {
      return trainAddress;
    }

    public final void setTrainAddress(String trainAddress) {
      this.trainAddress = trainAddress;
    }
  }

  @Override
  public final void setRequest(Result request) {
    this.request = request;
    this.entry = new MainNavConfig.ApiUrlHolder(request);
  }
}
