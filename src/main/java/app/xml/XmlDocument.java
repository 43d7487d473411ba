package app.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import xml.XmlSerializer;

/**
 * A parsed XML document with a current selection of elements. select picks every element of a
 * tag; the getters read the first selected element.
 */
public final class XmlDocument
{
	private Document document;
	private List<TagMatch> selection = new ArrayList<TagMatch>();

	/**
	 * Parses the given XML text; a parse failure throws XmlException.
	 */
	public XmlDocument(String xml)
	{
		try
		{
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception e)
		{
			throw new XmlException(e);
		}
	}

	/**
	 * Selects every element of the given tag in document order and returns how many there are.
	 */
	public final int select(String tag)
	{
		selection.clear();
		NodeList nodes = document.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
		{
			selection.add(new TagMatch(this, nodes.item(i), tag));
		}
		return selection.size();
	}

	public final int count(String tag)
	{
		return select(tag);
	}

	private Element first()
	{
		return selection.isEmpty() ? null : (Element) selection.get(0).getNode();
	}

	/**
	 * The text of the first selected element, or null when nothing is selected.
	 */
	public final String getText()
	{
		return first() == null ? null : first().getTextContent();
	}

	public final String getAttribute(String name)
	{
		return getAttribute(name, null);
	}

	/**
	 * The attribute of the first selected element, or the fallback when it has none.
	 */
	public final String getAttribute(String name, String fallback)
	{
		Element element = first();
		return element != null && element.hasAttribute(name) ? element.getAttribute(name) : fallback;
	}

	/**
	 * The text of the first child element of that name of the first selected element, or null.
	 */
	public final String getChildText(String name)
	{
		if (first() == null) return null;
		for (Node child = first().getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName()))
			{
				return child.getTextContent();
			}
		}
		return null;
	}

	public final void close()
	{
		selection.clear();
		document = null;
	}

	@Override
	public final String toString()
	{
		return new XmlSerializer(false).serialize(document);
	}
}
