package com.quavatra.base.error;

/**
 * One error report; ErrorServer copies its fields into a cloud row of this class's simple name.
 */
public class ErrorModel {
    public int code;
    public String result;
    public String type;
}
