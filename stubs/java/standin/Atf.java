/*
 * Stand-in for the ESB event service (ATF), published with JAX-WS so that calls arrive as SOAP:
 * creates events and resolves them, after checking the credentials in the message header. Events
 * are kept in memory under their sender and event id.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebService;
import javax.xml.ws.Holder;

import net.atos.esb.schemas.common.AuthenticationType;
import net.atos.esb.schemas.common.HeaderOptionalDestinationType;
import net.atos.esb.schemas.common.ReturnType;
import net.atos.esb.schemas.event.EventKeyType;
import net.atos.esb.schemas.event.EventResolveType;
import net.atos.esb.schemas.event.EventType;
import net.atos.esb.schemas.event.StatusNotificationSubscriptionEnumType;
import net.atos.esb.wsdl.esbeventservice.CreateEventFault;
import net.atos.esb.wsdl.esbeventservice.ResolveEventFault;
import net.atos.esb.wsdl.esbeventservice.ServiceEventManagemen;
import net.atos.esb.wsdl.esbeventservice.ServiceEventManagemen_Service;

@WebService(endpointInterface = "net.atos.esb.wsdl.esbeventservice.ServiceEventManagemen", serviceName = "ServiceEventManagemen", portName = "EndpointSOAP11", targetNamespace = ServiceEventManagemen_Service.NAMESPACE)
public class Atf implements ServiceEventManagemen {

	public static class Event {
		public EventType event;
		public StatusNotificationSubscriptionEnumType subscription;
		public String ticketNumber;
		public boolean resolved;
	}

	public final Map<String, Event> events = new ConcurrentHashMap<String, Event>();
	private final String user;
	private final String password;

	public Atf(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public ReturnType createEvent(Holder<HeaderOptionalDestinationType> header, StatusNotificationSubscriptionEnumType subscription, EventType event) throws CreateEventFault {
		String key = key(event.getEventKey());
		if (!authenticated(header)) {
			System.out.println("[ATF] createEvent " + key + " -> fault SIA-0101 authentication failed");
			throw new CreateEventFault("Authentication failed", result("SIA-0101", "Authentication failed for the user in the header"));
		}
		Event known = events.get(key);
		if (known != null && !known.resolved) {
			System.out.println("[ATF] createEvent " + key + " -> SIA-0004 already open as " + known.ticketNumber);
			return result("SIA-0004", known.ticketNumber);
		}
		Event created = new Event();
		created.event = event;
		created.subscription = subscription;
		created.ticketNumber = "INC" + String.format("%06d", events.size() + 1);
		events.put(key, created);
		System.out.println("[ATF] createEvent " + key + " -> SIA-0000 " + created.ticketNumber + " " + event.getEventClass().getEventType() + ", severity " + event.getEventClass().getEventSeverity()
				+ ", CI " + event.getConfigItemID().getId() + ", priority " + (event.getTroubleTicket().getPriority() == null ? null : event.getTroubleTicket().getPriority().value()));
		return result("SIA-0000", created.ticketNumber);
	}

	public ReturnType resolveEvent(Holder<HeaderOptionalDestinationType> header, EventResolveType eventResolve) throws ResolveEventFault {
		String key = key(eventResolve.getEventKey());
		if (!authenticated(header)) {
			System.out.println("[ATF] resolveEvent " + key + " -> fault SIA-0101 authentication failed");
			throw new ResolveEventFault("Authentication failed", result("SIA-0101", "Authentication failed for the user in the header"));
		}
		Event known = events.get(key);
		if (known == null || known.resolved) {
			System.out.println("[ATF] resolveEvent " + key + " -> fault SIA-0201 no open event");
			throw new ResolveEventFault("No open event", result("SIA-0201", "No open event " + key));
		}
		known.resolved = true;
		System.out.println("[ATF] resolveEvent " + key + " -> SIA-0000 " + known.ticketNumber + " resolved");
		return result("SIA-0000", known.ticketNumber);
	}

	private boolean authenticated(Holder<HeaderOptionalDestinationType> header) {
		AuthenticationType authentication = header == null || header.value == null ? null : header.value.getAuthentication();
		return authentication != null && user.equals(authentication.getUserName()) && password.equals(authentication.getPassword());
	}

	private static String key(EventKeyType key) {
		return key.getEventSender() + "#" + key.getEventID();
	}

	private static ReturnType result(String code, String detail) {
		ReturnType result = new ReturnType();
		result.setReturnCode(code);
		result.setDetail(detail);
		return result;
	}
}
