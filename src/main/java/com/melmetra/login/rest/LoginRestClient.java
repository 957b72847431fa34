/*
 * Talks to the login server's REST API under baseUrl/clientloader, using a Jersey client that
 * sends and reads JSON. getLoginInfo posts the loader's capabilities, locales and a snapshot of
 * the client machine to /logininfo, and returns the parsed reply on 200. A 404 triggers a second
 * request to baseUrl/soap; if that page is the old SOAP router, the call throws
 * OldServerException. Every other status becomes a ServerException carrying the HTTP code, and
 * Jersey transport or entity errors are logged and turned into LoginInfoException.
 */
package com.melmetra.login.rest;

import com.melmetra.login.LoaderVersionProperties;
import com.melmetra.login.RuntimeInformation;
import com.melmetra.login.SupportedLocale;
import com.melmetra.login.auth.Credential;
import com.melmetra.login.auth.LoginHandlerFactory;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.json.JSONConfiguration;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.TimeZone;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JERSEY REST based login client.
 */
public class LoginRestClient
{
   protected static final Logger logger = LoggerFactory.getLogger(LoginRestClient.class);

   protected final String baseUrl;
   protected final Credential credentials;
   /**
    * Root resource baseUrl/clientloader; createWebResourceBuilder appends paths to it for each
    * call.
    */
   protected final WebResource service;


   public LoginRestClient(String baseUrl, Credential credentials)
   {
      this.baseUrl = baseUrl;
      this.credentials = credentials;

      final Client client = createClient(credentials);

      // The /clientloader segment is appended to whatever path baseUrl already has.
      final URI baseUri = UriBuilder.fromUri(baseUrl).path("/clientloader").build();
      service = client.resource(baseUri);
   }


