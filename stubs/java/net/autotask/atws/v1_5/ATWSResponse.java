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
@XmlType(name = "ATWSResponse")
public class ATWSResponse {

	@XmlElement(name = "ReturnCode")
	protected int returnCode;
	@XmlElement(name = "EntityResults")
	protected ArrayOfEntity entityResults;
	@XmlElement(name = "Errors")
	protected ArrayOfATWSError errors;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public ArrayOfEntity getEntityResults() {
		return entityResults;
	}

	public void setEntityResults(ArrayOfEntity entityResults) {
		this.entityResults = entityResults;
	}

	public ArrayOfATWSError getErrors() {
		return errors;
	}

	public void setErrors(ArrayOfATWSError errors) {
		this.errors = errors;
	}
}
