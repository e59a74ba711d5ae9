/*
 * Represents one tag record as eighteen strings covering where and when it was raised, what
 * anomaly it describes and how it is classed, who reviewed and closed it, and its current status
 * and remarks. Every field is a separate mutable string behind a plain getter and setter. The
 * class computes nothing and enforces no link between fields.
 */
package com.dormelor.sggi.TF4TF5.model;

public class Tag {

    /**
     * All fields have package access and start as null, so classes in the same package can set
     * them without the setters, and review and closing fields stay null until assigned.
     */
    String TagNo;
    /**
     * Dates are kept as text, and no format is checked here. No order among the tagged, reviewed
     * and closed dates is checked either, so a closed date earlier than the tagged date is
     * accepted as is.
     */
    String TaggedDate;
    String TaggedShift;
    String Plant;
    String WorkCenter;
    String Machine;
    String AnomalyDesc;
    /**
     * Criticality, TagType and TagCategory are free text with no fixed set of allowed values here.
     */
    String Criticality;
    String TagType;
    String TagCategory;
    String TaggedBy;
    String ReviewedDate;
    String ReviewedBy;
    String ClosedDate;
    String ClosedBy;
    /**
     * TagStatus is stored independently of the reviewed and closed fields. Setting a status does
     * not fill in the matching date or person, and filling them does not change the status, so the
     * caller must update both together to keep them in step.
     */
    String TagStatus;
    String TaggedRemarks;
    /**
     * TaggedRemarks and ClosedRemarks are separate fields, so closing remarks never overwrite the
     * remarks entered when the tag was raised.
     */
    String ClosedRemarks;

    public String getTagNo() {
        return TagNo;
    }

    public void setTagNo(String tagNo) {
        TagNo = tagNo;
    }

    public String getTaggedDate() {
        return TaggedDate;
    }

    public void setTaggedDate(String taggedDate) {
        TaggedDate = taggedDate;
    }

    public String getTaggedShift() {
        return TaggedShift;
    }

    public void setTaggedShift(String taggedShift) {
        TaggedShift = taggedShift;
    }

    public String getPlant() {
        return Plant;
    }

    public void setPlant(String plant) {
        Plant = plant;
    }

    public String getWorkCenter() {
        return WorkCenter;
    }

    public void setWorkCenter(String workCenter) {
        WorkCenter = workCenter;
    }

    public String getMachine() {
        return Machine;
    }

    public void setMachine(String machine) {
        Machine = machine;
    }


    public String getAnomalyDesc() {
        return AnomalyDesc;
    }

    public void setAnomalyDesc(String anomalyDesc) {
        AnomalyDesc = anomalyDesc;
    }

    public String getCriticality() {
        return Criticality;
    }

    public void setCriticality(String criticality) {
        Criticality = criticality;
    }

    public String getTagType() {
        return TagType;
    }

    public void setTagType(String tagType) {
        TagType = tagType;
    }

    public String getTagCategory() {
        return TagCategory;
    }

    public void setTagCategory(String tagCategory) {
        TagCategory = tagCategory;
    }

    public String getTaggedBy() {
        return TaggedBy;
    }

    public void setTaggedBy(String taggedBy) {
        TaggedBy = taggedBy;
    }

    public String getReviewedDate() {
        return ReviewedDate;
    }

    public void setReviewedDate(String reviewedDate) {
        ReviewedDate = reviewedDate;
    }

    public String getReviewedBy() {
        return ReviewedBy;
    }

    public void setReviewedBy(String reviewedBy) {
        ReviewedBy = reviewedBy;
    }

    public String getClosedDate() {
        return ClosedDate;
    }

    public void setClosedDate(String closedDate) {
        ClosedDate = closedDate;
    }

    public String getClosedBy() {
        return ClosedBy;
    }

    public void setClosedBy(String closedBy) {
        ClosedBy = closedBy;
    }

    public String getTagStatus() {
        return TagStatus;
    }

    public void setTagStatus(String tagStatus) {
        TagStatus = tagStatus;
    }

    public String getTaggedRemarks() {
        return TaggedRemarks;
    }

    public void setTaggedRemarks(String taggedRemarks) {
        TaggedRemarks = taggedRemarks;
    }

    public String getClosedRemarks() {
        return ClosedRemarks;
    }

    public void setClosedRemarks(String closedRemarks) {
        ClosedRemarks = closedRemarks;
    }
}