   protected Client createClient(final Credential credential)
   {
      ClientConfig cc = new DefaultClientConfig();
      // Zero means the connect attempt has no time limit.
      cc.getProperties().put("com.sun.jersey.client.property.connectTimeout", 0);
      // Request and response bodies as JSON through Jackson, which reads the DTOs' JAXB annotations.
      cc.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, Boolean.TRUE);
      return Client.create(cc);
   }


   /**
    * The response status for a switch: a code outside Jersey's enum, for which fromStatusCode gives
    * null, counts as INTERNAL_SERVER_ERROR and so takes the switch's default branch.
    */
   protected static ClientResponse.Status statusOf(final ClientResponse response)
   {
      final ClientResponse.Status status = ClientResponse.Status.fromStatusCode(response.getStatus());
      return status != null ? status : ClientResponse.Status.INTERNAL_SERVER_ERROR;
   }


   /**
    * Each segment is appended in order, so createWebResourceBuilder("/logininfo") targets
    * baseUrl/clientloader/logininfo. The request body is declared with getMediaType, which is JSON
    * unless a subclass overrides it.
    */
   protected WebResource.Builder createWebResourceBuilder(final String...paths)
   {
      WebResource webResource = service;
      for (String path: paths)
      {
         webResource = webResource.path(path);
      }
      return webResource.type(getMediaType());
   }


   protected MediaType getMediaType()
   {
      return MediaType.APPLICATION_JSON_TYPE;
   }


   public LoginInfoResponse getLoginInfo(final boolean loaderUpdatable,
                                         final String selectedLocale) throws LoginInfoException, OldServerException
   {
      try
      {
         final LoginInfoRequest request = new LoginInfoRequest();
         request.setLoaderUpdatable(loaderUpdatable);
         request.setSupportedLoginProtocols(LoginHandlerFactory.SUPPORTED_LOGIN_PROTOCOLS);
         request.setSelectedLocale(selectedLocale);
         request.setSupportedLocales(SupportedLocale.getSupportedLocaleStrings());
         request.setClientSystemInfo(getClientSystemInfo());

         final WebResource.Builder b = createWebResourceBuilder("/logininfo");

         // A ClientResponse is requested, so a non-2xx status comes back for the switch instead of
         // being thrown.
         final ClientResponse response = b.post(ClientResponse.class, request);
         switch (statusOf(response))
         {
            case OK:
               // The body is read only here; on the other branches the response is closed before
               // throwing.
               return response.getEntity(LoginInfoResponse.class);
            case NOT_FOUND:
               response.close();
               if (isOldSOAPServer())
               {
                  // Server ohne REST API, erkannt per HTTP GET Aufruf von /soap
                  throw new OldServerException();
               }
               // A 404 from a server that is not the old SOAP one falls through to
               // ServerException(404).
               break;
            default:
               response.close();
               break;
         }
         throw new ServerException(response.getStatus());
      }
      catch (final UniformInterfaceException | ClientHandlerException x)
      {
         // Both Jersey exception types, whether from the connection or from reading the entity,
         // are logged here and reported as LoginInfoException.
         logger.error(x.getMessage(), x);
         throw new LoginInfoException();
      }
   }


   private boolean isOldSOAPServer()
   {
      try
      {
         final URI baseUri = UriBuilder.fromUri(baseUrl).path("/soap").build();

         // A fresh client is built for this probe, sharing only the configuration made by
         // createClient.
         final Client client = createClient(credentials);
         final WebResource service = client.resource(baseUri);
         final ClientResponse response = service.accept(new String[]{"text/html"}).get(ClientResponse.class);

         switch (statusOf(response))
         {
            case OK:
               final String entity = response.getEntity(String.class);
               // The probe counts only a 200 whose HTML has this SOAP router title; otherwise
               // control falls into default, which closes the response and answers false.
               if (entity != null && entity.contains("<html><head><title>SOAP RPC Router</title></head>"))
               {
                  return true;
               }
            default:
               response.close();
               return false;
         }
      }
      catch (Exception x)
      {
         // ignore
      }
      // Any exception during the probe, such as a connection error, means it is not an old server.
      return false;
   }


   /**
    * Protected and thus overridable; values read from system properties are null where the
    * property is unset, such as javawebstart.version outside Web Start.
    */
   protected ClientSystemInfo getClientSystemInfo()
   {
      final ClientSystemInfo info = new ClientSystemInfo();

      info.setLoaderVersion(LoaderVersionProperties.getVersionString());
      info.setLoaderArchType(RuntimeInformation.toLoaderArchType().getTypeString());

      info.setHostName(getLocalHostInfo());
      info.setEncoding(System.getProperty("file.encoding"));

      info.setOperatingSystem(System.getProperty("os.name"));
      info.setSystemArchitecture(System.getProperty("os.arch"));
      info.setOsVersion(System.getProperty("os.version"));

      info.setJavaVersion(System.getProperty("java.version"));
      info.setJavaVendor(System.getProperty("java.vendor"));
      info.setWebstartVersion(System.getProperty("javawebstart.version"));

      info.setTimezone(TimeZone.getDefault().getID());
      info.setLocale(Locale.getDefault().toString());
      info.setScreenSize(getScreenSize());

      return info;
   }


   private String getLocalHostInfo()
   {
      String hostAddress;
      String hostName;
      try
      {
         final InetAddress localHost = InetAddress.getLocalHost();
         hostAddress = localHost.getHostAddress();
         hostName = InetAddress.getLocalHost().getHostName();
      } catch (UnknownHostException x)
      {
         // fallback to localhost
         hostAddress = "127.0.0.1";
         hostName = "localhost";
      }
      return hostAddress + "[" + hostName + "]";
   }


   private String getScreenSize()
   {
      try
      {
         final Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
         // Whole pixels with no decimals: a 1920 by 1080 screen gives '1920x1080', and a headless
         // runtime gives an empty string.
         return String.format("%1$.0fx%2$.0f", d.getWidth(), d.getHeight());
      }
      catch (HeadlessException e)
      {
         return "";
      }
   }
}
