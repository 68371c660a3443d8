/*
 * Stand-in for the ESB event service client class of the same name, normally generated from the
 * vendor's WSDL. Written from its callers, with JAX-WS and JAXB annotations, so that the calls
 * travel as SOAP over HTTP.
 */
package net.atos.esb.wsdl.esbeventservice;

import javax.xml.ws.WebFault;

import net.atos.esb.schemas.common.ReturnType;

@WebFault(name = "createEventFault", targetNamespace = "http://esb.atos.net/schemas/common")
public class CreateEventFault extends Exception {

	private static final long serialVersionUID = 1L;

	private final ReturnType faultInfo;

	public CreateEventFault(String message, ReturnType faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public CreateEventFault(String message, ReturnType faultInfo, Throwable cause) {
		super(message, cause);
		this.faultInfo = faultInfo;
	}

	public ReturnType getFaultInfo() {
		return faultInfo;
	}
}
