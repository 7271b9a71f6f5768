/*
 * A two-method interface that InterfaceImpl implements and ProxyTest wraps in a dynamic proxy.
 */
package com.hr.test;

public interface MyInterface
{
    public void aa();
    
    public String bb();
}
