/*
 * Stand-in for the Autotask web service client class of the same name, normally generated from
 * the vendor's WSDL. Written from its callers, with JAX-WS and JAXB annotations, so that the calls
 * travel as SOAP over HTTP.
 */
@XmlSchema(namespace = ATWS.NAMESPACE, elementFormDefault = XmlNsForm.QUALIFIED)
package net.autotask.atws.v1_5;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
