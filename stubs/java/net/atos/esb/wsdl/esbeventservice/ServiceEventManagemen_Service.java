/*
 * Stand-in for the ESB event service client class of the same name, normally generated from the
 * vendor's WSDL. Written from its callers, with JAX-WS and JAXB annotations, so that the calls
 * travel as SOAP over HTTP.
 */
package net.atos.esb.wsdl.esbeventservice;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

@WebServiceClient(name = "ServiceEventManagemen", targetNamespace = ServiceEventManagemen_Service.NAMESPACE)
public class ServiceEventManagemen_Service extends Service {

	public static final String NAMESPACE = "http://esb.atos.net/wsdl/ESBEventService";

	public ServiceEventManagemen_Service(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	@WebEndpoint(name = "EndpointSOAP11")
	public ServiceEventManagemen getEndpointSOAP11() {
		return getPort(new QName(NAMESPACE, "EndpointSOAP11"), ServiceEventManagemen.class);
	}
}
