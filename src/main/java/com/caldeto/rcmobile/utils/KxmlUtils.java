package com.caldeto.rcmobile.utils;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Contains useful methods for KDOM XML objects.
 * 
 */
public class KxmlUtils {

	/**
	 * Gets the text inside a KDOM element node. Only direct owned text nodes are considered.
	 * 
	 * @param elem A KDOM element
	 * @return The text inside the element node or null if the element is null
	 */
	public static String getText(Element elem) {
		// Only a null element yields null; an element with no direct text children yields an empty
		// string. Text inside child elements is skipped, so <a>x<b>y</b>z</a> gives "xz".
		if (elem != null) {
			StringBuilder sb = new StringBuilder();
			int childCount = elem.getChildCount();
			// Join all texts
			for (int i = 0; i < childCount; i++) {
				if (elem.isText(i)) {
					sb.append(elem.getText(i));
				}
			}
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * Gets an attribute inside a KDOM element node.
	 * 
	 * @param elem A KDOM element node
	 * @param name The attribute name
	 * @param namespace The attribute namespace
	 * @return The attribute value or null if not found
	 */
	public static String getAttribute(Element elem, String name, String namespace) {
		// A null name returns null without consulting the element; the namespace is passed on as
		// given.
		if (elem != null && name != null) {
			return elem.getAttributeValue(namespace, name);
		}
		return null;
	}

	/**
	 * Creates and associates a serializer object with the given writer.
	 * 
	 * @param writer The Writer for character output
	 */
	public static KXmlSerializer createSerializer(Writer writer) {
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(writer);
		// Indentation starts off here; serializeElement switches it on for its own output.
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", false);
		return serializer;
	}
	
	/**
	 * Checks if a node is an Element with the given name and namespace.
	 * @param node The node to check
	 * @param name The element tag name
	 * @param namespace The element namespace
	 * @return If the node is an element with the given name and namespace.
	 */
	public static boolean isElement(Object node, String name, String namespace) {
		if (node instanceof Element) {
		       Element element = (Element) node;
		       // Name and namespace are both compared ignoring case, so "resultcode" matches
		       // ResultCode. A null name or namespace argument never matches.
		       boolean nameMatch = element.getName().equalsIgnoreCase(name);
		       boolean nsMatch = element.getNamespace().equalsIgnoreCase(namespace);
		       return nameMatch && nsMatch;
		}
		return false;
	}

	/**
	 * Finds all the elements in the tree with the given name and namespace. 
	 * @param elem Element tree where to search
	 * @param name The element tag name
	 * @param namespace The element namespace
	 * @return The list of elements found
	 */
	public static List<Element> findElements(Element elem, String name, String namespace) {
		List<Element> elements = new ArrayList<Element>();
		collectElements(elem, name, namespace, elements);
		return elements;
	}

	/**
	 * Depth-first in document order, testing the element before its children. Once an element
	 * matches it is added and its subtree is not searched, so a match nested inside another match
	 * is never returned.
	 */
	private static void collectElements(Element elem, String name, String namespace, List<Element> elements) {
		if (elem != null) {
			if (isElement(elem, name, namespace)) {
				elements.add(elem);
			} else {
				// Recursive search
				int childCount = elem.getChildCount();
				for (int i = 0; i < childCount; i++) { 
					Object child = elem.getChild(i);
					if (child instanceof Element) {
						collectElements((Element) child, name, namespace, elements);
					}
				}
			}
		}
	}
	
	/**
	 * Finds the first element in the tree with the given name and namespace. 
	 * @param elem Element tree where to search
	 * @param name The element tag name
	 * @param namespace The element namespace
	 */
	public static Element findFirstElement(Element elem, String name, String namespace) {
		// The whole tree is collected before the first entry is taken; the result may be elem
		// itself.
		List<Element> elements = findElements(elem, name, namespace);
		return elements.isEmpty()? null : elements.get(0); 
	}
	
	/**
	 * Finds the first element in the tree whose attribute's value is the one indicated.
	 * @param root Element tree where to search
	 * @param attrName The attribute name
	 * @param namespace Namespace of the attribute
	 * @param valueToFind The value of the attribute 
	 */
	public static Element findFirstElementByAttribute(Element root, String attrName, String namespace, String valueToFind) {
		// root and valueToFind must be non-null. A missing attribute reads as null and never
		// equals valueToFind. The root is tested before its children, depth-first.
		String value = root.getAttributeValue(namespace, attrName);
		if (valueToFind.equals(value)) {
			return root;
		} else {
			int childCount = root.getChildCount();
			for (int i = 0; i < childCount; i++) { 
				Object child = root.getChild(i);
				if (child instanceof Element) {
					Element childFound = findFirstElementByAttribute((Element) child, attrName, namespace, valueToFind);
					if (childFound != null) {
						return childFound;
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Creates a new element with the given name and namespace. Also allows define a prefix for the namespace.
	 * @param name The name of the element to create
	 * @param namespace The namespace fo the nelement to create
	 * @param prefix The prefix to use for the namespace
	 */
	public static Element createElement(String name, String namespace, String prefix) {
		return createElement(new Element(), name, namespace, prefix);
	}
	
	/**
	 * Creates an element using the namespace of its parent.
	 * @param parentElement The parent element
	 * @param name The name of the element to create
	 * @param prefix The prefix to use for the namespace
	 */
	public static Element createElement(Element parentElement, String name, String prefix) {
		// parentElement must be non-null; the new element is appended and takes the parent's
		// namespace.
		return createElement(parentElement, name, parentElement.getNamespace(), prefix);
	}
	
	/**
	 * Creates a new element using the namespace of its parent and also adding the given value inside the element. 
	 * @param value The value to add inside the element to create
	 * @param parentElement The parent element
	 * @param name The name of the element to create
	 * @param prefix The prefix to use for the namespace
	 */
	public static Element createElement(Object value, Element parentElement, String name, String prefix) {
		Element elem = createElement(parentElement, name, parentElement.getNamespace(), prefix);
		// A null value adds no text child, leaving the element empty.
		setText(elem, value);
		return elem;
	}
	
	/**
	 * Creates a new element using the given namespace. Also allows define a prefix for the namespace.
	 * @param parentElement The parent element
	 * @param name The name of the element to create
	 * @param namespace The namespace of the element to create
	 * @param prefix The prefix to use for the namespace
	 */
	public static Element createElement(Element parentElement, String name, String namespace, String prefix) {
		// An index equal to the current child count appends after the last child.
		return createElement(parentElement, name, namespace, prefix, parentElement.getChildCount());
	}
	
	/**
	 * Creates a new element using the given namespace and positioning it in the given index. 
	 * Also allows define a prefix for the namespace.
	 * @param parentElement The parent element
	 * @param name The name of the element to create
	 * @param namespace The namespace of the element to create
	 * @param prefix The prefix used for the namespace
	 * @param indexToAdd The index of the element where the element will be created
	 */
	public static Element createElement(Element parentElement, String name, String namespace, String prefix, int indexToAdd) {
		Element newElement = parentElement.createElement(namespace, name);
		parentElement.addChild(indexToAdd, Node.ELEMENT, newElement);
		// With a null prefix no prefix mapping is declared on the new element.
		if (prefix != null) {
			newElement.setPrefix(prefix, namespace);
		}
		return newElement;
	}
	
	/**
	 * Replaces the first element in the tree matching the name and namespace of the given element.
	 * @return True if an element has been replaced, false otherwise
	 */
	public static boolean replaceElement(Element root, Element elementToFind, Element elementToReplace) {
		Object child; 
		// Only the first match in depth-first order is replaced, and root itself is never
		// compared. elementToFind supplies only a name and namespace, matched ignoring case.
		// Removing and adding at index i keeps the replacement in the same position.
		for (int i = 0; i < root.getChildCount(); i++) {
			child = root.getChild(i);
			if (isElement(child, elementToFind.getName(), elementToFind.getNamespace())) {
				root.removeChild(i);
				root.addChild(i, Node.ELEMENT, elementToReplace);
				return true;
			} else if (child instanceof Element) {
				boolean replaced = replaceElement((Element) child, elementToFind, elementToReplace);
				if (replaced) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sets a text value into the given element.
	 * 
	 * @param elem The element where to set the text value.
	 * @param value The value to be setted. It's parsed to string calling Object toString method.
	 */
	public static void setText(Element elem, Object value) {
		if (elem != null && value != null) {
			// Adds a new text child instead of replacing existing text, so setText(e, "a") then
			// setText(e, "b") makes getText(e) return "ab".
			elem.addChild(Node.TEXT, value.toString());
		}
	}
	
	/**
	 * Sets an attribute into an element.
	 * 
	 * @param elem The element
	 * @param attrName The attribute name
	 * @param attrNamespace The attribute namespace
	 * @param attrValue The value of the attribute
	 */
	public static void setAttribute(Element elem, String attrName, String attrNamespace, String attrValue) {
		// A null name or value leaves the element unchanged; a null namespace is allowed.
		if (elem != null && attrName != null && attrValue != null) {
			elem.setAttribute(attrNamespace, attrName, attrValue);
		}
	}
	
	/**
	 * Sets an attribute into an element with default namespace.
	 * 
	 * @param elem The element
	 * @param attrName The attribute name
	 * @param attrValue The value of the attribute
	 */
	public static void setAttribute(Element elem, String attrName, String attrValue) {
		setAttribute(elem, attrName, null, attrValue);
	}

	/**
	 * Writes the XML element as a string with indentation.
	 * @return The object as an XML string
	 */
	public static String toString(Element elem) {
		StringWriter sw = new StringWriter();
		// A null element writes nothing, so the result is an empty string.
		serializeElement(elem, sw);		
		return sw.toString();
	}
	
	/**
	 * Writes the object as XML (with indentation) to the given writer.
	 */
	private static void serializeElement(Element elem, Writer writer) {
		if (elem != null && writer != null) {
			try {
				KXmlSerializer serializer = createSerializer(writer);
				// Set indentation output
				serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
				serializer.setOutput(writer);
				elem.write(serializer);
				// Flushing pushes buffered output into the writer before the caller reads it.
				serializer.flush();
			} catch (IOException e) {
				// Callers see IO failure as an unchecked IllegalArgumentException.
				throw new IllegalArgumentException("IO error serializing XML document", e);
			}
		}
	}
	
	/** 
	 * Removes prefix mappings of an element for a namespace.
	 * 
	 * Uses reflection in order to access to KDOM library private field and remove prefixes mappings
	 * that should not be used.
	 * 
	 * @param elem The element
	 * @param namespace The namespace to remove
	 */
	public static void removePrefix(Element elem, String namespace) {
		try {
			// [0] -> String -> Namespace prefix
			// [1] -> String -> Namespace
			Field field = Element.class.getDeclaredField("prefixes");
			field.setAccessible(true);
			Vector<String[]> prefixes = (Vector<String[]>)field.get(elem);
			for (Iterator<String[]> it = prefixes.iterator(); it.hasNext();) {
				String[] prefixData = (String[]) it.next();
				// Only the first mapping for the namespace is removed. Any failure, including a
				// null namespace, surfaces as IllegalArgumentException.
				if (namespace.equals(prefixData[1])) {
					it.remove();
					break;
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Unable to remove prefix of namespace: " + namespace, e);
		}
	}

}
