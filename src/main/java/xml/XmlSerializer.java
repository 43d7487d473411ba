package xml;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.logging.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts any DOM Node into its XML representation.
 * Compact mode omits the XML declaration, expands entity references and writes CR and LF
 * in text and attribute values as character references; otherwise entity references are
 * written as <code>&amp;name;</code>.
 * <p/>
 * Additionally, there is a set of utility methods for working with major.minor.revision versions of an arbitrary component.
 * <p/>
 * Here are some examples of how to increment the revision of a version
 * <ul>
 * <li> 1.0.3 -> 1.0.4
 * <li> 1.0.3-rc4 -> 1.0.3-rc5
 * <li> 9.3.2.4 -> 9.3.2.5
 * </ul>
 * Comparisons between versions are also possible.
 */
public class XmlSerializer {

    private static final String parserName = "dom.wrappers.DOMParser";

    private PrintWriter out;
    private StringWriter buffer;
    private boolean compact;

    private boolean lastWasText;

    public XmlSerializer(boolean compact) {
        this.buffer = new StringWriter();
        this.out = new PrintWriter(buffer);
        this.compact = compact;
    }

    public XmlSerializer() {
        this(false);
    }

    /**
     * Output accumulates in the one buffer and is never cleared, so each call returns everything
     * this instance has written so far. The text flag is reset so a previous call cannot pull the
     * first closing tag onto the text line.
     */
    public final String serialize(Node n) {
        this.lastWasText = false;
        writeNode(n, 0);
        return (buffer.toString());
    } // serialize(Node)


    private void writeNode(Node node, int indent) {
        if (node == null) return;

        boolean containerEmpty = false;

        short type = node.getNodeType();
        switch (type) {

            // Only the document element is written, so nodes beside it at document level produce
            // no output. Compact mode leaves out the declaration.
            case Node.DOCUMENT_NODE:
                if (!compact) {
                    out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                }
                writeNode(((Document) node).getDocumentElement(), indent);
                // The writer stays open, so later calls add to the same buffer.
                out.flush();
                return;

            case Node.ELEMENT_NODE:
                // Every element starts on a new line with one tab per depth level, so even compact
                // output begins with a newline.
                out.print("\n" + indent(indent) + "<");
                out.print(node.getNodeName());

                // Attributes are written in name order, so the output does not depend on the order
                // the map returns them in. Values are escaped and always wrapped in double quotes.
                Attr attrs[] = sortAttributes(node.getAttributes());
                for (int i = 0; i < attrs.length; i++) {
                    Attr attr = attrs[i];
                    out.print(' ');
                    out.print(attr.getNodeName());
                    out.print("=\"");
                    out.print(escape(attr.getNodeValue()));
                    out.print('"');
                }

                NodeList children;
                // An element without children becomes a self-closing tag, and containerEmpty stops
                // a second closing tag from being written below.
                if ((children = node.getChildNodes()) != null && children.getLength() != 0) {
                    out.print(">");
                    int len = children.getLength();
                    for (int i = 0; i < len; i++) {
                        writeNode(children.item(i), indent + 1);
                    }
                } else {
                    containerEmpty = true;
                    out.print("/>");
                }
                break;

            case Node.ENTITY_REFERENCE_NODE:
                // The expanded children are written in place of the reference, one indent level
                // deeper.
                if (compact) {

                    children = node.getChildNodes();
                    if (children != null) {
                        int len = children.getLength();
                        for (int i = 0; i < len; i++) {
                            writeNode(children.item(i), indent + 1);
                        }
                    }

                } else {
                    out.print('&');
                    out.print(node.getNodeName());
                    out.print(';');
                }

                break;

            // CDATA content is written as escaped text, not as a CDATA section.
            case Node.CDATA_SECTION_NODE:
            case Node.TEXT_NODE:
                out.print(escape(node.getNodeValue()));
                this.lastWasText = true;
                break;

            case Node.PROCESSING_INSTRUCTION_NODE:
                out.print("<?");
                out.print(node.getNodeName());
                // Processing instruction data is written without escaping.
                String data = node.getNodeValue();
                if (data != null && data.length() > 0) {
                    out.print(' ');
                    out.print(data);
                }
                out.print("?>");
                break;

        }

        // Node types with no case above, such as comments, write nothing and reach here with
        // nothing to close.
        if (!containerEmpty && type == Node.ELEMENT_NODE) {
            // a closing tag directly after text stays on the same line
            if (this.lastWasText) {
                // The flag is cleared only here. So after an element whose last child is text, the
                // parent's closing tag also stays on that line, even when a child element came in
                // between.
                out.print("</");
                this.lastWasText = false;
            } else {
                out.print("\n" + indent(indent) + "</");
            }

            out.print(node.getNodeName());
            out.print(">");
        }
    } // writeNode(Node)

