/*
 * Runs SOAP calls against one endpoint. newRequest builds a RequestEnvelope from an operation and,
 * by default, adds a header built from the stored user name and password; execute sends a
 * ServiceCall through invoke and casts envelope.a to the expected response type. invoke creates a
 * new transport for each call and keeps it in activeTransports while the call runs, so cancelAll
 * on another thread can reach its connection. It turns transport failures, parse failures and SOAP
 * faults into this package's exceptions. Checked exceptions escape undeclared through sneakyThrow,
 * so callers get no compiler reminder to catch them.
 */
package com.renvaro.services;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.ksoap2.repackage.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base class for web service clients.
 *
 */
public abstract class SoapClientBase {
    private URL endpoint;
    private String userName;
    private String password;
    private boolean keepAlive;
    /**
     * Guarded by synchronizing on the set itself. It holds only transports whose call is in
     * progress; each is removed in invoke's finally block or by cancelAll.
     */
    private final Set<org.ksoap2.repackage.b.d> activeTransports;
    
    public SoapClientBase(URL endpoint, boolean keepAlive, String userName, String password) {
        this.activeTransports = new HashSet<org.ksoap2.repackage.b.d>();
        this.endpoint = endpoint;
        this.userName = userName;
        this.password = password;
        this.keepAlive = keepAlive;        
    }
    
    public SoapClientBase(URL endpoint, boolean keepAlive) {
        this(endpoint, keepAlive, "", "");
    }
    
    /**
     * Creates a new WS-Security header wrapped request with the given operation.
     * @param operation The operation to wrap in a SOAP envelope.
     * @return A new wrapped request.
     * @see RequestEnvelope
     */
    protected RequestEnvelope newRequest(ServiceOperation operation) {
        return newRequest(operation, true);
    }
    
    protected RequestEnvelope newRequest(ServiceOperation operation, boolean addCredentials) {
        RequestEnvelope envelope = new RequestEnvelope(operation);
        applyOperation(envelope, operation);
        
        // Add WS-Security header
        if (addCredentials) {
            envelope.addSecurityHeader(this.userName, this.password);
        }
        
        return envelope;
    }
    
    protected void applyOperation(RequestEnvelope envelope, ServiceOperation operation) {
        envelope.a(operation.g(), operation.f(), operation.getClass());
    }
    
    /**
     * Performs the given call by serialising the request, calling the service and 
     * deserialising the result.
     * @param call The call to make.
     * @return The result of the service call.
     */
    @SuppressWarnings("unchecked")
    protected <TResponse extends ServiceResponse> TResponse execute(ServiceCall<TResponse> call) {
        try {
            try {
                RequestEnvelope envelope = call.getEnvelope();
                String soapAction = call.getSoapAction();
                
                int code = call.getCode();
                // -1 is ServiceCall's default, so only calls built with an explicit code use the
                // timeout overload; for example, code 30000 leads to invoke(envelope, soapAction,
                // 30000).
                if (code == -1) {
                    invoke(envelope, soapAction);
                                    
                } else {
                    invoke(envelope, soapAction, code);
                }
                
                // The cast erases to ServiceResponse, so a result of another type throws
                // ClassCastException here and becomes InvalidResultException. A ServiceResponse of
                // the wrong subclass passes and fails later, at the caller's assignment.
                return (TResponse)((envelope.a != null)? envelope.a : null);
        
            } catch (ClassCastException cex) {
                throw new InvalidResultException(cex);        
            }
        } catch (Throwable t) {
            // Everything, including InvalidResultException and anything from invoke, is rethrown
            // unchanged; sneakyThrow never returns, and the throw keyword only satisfies the
            // compiler.
            throw sneakyThrow(t);
        }
    }
        
