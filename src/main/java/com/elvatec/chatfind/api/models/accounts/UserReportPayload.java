/*
 * Holds a user report, who reported whom, when and with what description, which Gson writes under
 * its SerializedName keys; toString returns that JSON.
 */
package com.elvatec.chatfind.api.models.accounts;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserReportPayload implements Serializable {

    /**
     * Primitive long, so it reads 0 until set or parsed.
     */
    @SerializedName("createtimestamp")
    private long createtimestamp;

    @SerializedName("description")
    private String description;

    @SerializedName("reporteduserid")
    private String reporteduserid;

    @SerializedName("reportinguserid")
    private String reportinguserid;

    public UserReportPayload() {

    }

    public long getCreatetimestamp() {
        return createtimestamp;
    }

    public void setCreatetimestamp(long createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReporteduserid() {
        return reporteduserid;
    }

    public void setReporteduserid(String reporteduserid) {
        this.reporteduserid = reporteduserid;
    }

    public String getReportinguserid() {
        return reportinguserid;
    }

    public void setReportinguserid(String reportinguserid) {
        this.reportinguserid = reportinguserid;
    }

    @Override
    public String toString() {
        // Default Gson skips null fields, so a report with only description set prints that key
        // plus createtimestamp, which always appears, as 0 if unset.
        Gson g = new Gson();
        return g.toJson(this).toString() ;
    }
}
