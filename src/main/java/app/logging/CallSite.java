package app.logging;

import util.TimestampFormatter;

import java.io.Serializable;

/**
 *  {@code CallSite} is a class for a structure to hold the location of a log call. 
 * It only has public members for structure use. 
 **/
public final class CallSite implements Serializable {
   /**
    * Fields are filled after construction; captureLocation sets only fileName and lineNumber.
    */
   public TimestampFormatter timestamp;
   public String
      fileName,
      methodName,
      className;
   public int lineNumber;
   private Logger owner;

/**
 * Creates an empty call site; the logger is not stored.
 */
    public CallSite(Logger logger) {
}
}
