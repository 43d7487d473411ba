package app.xml;

import org.w3c.dom.Node;

/**
 * A node together with the tag it was matched by.
 * 
 */
final class TagMatch
{
	private XmlDocument owner;
	private Node node;
	private String tag;

	public final Node getNode()
	{
		return node;
	}

	public final String getTag()
	{
		return tag;
	}

	@Override
	public final String toString()
	{
		// This calls node.toString, so a match built with a null node fails here.
		return "[TagMatch] " + tag + " (" + node.toString() + ")";
	}

	public TagMatch(XmlDocument owner, Node node, String tag)
	{
		this.node = node;
		this.tag = tag;
	}
}
