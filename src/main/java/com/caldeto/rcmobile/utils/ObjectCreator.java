/*
 * Turns a list of XML elements into objects of one class: each element yields a new instance from
 * the no-argument constructor, and each child element is passed as a String to the public setter
 * whose name, after its first three letters, matches the child's name ignoring case.
 */
package com.caldeto.rcmobile.utils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class ObjectCreator {
	
	public static List<Object> createList(List<Element> listElements, Class<?> classType){
		List<Object> result = new Vector<Object>(listElements.size());
		for(Element objElement: listElements) {
			int objAttrs = objElement.getChildCount();
			try {
				Object obj = classType.newInstance();
				for(int i=0; i < objAttrs; i++) {
					if(objElement.getType(i)==Node.ELEMENT) {
						Element e = (Element)objElement.getChild(i);
						Method[] methods = classType.getMethods();
						for(Method method : methods) {
							String m1name;
							try{
								// Method names shorter than three characters throw here, and the
								// catch below skips only that method; an object whose construction
								// fails is dropped, so the result can be shorter than the input
								// list.
								m1name = method.getName().substring(3);
								if(e.getName().equalsIgnoreCase(m1name) && method.getName().startsWith("set")) {
									String value = KSoapUtils.getChildUnescapedText(e, m1name);
									method.invoke(obj, value);
									break;
								} 
							}catch(Exception ex) {
								ex.printStackTrace();
								continue;
							}
						}//inner for
					}//if
				}//outer for
				result.add(obj);
			}catch(Exception ex) {
				ex.printStackTrace();
				continue;
			}	
		}
		return result;
	}
}
