/*
 * Stand-in for the Autotask web service client class of the same name, normally generated from
 * the vendor's WSDL. Written from its callers, with JAX-WS and JAXB annotations, so that the calls
 * travel as SOAP over HTTP.
 */
package net.autotask.atws.v1_5;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

@WebServiceClient(name = "ATWS", targetNamespace = ATWS.NAMESPACE)
public class ATWS extends Service {

	public static final String NAMESPACE = "http://autotask.net/ATWS/v1_5/";

	public ATWS(URL wsdlLocation) {
		this(wsdlLocation, new QName(NAMESPACE, "ATWS"));
	}

	public ATWS(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	@WebEndpoint(name = "ATWSSoap")
	public ATWSSoap getATWSSoap() {
		return getPort(new QName(NAMESPACE, "ATWSSoap"), ATWSSoap.class);
	}
}
