/*
 * Stand-in for the Autotask web service client class of the same name, normally generated from
 * the vendor's WSDL. Written from its callers, with JAX-WS and JAXB annotations, so that the calls
 * travel as SOAP over HTTP.
 */
package net.autotask.atws.v1_5;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

@WebService(name = "ATWSSoap", targetNamespace = ATWS.NAMESPACE)
public interface ATWSSoap {

	@WebMethod
	@WebResult(name = "queryResult", targetNamespace = ATWS.NAMESPACE)
	ATWSResponse query(@WebParam(name = "sXML", targetNamespace = ATWS.NAMESPACE) String sXML);

	@WebMethod
	@WebResult(name = "createResult", targetNamespace = ATWS.NAMESPACE)
	ATWSResponse create(@WebParam(name = "Entities", targetNamespace = ATWS.NAMESPACE) ArrayOfEntity entities);

	@WebMethod
	@WebResult(name = "updateResult", targetNamespace = ATWS.NAMESPACE)
	ATWSResponse update(@WebParam(name = "Entities", targetNamespace = ATWS.NAMESPACE) ArrayOfEntity entities);
}
