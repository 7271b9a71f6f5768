/*
 * Calls this server's node web services through the ExecJwsClient that DistributeNodeInfo hands
 * out for a host and port, checking node registration and listing and the credential check of
 * sayhello.
 */
package com.hr.distribute;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hr.OaServer;
import com.hr.util.ExecJwsClient;

/** The node services answer over SOAP at /services/*, called the way the peer nodes call them. */
public class NodeWebServiceTest {
    static ExecJwsClient node;

    @BeforeClass
    public static void start() throws Exception {
        String base = OaServer.start();
        // The port is the part of the base URL after its last colon.
        int port = Integer.parseInt(base.substring(base.lastIndexOf(':') + 1));
        node = new DistributeNodeInfo(null).getCallNodeClient("127.0.0.1", port);
    }

    @Test
    public void nodesRegisterAndAreListed() throws Exception {
        // Called with no arguments, getCallNodeIP is expected to answer 127.0.0.1.
        assertEquals("127.0.0.1", node.Exec("getCallNodeIP", null));
        node.Exec("regeditNode", new Object[] {"下级单位甲", "127.0.0.2", "8080", ""});
        // The second node is registered with an empty port, so only its name is checked in the
        // listing.
        node.Exec("regeditNode", new Object[] {"下级单位乙", "127.0.0.3", "", ""});
        assertEquals(1, node.Exec("isRegeditInDnsTree", new Object[] {"127.0.0.2"}));
        assertEquals(0, node.Exec("isRegeditInDnsTree", new Object[] {"127.0.0.9"}));
        Object[] list = (Object[]) node.Exec("getNodeList", new Object[] {"-2"});
        String names = "";
        // Column 1 of each row is the node name and column 5 its port.
        for (Object row : list) names += ((Object[]) row)[1] + "," + ((Object[]) row)[5] + ";";
        assertTrue(names, names.contains("下级单位甲,8080;") && names.contains("下级单位乙,"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertEquals("用户名或密码错误！", node.Exec("sayhello", new Object[] {"su", "wrong"}));
        assertEquals("用户名或密码不能为空！", node.Exec("sayhello", new Object[] {"su", ""}));
    }
}
