/*
 * Stand-in for the ESB event service client class of the same name, normally generated from the
 * vendor's WSDL. Written from its callers, with JAX-WS and JAXB annotations, so that the calls
 * travel as SOAP over HTTP.
 */
@XmlSchema(namespace = "http://esb.atos.net/schemas/common", elementFormDefault = XmlNsForm.QUALIFIED)
package net.atos.esb.schemas.common;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
