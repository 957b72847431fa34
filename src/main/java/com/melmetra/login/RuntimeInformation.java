package com.melmetra.login;

import com.melmetra.login.patch.SystemArchitectureType;
import com.melmetra.login.util.StringUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class RuntimeInformation {
   public enum OperatingSystemType {
      WINDOWS,
      LINUX,
      MAC,
      OS_UNKNOWN;

      /**
       * Checks run in order on the lower-cased os.name, so a name containing both "linux" and
       * "mac" resolves to LINUX.
       */
      private static OperatingSystemType getByOsName(String operatingSystem) {
         if (operatingSystem.indexOf("linux") != -1) {
            return LINUX;
         } else if (operatingSystem.indexOf("mac") != -1) {
            return MAC;
         } else if (operatingSystem.indexOf("win") != -1) {
            return WINDOWS;
         } else {
            return OS_UNKNOWN;
         }
      }
   }

   public enum SystemArchType {
      X86("x86"),
      X86_64("x86_64");

      private final String typeString;

      private SystemArchType(String typeString) {
         this.typeString = typeString;
      }

      public String getTypeString() {
         return typeString;
      }

      /**
       * Any architecture not listed, including arm variants, is treated as 32-bit x86.
       */
      private static SystemArchType getByOsArch(String systemArch) {
         switch (systemArch) {
         case "amd64":
         case "x86_64":
         case "x64":
         case "ia64":
            return X86_64;
         default:
            // unknown architecture, suppose by default that it is 32bit
            return X86;
         }
      }
   }

   private static final OperatingSystemType osType;
   private static final SystemArchType archType;

   private static final boolean webstart;

   private RuntimeInformation() { }

   static {
      // Runs once at class load; a missing os.name or os.arch property throws here and the class
      // fails to initialise.
      String osName = System.getProperty("os.name");
      String operatingSystem = osName.toLowerCase();
      osType = OperatingSystemType.getByOsName(operatingSystem);

      String osArch = System.getProperty("os.arch");
      String systemArch = osArch.toLowerCase();
      archType = SystemArchType.getByOsArch(systemArch);

      // Web Start is detected only by a non-blank javawebstart.version property.
      String jwsVersion = StringUtils.trimNoVoid(System.getProperty("javawebstart.version"));
      webstart = jwsVersion != null;
   }

   public static boolean isWindows() {
      return OperatingSystemType.WINDOWS.equals(osType);
   }

   public static boolean isMac() {
      return OperatingSystemType.MAC.equals(osType);
   }

   public static boolean isLinux() {
      return OperatingSystemType.LINUX.equals(osType);
   }

   public static boolean is32Bit() {
      return SystemArchType.X86.equals(archType);
   }

   public static boolean is64Bit() {
      return SystemArchType.X86_64.equals(archType);
   }

   public static boolean isWebstart() {
      return webstart;
   }

   public static OperatingSystemType getOstype() {
      return osType;
   }

   public static SystemArchType getArchtype() {
      return archType;
   }

   /**
    * Throws for OS_UNKNOWN, so callers must only use this on Windows, Linux or Mac.
    */
   public static SystemArchitectureType toLoaderArchType() {
      switch (osType) {
      case WINDOWS:
         return is32Bit() ? SystemArchitectureType.WIN_32 : SystemArchitectureType.WIN_64;
      case LINUX:
         return is32Bit() ? SystemArchitectureType.LINUX_32 : SystemArchitectureType.LINUX_64;
      case MAC:
         return is32Bit() ? SystemArchitectureType.OSX_32 : SystemArchitectureType.OSX_64;
      default:
         throw new IllegalStateException("unknown os type!");
      }
   }

   /**
    * Returns null when no common data folder can be derived, including on Linux.
    */
   public static Path getCommonApplicationDataPath() {
      switch (osType) {
      // Without the installer property the Mac case deliberately falls through into the Windows
      // environment lookups.
      case MAC:
         // system property set by the installer; if missing, fall through to the environment lookup
         String applicationSupportDir = System.getProperty("ApplicationSupportDirectory");
         if (applicationSupportDir != null) {
            return Paths.get(applicationSupportDir);
         }
      case WINDOWS:
         // Use 'ProgramData' on windows systems as path reference
         String programData = System.getenv("PROGRAMDATA");
         if (programData != null) {
            return Paths.get(programData).toAbsolutePath().normalize();
         } else {
            // 'ProgramData' is not every time available but 'AllUsersProfile':
            // if available 'AllUsersProfile' is set with 'All Users' - this folder
            // is a Link (Junction-point) to the 'ProgramData' - this
            // variable might be used as reference but without the Link itself
            String allUsersProfile = System.getenv("ALLUSERSPROFILE");

            if (allUsersProfile != null) {
               Path allUsersProfilePath = Paths.get(allUsersProfile).toAbsolutePath().normalize();

               // check link has possibly a different target than the default 'ProgramData':
               // in that case we consider this as 'different' and return it as 'ProgramData'
               // as reference
               if (!allUsersProfilePath.endsWith("All Users")) {
                  return Paths.get(allUsersProfile).toAbsolutePath().normalize();
               } else {
                  // if 'All Users' is not a link to some other target we have then
                  // to check if it has an equivalent in 'Appdata' - in that case it is
                  // possible to assume that that 'Appdata' is the equivalent to
                  // 'All Users'

                  String appData = System.getenv("APPDATA");

                  if (appData != null) {
                     Path appDataPath = Paths.get(appData).toAbsolutePath().normalize();
                     // The last element of APPDATA, e.g. "Roaming", is appended to the all-users
                     // profile and used only if that folder exists.
                     String appDataFolderName = appDataPath.getName(appDataPath.getNameCount() - 1).toString();

                     appDataPath = Paths.get(allUsersProfilePath.toString(), appDataFolderName);

                     if (Files.exists(appDataPath)) {
                        return appDataPath.toAbsolutePath().normalize();
                     }
                  }
               }
            }
         }
         break;
      default:
         break;
      }
      return null;
   }

   /**
    * Never returns null: unknown systems and Windows without APPDATA fall back to user.home.
    */
   public static Path getUserApplicationDataPath() {
      switch (osType) {
      case WINDOWS:
         // Use 'APPDATA' as as path reference
         String appData = System.getenv("APPDATA");
         if (appData != null) {
            return Paths.get(appData).toAbsolutePath().normalize();
         }
         break;
      case MAC:
         // system property set by the installer
         String usersApplicationSupportDir = System.getProperty("UsersApplicationSupportDirectory");
         if (usersApplicationSupportDir != null) {
            return Paths.get(usersApplicationSupportDir);
         }
         // if not set (if not started with installer) guess from home
         return Paths.get(System.getProperty("user.home"), "Library", "Application Support").toAbsolutePath().normalize();
      default:
         break;
      }
      return Paths.get(System.getProperty("user.home")).toAbsolutePath().normalize();
   }

   public static Path getMelmetraCommonUserApplicationDataPath() {
      return getExtendedApplicationDataPath(getCommonApplicationDataPath());
   }

   public static Path getMelmetraUserApplicationDataPath() {
      return getExtendedApplicationDataPath(getUserApplicationDataPath());
   }

   /**
    * A null base path, as getCommonApplicationDataPath gives on Linux, propagates as null instead
    * of throwing.
    */
   private static Path getExtendedApplicationDataPath(Path basePath) {
      if (basePath == null) {
         return null;
      }
      // Add the Melmetra folder names and return it
      switch (osType) {
      case WINDOWS:
         return Paths.get(basePath.toString(), "Melmetra", "Melmetra_Client_Professional").toAbsolutePath().normalize();
      case LINUX:
         return Paths.get(basePath.toString(), ".melmetra", "melmetra-client-pro").toAbsolutePath().normalize();
      case MAC:
         // system property set by the installer
         String bundleName = System.getProperty("BundleName");
         if (bundleName != null) {
            return Paths.get(basePath.toString(), bundleName).toAbsolutePath().normalize();
         } else {
            return Paths.get(basePath.toString(), "Melmetra Professional").toAbsolutePath().normalize();
         }
      default:
         throw new IllegalStateException("unknown os type!");
      }
   }

   public static Path getCurrentJavaHomePath() {
      switch (osType) {
      case WINDOWS:
      case LINUX:
         return Paths.get(System.getProperty("java.home"));
      case MAC:
         // On Mac java.home is taken two directory levels up.
         return Paths.get(System.getProperty("java.home")).getParent().getParent();
      default:
         throw new IllegalStateException("unknown os type!");
      }
   }
}
