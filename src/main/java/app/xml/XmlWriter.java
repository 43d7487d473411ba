package app.xml;

import app.errors.PlainRuntimeException;
import util.Base64;
import util.CalendarDate;
import util.HexEncoder;
import util.TimestampFormatter;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Stack;

/**
 * A special-purpose class to build simple XML fragments and detect incomplete
 * structures. Methods in this class can be chained, and they throw no checked
 * exceptions on their own. Attributes are not appended immediately, but are
 * collected in a separate buffer until the start tag is closed. When the String
 * output is requested, it checks that no element is still open and then
 * returns the built XML as ONE string.
 * 
 * Invoke the following methods optionally, in that order:
 * 
 * 1) xmlDeclaration();<br>
 * 2) startElement("myRootTag");<br>
 * 3) startElement("myChildNode").text("childText").endElement();<br>
 * 4) text("rootNodeText");<br>
 * 5) endElement();<br>
 * 6) toString();
 * 
 * 
 * The @toString method throws a runtime exception if there is an unclosed
 * element left in the document. This case typically happens as a result of the
 * absence of an @endElement method call.
 * 
 */
public final class XmlWriter
{

	/**
	 * Holds the finished markup. Attributes of the current start tag are added only when that tag
	 * is closed.
	 */
	private StringBuilder buffer;

	private StringBuilder attributes;

	/**
	 * Names of elements started but not yet ended, innermost on top. toString requires this stack
	 * to be empty.
	 */
	private Stack openElements;

	/**
	 * True while the current element has no content yet, so endElement can write "/>" instead of a
	 * closing tag.
	 */
	private boolean selfClosing;

	/**
	 * False while a start tag is still missing its ">". Every content write closes it first.
	 */
	private boolean tagClosed;

	private XmlWriter appendToBuffer(String markup)
	{
		// The pending start tag is closed first so that this markup does not land inside the tag.
		closeStartTag();
		buffer.append(markup);
		selfClosing = false;
		return this;
	}

	private XmlWriter appendToAttributes(String attribs)
	{
		attributes.append(attribs);
		return this;
	}

	private XmlWriter appendWriter(XmlWriter writer)
	{
		closeStartTag();
		buffer.append(writer.toString());
		selfClosing = false;
		return this;
	}

	private XmlWriter writeRaw(String s)
	{
		closeStartTag();
		buffer.append(s);
		selfClosing = false;
		return this;
	}

	private XmlWriter declaration(String version, String encoding)
	{
		return declaration(version, encoding, null);
	}

	private XmlWriter declaration(String version, String encoding, String standalone)
	{
		// This is written straight into the buffer without closing a start tag, so it belongs
		// before the first startElement.
		buffer.append("<?xml version=\"");
		buffer.append(version);
		if (encoding != null)
		{
			buffer.append("\" encoding=\"");
			buffer.append(encoding);
		}
		buffer.append("\"?>");
		return this;
	}

	public final XmlWriter xmlDeclaration()
	{
		return declaration("1.0", null, null);
	}

	private XmlWriter cdata(String text)
	{
		appendToBuffer("<![CDATA[ " + text + " ]]>");
		return this;
	}

	private XmlWriter comment(String text)
	{
		appendToBuffer("<!--" + text + "-->");
		return this;
	}

	private XmlWriter flushAttributes()
	{
		if (attributes != null)
		{
			buffer.append(attributes.toString());
			// Clearing the builder lets it collect the next element's attributes.
			attributes.setLength(0);
			this.selfClosing = false;
		}
		return this;
	}

	private void closeStartTag()
	{
		// The early return means a start tag gets only one ">", however many writes follow.
		if (tagClosed)
		{
			return;
		}

		flushAttributes();
		buffer.append(">");
		tagClosed = true;
	}

	public final XmlWriter startElement(String name)
	{
		// A child started inside an open tag closes its parent's start tag first, so "<a" becomes
		// "<a><b".
		closeStartTag();
		buffer.append("<");
		buffer.append(name);
		openElements.push(name);
		selfClosing = true;
		tagClosed = false;
		return this;
	}

	public final XmlWriter endElement()
	{
		// Ending more elements than were started throws instead of writing a stray end tag.
		if (openElements.empty())
		{
			throw new NullPointerException("Entire XML structure is already closed.");
		}

		final String popped = (String) openElements.pop();

		if (popped != null)
		{
			// If the element has no content since its start tag, the pending attributes are
			// flushed and the tag ends as "<a x=\"1\"/>".
			if (selfClosing)
			{
				flushAttributes();
				buffer.append("/>");
			}
			else
			{
				buffer.append("</");
				buffer.append(popped);
				buffer.append(">");
			}
			selfClosing = false;
			tagClosed = true;
		}

		return this;
	}

	public final XmlWriter attribute(String name, Object value)
	{
		if (attributes == null)
		{
			attributes = new StringBuilder();
		}
		// Attributes are buffered until the start tag closes, so they must be added before any
		// text or child.
		attributes.append(" ");
		attributes.append(name);
		attributes.append("=\"");
		attributes.append(HexEncoder.escape(value + ""));
		attributes.append("\"");
		return this;
	}

	private XmlWriter attribute(String name, Timestamp timestamp)
	{
		if (attributes == null)
		{
			attributes = new StringBuilder();
		}
		attributes.append(" ");
		attributes.append(name);
		attributes.append("=\"");
		attributes.append(TimestampFormatter.format(timestamp));
		attributes.append("\"");
		return this;
	}

	private XmlWriter attribute(String name, Date date)
	{
		if (attributes == null)
		{
			attributes = new StringBuilder();
		}
		attributes.append(" ");
		attributes.append(name);
		attributes.append("=\"");
		if (date == null)
		{
			throw new NullPointerException("null date");
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		attributes.append(CalendarDate.formatCalendar(cal));
		attributes.append("\"");
		return this;
	}

	private XmlWriter base64Attribute(String name, String s)
	{
		if (attributes == null)
		{
			attributes = new StringBuilder();
		}
		attributes.append(" ");
		attributes.append(name);
		attributes.append("=\"");
		attributes.append(new String(Base64.encode(s.getBytes())));
		attributes.append("\"");
		return this;
	}

	public final XmlWriter element(String name, Object value)
	{
		startElement(name);
		text(value);
		endElement();
		return this;
	}

	public final XmlWriter text(Object value)
	{
		closeStartTag();
		// A null value is written as the text "null" because of the string concatenation.
		buffer.append(HexEncoder.escape(value + ""));
		selfClosing = false;
		return this;
	}

	@Override
	public final String toString()
	{
		// No markup is returned while an element is open. The message names the innermost open
		// element.
		if (!openElements.empty())
		{
			throw new PlainRuntimeException(
					"XML message is not complete. <" + openElements.peek() + "> possibly still open.");
		}
		else
		{
			return buffer.toString();
		}
	}

	public XmlWriter()
	{
		buffer = new StringBuilder(16384);
		// There is no pending start tag at first, so the first write does not add a ">".
		tagClosed = true;
		openElements = new Stack();
		selfClosing = true;
	}
}
