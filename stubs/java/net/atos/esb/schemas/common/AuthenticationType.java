/*
 * Stand-in for the ESB event service client class of the same name, normally generated from the
 * vendor's WSDL. Written from its callers, with JAX-WS and JAXB annotations, so that the calls
 * travel as SOAP over HTTP.
 */
package net.atos.esb.schemas.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthenticationType")
public class AuthenticationType {

	protected String userName;

	protected String password;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
