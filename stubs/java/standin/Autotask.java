/*
 * Stand-in for the Autotask web service (ATWS), published with JAX-WS so that calls arrive as SOAP:
 * queries for active accounts and for tickets by number, read from the query XML, and creation and
 * update of tickets. Accounts are a fixed set; tickets are kept in memory.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.parsers.DocumentBuilderFactory;

import net.autotask.atws.v1_5.ATWS;
import net.autotask.atws.v1_5.ATWSError;
import net.autotask.atws.v1_5.ATWSResponse;
import net.autotask.atws.v1_5.ATWSSoap;
import net.autotask.atws.v1_5.Account;
import net.autotask.atws.v1_5.ArrayOfATWSError;
import net.autotask.atws.v1_5.ArrayOfEntity;
import net.autotask.atws.v1_5.Entity;
import net.autotask.atws.v1_5.Ticket;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * No credentials are checked on any call here, unlike the Autotask web service, which requires the
 * user's login with each request.
 */
@WebService(endpointInterface = "net.autotask.atws.v1_5.ATWSSoap", serviceName = "ATWS", portName = "ATWSSoap", targetNamespace = ATWS.NAMESPACE)
public class Autotask implements ATWSSoap {

	public final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	private final Map<Long, Boolean> active = new LinkedHashMap<Long, Boolean>();
	public final Map<Long, Ticket> tickets = new LinkedHashMap<Long, Ticket>();

	public Autotask() {
		account(0, "Monitoring Inc", true);
		account(29683, "Acme Corp", true);
		account(29684, "Globex Ltd", true);
		account(29685, "Initech", false);
	}

	private void account(long id, String name, boolean isActive) {
		Account account = new Account();
		account.setId(id);
		account.setAccountName(name);
		accounts.put(id, account);
		active.put(id, isActive);
	}

	/**
	 * Only the first field and its first expression are read, and only Account.Active and
	 * Ticket.TicketNumber with the equals operator are answered; the Autotask query API also takes
	 * other entities, fields, operators and conditions.
	 */
	public synchronized ATWSResponse query(String sXML) {
		ATWSResponse response = new ATWSResponse();
		try {
			Document query = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(sXML.trim().getBytes(StandardCharsets.UTF_8)));
			String entity = query.getElementsByTagName("entity").item(0).getTextContent().trim();
			Element field = (Element) query.getElementsByTagName("field").item(0);
			String name = field.getFirstChild().getNodeValue().trim();
			Element expression = (Element) field.getElementsByTagName("expression").item(0);
			String value = expression.getTextContent().trim();
			if (!expression.getAttribute("op").equals("equals"))
				return error(response, "query " + entity, "Unsupported operator: " + expression.getAttribute("op"));
			ArrayOfEntity found = new ArrayOfEntity();
			if (entity.equals("Account") && name.equals("Active")) {
				for (Account account : accounts.values())
					if (active.get(account.getId()) == (value.equals("1") || value.equalsIgnoreCase("true")))
						found.entity.add(account);
			} else if (entity.equals("Ticket") && name.equals("TicketNumber")) {
				for (Ticket ticket : tickets.values())
					if (value.equals(ticket.getTicketNumber()))
						found.entity.add(ticket);
			} else {
				return error(response, "query " + entity, "Unsupported query field: " + entity + "." + name);
			}
			response.setReturnCode(1);
			response.setEntityResults(found);
			System.out.println("[Autotask] query " + entity + " " + name + " equals " + value + " -> " + found.entity.size() + " found");
		} catch (Exception e) {
			return error(response, "query", "Invalid query XML: " + e.getMessage());
		}
		return response;
	}

	public synchronized ATWSResponse create(ArrayOfEntity entities) {
		return save(entities, true);
	}

	public synchronized ATWSResponse update(ArrayOfEntity entities) {
		return save(entities, false);
	}

	/** Creates the tickets, giving each an id and a ticket number, or updates them by id. */
	private ATWSResponse save(ArrayOfEntity entities, boolean create) {
		String action = create ? "create" : "update";
		ATWSResponse response = new ATWSResponse();
		ArrayOfEntity saved = new ArrayOfEntity();
		for (Entity entity : entities.getEntity()) {
			Ticket ticket = (Ticket) entity;
			Ticket stored = create ? null : tickets.get(ticket.getId());
			String problem = !create && stored == null ? "Ticket " + ticket.getId() + " does not exist" : problem(ticket);
			if (problem != null)
				return error(response, action + " Ticket", problem);
			if (create) {
				ticket.setId(8723 + tickets.size());
				ticket.setTicketNumber("T" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format(".%04d", tickets.size() + 1));
			} else {
				ticket.setTicketNumber(stored.getTicketNumber());
			}
			tickets.put(ticket.getId(), ticket);
			saved.entity.add(ticket);
			print(action, ticket);
		}
		response.setReturnCode(1);
		response.setEntityResults(saved);
		return response;
	}

	/** What keeps Autotask from saving the ticket, or null. */
	private String problem(Ticket ticket) {
		// Only AccountID, Title and Status are checked here; Autotask also requires further fields
		// of a ticket, such as DueDateTime and Priority.
		String account = String.valueOf(ticket.getAccountID());
		if (!account.matches("\\d+") || !accounts.containsKey(Long.valueOf(account)))
			return "Value does not exist for the required field AccountID: " + ticket.getAccountID();
		if (ticket.getTitle() == null || ticket.getStatus() == null)
			return "Missing required field: Title or Status";
		return null;
	}

	private static void print(String action, Ticket ticket) {
		System.out.println("[Autotask] " + action + " Ticket -> " + ticket.getTicketNumber() + "#" + ticket.getId() + " account " + ticket.getAccountID()
				+ ", priority " + ticket.getPriority() + ", status " + ticket.getStatus() + ", due " + ticket.getDueDateTime());
	}

	private static ATWSResponse error(ATWSResponse response, String action, String message) {
		ATWSError error = new ATWSError();
		error.setMessage(message);
		ArrayOfATWSError errors = new ArrayOfATWSError();
		errors.getATWSError().add(error);
		response.setReturnCode(-1);
		response.setErrors(errors);
		System.out.println("[Autotask] " + action + " -> error: " + message);
		return response;
	}
}
