/*
 * Holds one pending entry as six independent strings behind plain getters and setters. No field is
 * checked or derived from another, and any field never set reads back as null.
 */
package com.dormelor.sggi.TF4TF5.model;

public class PendingTags {
    /**
     * refno is the only lower-case field, so its setter assigns through this, because the
     * parameter has the same name.
     */
    private String refno;
    private String Incident;
    private String Action;
    private String Priority;
    private String SubmitBy;
    private String UserSIF;

    public String getRefno() {
        return refno;
    }

    public void setRefno(String refno) {
        this.refno = refno;
    }

    public String getIncident() {
        return Incident;
    }

    public void setIncident(String incident) {
        Incident = incident;
    }

    public String getAction() {
        return Action;
    }

    public void setAction(String action) {
        Action = action;
    }

    public String getPriority() {
        return Priority;
    }

    public void setPriority(String priority) {
        Priority = priority;
    }

    public String getSubmitBy() {
        return SubmitBy;
    }

    public void setSubmitBy(String submitBy) {
        SubmitBy = submitBy;
    }

    public String getUserSIF() {
        return UserSIF;
    }

    public void setUserSIF(String userSIF) {
        UserSIF = userSIF;
    }
}
