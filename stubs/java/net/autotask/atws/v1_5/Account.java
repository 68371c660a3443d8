/*
 * Stand-in for the Autotask web service client class of the same name, normally generated from
 * the vendor's WSDL. Written from its callers, with JAX-WS and JAXB annotations, so that the calls
 * travel as SOAP over HTTP.
 */
package net.autotask.atws.v1_5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Account")
public class Account extends Entity {

	@XmlElement(name = "AccountName")
	protected Object accountName;

	public Object getAccountName() {
		return accountName;
	}

	public void setAccountName(Object accountName) {
		this.accountName = accountName;
	}
}
