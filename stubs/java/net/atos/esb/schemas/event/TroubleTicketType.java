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
@XmlType(name = "TroubleTicketType")
public class TroubleTicketType {

	protected String category;

	protected String workgroup;

	protected TroubleTicketPriorityEnumType priority;

	public void setCategory(String category) {
		this.category = category;
	}

	public void setWorkgroup(String workgroup) {
		this.workgroup = workgroup;
	}

	public TroubleTicketPriorityEnumType getPriority() {
		return priority;
	}

	public void setPriority(TroubleTicketPriorityEnumType priority) {
		this.priority = priority;
	}
}
