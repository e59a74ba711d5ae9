/*
 * Stores four pairs of strings: safety plant, function and subfunction each with a matching code,
 * and Category with CategoryEvent. Each pair is declared next to its own accessors. The class
 * never ties a name to its code, so keeping each pair consistent is left to whoever fills the
 * object.
 */
package com.dormelor.sggi.TF4TF5.model;

public class SafetyMaster {

    /**
     * Fields have package access, so other classes in the model package can read or write them
     * directly, bypassing the setters.
     */
    String SafetyPlant;
    String SafetyPlantCode;

    public String getSafetyPlant() {
        return SafetyPlant;
    }

    public void setSafetyPlant(String safetyPlant) {
        SafetyPlant = safetyPlant;
    }

    public String getSafetyPlantCode() {
        return SafetyPlantCode;
    }

    public void setSafetyPlantCode(String safetyPlantCode) {
        SafetyPlantCode = safetyPlantCode;
    }

    String Function;
    String FunctionCode;

    public String getFunction() {
        return Function;
    }

    public void setFunction(String function) {
        Function = function;
    }

    public String getFunctionCode() {
        return FunctionCode;
    }

    public void setFunctionCode(String functionCode) {
        FunctionCode = functionCode;
    }

    String Subfunction;
    String SubfunctionCode;

    public String getSubfunction() {
        return Subfunction;
    }

    public void setSubfunction(String subfunction) {
        Subfunction = subfunction;
    }

    public String getSubfunctionCode() {
        return SubfunctionCode;
    }

    public void setSubfunctionCode(String subfunctionCode) {
        SubfunctionCode = subfunctionCode;
    }

    /**
     * Unlike the three pairs above, Category is paired with CategoryEvent rather than with a code
     * field.
     */
    String Category;
    String CategoryEvent;

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getCategoryEvent() {
        return CategoryEvent;
    }

    public void setCategoryEvent(String categoryEvent) {
        CategoryEvent = categoryEvent;
    }


}
