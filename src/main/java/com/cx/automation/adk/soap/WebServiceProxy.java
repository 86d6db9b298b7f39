/*
 * Turns a Java interface into a SOAP client: each call on the proxy marshals its single argument,
 * sends it through a WebServiceTemplate and returns the unmarshalled response. Configure it
 * through the setters, then call afterPropertiesSet, then getProxy. afterPropertiesSet builds the
 * proxy factory around an interceptor that routes every call to invokeMethod. When no template was
 * set, it also builds one from the uri, marshaller, unmarshaller and optional security
 * interceptor. The template field is the state shared between setup and every proxied call.
 */
package com.cx.automation.adk.soap;

import java.lang.reflect.InvocationTargetException;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.Unmarshaller;
import org.springframework.util.ClassUtils;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.client.support.interceptor.ClientInterceptor;
import org.springframework.ws.soap.saaj.SaajSoapMessageFactory;
import org.springframework.ws.soap.security.wss4j.Wss4jSecurityInterceptor;

/**
 * This proxy simplifies the usage of a webservice by
 * providing automatic
 *
 *  - type conversion
 *  - soap marshalling / unmarshalling
 *  - wss4j usage
 *
 */
public class WebServiceProxy implements InitializingBean {

    /**
     * Class loader that getProxy uses to define the proxy class; it is captured when the object is
     * created.
     */
    private ClassLoader beanClassLoader = ClassUtils.getDefaultClassLoader();

    // webservice specific
    private String uri = null;
    private Marshaller marshaller = null;
    private Unmarshaller unmarshaller = null;
    /**
     * A template set here is used as it is; uri, marshaller, unmarshaller and securityInterceptor
     * are then not applied to it.
     */
    private WebServiceTemplate webServiceTemplate = null;
    private Wss4jSecurityInterceptor securityInterceptor = null;

    // interface to proxy
    private Class serviceInterface = null;

    /**
     * Built only in afterPropertiesSet, so getProxy needs that method to have run first.
     */
    private ProxyFactory proxyFactory;


	public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Marshaller getMarshaller() {
        return marshaller;
    }

    public void setMarshaller(Marshaller marshaller) {
        this.marshaller = marshaller;
    }

    public Unmarshaller getUnmarshaller() {
        return unmarshaller;
    }

    public void setUnmarshaller(Unmarshaller unmarshaller) {
        this.unmarshaller = unmarshaller;
    }

    public WebServiceTemplate getWebServiceTemplate() {
        return webServiceTemplate;
    }

    public void setWebServiceTemplate(WebServiceTemplate webServiceTemplate) {
        this.webServiceTemplate = webServiceTemplate;
    }

    public Class getServiceInterface() {
		return serviceInterface;
	}

	public void setServiceInterface(Class serviceInterface) {
		this.serviceInterface = serviceInterface;
	}

    public Wss4jSecurityInterceptor getSecurityInterceptor() {
        return securityInterceptor;
    }

    public void setSecurityInterceptor(Wss4jSecurityInterceptor securityInterceptor) {
        this.securityInterceptor = securityInterceptor;
    }

	/**
	 * Set up interceptor to handle incoming calls.
	 */

    @Override
	public void afterPropertiesSet() throws Exception {
		// Built before the early return, so a supplied template still gets a proxy factory.
		proxyFactory = new ProxyFactory(serviceInterface, createMethodInterceptor());


        // A supplied template keeps its own message factory, interceptors, URI and marshallers.
        if (webServiceTemplate != null)
            // ...nothing more to do
            return;

        // ensure webservice template is initialised
        webServiceTemplate = new WebServiceTemplate();
        SaajSoapMessageFactory messageFactory = new SaajSoapMessageFactory();
        // Initialises the factory so it can create SAAJ messages before the template uses it.
        messageFactory.afterPropertiesSet();

        // This replaces any interceptors the new template has. The security interceptor, when set,
        // is the only one.
        if (securityInterceptor != null)
            webServiceTemplate.setInterceptors(new ClientInterceptor[]{ securityInterceptor });
		webServiceTemplate.setMessageFactory(messageFactory);
		// invokeMethod passes no URI, so every proxied call goes to this default.
		webServiceTemplate.setDefaultUri(uri);
		webServiceTemplate.setMarshaller(marshaller);
		webServiceTemplate.setUnmarshaller(unmarshaller);
	}

	public Object getProxy() throws Exception {
		return proxyFactory.getProxy(this.beanClassLoader);
	}

    public Class getProxyType() {
        return serviceInterface;
    }

    private MethodInterceptor createMethodInterceptor() {
		return new MethodInterceptor() {
            public Object invoke(MethodInvocation methodInvocation) throws Throwable {
                return invokeMethod(methodInvocation);
            }
        };
    }

	/**
	 * The invoked method's name is not used; only the one argument decides the payload, and the
	 * response object is returned as the template's unmarshaller produced it.
	 */
	private Object invokeMethod(MethodInvocation methodInvocation) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// For example, a call with two arguments, or with none, fails here before anything is
		// sent.
		if (methodInvocation.getArguments() == null || methodInvocation.getArguments().length != 1) {
			throw new IllegalArgumentException("Should contain exactly one argument");
		}

		Object arg = methodInvocation.getArguments()[0];
		return webServiceTemplate.marshalSendAndReceive(arg);
	}

}
