/*
 * Shows a JDK dynamic proxy over InterfaceImpl. teset builds a proxy for every interface
 * InterfaceImpl implements, with this object as handler. invoke prints each called method's name
 * and forwards the call to the wrapped instance.
 */
package com.hr.test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ProxyTest
    implements InvocationHandler
{
    InterfaceImpl op = null;

    public ProxyTest()
    {
        op = new InterfaceImpl();
    }

    public MyInterface teset()
    {
        Object obj = Proxy.newProxyInstance( (op.getClass().
                getClassLoader()),
                (op.getClass().getInterfaces()), this);
        System.out.println(obj.getClass() + ">>>" +
                (op.getClass().getInterfaces()).length);
        return (MyInterface)obj;
    }

    public static void main(String[] args)
    {
        ProxyTest t=new ProxyTest();
        String name=t.teset().bb();
        System.out.println(name);

    }

    public Object invoke(Object proxy, Method method, Object[] args) throws
        Throwable
    {
        System.out.println(method.getName());
        // aa is declared void, so the proxy discards "aaaaa", and the real aa is never run.
        if ("aa".equals(method.getName())) return "aaaaa";
        // Other calls, such as bb in main, run on the wrapped InterfaceImpl with the original
        // arguments.
        return method.invoke(op, args);
    }
}
