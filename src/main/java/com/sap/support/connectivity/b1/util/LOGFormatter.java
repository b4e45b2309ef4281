/*
 * Formats java.util.logging records as rows of an HTML table. getHead opens the page and the
 * table, format emits one row per record, and getTail closes both, so the handler must write them
 * in that order. Each row holds the time, the simple class and method names, the level, and the
 * message with any stack trace.
 */
package com.sap.support.connectivity.b1.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class LOGFormatter extends Formatter {

    //this method is called when the log is closing
    @Override
    public String getTail(Handler h) {
        return "</table></PRE></BODY></HTML>\n";
    }

    
    private static final String style = " style=\"vertical-align: text-top;padding-left: 5px;padding-bottom:3px; font-size: 12px;\"";
    private StringWriter sw;
    
    // for HTML file handler
    @Override
    public String format(LogRecord rec) {
		sw = new StringWriter();       
        // lastIndexOf gives -1 for a name without a dot, so adding 1 keeps the whole name; com.a.B
        // becomes B.
        String className = rec.getSourceClassName().substring(rec.getSourceClassName().lastIndexOf('.') + 1);
		String methodName =  rec.getSourceMethodName();
		// The stack trace goes into sw, which is recreated on each call, so an empty sw means the
		// record carries no exception.
		if (rec.getThrown() != null) {
				rec.getThrown().printStackTrace(new PrintWriter(sw)); 
		 }
		
        StringBuffer sb = new StringBuffer(1000);
        sb.append("<tr><td width=15%" + style + ">");
        sb.append("<pre>" + new Date() + "<br><br>" + className  + "<br>" +  methodName + "() </pre></td><td" + style + ">");
        // WARNING and SEVERE are shown in red, found by comparing numeric level values.
        sb.append(rec.getLevel().intValue() >= Level.WARNING.intValue() ? "<font color=\"red\">" + rec.getLevel() + "</font>" : rec.getLevel());
        sb.append(" </td><td" + style + ">");
       	sb.append(sw.toString().isEmpty()? "<pre>" + formatMessage(rec) +"</pre>" : "<pre>" + formatMessage(rec) + "<br><br><font color=\"red\">" + sw.toString() +"</font></pre>");
        sb.append(" </td></tr>");
        return sb.toString();
    }

     //returns the HTML header written at the start of the log
     @Override
     public String getHead(Handler h) {
          return "<HTML><HEAD><H1> SAP Remote Connectivity </H1></HEAD><BODY>" + new Date() + "<PRE>\n<table border=\"1\">\n\n";
     }


}
