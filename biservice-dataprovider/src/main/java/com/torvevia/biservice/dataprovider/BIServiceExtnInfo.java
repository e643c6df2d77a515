package com.torvevia.biservice.dataprovider;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the service, port, method, parameter maps, session, flags and driver for one web service
 * call.
 */
public class BIServiceExtnInfo
{
    private String m_ServiceName;

    private String m_PortName;

    private String m_MethodName;

    private Map<String, Object> m_InputParameters;

    private Map<String, Object> m_OutputParameters;

    private String m_sessionId;

    private boolean m_isSSOEnabled = false;

    private boolean m_isAuditingReqd = false;
    
    private DPDriver m_dpDriver;
    
    private String	clientName;

    private boolean _isRPC;    
    
    public BIServiceExtnInfo()
    {
    	
    }

    // copy constructor
    public BIServiceExtnInfo(BIServiceExtnInfo obj)
    {
        this.m_ServiceName = obj.getServiceName();
        this.m_PortName = obj.getPortName();
        this.m_MethodName = obj.getMethodName();
        // The parameter maps are copied into new HashMaps, but the values inside are shared with
        // the source. A null map stays null.
        if (obj.getInputParameters() != null)
        {
            this.m_InputParameters = new HashMap<String, Object>();
            this.m_InputParameters.putAll(obj.getInputParameters());
        }
        if (obj.getOutputParameters() != null)
        {
            this.m_OutputParameters = new HashMap<String, Object>();
            this.m_OutputParameters.putAll(obj.getOutputParameters());
        }
        this.m_sessionId = obj.getSessionId();
        this.m_isSSOEnabled = obj.getIsSSOEnabled();
	this.m_isAuditingReqd = obj.isAuditingReqd();
        this.clientName = obj.getClientName();
        this._isRPC = obj.isRPC();
        // The driver is duplicated through DPFactory. A null driver, or one that is neither
        // WSDPDriver nor GenericDPDriver, gives null.
        this.m_dpDriver = DPFactory.getInstance().getCDSDriver(obj.getDPDriver());
    }

    /**
     * Set the WebService Name.
     * 
     * @param serviceName -
     *            Name of the WebService.
     */
    public void setServiceName(String serviceName)
    {
        m_ServiceName = serviceName;
    }

    /**
     * Get the WebService Name.
     * 
     * @return - the name of the webService.
     */
    public String getServiceName()
    {
        return m_ServiceName;
    }

    /**
     * Set the port name of the WebService
     * 
     * @param portName -
     *            Port name of the WebService
     */
    public void setPortName(String portName)
    {
        m_PortName = portName;
    }

    /**
     * Get the Port Name.
     * 
     * @return the Port Name
     */
    public String getPortName()
    {
        return m_PortName;
    }

    /**
     * Set the method Name from the WebService.
     * 
     * @param methodName -
     *            Name of the method from the WebService.
     */
    public void setMethodName(String methodName)
    {
        m_MethodName = methodName;
    }

    /**
     * Get the method name.
     * 
     * @return - Method Name
     */
    public String getMethodName()
    {
        return m_MethodName;
    }

    /**
     * Set the Input Parameters for the method
     * 
     * @param inParams -
     *            Hash map (param name and it's value as the objects) containing
     *            input parameters.
     */
    public void setInputParameters(Map<String, Object> inParams)
    {
        // Stores the caller's map itself, so later changes by the caller are seen here.
        m_InputParameters = inParams;
    }

    /**
     * Get the input parameters for the method
     * 
     * @return - Input parameters for the method
     */
    public Map<String, Object> getInputParameters()
    {
        return m_InputParameters;
    }

    public void setOutputParameters(Map<String, Object> outParams)
    {
        // Stores the caller's map itself, as for the input parameters.
        m_OutputParameters = outParams;
    }

    public Map<String, Object> getOutputParameters()
    {
        return m_OutputParameters;
    }

    public void setSessionId(String sessionId)
    {
        m_sessionId = sessionId;
    }

    public String getSessionId()
    {
        return m_sessionId;
    }

    public void setDPDriver(DPDriver dpDriver)
    {
        m_dpDriver = dpDriver;
    }

    public DPDriver getDPDriver()
    {
        return m_dpDriver;
    }

    public void setIsSSOEnabled(boolean ssoEnabled)
    {
        m_isSSOEnabled = ssoEnabled;
    }

    public boolean getIsSSOEnabled()
    {
        return m_isSSOEnabled;
    }

    /**
     * The parameter shadows the field, so the assignment needs this.
     */
    public void setAuditingReqd(boolean m_isAuditingReqd)
    {
        this.m_isAuditingReqd = m_isAuditingReqd;
    }

    public boolean isAuditingReqd()
    {
        return m_isAuditingReqd;
    }


    /**
     * True when any of service, port or method name is null. Empty strings count as set.
     */
    public boolean isExtnInfoDetailsNull()
    {
        if (m_ServiceName == null || m_PortName == null || m_MethodName == null)
            return true;
        else
            return false;
    }

    /**
     * Leaves clientName, the auditing flag and the RPC flag with their current values.
     */
    public void clean()
    {
        m_dpDriver = null;
        m_InputParameters = null;
        m_OutputParameters = null;
        m_MethodName = null;
        m_PortName = null;
        m_ServiceName = null;
        m_sessionId = null;
        m_isSSOEnabled = false;
    }

    public void setIsRPC(boolean rpc)
    {
        _isRPC = rpc;
    }

    public boolean isRPC()
    {
        return _isRPC;
    }

    public void setClientName(String clientName) {
    	this.clientName = clientName;
	}

    public String getClientName() {
    	return this.clientName;
	}
}
