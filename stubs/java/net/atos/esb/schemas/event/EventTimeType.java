/*
 * Stand-in for the ESB event service client class of the same name, normally generated from the
 * vendor's WSDL. Written from its callers, with JAX-WS and JAXB annotations, so that the calls
 * travel as SOAP over HTTP.
 */
package net.atos.esb.schemas.event;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EventTimeType")
public class EventTimeType {

	protected XMLGregorianCalendar timeOccured;

	protected XMLGregorianCalendar timeSent;

	public void setTimeOccured(XMLGregorianCalendar timeOccured) {
		this.timeOccured = timeOccured;
	}

	public void setTimeSent(XMLGregorianCalendar timeSent) {
		this.timeSent = timeSent;
	}
}
