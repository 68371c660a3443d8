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
@XmlType(name = "EventType")
public class EventType {

	protected EventClassType eventClass;

	protected EventKeyType eventKey;

	protected EventTimeType eventTime;

	protected ConfigItemIDType configItemID;

	protected TroubleTicketType troubleTicket;

	public EventClassType getEventClass() {
		return eventClass;
	}

	public void setEventClass(EventClassType eventClass) {
		this.eventClass = eventClass;
	}

	public EventKeyType getEventKey() {
		return eventKey;
	}

	public void setEventKey(EventKeyType eventKey) {
		this.eventKey = eventKey;
	}

	public void setEventTime(EventTimeType eventTime) {
		this.eventTime = eventTime;
	}

	public ConfigItemIDType getConfigItemID() {
		return configItemID;
	}

	public void setConfigItemID(ConfigItemIDType configItemID) {
		this.configItemID = configItemID;
	}

	public TroubleTicketType getTroubleTicket() {
		return troubleTicket;
	}

	public void setTroubleTicket(TroubleTicketType troubleTicket) {
		this.troubleTicket = troubleTicket;
	}
}
