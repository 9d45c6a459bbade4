package electric.util.log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * a logger implementation that writes events to an output stream.
 * 
 */
public class WriterLogger extends Logger
{
  /**
   * Used when logDateTime is given null; HH is the 24-hour clock.
   */
  private static final String DEFAULT_FORMAT = "MMM:dd:yyyy HH:mm:ss";

  private Writer writer;
  private SimpleDateFormat dateFormatter;
  private boolean logThreadName = false;
  
  /**
   * constructor.  log output is directed to the given writer.
   */
  public WriterLogger( Writer writer )
  {
    // Zero interests is passed to the superclass for this writer-only constructor.
    this( writer, 0L );
  }
  
  /**
   * constructor.  log output is directed to stdout.
   */
  public WriterLogger( long interests )
  {
    // The stdout writer uses the platform default encoding.
    this( new OutputStreamWriter(System.out), interests );
  }
  
  /**
   * constructor.  logs to the given writer
   * @param writer the destination for log messages
   * @param interests the logging interests
   */
  public WriterLogger( Writer writer, long interests )
  {
    super( interests );
    this.writer = writer;
  }
  
  /**
   * sets the date/time pattern for timestamp logging
   * @param format date formmat pattern e.g. MMM:dd:yyyy hh:mm:ss
   */
  public void logDateTime( String format )
  {
    if (format == null)
      format = DEFAULT_FORMAT;
    // SimpleDateFormat is not thread-safe, so event formats under a lock on it.
    dateFormatter = new SimpleDateFormat( format );
  }
  
  
  /**
   * sets whethr to log the executing thread name, default is false
   */
  public void logThreadName( boolean logThreadName )
  {
    this.logThreadName = logThreadName;
  }
  
  /**
   * sets the Writer associated with this object
   * @param writer the output writer
   */
  public void setWriter( Writer writer )
  {
    this.writer = writer;
  }
  
  /**
   * returns the Writer associated with this object
   * @return the output writer
   */
  public Writer getWriter()
  {
    return writer;
  }


  /**
   * method invoked when an event has ocurred 
   */
  public void event( String event, Object info, Date time )
  {
    try
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append('[').append(event);
      
      if (logThreadName)
        buffer.append(", ").append(Thread.currentThread().getName());
        
      // Timestamps appear only after logDateTime has been called; until then the formatter is
      // null.
      if (dateFormatter != null)
        synchronized (dateFormatter)
        {
          buffer.append(", ").append(dateFormatter.format( time ));
        }
        
      buffer.append("] ");
      
      // A null info is written as "null".
      buffer.append(info).append('\n');
      
      writer.write( buffer.toString() );  
      // Each event is flushed at once so lines are not held in the writer's buffer.
      writer.flush();
    }
    catch (IOException e)
    {
      // Write failures are reported to stdout rather than thrown, so logging never interrupts the
      // caller.
      System.out.println("WriterLogger error: "+e);
    }
  }
}
