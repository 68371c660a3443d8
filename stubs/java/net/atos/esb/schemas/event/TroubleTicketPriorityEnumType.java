/*
 * Stand-in for the ESB event service client class of the same name, normally generated from the
 * vendor's WSDL. Written from its callers, with JAX-WS and JAXB annotations, so that the calls
 * travel as SOAP over HTTP.
 */
package net.atos.esb.schemas.event;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TroubleTicketPriorityEnumType")
@XmlEnum
public enum TroubleTicketPriorityEnumType {

	@XmlEnumValue("High")
	HIGH("High"),

	@XmlEnumValue("Medium")
	MEDIUM("Medium");

	private final String value;

	TroubleTicketPriorityEnumType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	public static TroubleTicketPriorityEnumType fromValue(String value) {
		for (TroubleTicketPriorityEnumType each : values())
			if (each.value.equals(value))
				return each;
		throw new IllegalArgumentException(value);
	}
}
