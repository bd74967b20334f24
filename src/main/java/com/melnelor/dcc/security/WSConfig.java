/*
 * Publishes two SOAP services on the injected CXF bus, the account service at /IAccountService and
 * the CAD service at /ICADService. Each bean method wraps an autowired implementation in an
 * endpoint, publishes it and returns it.
 */
package com.melnelor.dcc.security;

import com.melnelor.dcc.security.api.soap.IAccountService;
import com.melnelor.dcc.security.soap.yangzhou.ICADService;

import javax.xml.ws.Endpoint;

import org.apache.cxf.Bus;
import org.apache.cxf.jaxws.EndpointImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Service;

@Service
public class WSConfig {
	
	@Autowired
    Bus bus;
	
	@Autowired
	IAccountService iorupWebService;
	
	@Autowired
	ICADService ICADService;
	
	
	@Bean
    public Endpoint endpoint() {
      EndpointImpl endpoint = new EndpointImpl(bus, iorupWebService);
      // Publishing happens during bean creation, so the bus and the implementation must already be
      // injected.
      endpoint.publish("/IAccountService");
      return endpoint;
  }
	
	@Bean
    public Endpoint entityEndpoint() {
      EndpointImpl endpoint = new EndpointImpl(bus, ICADService);
      endpoint.publish("/ICADService");
      return endpoint;
  }
	
}
