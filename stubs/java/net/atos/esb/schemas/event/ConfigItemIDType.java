/*
 * Stand-in for the ESB event service client class of the same name, normally generated from the
 * vendor's WSDL. Written from its callers, with JAX-WS and JAXB annotations, so that the calls
 * travel as SOAP over HTTP.
 */
package net.atos.esb.schemas.event;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConfigItemIDType")
public class ConfigItemIDType {

	protected ConfigItemIDTypeEnumType idType;

	protected String configItemSource;

	protected String id;

	public ConfigItemIDTypeEnumType getIdType() {
		return idType;
	}

	public void setIdType(ConfigItemIDTypeEnumType idType) {
		this.idType = idType;
	}

	public String getConfigItemSource() {
		return configItemSource;
	}

	public void setConfigItemSource(String configItemSource) {
		this.configItemSource = configItemSource;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
