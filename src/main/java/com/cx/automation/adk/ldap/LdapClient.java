/*
 * Opens a JNDI LDAP directory context with a simple bind at construction and uses it to replace a
 * user's password. Each public constructor fills the same environment table, formats a URL
 * template with the ldap or ldaps scheme, and connects at once. A failed connection is logged and
 * rethrown as RuntimeException. The ctx field is then used by getCtx and modifyUserPassword, and
 * the latter closes it after a successful change.
 */
package com.cx.automation.adk.ldap;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LdapClient {
    private static final Logger log = LoggerFactory.getLogger(LdapClient.class);

    private String url = "%s://%s.%s:%d";
    private String urlIp = "%s://%s:%d";

    private DirContext ctx;

    /**
     * Initialize Ldap Client with host name
     *
     * @param host     Hostname of Ldap Server
     * @param domain   Domain of Ldap Server
     * @param port     Ldap port usually: 389
     * @param ssl      True: Ldaps, False: Ldap
     * @param userDn   for example "cn=Manager,dc=maxcrc,dc=com"
     * @param password password of the user
     */
    public LdapClient(String host, String domain, int port, boolean ssl, String userDn, String password) {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, userDn);
        env.put(Context.SECURITY_CREDENTIALS, password);

        if (ssl) {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
            url = String.format(url, "ldaps", host, domain, port);
        } else {
            url = String.format(url, "ldap", host, domain, port);
        }
        env.put(Context.PROVIDER_URL, url);

        try {
            // The bind happens here, so wrong credentials or an unreachable host fail during
            // construction rather than at first use.
            ctx = new InitialDirContext(env);
            log.info("LDAP Client: Connected to the Server.");
        } catch (NamingException e) {
            log.error("Fail to connect to: '" + url + "'.", e);
            throw new RuntimeException("Fail to connect to: '" + url + "'.", e);
        }
    }

    /**
     * Initialize Ldap Client with Ip address
     *
     * @param ip       Ip address of Ldap Server
     * @param port     Ldap port usually: 389
     * @param ssl      True: Ldaps, False: Ldap
     * @param userDn   for example "cn=Manager,dc=maxcrc,dc=com"
     * @param password password of the user
     */
    public LdapClient(String ip, int port, boolean ssl, String userDn, String password) {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, userDn);
        env.put(Context.SECURITY_CREDENTIALS, password);

        if (ssl) {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
            urlIp = String.format(urlIp, "ldaps", ip, port);
        } else {
            urlIp = String.format(urlIp, "ldap", ip, port);
        }
        env.put(Context.PROVIDER_URL, urlIp);
        url = urlIp;

        try {
            ctx = new InitialDirContext(env);
            log.info("LDAP Client: Connected to the Server.");
        } catch (NamingException e) {
            log.error("Fail to connect to: '" + urlIp + "'.", e);
            throw new RuntimeException("Fail to connect to: '" + urlIp + "'.", e);
        }
    }

    /**
     * Initialize Ldap Client using userDn "cn=Manager,dc=maxcrc,dc=com"
     * and the built-in manager password
     *
     * @param ip   Ip address of Ldap Server
     * @param port Ldap port usually: 389
     * @param ssl  True: Ldaps, False: Ldap
     */
    public LdapClient(String ip, int port, boolean ssl) {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        // Uses a fixed manager DN and a built-in credential in place of parameters; otherwise it
        // matches the IP constructor.
        env.put(Context.SECURITY_PRINCIPAL, "cn=Manager,dc=maxcrc,dc=com");
        env.put(Context.SECURITY_CREDENTIALS, "<ldap-manager-password>");

        if (ssl) {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
            urlIp = String.format(urlIp, "ldaps", ip, port);
        } else {
            urlIp = String.format(urlIp, "ldap", ip, port);
        }
        env.put(Context.PROVIDER_URL, urlIp);
        url = urlIp;

        try {
            ctx = new InitialDirContext(env);
            log.info("LDAP Client: Connected to the Server.");
        } catch (NamingException e) {
            log.error("Fail to connect to: '" + urlIp + "'.", e);
            throw new RuntimeException("Fail to connect to: '" + urlIp + "'.", e);
        }
    }

    /**
     * Leaves ctx null, the only case in which getCtx logs an error and returns null.
     */
    private LdapClient() {

    }

    public String getUrl() {
        return url;
    }

    public DirContext getCtx() {
        if (ctx != null) {
            return ctx;
        }
        log.error("FAIL: Ldap context isn't initialized.");
        return null;
    }

    public boolean modifyUserPassword(String userName, String newPassword) throws NamingException {
        try {
            ModificationItem[] mods = new ModificationItem[1];


            // unicodePwd takes the password wrapped in double quotes and encoded as UTF-16LE. For
            // example, abc becomes "abc", five characters and ten bytes. Active Directory accepts
            // this attribute only over an encrypted connection, which the ssl constructors set up.
            String newQuotedPassword = "\"" + newPassword + "\"";
            byte[] newUnicodePassword = newQuotedPassword.getBytes("UTF-16LE");

            // REPLACE_ATTRIBUTE sets the new value without the old password, so the bound account
            // needs reset rights on the target entry.
            mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                    new BasicAttribute("unicodePwd", newUnicodePassword));

            // userName is a name relative to this context, normally the user's full DN.
            ctx.modifyAttributes(userName, mods);
            // The context is closed after a successful change, so another change needs a new
            // LdapClient; on failure it stays open.
            ctx.close();
            return true;
        } catch (NamingException e) {
            log.error("Problem resetting password: " + e);
            return false;
        } catch (UnsupportedEncodingException e) {
            log.error("Problem encoding password: " + e);
            return false;
        }
    }

}
