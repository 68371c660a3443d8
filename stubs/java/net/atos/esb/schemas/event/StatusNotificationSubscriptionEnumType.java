/*
 * Stand-in for the ESB event service client class of the same name, normally generated from the
 * vendor's WSDL. Written from its callers, with JAX-WS and JAXB annotations, so that the calls
 * travel as SOAP over HTTP.
 */
package net.atos.esb.schemas.event;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "StatusNotificationSubscriptionEnumType")
@XmlEnum
public enum StatusNotificationSubscriptionEnumType {

	@XmlEnumValue("ALWAYS")
	ALWAYS("ALWAYS"),

	@XmlEnumValue("RESOLVE")
	RESOLVE("RESOLVE"),

	@XmlEnumValue("NEVER")
	NEVER("NEVER");

	private final String value;

	StatusNotificationSubscriptionEnumType(String value) {
		this.value = value;
	}

	public static StatusNotificationSubscriptionEnumType fromValue(String value) {
		for (StatusNotificationSubscriptionEnumType each : values())
			if (each.value.equals(value))
				return each;
		throw new IllegalArgumentException(value);
	}
}
