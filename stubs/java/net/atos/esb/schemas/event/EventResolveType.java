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
@XmlType(name = "EventResolveType")
public class EventResolveType {

	protected EventKeyType eventKey;

	protected EventTimeType eventTime;

	public EventKeyType getEventKey() {
		return eventKey;
	}

	public void setEventKey(EventKeyType eventKey) {
		this.eventKey = eventKey;
	}

	public void setEventTime(EventTimeType eventTime) {
		this.eventTime = eventTime;
	}
}
