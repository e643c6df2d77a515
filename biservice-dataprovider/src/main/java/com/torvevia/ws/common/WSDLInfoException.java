/*
 * Checked exception for errors in WSDL information; its public isWSDLsupported flag stays true
 * unless the message-and-flag constructor sets it otherwise.
 */
package com.torvevia.ws.common;

/**
* Exception for errors in WSDL information.
*
*/

public class WSDLInfoException extends Exception
{
	private static final long serialVersionUID = 1L;
	public boolean isWSDLsupported = true;

	public WSDLInfoException(){
		super();
	}
	
	public WSDLInfoException(String s){
		super(s);
	}

	public WSDLInfoException(String s, Throwable t){
		super(s, t);
	}
	
	public WSDLInfoException(String s, boolean isWSDLsupported){
		super(s);
		this.isWSDLsupported=isWSDLsupported;
	}
	
	public WSDLInfoException(Throwable t){
		super(t);
	}
	
	/**
	 * Returns the inherited message unchanged, so behaviour matches Throwable's getMessage.
	 */
	@Override
	public String getMessage(){
		return super.getMessage();
	}
}
