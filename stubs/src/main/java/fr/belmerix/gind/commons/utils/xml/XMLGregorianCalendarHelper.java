// Stand-in for the platform's calendar helpers.
package fr.belmerix.gind.commons.utils.xml;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class XMLGregorianCalendarHelper {

	private static final XMLGregorianCalendarHelper INSTANCE = new XMLGregorianCalendarHelper();

	public static XMLGregorianCalendarHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * A calendar from an xsd:dateTime string.
	 */
	public XMLGregorianCalendar getNewCalendar(String dateTime) throws DatatypeConfigurationException {
		return DatatypeFactory.newInstance().newXMLGregorianCalendar(dateTime);
	}
}
