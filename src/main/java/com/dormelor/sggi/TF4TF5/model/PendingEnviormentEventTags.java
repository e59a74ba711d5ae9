/*
 * Carries one pending incident record as six plain strings: reference, date, type, title, priority
 * and who captured it. Nothing is parsed or validated, so dates and priorities keep whatever text
 * form the caller stores, and any field never set reads back as null.
 */
package com.dormelor.sggi.TF4TF5.model;

public class PendingEnviormentEventTags {

    private String Refno;
    /**
     * Kept as text rather than a date type, so no format is enforced here.
     */
    private String IncidentDate;
    private String IncidentType;
    private String IncidentTitle;
    /**
     * Field and accessors both use the spelling Periority, so callers must use getPeriority and
     * setPeriority.
     */
    private String Periority;
    private String CapturedBy;

    public String getRefno() {
        return Refno;
    }

    public void setRefno(String refno) {
        Refno = refno;
    }

    public String getIncidentDate() {
        return IncidentDate;
    }

    public void setIncidentDate(String incidentDate) {
        IncidentDate = incidentDate;
    }

    public String getIncidentType() {
        return IncidentType;
    }

    public void setIncidentType(String incidentType) {
        IncidentType = incidentType;
    }

    public String getIncidentTitle() {
        return IncidentTitle;
    }

    public void setIncidentTitle(String incidentTitle) {
        IncidentTitle = incidentTitle;
    }

    public String getPeriority() {
        return Periority;
    }

    public void setPeriority(String periority) {
        Periority = periority;
    }

    public String getCapturedBy() {
        return CapturedBy;
    }

    public void setCapturedBy(String capturedBy) {
        CapturedBy = capturedBy;
    }
}
