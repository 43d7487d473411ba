package app.xml;

/**
 * Runtime exception for XML related problems.
 * 
 */
public final class XmlException extends RuntimeException
{

	/**
	 * Constructor with a given Exception message.
	 * 
	 * @param message
	 *            the exception message
	 */
	private XmlException(String message)
	{
		super(message);
	}

	/**
	 * Constructor wrapping a given Exception as the cause.
	 * 
	 */
	public XmlException(Exception e)
	{
		// Keeps the wrapped exception as the cause, so its stack trace is reported along with this
		// one.
		super(e);
	}

	/**
	 * Empty constructor.
	 * 
	 * 
	 */
	public XmlException()
	{
		super();
	}
}
