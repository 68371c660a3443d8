/*
 * Stand-in for the ESB event service client class of the same name, normally generated from the
 * vendor's WSDL. Written from its callers, with JAX-WS and JAXB annotations, so that the calls
 * travel as SOAP over HTTP.
 */
package net.atos.esb.schemas.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HeaderBaseType")
@XmlSeeAlso(HeaderOptionalDestinationType.class)
public class HeaderBaseType {

	protected AuthenticationType authentication;

	public AuthenticationType getAuthentication() {
		return authentication;
	}

	public void setAuthentication(AuthenticationType authentication) {
		this.authentication = authentication;
	}
}