    private String escape(String s) {

        StringBuffer str = new StringBuffer();
        // A null value is written as an empty string.
        int len = (s != null) ? s.length() : 0;
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '<': {
                    str.append("&lt;");
                    break;
                }
                case '>': {
                    str.append("&gt;");
                    break;
                }
                case '&': {
                    str.append("&amp;");
                    break;
                }
                case '"': {
                    str.append("&quot;");
                    break;
                }
                case '\n':
                case '\r': {

                    // The character code is written in decimal, so LF becomes "&#10;" and CR
                    // becomes "&#13;".
                    if (compact) {
                        str.append("&#");
                        str.append(Integer.toString(ch));
                        str.append(';');
                    } else {
                        str.append(ch);
                    }
                    break;
                }
                default: {
                    str.append(ch);
                }
            }
        }
        return (str.toString());

    } // escape(String)


    /**
     * Returns the attributes sorted by name.
     * Using Selection sort for attribute sorting.
     *
     * @param attrs The NamedNodeMap containing all the attributes.
     */
    private static Attr[] sortAttributes(NamedNodeMap attrs) {

        // Selection sort by String.compareTo, which orders by UTF-16 code unit and is
        // case-sensitive, so "B" sorts before "a". A null map gives an empty array.
        int len = (attrs != null) ? attrs.getLength() : 0;
        Attr array[] = new Attr[len];
        for (int i = 0; i < len; i++) {
            array[i] = (Attr) attrs.item(i);
        }
        for (int i = 0; i < len - 1; i++) {
            String name = array[i].getNodeName();
            int index = i;
            for (int j = i + 1; j < len; j++) {
                String curName = array[j].getNodeName();
                if (curName.compareTo(name) < 0) {
                    name = curName;
                    index = j;
                }
            }
            if (index != i) {
                Attr temp = array[i];
                array[i] = array[index];
                array[index] = temp;
            }
        }

        return (array);

    } // sortAttributes(NamedNodeMap):Attr[]

    private static String indent(int level) {
        String ret = "";
        // Zero or a negative level gives an empty string.
        for (int i = 0; i < level; i++) {
            ret = ret + "\t";
        }
        return ret;
    }


    /**
     * given 1.2 -> "1.3"
     * given 1.2.3.4 -> "1.2.3.5"
     * given 1.2-rc2 -> "1.2-rc3"
     *
     * @return the next version
     */
    public static String nextVersion(String version) {
        // A null version throws IllegalArgumentException with a null message. Every part but the
        // last is copied as text. The last part must parse as an int, or NumberFormatException is
        // thrown. Leading zeros in the last part are lost: "1.09" gives "1.10".
        String releaseCandidate = "";
        String ret = "";

        if (version == null) throw new IllegalArgumentException(version);
        if (version.contains("-rc")) releaseCandidate = "-rc";
        // Splitting on dots, "-rc" and whitespace turns "1.0.3-rc4" into [1, 0, 3, 4].
        String[] parts = version.split("(\\.|-rc|\\s|\\t|\\n|\\r|\\f)");
        for (int i = 0; i < parts.length; i++) {
            // A separator goes before every part but the first. If the input contained "-rc"
            // anywhere, "-rc" is used before the last part, so "1.0.3-rc4" gives "1.0.3-rc5".
            ret += ((ret.length() > 0) ? ((i == parts.length - 1) && releaseCandidate.length() > 0 ? "-rc" : ".") : "");
            ret += (i == parts.length - 1) ? Integer.parseInt(parts[i]) + 1 : parts[i];
        }

        return ret;
    }

    /**
     * returns 0 if equal or if either version is shorter than 5 characters,
     * 1 if the second is greater, -1 if the first is greater
     */
    public static int compareVersions(String x, String y) {
        // Returns 0 when either version is null or shorter than 5 characters. A version of 5 or
        // more characters needs at least three numeric parts, or parts[3] throws
        // ArrayIndexOutOfBoundsException.
        if (x != null) {
            if (x.length() >= 5) {
                x += "-rc" + (Integer.MAX_VALUE);          // a version without a release candidate counts as newer than its candidates
                String[] parts = x.split("(\\.|-rc|\\s|\\t|\\n|\\r|\\f)");
                int major = Integer.parseInt(parts[0]);
                int minor = Integer.parseInt(parts[1]);
                int revision = Integer.parseInt(parts[2]);
                int build = Integer.parseInt(parts[3]);

                // Parts are compared from left to right, and the first difference decides the
                // result.
                if (y != null) {
                    if (y.length() >= 5) {
                        y += "-rc" + (Integer.MAX_VALUE);          // a version without a release candidate counts as newer than its candidates
                        parts = y.split("(\\.|-rc|\\s|\\t|\\n|\\r|\\f)");
                    } else {
                        return (0);
                    }

                    if (major < Integer.parseInt(parts[0])) {
                        return 1;
                    } else if (major > Integer.parseInt(parts[0])) {
                        return -1;
                    }
                    if (minor < Integer.parseInt(parts[1])) {
                        return 1;
                    } else if (minor > Integer.parseInt(parts[1])) {
                        return -1;
                    }
                    if (revision < Integer.parseInt(parts[2])) {
                        return 1;
                    } else if (revision > Integer.parseInt(parts[2])) {
                        return -1;
                    }
                    if (build < Integer.parseInt(parts[3])) {
                        return 1;
                    } else if (build > Integer.parseInt(parts[3])) {
                        return -1;
                    }
                }
            }
        }

        return 0;

    }

    /**
     * Compares the given version parts with another version, in the same way as compareVersions.
     */
    private static int compareToParts(int major, int minor, int revision, int build, String other) {
        // Expects the same split as compareVersions, so a release version must pass
        // Integer.MAX_VALUE as build to compare the same way.
        if (other != null) {
            if (other.length() >= 5) {
                other += "-rc" + (Integer.MAX_VALUE);          // a version without a release candidate counts as newer than its candidates
                String[] others = other.split("(\\.|-rc|\\s|\\t|\\n|\\r|\\f)");
                if (major < Integer.parseInt(others[0])) {
                    return 1;
                } else if (major > Integer.parseInt(others[0])) {
                    return -1;
                }
                if (minor < Integer.parseInt(others[1])) {
                    return 1;
                } else if (minor > Integer.parseInt(others[1])) {
                    return -1;
                }
                if (revision < Integer.parseInt(others[2])) {
                    return 1;
                } else if (revision > Integer.parseInt(others[2])) {
                    return -1;
                }
                if (build < Integer.parseInt(others[3])) {
                    return 1;
                } else if (build > Integer.parseInt(others[3])) {
                    return -1;
                }
            }
        }

        return 0;

    }

    /**
     * A simple test harness
     */
    private static void demo(String[] args) {
		Logger.getLogger().logInfo("");
		// Needs at least two arguments. The first must be a version nextVersion accepts.
		Logger.getLogger().logInfo(nextVersion(args[0]) + "");
		Logger.getLogger().logInfo(args[0] + " == " + args[1] + " -> " + compareVersions(args[0], args[1]));
    }


}
