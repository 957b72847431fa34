/*
 * When the loader runs under webstart, reads the client's version by reflection and checks it
 * against the optional minimum and maximum client versions in the server's login info. A version
 * outside that range shows a version-conflict dialog and yields false. Any failure while loading
 * the class or reading or parsing the version is only logged and also yields false, with no
 * dialog.
 */
package com.melmetra.login.patch;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.RuntimeInformation;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.rest.LoginInfoResponse;
import com.melmetra.login.ui.InxOptionPane;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 *     checks the client version against the versions supported by the server when started with webstart
 * </p>
 */
public class WebstartClientVersionCheck {

    private static final Logger logger = LoggerFactory.getLogger(WebstartClientVersionCheck.class);

    public static boolean checkWebstartVersion(LoginInfoResponse loginInfo) {
        // This precondition sits outside the try, so calling the method without webstart throws to
        // the caller instead of returning false.
        if (!RuntimeInformation.isWebstart()) {
            throw new IllegalStateException("current loader is not started with webstart!");
        }

        try {
            // find Client
            ClassLoader classloader = Thread.currentThread().getContextClassLoader();
            // The client class is loaded through the thread's context class loader, and its static
            // getVersionString is invoked with a null target.
            Class<?> clazz = classloader.loadClass("com.melmetra.xpro.VersionProperties");
            Method method = clazz.getMethod("getVersionString");
            String versionString = (String) method.invoke(null);

            Version currentVersion = new Version(versionString);
            // A missing bound disables that check; both checks are inclusive, so a client version
            // equal to the minimum or the maximum passes.
            Version clientMinVersion = loginInfo.getClientMinimalVersion() != null ? new Version(loginInfo.getClientMinimalVersion()) : null;
            Version clientMaxVersion = loginInfo.getClientMaximalVersion() != null ? new Version(loginInfo.getClientMaximalVersion()) : null;

            // check minimum
            if (clientMinVersion != null && !currentVersion.isGreaterOrEqualsThan(clientMinVersion)) {
                InxOptionPane
                        .showInfoMessageDialog(LoaderContext.getLoginFrame(),
                                I18N.translate("ClientLoader.patch.too_old_no_patch_available", loginInfo.getServerVersion()), I18N.translate("ClientLoader.patch.version_conflict_title"));
                return false;
            }

            // check maximum
            if (clientMaxVersion != null && !currentVersion.isLowerOrEqualsThan(clientMaxVersion)) {
                InxOptionPane
                        .showInfoMessageDialog(LoaderContext.getLoginFrame(),
                                I18N.translate("ClientLoader.patch.too_new", loginInfo.getServerVersion()), I18N.translate("ClientLoader.patch.version_conflict_title"));
                return false;
            }
        } catch (Exception x) {
            logger.error(x.getMessage(), x);
            return false;
        }

        // version within the supported range
        return true;
    }

}
