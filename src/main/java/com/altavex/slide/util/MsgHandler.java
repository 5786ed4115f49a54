package com.altavex.slide.util;

import com.altavex.slide.util.exception.MsgException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Turns a command bean into XML text and back. The root element is the bean's simple class name
 * (receivers look for "SlideCommand", "SeedCommand", ... in the text) and each property with a
 * getter and a value becomes a child element; a List property holds one element per item.
 */
public class MsgHandler {

	private static MsgHandler instance = null;

	private MsgHandler()
	{
	}

	public static synchronized MsgHandler getInstance()
	{
		if (instance == null) {
			instance = new MsgHandler();
		}
		return instance;
	}

	public String getDocString(Object cmd)
	{
		Document doc = new Document(toElement(cmd));
		// Raw format keeps values exactly as they are (no trimming or whitespace folding).
		return new XMLOutputter(Format.getRawFormat()).outputString(doc);
	}

	/**
	 * Fills a new bean of the given type from the text. Elements without a matching setter are
	 * skipped and absent ones leave the property unset.
	 */
	public Object getObject(String text, Class<?> type) throws MsgException
	{
		try {
			Element root = new SAXBuilder().build(new StringReader(text)).getRootElement();
			return fromElement(root, type);
		} catch (Exception e) {
			throw new MsgException("can't read " + type.getSimpleName() + " from message", e);
		}
	}

	private Element toElement(Object bean)
	{
		Element element = new Element(bean.getClass().getSimpleName());
		for (Method getter : getters(bean.getClass()).values()) {
			Object value;
			try {
				value = getter.invoke(bean);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			if (value == null) {
				continue;
			}
			Element child = new Element(propertyName(getter.getName()));
			if (value instanceof List) {
				for (Object item : (List<?>) value) {
					child.addContent(toElement(item));
				}
			} else {
				child.setText(String.valueOf(value));
			}
			element.addContent(child);
		}
		return element;
	}

	private Object fromElement(Element element, Class<?> type) throws Exception
	{
		Object bean = type.getConstructor().newInstance();
		for (Object o : element.getChildren()) {
			Element child = (Element) o;
			Method setter = setter(type, child.getName());
			if (setter == null) {
				continue;
			}
			Class<?> paramType = setter.getParameterTypes()[0];
			Object value;
			if (List.class.isAssignableFrom(paramType)) {
				Class<?> itemType = (Class<?>) ((ParameterizedType) setter
						.getGenericParameterTypes()[0]).getActualTypeArguments()[0];
				List<Object> list = new ArrayList<Object>();
				for (Object item : child.getChildren()) {
					list.add(fromElement((Element) item, itemType));
				}
				value = list;
			} else if (paramType == float.class || paramType == Float.class) {
				value = Float.valueOf(child.getText());
			} else {
				value = child.getText();
			}
			setter.invoke(bean, value);
		}
		return bean;
	}

	/** Bean getters by property name, sorted so the text is the same on every device. */
	private static TreeMap<String, Method> getters(Class<?> type)
	{
		TreeMap<String, Method> getters = new TreeMap<String, Method>();
		for (Method m : type.getMethods()) {
			String name = m.getName();
			if (name.startsWith("get") && name.length() > 3 && m.getParameterTypes().length == 0
					&& !"getClass".equals(name)) {
				getters.put(propertyName(name), m);
			}
		}
		return getters;
	}

	private static Method setter(Class<?> type, String property)
	{
		String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (Method m : type.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
				return m;
			}
		}
		return null;
	}

	private static String propertyName(String getterName)
	{
		return Character.toLowerCase(getterName.charAt(3)) + getterName.substring(4);
	}

}
