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
@XmlType(name = "ReturnType")
public class ReturnType {

	protected String returnCode;

	protected String detail;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
