/*
 * Holds a code and a text string as a plain mutable pair, with no checks or defaults beyond null.
 */
package com.dormelor.sggi.TF4TF5.model;

public class Dialog {
    String Code;
    String Text;

    public void setCode(String Code) {
        this.Code = Code;
    }

    public String getCode() {
        return Code;
    }

    public void setText(String Text) {
        this.Text = Text;

    }

    public String getText() {
        return Text;

    }
}
