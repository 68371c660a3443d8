/*
 * Stand-in for the ESB event service client class of the same name, normally generated from the
 * vendor's WSDL. Written from its callers, with JAX-WS and JAXB annotations, so that the calls
 * travel as SOAP over HTTP.
 */
package net.atos.esb.schemas.event;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EventClassType")
public class EventClassType {

	protected String eventClass;

	protected String eventSenderType;

	protected String eventHostname;

	protected String eventMessageText;

	protected EventTypeEnumType eventType;

	protected String eventSeverity;

	public String getEventClass() {
		return eventClass;
	}

	public void setEventClass(String eventClass) {
		this.eventClass = eventClass;
	}

	public void setEventSenderType(String eventSenderType) {
		this.eventSenderType = eventSenderType;
	}

	public void setEventHostname(String eventHostname) {
		this.eventHostname = eventHostname;
	}

	public void setEventMessageText(String eventMessageText) {
		this.eventMessageText = eventMessageText;
	}

	public EventTypeEnumType getEventType() {
		return eventType;
	}

	public void setEventType(EventTypeEnumType eventType) {
		this.eventType = eventType;
	}

	public String getEventSeverity() {
		return eventSeverity;
	}

	public void setEventSeverity(String eventSeverity) {
		this.eventSeverity = eventSeverity;
	}
}
