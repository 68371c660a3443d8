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
@XmlType(name = "Ticket")
public class Ticket extends Entity {

	@XmlElement(name = "AccountID")
	protected Object accountID;

	@XmlElement(name = "Title")
	protected Object title;

	@XmlElement(name = "Description")
	protected Object description;

	@XmlElement(name = "Status")
	protected Object status;

	@XmlElement(name = "TicketType")
	protected Object ticketType;

	@XmlElement(name = "Priority")
	protected Object priority;

	@XmlElement(name = "DueDateTime")
	protected Object dueDateTime;

	@XmlElement(name = "AllocationCodeID")
	protected Object allocationCodeID;

	@XmlElement(name = "QueueID")
	protected Object queueID;

	@XmlElement(name = "TicketNumber")
	protected Object ticketNumber;

	public Object getAccountID() {
		return accountID;
	}

	public void setAccountID(Object accountID) {
		this.accountID = accountID;
	}

	public Object getTitle() {
		return title;
	}

	public void setTitle(Object title) {
		this.title = title;
	}

	public Object getDescription() {
		return description;
	}

	public void setDescription(Object description) {
		this.description = description;
	}

	public Object getStatus() {
		return status;
	}

	public void setStatus(Object status) {
		this.status = status;
	}

	/**
	 * TicketType and AllocationCodeID have setters but no getters in this stub, while the Autotask
	 * client classes generated from the WSDL give each field both a getter and a setter.
	 */
	public void setTicketType(Object ticketType) {
		this.ticketType = ticketType;
	}

	public Object getPriority() {
		return priority;
	}

	public void setPriority(Object priority) {
		this.priority = priority;
	}

	public Object getDueDateTime() {
		return dueDateTime;
	}

	public void setDueDateTime(Object dueDateTime) {
		this.dueDateTime = dueDateTime;
	}

	public void setAllocationCodeID(Object allocationCodeID) {
		this.allocationCodeID = allocationCodeID;
	}

	public Object getQueueID() {
		return queueID;
	}

	public void setQueueID(Object queueID) {
		this.queueID = queueID;
	}

	public Object getTicketNumber() {
		return ticketNumber;
	}

	public void setTicketNumber(Object ticketNumber) {
		this.ticketNumber = ticketNumber;
	}
}
