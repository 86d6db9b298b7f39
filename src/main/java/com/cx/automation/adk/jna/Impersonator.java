/*
 * Makes the calling thread act as another Windows domain account and later switches it back,
 * through the Waffle auth provider. impersonate stores the identity and context that revertToSelf
 * ends and disposes. The provider is static, so each new Impersonator replaces the one all
 * instances share.
 */
package com.cx.automation.adk.jna;

import com.sun.jna.platform.win32.WinBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import waffle.windows.auth.IWindowsAuthProvider;
import waffle.windows.auth.IWindowsIdentity;
import waffle.windows.auth.IWindowsImpersonationContext;
import waffle.windows.auth.impl.WindowsAuthProviderImpl;

public class Impersonator {
    private static final Logger log = LoggerFactory.getLogger(Impersonator.class);

    private static IWindowsAuthProvider prov = null;
    private IWindowsIdentity identity = null;
    private IWindowsImpersonationContext ctx = null;

    public Impersonator() {
        prov = new WindowsAuthProviderImpl();
    }

    public void impersonate(String user, String domain, String password) {
        // LOGON32_LOGON_NEW_CREDENTIALS keeps the local identity and uses the given credentials
        // only for outbound network access.
        identity = prov.logonDomainUserEx(user, domain, password, WinBase.LOGON32_LOGON_NEW_CREDENTIALS, WinBase.LOGON32_PROVIDER_DEFAULT);
        ctx = identity.impersonate();
        log.debug("Impersonate as user: " + user);
    }

    public void revertToSelf() {
        if (ctx != null) {
            ctx.revertToSelf();
            identity.dispose();
            log.debug("Reverting back to initial user.");
        }
    }

}