    // Invoke service with default timeout.
    protected void invoke(RequestEnvelope envelope, String soapAction) {
        try {
            org.ksoap2.repackage.b.d transport;
            
            // Invoke using the specified transport layer.
            if (this.keepAlive) {
                // Each call gets a new transport: keepAlive selects SoapHttpsTransport, otherwise
                // SoapHttpTransport is used.
                transport = new SoapHttpsTransport(this.endpoint);
            } else {
                transport = new SoapHttpTransport(this.endpoint); 
            }
            
            // Registered before transport.a runs, so cancelAll can reach this transport during the
            // call.
            synchronized (this.activeTransports) {
                this.activeTransports.add(transport);
            }
            
            try {
                transport.a(soapAction, envelope);

                // Throw if the return value is the SoapFault
                if (envelope.a instanceof SoapFault) {
                    SoapFault fault = (SoapFault)envelope.a;
                    
                    // handleFault always throws, so a fault never lets invoke return normally.
                    handleFault(fault, transport);
                }
                
            } catch (SocketTimeoutException ste) {
                // This catch comes before the IOException catch because SocketTimeoutException is
                // a subclass of IOException; timeouts therefore propagate as they are instead of
                // being wrapped.
                throw ste;
                
            } catch (IOException ioe) {
                // The results of transport.b() and transport.c() are turned into strings and
                // attached, so the failure carries both for diagnosis.
                throw new ServiceCallFailedException(ioe, new String(transport.b()), new String(transport.c()));
                
            } catch (XmlPullParserException xpe) {
                throw new ServiceCallFailedException(xpe, new String(transport.b()), new String(transport.c()));
            } finally {
                // Always deregistered, even on failure, so the set holds only calls that are still
                // running.
                synchronized (this.activeTransports) {
                    this.activeTransports.remove(transport);
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Invoke service with custom timeout.
    protected void invoke(RequestEnvelope envelope, String soapAction, int timeout) {
        // Same flow as the default invoke, except that timeout is passed to the transport
        // constructor.
        try {
            org.ksoap2.repackage.b.d transport;
            
            // Invoke using the specified transport layer.
            if (this.keepAlive) {
                transport = new SoapHttpsTransport(this.endpoint, timeout);
            } else {
                transport = new SoapHttpTransport(this.endpoint, timeout); 
            }
            
            synchronized (this.activeTransports) {
                this.activeTransports.add(transport);
            }
            
            try {
                transport.a(soapAction, envelope);

                // Throw if the return value is the SoapFault
                if (envelope.a instanceof SoapFault) {
                    SoapFault fault = (SoapFault)envelope.a;
                    
                    handleFault(fault, transport);
                }
                
            } catch (SocketTimeoutException ste) {
                throw ste;
                
            } catch (IOException ioe) {
                throw new ServiceCallFailedException(ioe, new String(transport.b()), new String(transport.c()));
                
            } catch (XmlPullParserException xpe) {
                throw new ServiceCallFailedException(xpe, new String(transport.b()), new String(transport.c()));
            } finally {
                synchronized (this.activeTransports) {
                    this.activeTransports.remove(transport);
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    private void handleFault(SoapFault fault, org.ksoap2.repackage.b.d transport) throws FaultException, SecurityTokenExpiredException, ServiceFaultException {
        // A null detail from fromSoapFault gives FaultException. A detail code of 54011 gives
        // SecurityTokenExpiredException, carrying only the detail message, and any other code
        // gives ServiceFaultException.
        ServiceFaultDetail detail = ServiceFaultDetail.fromSoapFault(fault);

        if (detail == null) {
            throw new FaultException(fault, new String(transport.b()), new String(transport.c()));
        } else {
            if (detail.getCode() == 54011) {
                throw new SecurityTokenExpiredException(detail.getMessage());
            } else {
                throw new ServiceFaultException(detail, new String(transport.b()), new String(transport.c()));
            }
        }
    }
    
    /**
     * Cancels all active HTTP or HTTPS transfers.
     */
    public void cancelAll() {
        // Holding the lock keeps invoke from adding or removing transports while the set is
        // iterated and cleared. A null connection is skipped; an IOException from one transport is
        // printed and the loop continues with the rest.
        synchronized (this.activeTransports) {
            for (org.ksoap2.repackage.b.d transport : this.activeTransports) {
                try {
	                org.ksoap2.repackage.b.f connection = transport.a();
	                if (connection != null) {
                        connection.b();
	                }
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
            
            // invoke's finally blocks later try to remove transports that are already gone, which
            // HashSet.remove tolerates.
            this.activeTransports.clear();
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so a checked exception is thrown without being
        // declared; the RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
