/*
 * Runs an in-memory LDAP server on loopback with a domain entry and one person entry, then
 * connects LdapClient to it. The tests check the URL each constructor builds, that a wrong
 * password fails, and how a password change is stored. Each test gets a fresh server, so the
 * stored unicodePwd does not carry over between tests.
 */
package com.cx.automation.adk.ldap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LdapClientTest {
    private static final String BASE_DN = "dc=maxcrc,dc=com";
    private static final String ADMIN_DN = "cn=admin," + BASE_DN;
    private static final String USER_DN = "cn=user," + BASE_DN;
    private InMemoryDirectoryServer server;
    private int port;

    @Before
    public void setUp() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        // Lets ADMIN_DN bind with "admin-pw"; any other password is rejected.
        config.addAdditionalBindCredentials(ADMIN_DN, "admin-pw");
        config.addAdditionalBindCredentials("cn=Manager," + BASE_DN, "<ldap-manager-password>");
        // unicodePwd is not in the standard schema
        config.setSchema(null);
        server = new InMemoryDirectoryServer(config);
        // The base entry must exist before an entry can be added below it.
        server.add("dn: " + BASE_DN, "objectClass: domain", "dc: maxcrc");
        server.add("dn: " + USER_DN, "objectClass: person", "cn: user", "sn: user");
        server.startListening();
        // The real port is known only once the server listens.
        port = server.getListenPort();
    }

    @After
    public void tearDown() {
        // true closes open client connections too.
        server.shutDown(true);
    }

    @Test
    public void eachConstructorConnects() {
        LdapClient byIp = new LdapClient("127.0.0.1", port, false, ADMIN_DN, "admin-pw");
        assertEquals("ldap://127.0.0.1:" + port, byIp.getUrl());
        assertNotNull(byIp.getCtx());
        // Host given as two strings, "127.0.0" and "1", which the asserted URL shows are joined
        // into 127.0.0.1.
        LdapClient byHost = new LdapClient("127.0.0", "1", port, false, ADMIN_DN, "admin-pw");
        assertEquals("ldap://127.0.0.1:" + port, byHost.getUrl());
        assertNotNull(byHost.getCtx());
        assertNotNull(new LdapClient("127.0.0.1", port, false).getCtx());
    }

    @Test(expected = RuntimeException.class)
    public void wrongPasswordFailsToConnect() {
        // A failed bind comes out as a RuntimeException.
        new LdapClient("127.0.0.1", port, false, ADMIN_DN, "wrong");
    }

    @Test
    public void modifyUserPasswordReplacesUnicodePwd() throws Exception {
        assertTrue(new LdapClient("127.0.0.1", port, false).modifyUserPassword(USER_DN, "abc"));
        byte[] stored = server.getEntry(USER_DN).getAttribute("unicodePwd").getValueByteArray();
        // The password is stored in double quotes and encoded as UTF-16LE, the form unicodePwd
        // uses: the 5 characters of "\"abc\"" become 10 bytes.
        assertArrayEquals("\"abc\"".getBytes(StandardCharsets.UTF_16LE), stored);

        // Modifying an entry that does not exist gives false rather than throwing.
        assertFalse(new LdapClient("127.0.0.1", port, false).modifyUserPassword("cn=nobody," + BASE_DN, "abc"));
    }
}
