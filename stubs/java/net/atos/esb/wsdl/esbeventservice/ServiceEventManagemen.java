/*
 * Stand-in for the ESB event service client class of the same name, normally generated from the
 * vendor's WSDL. Written from its callers, with JAX-WS and JAXB annotations, so that the calls
 * travel as SOAP over HTTP.
 */
package net.atos.esb.wsdl.esbeventservice;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.Holder;

import net.atos.esb.schemas.common.HeaderOptionalDestinationType;
import net.atos.esb.schemas.common.ReturnType;
import net.atos.esb.schemas.event.EventResolveType;
import net.atos.esb.schemas.event.EventType;
import net.atos.esb.schemas.event.StatusNotificationSubscriptionEnumType;

@WebService(name = "ServiceEventManagemen", targetNamespace = ServiceEventManagemen_Service.NAMESPACE)
public interface ServiceEventManagemen {

	@WebMethod
	@WebResult(name = "return", targetNamespace = ServiceEventManagemen_Service.NAMESPACE)
	ReturnType createEvent(
			@WebParam(name = "header", targetNamespace = ServiceEventManagemen_Service.NAMESPACE, header = true, mode = WebParam.Mode.INOUT) Holder<HeaderOptionalDestinationType> header,
			@WebParam(name = "statusNotificationSubscription", targetNamespace = ServiceEventManagemen_Service.NAMESPACE) StatusNotificationSubscriptionEnumType statusNotificationSubscription,
			@WebParam(name = "event", targetNamespace = ServiceEventManagemen_Service.NAMESPACE) EventType event) throws CreateEventFault;

	@WebMethod
	@WebResult(name = "return", targetNamespace = ServiceEventManagemen_Service.NAMESPACE)
	ReturnType resolveEvent(
			@WebParam(name = "header", targetNamespace = ServiceEventManagemen_Service.NAMESPACE, header = true, mode = WebParam.Mode.INOUT) Holder<HeaderOptionalDestinationType> header,
			@WebParam(name = "eventResolve", targetNamespace = ServiceEventManagemen_Service.NAMESPACE) EventResolveType eventResolve) throws ResolveEventFault;
}
