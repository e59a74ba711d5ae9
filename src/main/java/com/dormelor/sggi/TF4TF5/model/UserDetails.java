/*
 * Holds one user's identifying strings and function together with a flag marking whether the user
 * is selected, behind plain accessors.
 */
package com.dormelor.sggi.TF4TF5.model;

public class UserDetails {
    String SGID;
    String EmployeeID;
    String UserName;
    String UserFunction;
    /**
     * SelectedUser is a primitive boolean, so it starts false and can never be null, unlike the
     * string fields. Its getter is named getSelectedUser rather than isSelectedUser.
     */
    boolean SelectedUser;

    public String getSGID() {
        return SGID;
    }

    public void setSGID(String SGID) {
        this.SGID = SGID;
    }

    public String getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(String employeeID) {
        EmployeeID = employeeID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserFunction() {
        return UserFunction;
    }

    public void setUserFunction(String userFunction) {
        UserFunction = userFunction;
    }

    public boolean getSelectedUser() {
        return SelectedUser;
    }

    public void setSelectedUser(boolean selectedUser) {
        SelectedUser = selectedUser;
    }
}
