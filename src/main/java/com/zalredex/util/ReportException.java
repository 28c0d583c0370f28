/*
 * Unchecked exception carrying an optional message.
 */
package com.zalredex.util;

public class ReportException extends RuntimeException{

    public ReportException(){
        super();
    }

    public ReportException(String msg){
        super(msg);
    }
}
